package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.deviceparametershandlers.DeviceParameters;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;

import java.util.Collections;
import java.util.List;

/**
 * Reads the value of one device parameter, such as IMEI or ANDROID_ID, on this device.
 */
public class ResolverService {

    private static final String NOT_AVAILABLE = "NA";
    private final Context context;
    private List deviceParameters;

    public ResolverService(Context context, String tentPassCode) {
        this.context = context;
    }

    public void setDeviceParameters(List deviceParameters) {
        this.deviceParameters = deviceParameters;
    }

    /**
     * The value of the named parameter, or onResolvingError when the device has none. A name that
     * is no device parameter, or one left out of the parameters set, is refused.
     */
    public String resolveDeviceValue(String toResolve, String onResolvingError) throws SecurityException {
        DeviceParameters parameter;
        try {
            parameter = DeviceParameters.valueOf(toResolve);
        } catch (RuntimeException e) {
            throw new SecurityException("Unknown device parameter: " + toResolve);
        }
        if (deviceParameters != null && !deviceParameters.isEmpty() && !deviceParameters.contains(parameter)) {
            throw new SecurityException("Device parameter not in use: " + toResolve);
        }
        String value = CodecUtil.getDeviceParameterString(context, Collections.singletonList(parameter));
        return CodecUtil.nonBlankLength(value) == 0 || NOT_AVAILABLE.equals(value) || "null".equals(value)
                ? onResolvingError : value;
    }
}
