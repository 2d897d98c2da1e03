package com.soldevia.security.init.impl;

import android.content.Context;

import com.soldevia.security.activation.DeviceValidator;
import com.soldevia.security.init.exceptions.SecurityException;
import com.soldevia.security.init.network.NetworkChecker;

/**
 * Validates the initialisation token of a device with the SCMS server, which initialises the
 * device's software key when it accepts the token. The server's error code is kept in the
 * SecurityException, so the caller can ask for a token when there is none.
 */
public class ChallengeValidatorImpl {

    private static final String TAG = ChallengeValidatorImpl.class.getName();

    private final Context context;
    private final String tenantPassCode;
    private final String challenge;
    private String serverUrl;

    public ChallengeValidatorImpl(Context context, String tenantPassCode, String challenge) {
        this.context = context;
        this.tenantPassCode = tenantPassCode;
        this.challenge = challenge;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean validate() throws SecurityException {
        if (serverUrl == null || serverUrl.length() == 0) {
            throw new SecurityException("Server url should not be null");
        }
        NetworkChecker.checkConnected(TAG, context);
        try {
            if (!new DeviceValidator(context, serverUrl, tenantPassCode, challenge, null, null).validate()) {
                throw new SecurityException("Initialization failed");
            }
            return true;
        } catch (com.soldevia.security.exceptions.SecurityException e) {
            throw new SecurityException(e.getMessage(), e.getErrorCode());
        }
    }
}
