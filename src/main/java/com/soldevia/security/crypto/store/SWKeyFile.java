package com.soldevia.security.crypto.store;

import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class SWKeyFile {
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.keyhandler.SWFileHandler";

	/**
	 * This method returns the payload from the SW Key File
	 */
	public static byte[] getPayload(byte[] keyFileInput) {
		byte[] payload = new byte[keyFileInput.length - 48];
		System.arraycopy(keyFileInput, 48, payload, 0, payload.length);
		return payload;
	}
	
	/**
	 * This method returns the IV from the SW Key File
	 */
	public static byte[] getIv(byte[] keyFileInput) {
		byte[] iv = new byte[16];
		System.arraycopy(keyFileInput, 0, iv, 0, 16);
		return iv;
	}
	
	/**
	 * This method returns the Digest from the SW Key File
	 */
	public static byte[] getDigest(byte[] keyFileInput) {
		byte[] digest = new byte[32];
		System.arraycopy(keyFileInput, 16, digest, 0, 32);
		return digest;
	}
	
	/**
	 * This method write the digest in the  SW Key File
	 * @throws SecurityException
	 */
	public static void writeDigest(byte[] digest,String keyFilePath) throws SecurityException {
		writeAt(digest, 16,keyFilePath);
	}
	
	/**
	 * This method write the payload in the  SW Key File
	 * @throws SecurityException
	 */
	public static void  writePayload(byte[] payload,String keyFilePath) throws SecurityException {
		writeAt(payload, 48,keyFilePath);
	}
	

	/**
	 * Writes the Data at Specified Index in the SW Key File
	 * @throws SecurityException
	 */
	private static void writeAt(byte[] data, int skipDataIndex,String keyFilePath) throws SecurityException {
		RandomAccessFile file = null;
		try {
			File keyFile = new File(keyFilePath(keyFilePath));
			file = new RandomAccessFile(keyFile, "rw");
			file.seek(skipDataIndex);
			file.write(data, 0, data.length);
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new SecurityException(e.getMessage(), e);
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
				throw new SecurityException(e.getMessage(), e);
			}
		}
	}
	
	
	/**
	 * Read the SW Key File
	 */
	public static byte[] readKeyFile(String keyFilePath) throws SecurityException {
		try {
			FileInputStream keyFis = new FileInputStream(keyFilePath(keyFilePath));
			byte[] input = new byte[keyFis.available()];
			keyFis.read(input);
			keyFis.close();
			return input;
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "SWKey File Not Found");
			throw new SecurityException("SWKey File Not Found", e);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Cannot Read SWKey File contents");
			throw new SecurityException("Cannot Read SWKey File contents", e);
		} 
	}
	

	/**
	 * The key file in the given folder.
	 */
	public static File getKeyFile(String keyFilePath) {
		return new File(keyFilePath(keyFilePath));
	}

	/**
	 * True when the key file exists and holds the digest of the given key.
	 */
	public static boolean isKeyStored(byte[] key, File keyFile) throws SecurityException {
		return keyFile.exists() && verifyDigest(key, readKeyFile(keyFile.getParent()));
	}

	private static String keyFilePath(String keyFilePath) {
		return keyFilePath + "/SWKey.key";
	}
	
	private static String defaultSdcardKeyPath() {
		return "/mnt" + "/sdcard" + "/SWKey.key";
	}
	
	
	/**
	 * Verifies the Digest of the Paylaod
	 */
	public static boolean verifyDigest(byte[] payload, byte[] keyFileInput) {
		byte[] oldDigest = getDigest(keyFileInput);
		byte[] newDigest = CodecUtil.digest(payload);
		if (!Arrays.equals(newDigest, oldDigest)) {
			return false;
		}
		return true;
	}

}
