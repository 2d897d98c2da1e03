/*
 * Checks a user's challenge with the server before content is migrated. setServerUrl must be
 * called before validate, and setDeviceParameters is optional. validate rejects an empty server
 * URL or passcode, checks the network, and then hands the challenge and device parameters to
 * DeviceValidator. A false answer is turned into a SecurityException, so validate either returns
 * true or throws.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.activation.DeviceValidator;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.spi.ChallengeValidator;
import com.soldevia.security.util.CodecUtil;

import java.util.List;

/**
 * Validates a user's challenge (the enrol token) with the SCMS server before content is
 * migrated, and provisions the retailer key when the server accepts it.
 */
public class ChallengeValidatorImpl implements ChallengeValidator {

    private static final String TAG = ChallengeValidatorImpl.class.getName();

    private final Context context;
    private final String tenantPassCode;
    private final String challenge;
    private String serverUrl;
    private List deviceParameters;

    public ChallengeValidatorImpl(Context context, String tenantPassCode, String challenge) {
        this.context = context;
        this.tenantPassCode = tenantPassCode;
        this.challenge = challenge;
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public void setDeviceParameters(List deviceParameters) {
        this.deviceParameters = deviceParameters;
    }

    @Override
    public boolean validate() throws SecurityException {
        // Both local checks run before the network is touched, so a missing setting fails fast
        // even when the device is offline.
        if (CodecUtil.lengthOf(serverUrl) == 0) {
            throw new SecurityException("Server url should not be null");
        }
        if (CodecUtil.lengthOf(tenantPassCode) == 0) {
            throw new SecurityException("tenant passcode should not null");
        }
        // Throws the unchecked NetworkNotAvailableException, with error code 401, when no network
        // is connected, so it passes through without being declared.
        NetworkUtil.checkNtwkAvailable(TAG, context);
        // The challenge goes in the fifth argument and the fourth is left null; the device
        // parameters may be null if they were never set.
        boolean valid = new DeviceValidator(context, serverUrl, tenantPassCode, null, challenge, deviceParameters)
                .validate();
        if (!valid) {
            Log.e(TAG, "Challenge validation failed");
            throw new SecurityException("Challenge validation failed");
        }
        return true;
    }
}
