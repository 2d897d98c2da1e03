package com.soldevia.security.swcipher;

import android.content.Context;

import com.soldevia.security.base.CipherBase;
import com.soldevia.security.db.helper.ServerDateHelper;
import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;
import com.mobilesecuritycard.openmobileapi.SEService;

import java.util.List;

import javax.crypto.Cipher;

/**
 * The Class MigrationSWCipher.
 */
public class MigrationSWCipher extends CipherBase {

	private List deviceParameters;
	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.MigrationSWCipher";

	/** The Constant SW_SUCCESS. */
	private static final String SW_SUCCESS = "9000";

	/** The se service. */
	private SEService seService = null;

	/** The key deriver. */
	private SWKeyHandler keyDeriver = null;

	/** The sw key cipher. */
	private SWKeyCipher swKeyCipher = null;

	/** The device secret. */
	private SWFileKeyHandler deviceSecret = null;

	/** The wrap cipher. */
	private Cipher wrapCipher = null;

	/** The content cipher. */
	private Cipher contentCipher = null;

	/** The Constant KEY_HEX. */
	private static final String KEY_HEX = "9788e8c40bcb4efc5af730ea9888f63a";

	/** The Constant ZERO_BLOCK. */
	private static final byte[] ZERO_BLOCK = new byte[16];

	/**
	 * Instantiates a new migration sw cipher.
	 * 
	 * @param context the context
	 * @param contentKey the content key
	 * @param isPersistent unused flag
	 * @param DeviceParameters the device parameters
	 * @throws SecurityException the security exception
	 */
	public MigrationSWCipher(Context context, byte[] contentKey, boolean isPersistent, List DeviceParameters)
			throws SecurityException {
		this.deviceParameters = DeviceParameters;
		swKeyCipher = new SWKeyCipher();
		keyDeriver = new SWKeyHandler(context, swKeyCipher);
		deviceSecret = new SWFileKeyHandler(context, swKeyCipher, deviceParameters);
		byte[] creationTime = ServerDateHelper.getStoredDateBytes(context);
		initKeys(contentKey, context, creationTime);
	}

	/**
	 * Initialise keys.
	 * 
	 * @param contentKey the content key
	 * @param context the context
	 * @param ctime the ctime
	 * @throws SecurityException the security exception
	 */
	private void initKeys(byte[] contentKey, Context context, byte[] ctime) throws SecurityException {

		// derive key
		byte[] derivedKey = deviceSecret.deriveKey();
		byte[] localKey = keyDeriver.rotateKey(derivedKey, ctime);

		// wrapping key
		byte[] wrapKey = swKeyCipher.decryptRaw(contentKey, localKey);

		// content key
		byte[] key = keyDeriver.generateKeyWithParams(derivedKey, deviceParameters, LicenseType.UNLIMITED_LICENSE);

		this.wrapCipher = swKeyCipher.initCipher(wrapKey, Cipher.DECRYPT_MODE);
		this.contentCipher = swKeyCipher.initCipher(key, Cipher.ENCRYPT_MODE);
	}

	/**
	 * Decrypt layers.
	 * 
	 * @param ciphertext the ciphertext
	 * @param wrappedKey the wrapped key
	 * @param zeroPadding the zero padding
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] decryptLayers(byte[] ciphertext, byte[] wrappedKey, byte[] zeroPadding) throws CipherException {

		byte[] decryptedData = swKeyCipher.applyCipher(wrapCipher, ciphertext);
		decryptedData = CodecUtil.concat(
				CodecUtil.concat(
						swKeyCipher.finishCipher(contentCipher, decryptedData),
						swKeyCipher.encryptEcb(wrappedKey, decryptedData)),
				zeroPadding);
		return decryptedData;
	}

	/**
	 * Wrap key.
	 * 
	 * @param deviceKey the device key
	 * @param wrappedKey the wrapped key
	 * @return the byte[]
	 */
	public byte[] wrapKey(byte[] deviceKey, byte[] wrappedKey) {

		return swKeyCipher.encryptCbc(wrappedKey, CodecUtil.hexToBytes(KEY_HEX), deviceKey);
	}

	/**
	 * Unwrap key.
	 * 
	 * @param deviceKey the device key
	 * @param wrappedKey the wrapped key
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] unwrapKey(byte[] deviceKey, byte[] wrappedKey) throws CipherException {

		return swKeyCipher.decryptCbc(wrappedKey, CodecUtil.hexToBytes(KEY_HEX), deviceKey);
	}

	/**
	 * Cleanup keys.
	 */
	public void clearKeys() {

		// delete key cipher data
		wrapCipher = null;

		// delete content cipher data
		contentCipher = null;
	}

	/**
	 * Decrypt for device.
	 * 
	 * @param ciphertext the ciphertext
	 * @return the byte[]
	 * @throws SecurityException if the key file cannot be read or the cipher fails
	 */
	public byte[] decryptForDevice(byte[] ciphertext) throws SecurityException {

		byte[] decryptedData = null;
		byte[] derivedKey = deviceSecret.deriveKey();
		byte[] deviceKey = keyDeriver.getKeyWithLicense(derivedKey, LicenseType.UNLIMITED_LICENSE);
		decryptedData = swKeyCipher.decryptCbc(ciphertext, CodecUtil.hexToBytes(KEY_HEX), deviceKey);
		return decryptedData;
	}

	/**
	 * Encrypt for device.
	 * 
	 * @param data the data
	 * @return the byte[]
	 */
	public byte[] encryptForDevice(byte[] data) throws SecurityException {

		byte[] encryptedData = null;
		byte[] derivedKey = deviceSecret.deriveKey();
		byte[] deviceKey = keyDeriver.getKeyWithLicense(derivedKey, LicenseType.UNLIMITED_LICENSE);
		encryptedData = swKeyCipher.encryptCbc(data, CodecUtil.hexToBytes(KEY_HEX), deviceKey);
		return encryptedData;
	}

	/**
	 * Rewrap.
	 * 
	 * @param wrappedKey the wrapped key
	 * @param trappedKey the trapped key
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] rewrap(byte[] wrappedKey, byte[] trappedKey) throws CipherException {

		byte[] unwrappedKey = null;
		byte[] wrapKey = swKeyCipher.applyCipher(wrapCipher, trappedKey);
		unwrappedKey = swKeyCipher.decryptEcb(wrappedKey, wrapKey);
		return unwrappedKey;
	}

	/**
	 * Decrypt with wrap key.
	 * 
	 * @param data the data
	 * @return the byte[]
	 * @throws CipherException the cipher exception
	 */
	public byte[] decryptWithWrapKey(byte[] data) throws CipherException {

		byte[] decryptedData = null;
		decryptedData = swKeyCipher.applyCipher(wrapCipher, data);
		return decryptedData;
	}
}
