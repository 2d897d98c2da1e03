package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

import java.util.List;

/**
 * The DeviceParameterResolver is used to fetch the deviceparams value by key and used to set the value of deviceparam if requires
 *
 */
public interface DeviceParameterResolver {
    /**
     * Resolves a value by key and device parameter; may throw SecurityException.
     */
    String resolveDeviceValue(String key, String deviceParam)
	    throws SecurityException;

    void setDeviceParameters(List list);
}
