package com.soldevia.security.swcipher;

import android.content.Context;

import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;

import java.util.List;

/**
 * The Class SWServerDateReader.
 */
public class SWServerDateReader {

	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.SWServerDateReader";

	/** The key deriver. */
	private SWKeyHandler keyDeriver = null;

	/** The device secret. */
	private SWFileKeyHandler deviceSecret = null;

	/** The sw key cipher. */
	private SWKeyCipher swKeyCipher = null;
	private List deviceParameters;

	/**
	 * Instantiates a new sW server date reader.
	 * 
	 * @param context the context
	 */
	public SWServerDateReader(Context context, List DeviceParameters) {

		swKeyCipher = new SWKeyCipher();
		this.deviceParameters = DeviceParameters;
		keyDeriver = new SWKeyHandler(context, swKeyCipher);
		deviceSecret = new SWFileKeyHandler(context, swKeyCipher, deviceParameters);
	}

	/**
	 * Read server date.
	 * 
	 * @return the byte[]
	 */
	public byte[] readServerDate() throws com.soldevia.security.exceptions.SecurityException {

		byte[] derivedKey = deviceSecret.deriveKey();
		byte[] dateBytes = keyDeriver.getCreationBlock(derivedKey);
		return dateBytes;
	}
}
