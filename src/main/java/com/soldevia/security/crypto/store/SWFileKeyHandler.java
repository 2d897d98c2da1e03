/*
 * Derives a 16-byte file key from device identifiers plus a secret held in the database.
 * storeEncodedKey encodes raw bytes to text and inserts them only when no key item with a
 * non-blank name exists yet. deriveKey joins the device string with the encoded stored secret,
 * hashes the result and keeps the first 16 bytes. Call storeEncodedKey first: without a stored
 * item, the key rests on the device values alone.
 */
package com.soldevia.security.crypto.store;

import android.content.Context;

import com.soldevia.security.db.DatabaseManager;
import com.soldevia.security.db.model.TrackedItem;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

public class SWFileKeyHandler {

	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.keyhandler.SWFileKeyHandler";
	private static final byte[] FIXED_KEY = new byte[16];
	private DatabaseManager keyDatabase;
	private SWKeyCipher swKeyCipher = null;
	private Context context;
	/**
	 * Left null by the one-argument constructor, so deriveKey then falls back to IMSI and IMEI.
	 */
	private List deviceParameters;

	public SWFileKeyHandler(Context context) {
		this.context = context;
		this.keyDatabase = DatabaseManager.getInstance(context,
				"scms.db", null, 4);
	}

	public SWFileKeyHandler(Context context, SWKeyCipher swKeyCipher,
			List deviceParameters) {
		this.context = context;
		this.swKeyCipher = swKeyCipher;
		this.deviceParameters = deviceParameters;
		this.keyDatabase = DatabaseManager.getInstance(context,
				"scms.db", null, 4);
	}

	/**
	 * Serializes The SW Key to DB., If not Exists
	 */
	private boolean storeKeyIfAbsent(String key) {
		// A null or empty key returns false without touching the database.
		if (key == null || key.equals("")) {
			return false;
		}
		final TrackedItem keyItem = new TrackedItem(key, "sw_file_key");
		final TrackedItem soft = keyDatabase.getKeyItem();
		// An existing non-blank key is never overwritten; the method still returns true when
		// nothing is inserted.
		if (soft == null || soft.getName() == null
				|| soft.getName().trim().length() <= 0) {
			keyDatabase.insertItem(keyItem);
		}

		return true;
	}


	/**
	 * Load The SW Key From DB., If Key Exists
	 */
	private byte[] loadStoredKey() {
		final TrackedItem key = keyDatabase.getKeyItem();
		// With no stored item this returns an empty array, and deriveKey appends the encoding of
		// that empty array.
		if (key == null) {
			return new byte[0];
		}
		return CodecUtil.decode(key.getName());
	}
	
	
	/**
	 * Verifies Sdcard contains "Password.properties" file exists or not.
	 */
	private boolean passwordFileExists() {
		File pwdFile = new File("/mnt" + "/sdcard" + "/Password.properties");
		if (pwdFile.exists()) {
			return true;
		}
		return false;
	}

	
	/**
	 * To Load the SW Key from Password.properties
	 * @throws SecurityException
	 */
	private String readPasswordProperty() throws SecurityException {
		final Properties properties = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream("/mnt" + "/sdcard"
					+ "/Password.properties");
			properties.load(in);
			// Returns null when the properties file lacks SW.KEY.PASSWORD.
			final String password = properties.getProperty("SW.KEY.PASSWORD");
			return password;
		} catch (Exception e) {
			// Any failure, including a missing file, becomes a SecurityException; the finally
			// block still closes the stream quietly.
			throw new SecurityException(e.getMessage(), e);
		} finally {
			CodecUtil.closeQuietly(in);
		}
	}

	
	/**
	 * To delete Password.properties
	 */
	private static void deletePasswordFile() {
		File pwdFile = new File("/mnt" + "/sdcard" + "/Password.properties");
		if (pwdFile.exists()) {
			pwdFile.delete();
		}
	}
	
	
	/**
	 * To derive the SW Key if The SW Key supplied encoded.
	 */
	public void storeEncodedKey(byte[] encodedKey) {
		String swKey = CodecUtil.encode(encodedKey);
		storeKeyIfAbsent(swKey);
	}
	
	
	/**
	 * To generate SW File Key with salts like IMEI, IMSI etc.,
	 */
	public byte[] deriveKey() {
		String keyHash = "";
			StringBuilder md5HashOfKey = new StringBuilder();
			// A non-empty parameter list selects the device string built by CodecUtil; otherwise
			// the string is IMSI followed by IMEI.
			if (deviceParameters != null && deviceParameters.size() != 0) {
				keyHash = CodecUtil.getDeviceParameterString(context,
						deviceParameters);
			} else {
				final String imei = DeviceInfo.getInstance(context).getImei();
				final String imsi = DeviceInfo.getInstance(context).getImsi();
				keyHash = imsi + imei;
			}
			md5HashOfKey.append(keyHash).append(
					CodecUtil.encode(loadStoredKey()));
			// getBytes uses the platform default charset, so the same text must encode identically
			// on every run for the key to stay stable.
			final byte[] md5Hash = CodecUtil.hash(md5HashOfKey
					.toString().getBytes());
			final byte[] key = new byte[16];
			// Only the first 16 hash bytes form the key, so the hash must be at least 16 bytes
			// long.
			System.arraycopy(md5Hash, 0, key, 0, key.length);
			return key;
	}

}
