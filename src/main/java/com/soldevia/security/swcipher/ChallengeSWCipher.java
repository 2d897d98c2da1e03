package com.soldevia.security.swcipher;

import android.content.Context;

import com.soldevia.security.base.CipherBase;
import com.soldevia.security.crypto.ContentCipher;
import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;

import java.util.List;

/**
 * The Class ChallengeSWCipher.
 */
public class ChallengeSWCipher extends CipherBase implements ContentCipher {

	private List deviceParameters;
	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.ChallengeSWCipher";

	/** The key deriver. */
	private SWKeyHandler keyDeriver = null;

	/** The sw key cipher. */
	private SWKeyCipher swKeyCipher = null;

	/** The device secret. */
	private SWFileKeyHandler deviceSecret = null;

	/**
	 * Instantiates a new challenge sw cipher.
	 * 
	 * @param context
	 *            the context
	 */
	public ChallengeSWCipher(Context context, List DeviceParameters) {
		deviceParameters = DeviceParameters;
		swKeyCipher = new SWKeyCipher();
		keyDeriver = new SWKeyHandler(context, swKeyCipher);
		deviceSecret = new SWFileKeyHandler(context, swKeyCipher, deviceParameters);
	}

	/**
	 * Processes data with the derived key block (AES/ECB/NoPadding in decrypt mode).
	 * 
	 * @param data
	 *            the data
	 * @return byte[] the output
	 */
	public byte[] encrypt(byte[] data) throws com.soldevia.security.exceptions.SecurityException {

		byte[] derivedKey = deviceSecret.deriveKey();
		byte[] derivedKeyBlock = keyDeriver.getKeyBlock(derivedKey);
		return swKeyCipher.decryptBlocks(data, derivedKeyBlock);
	}

	/**
	 * Processes data with the derived key block (AES/ECB/NoPadding in encrypt mode).
	 * 
	 * @param data
	 *            the data
	 * @return byte[] the output
	 * @throws com.soldevia.security.exceptions.SecurityException
	 *             if the key file cannot be read or the cipher fails
	 */
	public byte[] decrypt(byte[] data) throws com.soldevia.security.exceptions.SecurityException {

		byte[] derivedKey = deviceSecret.deriveKey();
		byte[] derivedKeyBlock = keyDeriver.getKeyBlock(derivedKey);
		return swKeyCipher.encryptBlocks(data, derivedKeyBlock);
	}
}
