/*
 * Checks that the SDK's two software ciphers decrypt what they encrypt with a random 16-byte key
 * and IV, and that input a cipher cannot take ends in that cipher's own CipherException.
 */
package com.soldevia.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.init.cipher.AesCipher;
import com.soldevia.security.util.CodecUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The SDK's software ciphers, with a key this test makes for itself. */
@RunWith(RobolectricTestRunner.class)
public class CiphersTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh random key and
     * IV, and no result depends on their values.
     */
    private final byte[] key = CodecUtil.randomBytes(16);
    private final byte[] iv = CodecUtil.randomBytes(16);
    /**
     * 43 bytes, not a multiple of 16, which the CBC and ECB round trips accept.
     */
    private final byte[] text = "Chapter 3: Light, reflection and refraction".getBytes();

    @Test
    public void theKeyFileCipherTurnsDataRoundInEachMode() throws Exception {
        SWKeyCipher cipher = new SWKeyCipher();
        byte[] cbc = cipher.encryptCbc(text, iv, key);
        // Comparing only the first 43 bytes of the output shows the ciphertext differs from the
        // plain text, whatever its full length.
        assertFalse(Arrays.equals(text, Arrays.copyOf(cbc, text.length)));
        assertArrayEquals(text, cipher.decryptCbc(cbc, iv, key));

        assertArrayEquals(text, cipher.decryptEcb(cipher.encryptEcb(text, key), key));

        // Zero-padded from 43 to 48 bytes, three whole 16-byte blocks; the block methods keep that
        // length.
        byte[] blocks = Arrays.copyOf(text, 48);
        byte[] encrypted = cipher.encryptBlocks(blocks, key);
        assertEquals(48, encrypted.length);
        assertArrayEquals(blocks, cipher.decryptBlocks(encrypted, key));
        // A cipher from initCipher in DECRYPT_MODE, run through applyCipher, must match
        // decryptBlocks.
        assertArrayEquals(blocks, cipher.applyCipher(cipher.initCipher(key, javax.crypto.Cipher.DECRYPT_MODE), encrypted));
    }

    @Test
    public void theInitialisationCipherTurnsDataRoundAndRefusesAnEmptyKey() throws Exception {
        AesCipher cipher = new AesCipher();
        assertArrayEquals(text, cipher.decryptCbc(cipher.encryptCbc(text, iv, key), iv, key));
        assertArrayEquals(Arrays.copyOf(text, 32), cipher.decryptEcb(cipher.encryptEcb(Arrays.copyOf(text, 32), key), key));
        // This CipherException is the init package's, not the one the block test expects.
        assertThrows(com.soldevia.security.init.exceptions.CipherException.class,
                () -> cipher.encryptCbc(text, iv, new byte[0]));
    }

    @Test
    public void blocksThatAreNotWholeAreRefused() {
        // 20 bytes is one block and four over, so encryptBlocks refuses it.
        assertThrows(com.soldevia.security.exceptions.CipherException.class,
                () -> new SWKeyCipher().encryptBlocks(Arrays.copyOf(text, 20), key));
    }
}
