package com.soldevia.security.swcipher;

import android.content.Context;

import com.soldevia.security.base.CipherBase;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;
import com.soldevia.security.util.LicenseType;

import java.util.List;

/**
 * The Class ContentSWCipher.
 */
public class ContentSWCipher extends CipherBase {

	private List deviceParameters;
	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.ContentSWCipher";

	/** The context. */
	private Context context = null;

	/** The content key. */
	private byte[] contentKey = null;

	/** The key deriver. */
	private SWKeyHandler keyDeriver = null;

	/** The sw key cipher. */
	private SWKeyCipher swKeyCipher = null;

	/** The device secret. */
	private SWFileKeyHandler deviceSecret = null;

	/**
	 * Instantiates a new content sw cipher.
	 * 
	 * @param context the context
	 * @param contentKey the content key
	 */
	public ContentSWCipher(Context context, byte[] contentKey, List DeviceParameters) {
		this.context = context;
		this.contentKey = contentKey;
		swKeyCipher = new SWKeyCipher();
		keyDeriver = new SWKeyHandler(context, swKeyCipher);
		deviceSecret = new SWFileKeyHandler(context, swKeyCipher, DeviceParameters);
		this.deviceParameters = DeviceParameters;
	}

	/**
	 * Processes data with a key derived for the given license type
	 * (AES/ECB/NoPadding in decrypt mode).
	 * 
	 * @param data the data
	 * @param licenseType the license type
	 * @return byte[] the output
	 * @throws SecurityException the security exception
	 */
	public byte[] encrypt(byte[] data, LicenseType licenseType) throws SecurityException {

		byte[] derivedKey = deviceSecret.deriveKey();
		byte[] contentKey = keyDeriver.generateKeyWithParams(derivedKey, deviceParameters, licenseType);

		return swKeyCipher.decryptBlocks(data, contentKey);
	}
}
