package com.soldevia.security.db.model;

import com.soldevia.security.util.LicenseType;

import java.nio.ByteBuffer;

/**
 * A migration job as the server started it: the migration key (16 bytes), the licence the content
 * is migrated under (1 limited, 2 unlimited) and, for a limited licence, its expiry in ms.
 */
public class JobRecord {

    private final byte[] migrationKey;
    private final LicenseType licenseType;
    private final long expiry;

    public JobRecord(byte[] migrationData) {
        ByteBuffer data = ByteBuffer.wrap(migrationData);
        migrationKey = new byte[16];
        data.get(migrationKey);
        byte licence = data.get();
        licenseType = licence == 1 ? LicenseType.LIMITED_LICENSE
                : licence == 2 ? LicenseType.UNLIMITED_LICENSE : LicenseType.UNKNOWN_LICENSE;
        expiry = data.getLong();
    }

    public byte[] getMigrationKey() {
        return migrationKey;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public long getExpiry() {
        return expiry;
    }
}
