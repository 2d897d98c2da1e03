package com.soldevia.security.base;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.util.CodecUtil;
import com.mobilesecuritycard.openmobileapi.SEService;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * All decrypt operations with RK
 *
 */
public class RkDecryptor {

    private static final String LOG_TAG = "com.soldevia.security.cipher.impl.RKDecryptor";
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_ECB_TRANSFORMATION = "AES/ECB/NoPadding";
    private static final String EMPTY_STRING = "";
    private Cipher cipher = null;
    private Context context = null;

    /**
     * Constructor to initialize the decryption cipher with RK
     *
     * @param context   Android context
     * @param samService Sec SE service
     * @throws CipherException If a problem occurs in initializing cipher
     */
    protected RkDecryptor(Context context, SEService samService) throws CipherException {
        this.context = context;
        cipher = CipherBase.createCipher(AES_ECB_TRANSFORMATION, loadKeyFromSam(samService), null, Cipher.DECRYPT_MODE);
    }

    /**
     * Decrypts RK using SamCipher and constructs Key object using it
     *
     * @param samService SE service
     * @return {@link Key}
     */
    private Key loadKeyFromSam(SEService samService) {
        SamCipher samCipher = new SamCipher(context, samService);
        byte[] keyBytes = samCipher.decrypt(CodecUtil.decode(EMPTY_STRING));
        return new SecretKeySpec(keyBytes, AES_ALGORITHM);
    }

    /**
     * Decrypts {@code encryptedData} using RK
     *
     * @param encryptedData Encrypted data using RK
     * @return Decrypted data
     * @throws CipherException If a problem occurs in decrypting
     */
    protected byte[] decrypt(byte[] encryptedData) throws CipherException {

        if (encryptedData == null) {
            String errorMessage = "Encrypted data cannot be null.";
            Log.e(LOG_TAG, errorMessage);
            throw new CipherException(errorMessage);
        }
        return CipherBase.process(cipher, encryptedData, 0, encryptedData.length);
    }

}
