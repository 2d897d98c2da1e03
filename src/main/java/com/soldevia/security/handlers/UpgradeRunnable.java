/*
 * Carries out the version check and upgrade on a background thread for SDKUpgradeHandler. run
 * takes a lock, skips all work once upgradeHandled is set, and otherwise compares the stored and
 * current versions to decide whether to migrate.
 */
package com.soldevia.security.handlers;

import android.util.Log;

import com.soldevia.security.exceptions.MessagedException;

class UpgradeRunnable implements Runnable {
  final SDKUpgradeHandler handler;

  UpgradeRunnable(SDKUpgradeHandler keyReset) {
    handler = keyReset;
  }

  @Override
  public void run() {
    // Locks on an interned string constant, so concurrent runs from repeated start calls execute
    // one at a time and each rechecks the flag.
    synchronized ("com.soldevia.security.handlers.SDKUpgradeHandler") {
      if (!SDKUpgradeHandler.upgradeHandled) {
        try {

          String storedVersion;
          String currentVersion;

          storedVersion = handler.resolveStoredVersion();
          currentVersion = handler.getCurrentVersion();
          handler.validateVersion(currentVersion.trim());

          // Check Downgrade.
          if (handler.isSameVersion(storedVersion, currentVersion)) {
            SDKUpgradeHandler.upgradeHandled = true;
            return;
          } else if (handler.isDowngrade(storedVersion, currentVersion)) {
            SDKUpgradeHandler.upgradeHandled = true;
            Log.w("com.soldevia.security.handlers.SDKUpgradeHandler",
                "SDK version has been downgraded, so upgrade handling is failed");
            return;
          }

          handler.applyUpgrades(storedVersion, currentVersion);
          handler.saveVersion(currentVersion.trim());
          Log.i("com.soldevia.security.handlers.SDKUpgradeHandler", "SDK version upgrade successfull");

        } catch (MessagedException e) {
          // A MessagedException sets the flag, so no later start call retries.
          SDKUpgradeHandler.upgradeHandled = true; // if the upgrade fails due to some error.
          Log.e("com.soldevia.security.handlers.SDKUpgradeHandler",
              "Upgrade handling failed, but updated upgradeHandled as true", e);
        } catch (Throwable exception) {
          // Any other failure leaves the flag false, so a later start call launches another
          // attempt.
          Log.e("com.soldevia.security.handlers.SDKUpgradeHandler", "Upgrade handling failed", exception);
        }
      }
    }
  }
}
