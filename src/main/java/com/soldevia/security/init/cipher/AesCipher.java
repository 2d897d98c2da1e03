package com.soldevia.security.init.cipher;

import android.util.Log;

import com.soldevia.security.init.crypto.cipher.CipherHelper;
import com.soldevia.security.init.exceptions.CipherException;
import com.soldevia.security.init.sam.processor.SamDataProcessor;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * AES cipher operations in CBC and ECB modes.
 */
public class AesCipher extends CipherHelper {

    private static final String TAG = "SWKeyCipher";
    private static final String ECB_TRANSFORMATION = "AES/ECB/NoPadding";
    private static final String CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_HEX = "YOUR_AES_KEY_HEX";

    /**
     * Method to decrypt cipher-text using CBC routine.
     *
     * @param cipherText The message to be decrypted.
     * @param iv Initialization vector.
     * @param key AES key bytes.
     * @return Decrypted message.
     * @throws CipherException Encapsulated exception at the time of cipher operation.
     */
    public byte[] decryptCbc(byte[] cipherText, byte[] iv, byte[] key) throws CipherException {
        try {
            Key decryptionKey = new SamDataProcessor().processAesKey(key);
            Cipher cipher = CipherHelper.createCipher(CBC_TRANSFORMATION,
                    decryptionKey,
                    iv, Cipher.DECRYPT_MODE);
            return CipherHelper.doFinalRange(cipher, cipherText, 0, cipherText.length);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }

    /**
     * Method to create an ECB cipher object for a specific operation mode.
     *
     * @param keyBytes AES key bytes.
     * @param operationMode Defined word to specific cipher mode.
     * @return Generated cipher.
     * @throws CipherException Encapsulated exception at the time of cipher creation.
     */
    public Cipher createCipher(byte[] keyBytes, int operationMode) throws CipherException {
        try {
            Key key = new SamDataProcessor().processAesKey(keyBytes);
            return CipherHelper.createCipher(ECB_TRANSFORMATION, key, null, operationMode);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }

    /**
     * Processes the whole given array with an initialized cipher.
     *
     * @param cipher The instance initialized for specific operation.
     * @param salt The data to process.
     * @return Processed data.
     * @throws CipherException Encapsulated exception at the time of cipher operation.
     */
    public byte[] updateCipher(Cipher cipher, byte[] salt) throws CipherException {
        try {
            return CipherHelper.doFinalRange(cipher, salt, 0, salt.length);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }

    /**
     * Method to encrypt a message using CBC routine.
     *
     * @param plainText Un-protected message.
     * @param iv Initialization vector.
     * @param key AES key bytes.
     * @return Protected message.
     * @throws CipherException Encapsulated exception at the time of cipher operation.
     */
    public byte[] encryptCbc(byte[] plainText, byte[] iv, byte[] key) throws CipherException {
        try {
            Key encryptionKey = new SamDataProcessor().processAesKey(key);
            final Cipher cipher = CipherHelper.createCipher(CBC_TRANSFORMATION,
                    encryptionKey,
                    iv, Cipher.ENCRYPT_MODE);
            return CipherHelper.doFinalWith(cipher, plainText);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }

    /**
     * Finishes processing of the given data with an initialized cipher.
     *
     * @param cipher The instance initialized for specific operation.
     * @param salt The data to process.
     * @return Processed data.
     * @throws CipherException Encapsulated exception at the time of cipher finalization.
     */
    public byte[] finalizeCipher(Cipher cipher, byte[] salt) throws CipherException {
        try {
            return CipherHelper.doFinalWith(cipher, salt);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }

    /**
     * Method to decrypt cipher-text using ECB routine.
     *
     * @param cipherText The message to be decrypted.
     * @param key AES key bytes.
     * @return Decrypted message.
     * @throws CipherException Encapsulated exception at the time of cipher operation.
     */
    public byte[] decryptEcb(byte[] cipherText, byte[] key) throws CipherException {
        try {
            Key decryptionkey = new SamDataProcessor().processAesKey(key);
            Cipher cipher = CipherHelper.createCipher(ECB_TRANSFORMATION,
                    decryptionkey,
                    null, Cipher.DECRYPT_MODE);
            return CipherHelper.doFinalRange(cipher, cipherText, 0, cipherText.length);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }

    /**
     * Method to encrypt a message using ECB routine.
     *
     * @param plainText Un-protected message.
     * @param key AES key bytes.
     * @return Protected message.
     * @throws CipherException Encapsulated exception at the time of cipher operation.
     */
    public byte[] encryptEcb(byte[] plainText, byte[] key) throws CipherException {
        try {
            Key encryptionKey = new SamDataProcessor().processAesKey(key);
            final Cipher cipher = CipherHelper.createCipher(ECB_TRANSFORMATION,
                    encryptionKey,
                    null, Cipher.ENCRYPT_MODE);
            return CipherHelper.doFinalWith(cipher, plainText);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }

    /**
     * Method to decrypt bytes using AES/ECB/NoPadding routines.
     *
     * @param saltBlock The data to be decrypted.
     * @param key AES key bytes.
     * @return Decrypted data.
     * @throws CipherException Encapsulated exception at the time of cipher operation.
     */
    public byte[] decryptEcbBlocks(byte[] saltBlock, byte[] key) throws CipherException {
        try {
            Key decryptionkey = new SamDataProcessor().processAesKey(key);
            Cipher cipher = CipherHelper.createCipher(ECB_TRANSFORMATION,
                    decryptionkey,
                    null, Cipher.DECRYPT_MODE);
            return CipherHelper.doFinalRange(cipher, saltBlock, 0, saltBlock.length);
        } catch (CipherException e) {
            Log.i(TAG, e.getMessage());
            throw new CipherException(e.getMessage(), e);
        }
    }
}
