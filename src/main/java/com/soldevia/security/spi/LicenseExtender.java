/*
 * Extends a license after migration and reads back migrated license details.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;

import java.util.List;

/**
 * The LicenseExtender used to extend the license.
 *
 */
public interface LicenseExtender {

	void setServerUrl(String serverUrl);
	
	/**
	 * Signals failure with CipherException rather than SecurityException.
	 */
	List getMigratedLicenseDetails() throws CipherException;
	
	/**
	 * Takes the license already decrypted and the expiry date as plain strings.
	 */
	void extendLicense(String decryptedLicense, String expiryDate) throws SecurityException;

	void setDeviceParameters(List deviceParams);
	
	void enableReadOnlySupport();
}
