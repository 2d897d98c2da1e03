package com.soldevia.security.init.keys;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.soldevia.security.init.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derived key generation logic
 * 
 */
public class DerivedKeys {

	/** Log tag. */
	private static final String logTag = "DerivedKeysTag";
	/** Key of the serial number line in /proc/cpuinfo. */
	private static final String serialKey = "Serial";

	/** SHA-1 digest of the given data. */
	private static byte[] sha1(final byte[] data) throws SecurityException {
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			byte[] result = mDigest.digest(data);
			return result;
		} catch (NoSuchAlgorithmException e) {
			Log.e(logTag, "Error generating hash.", e);
			throw new SecurityException("Error generating hash.");
		}
	}

	/**
	 * Derives a device bound key from device and build properties.
	 * 
	 * @return Derived Key
	 * @param context
	 *            Context
	 * @throws SecurityException
	 *             if the hash cannot be generated
	 */
	public static byte[] deriveDeviceKey(Context context) throws SecurityException {
		String uniqueID = CodecUtil.getDeviceId(context) + Build.BOARD + Build.BRAND + Build.CPU_ABI
				+ Build.MANUFACTURER + Build.SERIAL + readCpuSerial();
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
			byte[] result = mDigest.digest(uniqueID.getBytes());
			return result;
		} catch (NoSuchAlgorithmException e) {
			Log.e(logTag, "Error generating hash.", e);
			throw new SecurityException("Error generating hash.");
		}
	}

	/**
	 * Reads the CPU serial number from /proc/cpuinfo.
	 * 
	 * @return serial number, or an empty string if not available
	 */
	public static String readCpuSerial() {
		String serialNumber = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			fileReader = new FileReader(new File("/proc/cpuinfo"));
			bufferedReader = new BufferedReader(fileReader);
			String data = null;
			while ((data = bufferedReader.readLine()) != null) {
				int indexOf = data.indexOf(serialKey);
				if (indexOf != -1) {
					String[] split = data.split(":");
					if (CodecUtil.getLength(split[1]) == 0)
						serialNumber = "";
					else
						serialNumber = split[1].trim();
					break;
				}
			}

		} catch (IOException e) {
			Log.e(logTag, "Failed to retreive CPU Serial number", e);
		} catch (Exception e) {
			Log.e(logTag, "Failed to retreive CPU Serial number", e);
		} finally {
			try {
				if (fileReader != null)
					fileReader.close();
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
				Log.e(logTag, "Failed to retreive CPU Serial number", e);
			}

		}
		return serialNumber;
	}
}
