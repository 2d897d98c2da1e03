package com.soldevia.security.crypto.store;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.helper.ServerDateHelper;
import com.soldevia.security.device.DeviceIdProvider;
import com.soldevia.security.exceptions.LicenseExpiredException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SWKeyHandler {
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.keyhandler.SWKeyHandler";
	private SWKeyCipher swKeyCipher = null;
	private Context context;
	

	public SWKeyHandler(Context context, SWKeyCipher swKeyCipher) {
		this.context = context;
		this.swKeyCipher = swKeyCipher;
	}

	private byte[] copy(final byte[] destination, final byte[] source,
			final int destPos, final int copyLength) {
		System.arraycopy(source, 0, destination, destPos, copyLength);
		return destination;
	}

	/**
	 * Decrypt The SW Key
	 * 
	 * @return Decrypted SW Key
	 */
	private byte[] decryptSwKey(final byte[] derivedKey) throws SecurityException {
		byte[] keyFileInput = SWKeyFile.readKeyFile(context.getFilesDir().getPath());
		byte[] encSWKey = SWKeyFile.getPayload(keyFileInput);
		byte[] iv  = SWKeyFile.getIv(keyFileInput);
		final boolean isDigestMatched = SWKeyFile.verifyDigest(derivedKey,keyFileInput);
		if (!isDigestMatched) {
			throw new SecurityException("SW File Key is not valid");
		}
		byte[] decryptedSwKey = swKeyCipher.decryptCbc(encSWKey, iv,
				derivedKey);
		return decryptedSwKey;
	}

	/**
	 * Retrieves the Raw SW Key from the decrypted SW Key
	 * 
	 * @return Raw SW Key
	 */
	private byte[] extractKeyBlock(byte[] swKey) {
		final byte[] keyBlock = sliceBytes(swKey, 0, 16);
		return keyBlock;
	}

	/**
	 * Retrieves the Created time of SW Key
	 * 
	 * @return Created time of SW Key
	 */
	private byte[] extractCreationBlock(byte[] swKey) {
		final byte[] creationBlock = sliceBytes(swKey, 16, 6);
		return creationBlock;
	}

	/**
	 * Retrieves the Last Accessed Time of SW Key
	 * 
	 * @return Last Accessed Time of SW Key
	 */
	private byte[] extractLastAccessBlock(byte[] swKey) {
		final byte[] lastAccessBlock = sliceBytes(swKey, 22, 6);
		return lastAccessBlock;
	}

	/**
	 * Fails if the device time is earlier than the Last Accessed Time of SW Key.
	 */
	private void checkDeviceTime(byte[] swKey, LicenseType licenseType) throws LicenseExpiredException {
		byte[] lastAccessBlock = extractLastAccessBlock(swKey);
		long lastAccessTime = CodecUtil.toTime(lastAccessBlock);
		long currentDate = CodecUtil.currentTime();
		if (currentDate < lastAccessTime) {
			throw new LicenseExpiredException(
					"The device time is inconsistent.");
		}
	}

	/**
	 * Retrieves the subarray of the input array.
	 */
	private byte[] sliceBytes(byte[] swKey, final int from, final int length) {
		final byte[] toCopy = new byte[length];
		System.arraycopy(swKey, from, toCopy, 0, toCopy.length);
		return toCopy;
	}

	/**
	 * Add creation time with the Software Key and Persist the Encrypted Software Key into File.
	 */
	private void persistTimestamp(byte[] swKey, byte[] timeStamp,
			byte[] derivedKey) throws SecurityException {
		final byte[] correctSWKey = buildRecordWithTime(swKey, timeStamp);
		byte[] keyFileInput = SWKeyFile.readKeyFile(context.getFilesDir().getPath());
		final byte[] iv = SWKeyFile.getIv(keyFileInput);
		final byte[] newSWKey = swKeyCipher.encryptCbc(correctSWKey, iv,
				derivedKey);
		SWKeyFile.writePayload(newSWKey, context.getFilesDir().getPath());
	}
	
	
	/**
	 * Updates the Last Accessed Time with the Software Key and Persist the Encrypted Software Key into File.
	 */
	private void updateLastAccess(byte[] swKey, byte[] time, byte[] derivedKey) throws SecurityException {
		long lastAccsesTime = CodecUtil.toTime(extractLastAccessBlock(swKey));
		long currentTime = CodecUtil.toTime(time);
		if (lastAccsesTime == currentTime) {
			return;
		} else if (lastAccsesTime > currentTime) {
			Log.w(LOG_TAG, "The lastAccsesTime is greator than the currentTime");
			return;
		} else {
			persistRecord(swKey, time, derivedKey);
		}
	}
	
	
	private void persistRecord(byte[] swKey, byte[] time, byte[] derivedKey) throws SecurityException {
		final byte[] newRecord = replaceLastAccess(swKey,time);
		byte[] keyFileInput = SWKeyFile.readKeyFile(context.getFilesDir().getPath());
		final byte[] iv = SWKeyFile.getIv(keyFileInput);
		final byte[] newSWKey = swKeyCipher.encryptCbc(newRecord, iv,
				derivedKey);
		SWKeyFile.writePayload(newSWKey, context.getFilesDir().getPath());	
	}
	
	private byte[] buildRecordWithTime(byte[] swKey, byte[] timeStamp) {
		final byte[] correctSWKey = new byte[28];
		System.arraycopy(swKey, 0, correctSWKey, 0, swKey.length);
		return copy(correctSWKey, timeStamp, 16, 6);
	}
	
	private byte[] replaceLastAccess(byte[] swKey,byte[] time) {
		return copy(swKey, time, 22, 6);
	}

	/**
	 * This Method returns the Raw SW Key combined with the device parameters.
	 */
	public byte[] generateKeyWithParams(byte[] derivedKey,
			List deviceParameters, LicenseType licenseType) throws SecurityException, LicenseExpiredException {
			final byte[] keyWithoutParameters = getKeyWithLicense(derivedKey,
					licenseType);
			final byte[] keyWithParameters = DeviceIdProvider.applyDeviceParameters(context,
					keyWithoutParameters, deviceParameters);
			return keyWithParameters;
	}

	/**
	 * This method returns the Raw Software Key
	 */
	public byte[] getKeyBlock(byte[] derivedKey) throws SecurityException {
		final byte[] swKey = decryptSwKey(derivedKey);
		return extractKeyBlock(swKey);
	}

	/**
	 * This method returns the Created Time of the SW Key
	 */
	public byte[] getCreationBlock(byte[] derivedKey) throws SecurityException {
		final byte[] swKey = decryptSwKey(derivedKey);
		return extractCreationBlock(swKey);
	}

	/**
	 * This method returns the Last accessed time of the SW Key
	 */
	public byte[] getLastAccessBlock(byte[] derivedKey) throws SecurityException {
		final byte[] swKey = decryptSwKey(derivedKey);
		return extractLastAccessBlock(swKey);
	}

	/**
	 * This method checks the license and returns the Raw Software Key
	 */
	public byte[] getKeyWithLicense(final byte[] derivedKey,
			LicenseType licenseType) throws SecurityException, LicenseExpiredException {
		final byte[] swKey = decryptSwKey(derivedKey);
		if (licenseType == LicenseType.LIMITED_LICENSE) {
			checkDeviceTime(swKey, licenseType);
		}
		if (licenseType != LicenseType.UNKNOWN_LICENSE) {
			final byte[] time = CodecUtil.currentTimeBytes();
			updateLastAccess(swKey, time, derivedKey);
		}
		return extractKeyBlock(swKey);

	}
	
	public byte[] readStoredDigest() throws SecurityException {
		byte[] keyFileInput = SWKeyFile.readKeyFile(context.getFilesDir().getPath());
		return SWKeyFile.getDigest(keyFileInput);
	}

	/**
	 * This method returns the Raw Software Key and Persist the Encrypted
	 * Software Key
	 */
	public byte[] rotateKey(byte[] swKey, byte[] derivedKey) throws SecurityException {
		final byte[] decSwKey = decryptSwKey(swKey);
		persistTimestamp(decSwKey, derivedKey, swKey);
		return extractKeyBlock(decSwKey);
	}

	public void rotateKeyFile(byte[] oldDerivedKey, byte[] newDerivedKey) throws SecurityException {
		final byte[] decSwKey = decryptSwKey(oldDerivedKey);
		byte[] keyFileInput = SWKeyFile.readKeyFile(context.getFilesDir().getPath());
		final byte[] iv = SWKeyFile.getIv(keyFileInput);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		byte[] createdDate = ServerDateHelper.parseDateToBytes(sdf
				.format(new Date()));
		final byte[] tmpSWKey = buildRecordWithTime(decSwKey, createdDate);
		final byte[] newSwKey = replaceLastAccess(tmpSWKey,CodecUtil.currentTimeBytes());
		final byte[] newSWKey = swKeyCipher.encryptCbc(newSwKey, iv,
				newDerivedKey);
		byte [] digest = CodecUtil.digest(newDerivedKey);
		SWKeyFile.writePayload(newSWKey, context.getFilesDir().getPath());
		SWKeyFile.writeDigest(digest, context.getFilesDir().getPath());
	}
	
	public void updateTimestamp(byte[] oldDerivedKey, byte[] newDerivedKey) throws SecurityException {
		final byte[] decSwKey = decryptSwKey(oldDerivedKey);
		byte[] time = newDerivedKey;
		persistRecord(decSwKey, time, oldDerivedKey);
	}


	/**
	 * The digest the key file holds, which names the key stored on this device; empty while no
	 * key is stored.
	 */
	public byte[] getKey() {
		try {
			if (!SWKeyFile.getKeyFile(context.getFilesDir().getPath()).exists()) {
				return new byte[0];
			}
			return readStoredDigest();
		} catch (SecurityException e) {
			Log.w(LOG_TAG, e.getMessage());
			return new byte[0];
		}
	}

	/**
	 * Writes the key file: a random IV, the digest of the file key, then the key record (key
	 * block, creation and last access date) encrypted with the file key.
	 */
	public void storeKey(byte[] swKey, byte[] fileKey) throws SecurityException {
		final byte[] now = CodecUtil.currentTimeBytes();
		final byte[] record = replaceLastAccess(buildRecordWithTime(extractKeyBlock(swKey), now), now);
		final byte[] iv = CodecUtil.randomBytes(16);
		final byte[] payload = swKeyCipher.encryptCbc(record, iv, fileKey);
		SWFileHelper.writeInternalFile(context,
				CodecUtil.concat(CodecUtil.concat(iv, CodecUtil.digest(fileKey)), payload));
	}
}
