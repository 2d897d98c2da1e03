/*
 * Builds keys for the initialisation ciphers: raw bytes become an AES SecretKeySpec, and an
 * encoded public key becomes an RSA PublicKey. Every failure is reported as a CipherException.
 */
package com.soldevia.security.init.sam.processor;

import com.soldevia.security.init.exceptions.CipherException;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.SecretKeySpec;

/**
 * Turns key material into keys for the initialisation ciphers.
 */
public class SamDataProcessor {

    public Key processAesKey(byte[] keyBytes) throws CipherException {
        // Null or empty bytes are refused here; other lengths are passed on to SecretKeySpec as
        // given.
        if (keyBytes == null || keyBytes.length == 0) {
            throw new CipherException("AES key is empty");
        }
        return new SecretKeySpec(keyBytes, "AES");
    }

    public PublicKey processRsaKey(byte[] encodedKey) throws CipherException {
        try {
            // Expects an X.509 SubjectPublicKeyInfo encoding, and any parse failure is rethrown as
            // a CipherException.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (Exception e) {
            throw new CipherException(e.getMessage(), e);
        }
    }
}
