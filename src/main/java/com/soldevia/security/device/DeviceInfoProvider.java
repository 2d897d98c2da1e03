package com.soldevia.security.device;

import android.content.Context;
import android.os.Build;

import com.soldevia.security.util.CodecUtil;

/**
 * The device model in the byte form sent to the secure element.
 */
public final class DeviceInfoProvider {

    private DeviceInfoProvider() {
    }

    /** The first 8 bytes of the MD5 of manufacturer and model. */
    public static byte[] getDeviceInfo(Context context) {
        byte[] digest = CodecUtil.hash((Build.MANUFACTURER + Build.MODEL).getBytes());
        byte[] info = new byte[8];
        System.arraycopy(digest, 0, info, 0, info.length);
        return info;
    }
}
