package com.soldevia.security.crypto;

import com.soldevia.security.exceptions.SecurityException;

/**
 * Content cipher is just used to call encrypt and decrypt methods.
 *
 */
public interface ContentCipher {
    
    /**
     * Encrypts given byte array.
     *
     * @param content the content
     * @return the encrypted byte array
     */
    byte[] encrypt(byte[] content) throws SecurityException;

    /**
     * Decrypts the given byte array.
     *
     * @param encrypted the encrypted byte array
     * @return the decrypted byte array
     * @throws SecurityException if any error occurs
     */
    byte[] decrypt(byte[] encrypted) throws SecurityException;

}
