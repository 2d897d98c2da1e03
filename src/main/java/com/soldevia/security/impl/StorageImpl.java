/*
 * Maps the IdentityProvider device-ID calls onto a SecureFileHandler built once from the context.
 * getDeviceId returns the result of generateKey, and setDeviceId passes its value to
 * importKeyFile.
 */
package com.soldevia.security.impl;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.SecureFileHandler;
import com.soldevia.security.spi.IdentityProvider;

public class StorageImpl implements IdentityProvider {

	private SecureFileHandler storageService;

	public StorageImpl(Context context) {

		this.storageService = new SecureFileHandler(context);
	}

	@Override
	public String getDeviceId() {

		return storageService.generateKey();
	}

	@Override
	public void setDeviceId(String key) throws SecurityException {

		storageService.importKeyFile(key);

	}

}
