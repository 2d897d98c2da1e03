/*
 * Encrypts caller data with one fixed RSA public key held as a hex constant, using
 * RSA/ECB/PKCS1Padding through the inherited getCipher and doFinal helpers. The static method
 * keeps no state and rebuilds the key and cipher on every call, so calls are independent.
 */
package com.soldevia.security.swcipher;

import com.soldevia.security.base.CipherBase;
import com.soldevia.security.crypto.keys.KeySpecFactory;
import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.util.CodecUtil;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * The Class RsaPublicKeyCipher.
 */
public class RsaPublicKeyCipher extends CipherBase {

	/** The Constant PUBLIC_KEY_HEX. */
	private static final String PUBLIC_KEY_HEX = "30819f300d06092a864886f70d010101050003818d0030818902818100b6da630b8d2c124178495e72b8432a091e120b8615a26afdd0c90589f2a2c6cf1e2688881e82909c53cd4a56707eb0e1315c5efb61ff46b191e1573a6b67c6c064459e538ecebc2b4606b562db88fe21269c57aaaae4067ba3b4a05d6a20a6e8ed66d5bb4b6846db4698d1dcdbe1bb85e6ecb428c4667717c6bdac9a37da1f2f0203010001";

	/** The Constant RSA_TRANSFORM. */
	private static final String RSA_TRANSFORM = "RSA/ECB/PKCS1Padding";

	/**
	 * Encrypt.
	 * 
	 * @param data the data
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public static byte[] encrypt(byte[] data) throws CipherException {

		byte[] encryptedData = null;
		byte[] publicKeyBytes = CodecUtil.hexToBytes(PUBLIC_KEY_HEX);
		// The hex constant's decoded bytes are handed to KeySpecFactory to build the PublicKey.
		PublicKey publicKey = new KeySpecFactory().createPublicKey(publicKeyBytes);
		// The IV argument is null because ECB mode takes none.
		Cipher cipher = getCipher(RSA_TRANSFORM, publicKey, null, Cipher.ENCRYPT_MODE);
		// With PKCS#1 v1.5 padding, input may be at most the key's modulus length minus 11 bytes,
		// and longer data fails inside the cipher.
		encryptedData = doFinal(cipher, data);
		return encryptedData;
	}
}
