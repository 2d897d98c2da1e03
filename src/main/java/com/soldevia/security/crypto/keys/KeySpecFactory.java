package com.soldevia.security.crypto.keys;

import com.soldevia.security.exceptions.CipherException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns key bytes into keys: raw bytes into an AES key, an X.509 encoding into an RSA public key.
 */
public class KeySpecFactory {

    public SecretKey createSecretKey(byte[] keyBytes) {
        return new SecretKeySpec(keyBytes, "AES");
    }

    public PublicKey createPublicKey(byte[] encodedKey) throws CipherException {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
        } catch (Exception e) {
            throw new CipherException(e.getMessage(), e);
        }
    }
}
