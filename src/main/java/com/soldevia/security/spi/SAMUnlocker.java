/*
 * Unlocks with a PIN and returns a boolean outcome, or throws SecurityException.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

public interface SAMUnlocker {

    boolean unlock(String pin) throws SecurityException;

}
