package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.crypto.store.SWFileHelper;

import java.io.File;
import java.util.List;

/**
 * Retires the device from the SDK: its key file and the SDK database are removed, so content
 * migrated to it can no longer be opened.
 */
public class RetireDeviceService {

    private final Context context;

    public RetireDeviceService(Context context, List deviceParameters) {
        this.context = context;
    }

    public String retireDevice() {
        SWFileHelper.deleteFile(new File(context.getFilesDir(), "SWKey.key").getPath());
        boolean removed = context.deleteDatabase(SecurityConstants.DATABASE_NAME);
        return removed ? "Device retired" : "Device was not initialised";
    }
}
