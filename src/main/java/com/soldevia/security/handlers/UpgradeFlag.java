/*
 * Holds one static boolean flag, false until setHandled changes it.
 */
package com.soldevia.security.handlers;

public class UpgradeFlag {
  private static boolean handled = false;

  public static void setHandled(boolean bValue) {
    handled = bValue;
  }

  public static boolean getHandled() {
    return handled;
  }
}
