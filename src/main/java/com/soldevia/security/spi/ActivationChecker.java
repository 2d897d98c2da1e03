package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

/**
 * THe ActivationChecker used to check the activation status
 *
 */
public interface ActivationChecker {

    /**
     * Returns activation state or throws the package SecurityException.
     */
    boolean isActivated() throws SecurityException;
}
