package com.soldevia.security.provider.services;

import android.content.Context;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.request.FileRequest;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;

/**
 * Decides whether the licence of migrated content lets it be opened now.
 */
public class KeyManager {

    public KeyManager(Context context) {
    }

    /**
     * A limited licence whose expiry has passed is refused with LicenseExpiredException, a
     * licence of unknown type with SecurityException.
     */
    public void validate(FileRequest request) throws SecurityException {
        if (request.getLicenseType() == LicenseType.UNKNOWN_LICENSE) {
            throw new SecurityException("The licence of this content is not known");
        }
        if (request.getLicenseType() == LicenseType.LIMITED_LICENSE && request.getExpiry() <= CodecUtil.currentTime()) {
            throw new LicenseExpiredException("The licence of this content has expired");
        }
    }
}
