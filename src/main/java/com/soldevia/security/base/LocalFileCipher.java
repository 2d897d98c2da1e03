package com.soldevia.security.base;

import android.content.Context;

import com.mobilesecuritycard.openmobileapi.SEService;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.sam.cipher.MigrationSAMCipher;
import com.soldevia.security.sam.cipher.SAMCipher;
import com.soldevia.security.services.impl.SecureElementManager;

/**
 * The file cipher of a hardware based SDK: device data is protected in the secure element.
 */
public class LocalFileCipher extends FileCipher {

    private final MigrationSAMCipher migrationCipher;
    private final SAMCipher samCipher;

    public LocalFileCipher(Context context, byte[] key, boolean encryptFlag) throws SecurityException {
        super(key);
        migrationCipher = new MigrationSAMCipher(context, key, encryptFlag);
        samCipher = new SAMCipher(context, (SEService) SecureElementManager.getSeService(context));
    }

    @Override
    public byte[] encryptData(byte[] data) {
        return samCipher.encryptContent(data);
    }

    @Override
    public byte[] decryptData(byte[] data) {
        return samCipher.decryptContent(data);
    }

    /** The secure element rewraps the key under the migration key; the data is not needed. */
    @Override
    public byte[] unwrapKey(byte[] data, byte[] wrappedKey) {
        return migrationCipher.migrateKey(wrappedKey);
    }

    @Override
    public void clearKeys() {
        migrationCipher.purgeMigrationKey();
    }
}
