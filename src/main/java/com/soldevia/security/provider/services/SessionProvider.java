/*
 * Gives the licence a content session runs under, which is simply the licence type carried by the
 * request.
 */
package com.soldevia.security.provider.services;

import android.content.Context;

import com.soldevia.security.request.FileRequest;
import com.soldevia.security.util.LicenseType;

import java.util.List;

/**
 * The licence a content session runs under.
 */
public class SessionProvider {

    /**
     * All four arguments are ignored.
     */
    public SessionProvider(Context context, int contentType, boolean encrypted, List deviceParameters) {
    }

    public LicenseType getLicenseType(FileRequest request) {
        return request.getLicenseType();
    }
}
