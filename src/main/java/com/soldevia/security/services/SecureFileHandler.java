package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileHelper;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyFile;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;

/**
 * The device identity kept in the software key file: the key derived for this device, and the
 * import of a key file issued for it.
 */
public class SecureFileHandler {

    private static final int KEY_FILE_HEADER = 48;
    private final Context context;

    public SecureFileHandler(Context context) {
        this.context = context;
    }

    /** The key derived for this device, Base64. */
    public String generateKey() {
        return CodecUtil.encode(new SWFileKeyHandler(context, new SWKeyCipher(), null).deriveKey());
    }

    /** Installs a key file (Base64); only a file whose digest matches this device's key is taken. */
    public void importKeyFile(String keyFile) throws SecurityException {
        byte[] content;
        try {
            content = CodecUtil.decode(keyFile);
        } catch (RuntimeException e) {
            throw new SecurityException("Key file is not Base64");
        }
        if (content.length <= KEY_FILE_HEADER
                || !SWKeyFile.verifyDigest(new SWFileKeyHandler(context, new SWKeyCipher(), null).deriveKey(), content)) {
            throw new SecurityException("SW File Key is not valid");
        }
        SWFileHelper.writeInternalFile(context, content);
    }
}
