package com.soldevia.security.codec2;

import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Utility is a General Purpose Utility implementation.
 */
public class Utility {
	/*
	 * Log tag
	 */
	private static final String TAG = "com.soldevia.security.samaccess.validate.util.Utility";
	private static final int SHIFT_BASE = 9;
	private static final int MAX = 6;

	/**
	 * 
	 * @param data
	 * @return integer representation
	 */
	public static final int bytesToInt(byte[] data) {
		// Big-endian: data[0] is the high byte, so {0x01,0x02,0x03,0x04} gives 0x01020304. data[0]
		// is not masked because the shift by 24 drops its sign-extended bits. Needs at least 4
		// bytes.
		return (data[0] << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
	}

	public static void copyBytes(byte[] from, int srcOffset, int length, byte[] to) {
		try {
			// Copies into the start of "to". Any failure, including a bad offset or length,
			// becomes a RuntimeException with this message, and the original exception is not
			// attached.
			System.arraycopy(from, srcOffset, to, 0, length);
		} catch (Exception e) {
			throw new RuntimeException("Random Number Generation Error.");
		}
	}

	/**
	 * Failures to open, write or close all surface as SecurityException. If close also fails after
	 * a write error, the close exception replaces the first one.
	 */
	public static void writeFile(byte[] data, File file) throws SecurityException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new SecurityException(e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new SecurityException(e.getMessage(), e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				throw new SecurityException(e.getMessage(), e);
			}
		}
	}

	/**
	 * 
	 * @param n
	 * @return sum of the decimal digits of n, 0 if n is not positive
	 */
	public static int digitSum(int n) {
		int sum = 0;
		// Stops when n reaches 0, so zero and negative input give 0. For example, 1234 gives
		// 1+2+3+4 = 10.
		while (n > 0) {
			sum += n % 10;
			n = n / 10;
		}
		return sum;
	}

	/**
	 * 
	 * @param n
	 * @return byte array representation of the integer
	 */
	public static byte[] intToBytes(int n) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			// Big-endian counterpart of bytesToInt: 0x01020304 gives {0x01,0x02,0x03,0x04}. The
			// unsigned shift keeps the sign bit out of the lower bytes.
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((n >>> offset) & 0xFF);
		}
		return b;
	}

	
	/**
	 * 
	 * @param n
	 */
	public static void debug(String n) {
		Log.i("ScmsDebugLog", n);
	}

	/**
	 * 
	 * @param s
	 *            byte array appended second
	 * @param t
	 *            byte array placed first
	 * @return concatenation of t followed by s
	 */
	public static byte[] concatBytes(byte[] s, byte[] t) {
		// t comes first, so concatBytes({3}, {1,2}) gives {1,2,3}.
		byte[] b = new byte[s.length + t.length];
		System.arraycopy(t, 0, b, 0, t.length);
		System.arraycopy(s, 0, b, t.length, s.length);
		return b;
	}

	/**
	 * 
	 * @return 32-bit Random Number upto Integer.MAX_VALUE
	 */
	public static int randomInt() {
		int random = 0;
		try {
			// nextInt's bound is exclusive, so the range is 0 to Integer.MAX_VALUE - 1.
			random = new Random().nextInt(Integer.MAX_VALUE);
		} catch (Exception e) {
			throw new RuntimeException("Random Number Generation Error.");
		}
		return random;
	}

	/**
	 * 
	 * @return Random number from 0-10 inclusive
	 */
	public static int randomDigit() {
		int random = 0;
		try {
			random = new Random().nextInt(11);
		} catch (Exception e) {
			throw new RuntimeException("Random Number Generation Error.");
		}
		return random;
	}

	/**
	 * 
	 * @return Random number, either 9 or 10
	 */
	public static int randomOffset() {
		int random = 0;
		try {
			random = new Random().nextInt(MAX);
		} catch (Exception e) {
			throw new RuntimeException("Random Number Generation Error.");
		}
		// random is 0..5, and Java's % takes the sign of the dividend, so random % -2 is 0 or 1.
		// For example, 3 gives 9 + 1 = 10.
		return SHIFT_BASE + (random % -2);
	}

}
