/*
 * Encrypts caller data with RSA under a public key held as a hex constant in the class. The one
 * static method turns the hex into bytes, has SamDataProcessor build the key, has CipherHelper set
 * up the cipher in encrypt mode, and returns the result of one final pass over the whole input;
 * nothing is cached between calls.
 */
package com.soldevia.security.init.cipher;

import com.soldevia.security.init.crypto.cipher.CipherHelper;
import com.soldevia.security.init.exceptions.CipherException;
import com.soldevia.security.init.sam.processor.SamDataProcessor;
import com.soldevia.security.util.CodecUtil;

import javax.crypto.Cipher;

/**
 * A specific implementation of RSA cipher.
 */
public class RsaCipher extends CipherHelper {

    /**
     * PKCS#1 v1.5 padding adds random bytes, so equal inputs give different outputs, and it caps
     * the input at the key's modulus length minus 11 bytes.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY_HEX = "30819f300d06092a864886f70d010101050003818d003081" +
            "89028181" +
            "00b6da630b8d2c124178495e72b8432a091e120b8615a26afdd0c90589f2a2c6cf1e2688881e82909c53cd4a5" +
            "6707eb0e1" +
            "315c5efb61ff46b191e1573a6b67c6c064459e538ecebc2b4606b562db88fe21269c57aaaae4067ba3b4a05d6" +
            "a20a6e8ed" +
            "66d5bb4b6846db4698d1dcdbe1bb85e6ecb428c4667717c6bdac9a37da1f2f0203010001";

    /**
     * Encrypts a message using the hardcoded RSA public key.
     *
     * @param plainText Un-protected message.
     * @return Protected message.
     */
    public static byte[] encryptWithPublicKey(byte[] plainText) throws CipherException {
        // The key is decoded again on every call, so the method keeps no state and needs no setup
        // call first.
        byte[] encodedPublicKey = CodecUtil.hexToBytes(PUBLIC_KEY_HEX);
        //init cipher
        Cipher cipher = CipherHelper.createCipher(TRANSFORMATION,
                new SamDataProcessor().processRsaKey(encodedPublicKey),
                null, Cipher.ENCRYPT_MODE);
        // The whole plaintext goes through one final call as a single RSA block, so input beyond
        // the padding limit is not split here.
        return CipherHelper.doFinalWith(cipher, plainText);
    }
}
