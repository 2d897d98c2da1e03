package com.soldevia.security.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The identifiers the SDK sends to the SCMS server: the device id, the IMEI and IMSI, and the
 * device key, a digest of the chosen device parameters.
 */
public class DeviceInfo {

    private static final String NOT_AVAILABLE = "NA";
    private static DeviceInfo instance;

    /** Set when the server answers that the device has to enrol again (codes 202 and 204). */
    public static boolean reEnrollRequired = false;

    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getImei() {
        return com.soldevia.security.init.device.DeviceInfo.getInstance(context).getImei();
    }

    public String getImsi() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephony.getSubscriberId();
            return imsi == null ? NOT_AVAILABLE : imsi;
        } catch (java.lang.SecurityException e) {
            return NOT_AVAILABLE;
        }
    }

    /** The IMEI where the device has one, else the Android id. */
    public String getDeviceId() {
        String imei = getImei();
        if (imei != null && !NOT_AVAILABLE.equals(imei)) {
            return imei;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceKey(List deviceParameters) {
        return CodecUtil.toHexString(CodecUtil.hash(
                CodecUtil.getDeviceParameterString(context, deviceParameters).getBytes()));
    }

    public String getDefaultDeviceKey() {
        return CodecUtil.toHexString(CodecUtil.hash((getImsi() + getImei()).getBytes()));
    }
}
