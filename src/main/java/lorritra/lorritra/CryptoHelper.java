/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding; both directions share
 * one private routine, so decrypt needs the same key and vector text that encrypt used.
 */
package lorritra.lorritra;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) over bytes, with the key and the initialisation vector given as text.
 */
public class CryptoHelper {

    public static byte[] encrypt(byte[] data, String key, String iv) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, String key, String iv) throws Exception {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] run(int mode, byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key text's UTF-8 bytes must number 16, 24 or 32 and the vector's exactly 16, or init
        // throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}
