/*
 * Checks device activation by validating the device with the server through DeviceValidator. The
 * constructor opens the shared DatabaseSession for the context. isActivated needs a server URL set
 * through setServerUrl first, and passes the passcode, token and parameter fields to the validator
 * as they stand.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.activation.DeviceValidator;
import com.soldevia.security.db.DatabaseSession;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.spi.ActivationChecker;
import com.soldevia.security.util.CodecUtil;

import java.util.List;

public class KeyRequesterImpl implements ActivationChecker {

	private final String TAG = KeyRequesterImpl.class.getName();
	private Context appContext = null;
	private String serverUrl;
	private String tentPassCode;
	private String initializeToken;
	private String enrollToken;
	private List deviceParameters;

	public KeyRequesterImpl(Context context) {

		appContext = context;

		// opening database connection
		DatabaseSession.getInstance(appContext).open();

	}

	@Override
	public boolean isActivated() throws SecurityException {

		DeviceValidator devValidator = null;

		try {

			if (CodecUtil.lengthOf(serverUrl) == 0) {
				throw new SecurityException("Server URL has to be provided.");
			}
			devValidator = new DeviceValidator(appContext, serverUrl,
					tentPassCode, initializeToken, enrollToken,
					deviceParameters);
			return devValidator.initializeDevice();
		}
		
		catch (SecurityException securityException) {
			Log.e(TAG, "Exception occured while validating device with server\n"
					+ securityException.getMessage(), securityException);
			// Any SecurityException, including the missing-URL one thrown above, is logged with
			// its stack trace and rethrown unchanged to the caller.
			throw securityException;			
		}
		
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;

	}

}
