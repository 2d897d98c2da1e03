/*
 * Software side of the device file ciphers: the key-taking CBC operations, a keyed hash, an
 * HMAC-SHA256 and an encoding, shared by the subclasses that add the data and key-wrapping
 * operations. The key given to the constructor feeds only computeHash; the other operations use
 * the key passed with each call.
 */
package com.soldevia.security.base;

import com.soldevia.security.crypto.CryptoOperations;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.util.CodecUtil;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The operations of the file ciphers that take their key as an argument, done in software.
 */
abstract class FileCipher implements CryptoOperations {

    /**
     * Shared by encryptWithKey and decryptWithKey, so data encrypted by one decrypts with the
     * other; decryptWithKeyAndIv uses the caller's IV instead.
     */
    private static final byte[] ZERO_IV = new byte[16];

    protected final SWKeyCipher swKeyCipher = new SWKeyCipher();
    protected final byte[] key;

    protected FileCipher(byte[] key) {
        this.key = key;
    }

    @Override
    public byte[] encryptWithKey(byte[] data, byte[] keyBytes) {
        return swKeyCipher.encryptCbc(data, ZERO_IV, keyBytes);
    }

    @Override
    public byte[] decryptWithKey(byte[] data, byte[] keyBytes) throws CipherException {
        return swKeyCipher.decryptCbc(data, ZERO_IV, keyBytes);
    }

    @Override
    public byte[] decryptWithKeyAndIv(byte[] data, byte[] keyBytes, byte[] iv) throws CipherException {
        return swKeyCipher.decryptCbc(data, iv, keyBytes);
    }

    /** MD5 of the data keyed with this cipher's key. */
    @Override
    public byte[] computeHash(byte[] data) {
        // The stored key bytes go before the data, so the same data hashes differently under
        // another key.
        return CodecUtil.hash(CodecUtil.concat(key, data));
    }

    @Override
    public byte[] computeMac(byte[] data, byte[] keyBytes) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] encodeData(byte[] data) {
        // The encoded string is turned into bytes with the platform default charset.
        return CodecUtil.encode(data).getBytes();
    }
}
