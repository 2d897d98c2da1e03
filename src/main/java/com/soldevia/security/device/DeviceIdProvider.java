package com.soldevia.security.device;

import android.content.Context;

import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.DeviceInfo;

import java.util.List;

/**
 * The device identity in the byte forms the key handling uses.
 */
public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /** Reads the hardware identifiers once, before they are asked for. */
    public static void init(Context context) {
        com.soldevia.security.init.device.DeviceInfo.getInstance(context);
        DeviceInfo.getInstance(context);
    }

    /** MD5 of the device id, 16 bytes. */
    public static byte[] getDeviceId(Context context) {
        return CodecUtil.hash(DeviceInfo.getInstance(context).getDeviceId().getBytes());
    }

    /**
     * Binds a key to the chosen device parameters: the key XOR the MD5 of their values. Without
     * parameters the key is returned as it is.
     */
    public static byte[] applyDeviceParameters(Context context, byte[] key, List deviceParameters) {
        if (deviceParameters == null || deviceParameters.isEmpty()) {
            return key;
        }
        byte[] mask = CodecUtil.hash(CodecUtil.getDeviceParameterString(context, deviceParameters).getBytes());
        byte[] bound = new byte[key.length];
        for (int i = 0; i < key.length; i++) {
            bound[i] = (byte) (key[i] ^ mask[i % mask.length]);
        }
        return bound;
    }
}
