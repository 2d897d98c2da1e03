package com.soldevia.security.request;

import com.soldevia.security.util.LicenseType;

/**
 * A request for migrated content: which content, its key, and the licence it was migrated under.
 */
public class FileRequest {

    private final String contentId;
    private final byte[] contentKey;
    private final LicenseType licenseType;
    private final long expiry;
    private final boolean readOnly;

    public FileRequest(String contentId, byte[] contentKey, LicenseType licenseType, long expiry, boolean readOnly) {
        this.contentId = contentId;
        this.contentKey = contentKey;
        this.licenseType = licenseType;
        this.expiry = expiry;
        this.readOnly = readOnly;
    }

    public String getContentId() {
        return contentId;
    }

    public byte[] getContentKey() {
        return contentKey;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    /** When a limited licence ends, in milliseconds. */
    public long getExpiry() {
        return expiry;
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
