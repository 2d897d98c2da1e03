/*
 * Wraps javax.crypto set-up and the final step so that any provider, key or padding exception
 * comes out as a CipherException that carries the original message and cause. The protected
 * helpers only forward to the two public methods.
 */
package com.soldevia.security.base;

import com.soldevia.security.exceptions.CipherException;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher set-up and the final step, shared by the SDK's software ciphers.
 */
public class CipherBase {

    public static Cipher createCipher(String transformation, Key key, byte[] iv, int mode) throws CipherException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // A null IV initialises the cipher with the key alone; otherwise the IV is wrapped in
            // an IvParameterSpec.
            if (iv == null) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, new IvParameterSpec(iv));
            }
            return cipher;
        } catch (Exception e) {
            throw new CipherException(e.getMessage(), e);
        }
    }

    public static byte[] process(Cipher cipher, byte[] data, int offset, int length) throws CipherException {
        try {
            return cipher.doFinal(data, offset, length);
        } catch (Exception e) {
            throw new CipherException(e.getMessage(), e);
        }
    }

    protected static Cipher getCipher(String transformation, Key key, byte[] iv, int mode) throws CipherException {
        return createCipher(transformation, key, iv, mode);
    }

    protected static byte[] doFinal(Cipher cipher, byte[] data) throws CipherException {
        // Processes the whole array. A null array fails here with a NullPointerException before
        // the cipher is reached, so it is not turned into a CipherException.
        return process(cipher, data, 0, data.length);
    }

    protected static byte[] doFinalRange(Cipher cipher, byte[] data, int offset, int length) throws CipherException {
        return process(cipher, data, offset, length);
    }
}
