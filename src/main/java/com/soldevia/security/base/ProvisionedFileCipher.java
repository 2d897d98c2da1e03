/*
 * Software-backed file cipher: data encryption, decryption, key unwrapping and key clearing all go
 * to one MigrationSWCipher built from the key, the flag and the device parameters, while the
 * key-taking operations come from FileCipher. Failures of the data operations reach callers as
 * CipherException.
 */
package com.soldevia.security.base;

import android.content.Context;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.swcipher.MigrationSWCipher;

import java.util.List;

/**
 * The file cipher of a software based SDK: device data is protected with the key derived from the
 * software key file and the device parameters.
 */
public class ProvisionedFileCipher extends FileCipher {

    private final MigrationSWCipher migrationCipher;

    public ProvisionedFileCipher(Context context, byte[] key, boolean encryptFlag, List deviceParameters)
            throws SecurityException {
        super(key);
        migrationCipher = new MigrationSWCipher(context, key, encryptFlag, deviceParameters);
    }

    @Override
    public byte[] encryptData(byte[] data) throws CipherException {
        try {
            return migrationCipher.encryptForDevice(data);
        } catch (SecurityException e) {
            throw new CipherException(e.getMessage(), e);
        }
    }

    @Override
    public byte[] decryptData(byte[] data) throws CipherException {
        try {
            return migrationCipher.decryptForDevice(data);
        } catch (SecurityException e) {
            throw new CipherException(e.getMessage(), e);
        }
    }

    @Override
    public byte[] unwrapKey(byte[] data, byte[] wrappedKey) throws CipherException {
        // Unlike the hardware cipher, this passes the data on along with the wrapped key.
        return migrationCipher.unwrapKey(data, wrappedKey);
    }

    @Override
    public void clearKeys() {
        migrationCipher.clearKeys();
    }
}
