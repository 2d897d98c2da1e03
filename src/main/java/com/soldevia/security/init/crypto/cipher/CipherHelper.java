/*
 * Sets up ciphers and runs their final step, wrapping every failure in a CipherException.
 * createCipher gets the transformation and initialises it for the given mode. doFinalRange
 * finishes a slice of a buffer, and doFinalWith finishes a whole array.
 */
package com.soldevia.security.init.crypto.cipher;

import com.soldevia.security.init.exceptions.CipherException;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher set-up and the final step for the ciphers of the initialisation package.
 */
public class CipherHelper {

    public static Cipher createCipher(String transformation, Key key, byte[] iv, int mode) throws CipherException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // A null IV initialises the cipher with the key alone, as modes without an IV need;
            // otherwise the bytes become an IvParameterSpec.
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

    public static byte[] doFinalRange(Cipher cipher, byte[] data, int offset, int length) throws CipherException {
        try {
            return cipher.doFinal(data, offset, length);
        } catch (Exception e) {
            throw new CipherException(e.getMessage(), e);
        }
    }

    public static byte[] doFinalWith(Cipher cipher, byte[] data) throws CipherException {
        // Covers the whole array, from offset 0 to data.length.
        return doFinalRange(cipher, data, 0, data.length);
    }
}
