/*
 * Encrypts content in two ways: one overload returns encrypted bytes for a buffer, and the other
 * reports a boolean outcome for a node string.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

public interface ContentEncryptor {

	void enableReadOnlySupport();
	byte[] getEncryptedData(byte[] bufferData) throws SecurityException;
	boolean getEncryptedData(String node) throws SecurityException;
}
