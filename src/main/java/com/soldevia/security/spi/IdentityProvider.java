package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

/**
 * The IdentityProvider is used to fetched the device Id
 *
 */
public interface IdentityProvider {


    /**
     * Setting the id may throw; reading it declares no checked exception.
     */
    void setDeviceId(String deviceId) throws SecurityException;
    String getDeviceId();
}
