package com.soldevia.security.crypto.cipher;

import android.util.Log;

import com.soldevia.security.base.CipherBase;
import com.soldevia.security.crypto.keys.KeySpecFactory;
import com.soldevia.security.exceptions.CipherException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * The Class SWKeyCipher.
 */
public class SWKeyCipher extends CipherBase {

	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.helper.SWKeyCipher";

	/** The Constant KEY_HEX. */
	private static final String KEY_HEX = "9788e8c40bcb4efc5af730ea9888f63a";

	/** The Constant CBC_PKCS5_TRANSFORM. */
	private static final String CBC_PKCS5_TRANSFORM = "AES/CBC/PKCS5Padding";

	/** The Constant ECB_PKCS5_TRANSFORM. */
	private static final String ECB_PKCS5_TRANSFORM = "AES/ECB/PKCS5Padding";

	/** The Constant ECB_NOPADDING_TRANSFORM. */
	private static final String ECB_NOPADDING_TRANSFORM = "AES/ECB/NoPadding";


	/**
	 * Initialise cipher.
	 * 
	 * @param keyValue the key value
	 * @param cipherMode the cipher mode
	 * @return the cipher
	 * @throws CipherException the cipher exception
	 */
	public Cipher initCipher(byte[] keyValue, int cipherMode) throws CipherException {

		try {
			KeySpecFactory keySpecFactory = new KeySpecFactory();
			SecretKey key = keySpecFactory.createSecretKey(keyValue);
			Cipher cipher = getCipher(ECB_NOPADDING_TRANSFORM, key, null, cipherMode);
			return cipher;
		}
		catch (CipherException exception) {
			Log.i(LOG_TAG, exception.getMessage());
			throw new CipherException(exception.getMessage(), exception);
		}
	}

