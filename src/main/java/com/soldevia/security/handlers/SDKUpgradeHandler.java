/*
 * Migrates data stored by an earlier SDK version when the SDK version changes. start creates one
 * shared handler and launches a background thread running UpgradeRunnable. That thread resolves
 * the stored version from the key-value store and compares it with SdkInfo's version. It stops on
 * equal or downgraded versions, and otherwise runs applyUpgrades and saves the new version. The
 * static upgradeHandled flag is shared with UpgradeRunnable, and once it is set startUpgradeThread
 * launches no further threads.
 */
package com.soldevia.security.handlers;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;
import com.soldevia.security.exceptions.MessagedException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.KeyValueManagementService;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.SdkInfo;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class SDKUpgradeHandler {

  private static final String LOG_TAG ="com.soldevia.security.handlers.SDKUpgradeHandler";

  private static final int ZERO = 0;

  /**
   * Accepts exactly three dot-separated numeric parts, optionally followed by -SNAPSHOT: 2.0.18
   * and 2.0.18-SNAPSHOT pass, while 2.0 and 2.0.18-beta fail.
   */
  private static final String VERSION_PATTERN =
      "(^[0-9]+\\.[0-9]+\\.[0-9]+-SNAPSHOT$)|(^[0-9]+\\.[0-9]+\\.[0-9]+$)";

  /**
   * Package-private so UpgradeRunnable can read and set it.
   */
  static boolean upgradeHandled = false;
  /**
   * Serves both as the version inserted when none is stored and as the stored version that
   * triggers the last-access migration in applyUpgrades.
   */
  private static final String CURRENT_SDK_VERSION = "2.0.18";
  private static SDKUpgradeHandler instance;

  private SWKeyHandler swKeyHandler;
  private SWKeyCipher swKeyCipher;
  private SWFileKeyHandler swFileKeyHandler;
  private Context context;

  private SDKUpgradeHandler(Context context, List keyFiles) {
    this.context = context;
    swKeyCipher = new SWKeyCipher();
    swKeyHandler = new SWKeyHandler(this.context, swKeyCipher);
    swFileKeyHandler = new SWFileKeyHandler(this.context, swKeyCipher, keyFiles);
  }

  /**
   * Pad parts.
   * @param source the source
   * @param pattern the pattern
   * @param len the len
   * @return the string
   */
  public static String padParts (String source,  String pattern, int len) {
            // Splits on the pattern taken literally and right-aligns each part to len characters
            // with spaces, so 1.10.1 and 1.9.1 become '  1 10  1' and '  1  9  1', and plain
            // string comparison orders them numerically; a part longer than len is kept whole, not
            // truncated.
            Pattern pat = Pattern.compile(pattern, Pattern.LITERAL);
            String[] sp = pat.split(source);            
            StringBuilder sb = new StringBuilder();

            for (String k : sp) {                
            	sb.append(String.format("%"+len+"s", k));
            	
            }
            return sb.toString();
        }
  private short readShort(byte[] bytes, int offset) throws MessagedException {
    try {
      byte[] src = new byte[2];
      // Copies two bytes starting at offset; a too-short or null array fails here, and every such
      // failure is rethrown as MessagedException.
      System.arraycopy(bytes, offset, src, 0, src.length);
      return CodecUtil.bytesToShort(src);
    } catch (Throwable throwable) {
      throw new MessagedException(throwable);
    }
  }

  private long dateToMillis(short day, short month, short year) {
    Calendar cl = Calendar.getInstance();
    cl.set(year, month, day, 0, 0, 0);
    return cl.getTimeInMillis();
  }

  final void validateVersion(String version) throws SecurityException {
    if (!version.matches(VERSION_PATTERN)) {
      throw new SecurityException("SDK version format is invalid");
    }
  }

  final void saveVersion(String version) throws SecurityException {
    KeyValueManagementService keyValueManagementService = new KeyValueManagementService(context);
    String key = "SDKVersion";
    // updateValue is used because resolveStoredVersion has already inserted the key when it was
    // absent; the read-back then rejects an empty or different value.
    keyValueManagementService.updateValue(key, version);

    String updatedVersion = keyValueManagementService.getValue(key);
    if (CodecUtil.getLength(updatedVersion) == ZERO || !updatedVersion.equals(version)) {
      throw new SecurityException("SDK version update failed");
    }
  }

  private void insertVersion(String version) throws SecurityException {
    KeyValueManagementService keyValueManagementService = new KeyValueManagementService(context);
    String key = "SDKVersion";
    keyValueManagementService.insertValue(key, version);

    // Only emptiness is checked after the insert, not equality with version.
    String insertedVersion = keyValueManagementService.getValue(key);
    if (CodecUtil.getLength(insertedVersion) == ZERO) {
      throw new SecurityException("SDK version insert failed");
    }
  }

  public static void start(Context context, List keyFiles) {
    // Only the first call builds the handler; later calls reuse it and ignore their context and
    // keyFiles.
    if (instance == null) {
      instance = new SDKUpgradeHandler(context, keyFiles);
    }
    instance.startUpgradeThread();
  }

  final boolean isSameVersion(String storedVersion, String currentVersion) {
    // Exact string equality, so 2.0.18 and 2.0.18-SNAPSHOT count as different versions.
    if (currentVersion.equals(storedVersion)) {
      return true;
    }
    return false;
  }

  final boolean isDowngrade(String storedVersion, String currentVersion) {

    // Removes the -SNAPSHOT suffix so only the numeric parts are padded and compared.
    String storedVr = storedVersion.split("-SNAPSHOT")[0];
    String currentVr = currentVersion.split("-SNAPSHOT")[0];

    
    /*  padParts right-aligns every version part to a fixed width, so that
        a part like 10 compares as greater than 9 (1.10.1 > 1.9.1).
     */
    
    int diff = padParts(storedVr, ".", 3).compareTo(padParts(currentVr, ".", 3));
    
    /*  if diff==0 then the order depends on the snapshot suffix.
        For example 2.0.0 > 2.0.0-SNAPSHOT
       */
    if (diff == ZERO) {
      // With equal numbers, going from release 2.0.18 to 2.0.18-SNAPSHOT counts as a downgrade,
      // while the reverse falls through to false and is handled as an upgrade.
      if (currentVersion.endsWith("-SNAPSHOT") && !storedVersion.endsWith("-SNAPSHOT")) {
        return true;
      }
    }
    // A positive diff means the stored version sorts above the current one, e.g. stored 2.0.18
    // against current 2.0.9 gives '  2  0 18' versus '  2  0  9' and so a downgrade.
    return diff > ZERO ? true : false;
  }

  final void applyUpgrades(String storedVersion, String currentVersion) throws MessagedException, SecurityException {
    // Check version and call the functions which handle the upgrade.
    if (CURRENT_SDK_VERSION.equals(storedVersion)) {
      // Only a stored version of exactly 2.0.18 triggers the last-access migration; any other
      // stored version passes through with nothing migrated.
      verifyLastAccess();
      Log.d(LOG_TAG, "Last access time upgrade successfull");
    }
  }

  private void startUpgradeThread() {
    // Until the flag is set each call starts a new thread, and UpgradeRunnable runs them one at a
    // time.
    if (upgradeHandled) {
      return;
    }
    UpgradeRunnable upgradeRunnable = new UpgradeRunnable(this);
    Thread upgradeThread = new Thread(upgradeRunnable);
    upgradeThread.start();
  }


  final String resolveStoredVersion() throws SecurityException {
    String storedVersion = readStoredVersion();
    if(storedVersion == null){
      // With no stored version, CURRENT_SDK_VERSION is inserted and used, so the comparison
      // proceeds as if that version had been stored.
      insertVersion(CURRENT_SDK_VERSION);
      storedVersion = CURRENT_SDK_VERSION;
    }
    validateVersion(storedVersion.trim());
    return storedVersion.trim();
  }

  final String getCurrentVersion() throws SecurityException {
    final String sdkVersion = SdkInfo.getSdkVersion();
    validateVersion(sdkVersion.trim());
    return sdkVersion.trim();
  }

  // 2.0.18
  private void verifyLastAccess() throws MessagedException, SecurityException {
    // The file-derived key is used both to read the last-access block and to write the new
    // timestamp; validation runs in between and throws first on a bad date, leaving the stored
    // timestamp unchanged.
    byte[] decodedKey = swFileKeyHandler.deriveKey();
    byte[] swKeyTime = swKeyHandler.getLastAccessBlock(decodedKey);
    validateLastAccessDate(swKeyTime);
    // update timestamp.
    byte[] timeblock = CodecUtil.generateBlock();
    swKeyHandler.updateTimestamp(decodedKey, timeblock);
  }

  private String readStoredVersion() {

    KeyValueManagementService keyValueManagementService = new KeyValueManagementService(context);
    String key = "SDKVersion";
    String storedVersion = keyValueManagementService.getValue(key);
    // Empty values are mapped to null, the signal resolveStoredVersion uses to insert a default.
    return CodecUtil.getLength(storedVersion) == ZERO ? null : storedVersion;
  }

  // 2.0.18
  private void validateLastAccessDate(byte[] swKeyLastBlock) throws MessagedException {
    // assuming last
    // access in first 6
    // bytes
    short day = readShort(swKeyLastBlock, 0);
    short month = readShort(swKeyLastBlock, 2);
    short year = readShort(swKeyLastBlock, 4);

    long lastAccessTime = dateToMillis(day, month, year);
    long currentTime = CodecUtil.getCurrentTime();

    // Day, month and year are shorts at byte offsets 0, 2 and 4; a day above 31 or month above 12
    // is rejected first, otherwise a date later than now is rejected, so day 40 fails the first
    // test whatever the year.
    if (day > 31 || month > 12) {
      throw new MessagedException(
          "The Last access data found in SWKey file is not a valid date. " + day + " " + month);
    } else if (currentTime < lastAccessTime) {
      throw new MessagedException(
          "The Last access data found in SWKey file is greater than the current date");
    }
  }
}
