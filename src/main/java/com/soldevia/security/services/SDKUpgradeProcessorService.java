/*
 * Checks that the upgrade data left by the earlier SDK version is present, then starts
 * SDKUpgradeHandler with the context and the device parameters, which carry out the upgrade.
 */
package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.handlers.SDKUpgradeHandler;
import com.soldevia.security.util.CodecUtil;

import java.util.List;

/**
 * Brings the data of an earlier SDK version on this device up to this version.
 */
public class SDKUpgradeProcessorService {

    private final Context context;

    public SDKUpgradeProcessorService(Context context) {
        this.context = context;
    }

    public void handleSDKUpgrade(String prevSDKUpgradeData, List deviceParams) throws SecurityException {
        // Data of length zero by CodecUtil.lengthOf stops the upgrade before the handler starts.
        if (CodecUtil.lengthOf(prevSDKUpgradeData) == 0) {
            throw new SecurityException("SDK upgrade data should not be null");
        }
        SDKUpgradeHandler.start(context, deviceParams);
    }
}
