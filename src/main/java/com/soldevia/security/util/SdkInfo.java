package com.soldevia.security.util;

/**
 * The version of this SDK build.
 */
public final class SdkInfo {

    private static final String SDK_VERSION = "2.0.18";

    private SdkInfo() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