	/**
	 * Apply cipher.
	 * 
	 * @param cipher the cipher
	 * @param ciphertext the ciphertext
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] applyCipher(Cipher cipher, byte[] ciphertext) throws CipherException {

		byte[] plaintext = null;
		try {
			plaintext = doFinalRange(cipher, ciphertext, 0, ciphertext.length);
		}
		catch (CipherException exception) {
			Log.i(LOG_TAG, exception.getMessage());
			throw new CipherException(exception.getMessage(), exception);
		}

		return plaintext;
	}

	/**
	 * Finish cipher.
	 * 
	 * @param cipher the cipher
	 * @param ciphertext the ciphertext
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] finishCipher(Cipher cipher, byte[] ciphertext) throws CipherException {

		byte[] plaintext = null;
		try {
			plaintext = doFinal(cipher, ciphertext);
		}
		catch (CipherException exception) {
			Log.i(LOG_TAG, exception.getMessage());
			throw new CipherException(exception.getMessage(), exception);
		}

		return plaintext;
	}

	/**
	 * Decrypt cbc.
	 * 
	 * @param ciphertext the ciphertext
	 * @param ivBytes the iv bytes
	 * @param keyValue the key value
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] decryptCbc(byte[] ciphertext, byte[] ivBytes, byte[] keyValue) throws CipherException {

		byte[] plaintext = null;
		try {
			Cipher cipher = getCipher(
					CBC_PKCS5_TRANSFORM,
					new KeySpecFactory().createSecretKey(keyValue),
					ivBytes, Cipher.DECRYPT_MODE);
			plaintext = doFinalRange(cipher, ciphertext, 0, ciphertext.length);
		}
		catch (CipherException exception) {
			Log.i(LOG_TAG, exception.getMessage());
			throw new CipherException(exception.getMessage(), exception);
		}

		return plaintext;
	}

	/**
	 * Encrypt cbc.
	 * 
	 * @param plaintext the plaintext
	 * @param ivBytes the iv bytes
	 * @param keyValue the key value
	 * @return the byte[]
	 * @throws CipherException the cipher exception (thrown unchecked)
	 */
	public byte[] encryptCbc(byte[] plaintext, byte[] ivBytes, byte[] keyValue) {

		byte[] ciphertext = null;
		try {
			try {
				Cipher c = getCipher(CBC_PKCS5_TRANSFORM,
						new KeySpecFactory().createSecretKey(keyValue),
						ivBytes, Cipher.ENCRYPT_MODE);
				ciphertext = doFinal(c, plaintext);
			}
			catch (CipherException exception) {
				Log.i(LOG_TAG, exception.getMessage());
				throw new CipherException(exception.getMessage(), exception);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

		return ciphertext;
	}

	/**
	 * Decrypt ecb.
	 * 
	 * @param ciphertext the ciphertext
	 * @param keyValue the key value
	 * @return the byte[]
	 * @throws CipherException the cipher exception (thrown unchecked)
	 */
	public byte[] decryptEcb(byte[] ciphertext, byte[] keyValue) {

		byte[] plaintext = null;
		try {
			try {
				Cipher cipher = getCipher(ECB_PKCS5_TRANSFORM,
						new KeySpecFactory().createSecretKey(keyValue),
						null, Cipher.DECRYPT_MODE);
				plaintext = doFinalRange(cipher, ciphertext, 0, ciphertext.length);
			}
			catch (CipherException exception) {
				Log.i(LOG_TAG, exception.getMessage());
				throw new CipherException(exception.getMessage(), exception);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

		return plaintext;
	}

	/**
	 * Encrypt ecb.
	 * 
	 * @param plaintext the plaintext
	 * @param keyValue the key value
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] encryptEcb(byte[] plaintext, byte[] keyValue) throws CipherException {

		byte[] ciphertext = null;
		try {
			Cipher cipher = getCipher(ECB_PKCS5_TRANSFORM,
					new KeySpecFactory().createSecretKey(keyValue),
					null, Cipher.ENCRYPT_MODE);
			ciphertext = doFinal(cipher, plaintext);
		}
		catch (CipherException exception) {
			Log.i(LOG_TAG, exception.getMessage());
			throw new CipherException(exception.getMessage(), exception);
		}

		return ciphertext;
	}

	/**
	 * Decrypt blocks.
	 * 
	 * @param ciphertext the ciphertext
	 * @param keyValue the key value
	 * @return the byte[]
	 * @throws CipherException the cipher exception (thrown unchecked)
	 */
	public byte[] decryptBlocks(byte[] ciphertext, byte[] keyValue) {

		byte[] plaintext = null;
		try {
			try {
				KeySpecFactory keySpecFactory = new KeySpecFactory();
				SecretKey key = keySpecFactory.createSecretKey(keyValue);
				Cipher cipher = getCipher(ECB_NOPADDING_TRANSFORM, key, null, Cipher.DECRYPT_MODE);
				plaintext = doFinalRange(cipher, ciphertext, 0, ciphertext.length);
			}
			catch (CipherException exception) {
				Log.i(LOG_TAG, exception.getMessage());
				throw new CipherException(exception.getMessage(), exception);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

		return plaintext;
	}

	/**
	 * Encrypt blocks.
	 * 
	 * @param plaintext the plaintext
	 * @param keyValue the key value
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] encryptBlocks(byte[] plaintext, byte[] keyValue) throws CipherException {

		byte[] ciphertext = null;
		try {
			KeySpecFactory keySpecFactory = new KeySpecFactory();
			SecretKey key = keySpecFactory.createSecretKey(keyValue);
			Cipher cipher = getCipher(ECB_NOPADDING_TRANSFORM, key, null, Cipher.ENCRYPT_MODE);
			ciphertext = doFinal(cipher, plaintext);
		}
		catch (CipherException exception) {
			Log.i(LOG_TAG, exception.getMessage());
			throw new CipherException(exception.getMessage(), exception);
		}

		return ciphertext;
	}

	/**
	 * Decrypt raw.
	 * 
	 * @param ciphertext the ciphertext
	 * @param keyValue the key value
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] decryptRaw(byte[] ciphertext, byte[] keyValue) throws CipherException {

		byte[] plaintext = null;
		try {
			Cipher cipher = getCipher(
					ECB_NOPADDING_TRANSFORM,
					new KeySpecFactory().createSecretKey(keyValue),
					null, Cipher.DECRYPT_MODE);
			plaintext = doFinalRange(cipher, ciphertext, 0, ciphertext.length);
		}
		catch (CipherException exception) {
			Log.i(LOG_TAG, exception.getMessage());
			throw new CipherException(exception.getMessage(), exception);
		}

		return plaintext;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 * 
	 * @param thrown the throwable
	 * @return never returns
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
