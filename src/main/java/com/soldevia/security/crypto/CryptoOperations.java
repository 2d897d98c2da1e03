package com.soldevia.security.crypto;

import com.soldevia.security.exceptions.CipherException;

/**
 * Cryptographic operations exposed through this Interface
 * 
 * 
 */
public interface CryptoOperations {
    /**
     * Encrypts the given data with the provided key bytes.
     * 
     * @param dataToEncrypt
     *            data to encrypt
     * @param keyBytes
     *            {@code byte[]}
     * @return Encrypted data
     */
    byte[] encryptWithKey(byte[] dataToEncrypt, byte[] keyBytes);

    byte[] computeHash(byte[] dataToChecksum);
    
    /**
     * Decrypts the given data with the provided secret key bytes.
     * 
     * @param dataToDecrypt
     *            data to decrypt
     * @param secretKeyBytes
     *            as {@code byte[]}
     * @return Decrypted data
     */
    byte[] decryptWithKey(byte[] dataToDecrypt, byte[] secretKeyBytes) throws CipherException;
    
    
    /**
     * Decrypts the given data with the provided secret key bytes and IV.
     * 
     * @param dataToDecrypt
     *            data to decrypt
     * @param secretKeyBytes
     *            as {@code byte[]}
     * @param iv
     *            IV bytes
     * @return Decrypted data
     */
    byte[] decryptWithKeyAndIv(byte[] dataToDecrypt, byte[] secretKeyBytes , byte[] iv) throws CipherException;

    /**
     * Encrypts the given data.
     * 
     * @return Encrypted data
     */
    byte[] encryptData(byte[] dataToEncrypt) throws CipherException;


    /**
     * Decrypts the given data.
     *
     * @return Decrypted data
     */
    byte[] decryptData(byte[]  dataToDecrypt)  throws CipherException;

    /**
     * Returns Message authentication code of
     * {@code dataToHash} with {@code secretKeyBytes}.
     * 
     * @param dataToHash
     * @param secretKeyBytes
     * @return hash value
     */
    byte[] computeMac(byte[] dataToHash, byte[] secretKeyBytes);

    /**
     * Unwraps the provided data with the given key bytes.
     * 
     * @param dataToUnWrap
     *            to unwrap
     * @param wrappedKeyBytes
     *            for unwrapping
     * @return unwrapped bytes
     */
    byte[] unwrapKey(byte[] dataToUnWrap, byte[] wrappedKeyBytes) throws CipherException;

    /**
     * Removes key material.
     */
    void clearKeys();
    
    byte[] encodeData(byte[] dataToUnWrap);

}
