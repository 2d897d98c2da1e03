/*
 * Handles an SDK upgrade using a license key and the device parameters.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

import java.util.List;

public interface SDKUpgradeProcessor {

    void handleSDKUpgrade(String licenseKey, List deviceParams)
	    throws SecurityException;
}
