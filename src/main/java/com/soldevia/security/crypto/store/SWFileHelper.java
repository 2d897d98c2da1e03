/*
 * Static helpers that cut fixed 16-byte blocks from the end of a byte array and read, write or
 * delete files. Every file method logs an I/O failure and rethrows it as a SecurityException that
 * keeps the original cause, so callers handle a single checked type. The slicing helpers all share
 * one block size and throw an index exception when the input is too short.
 */
package com.soldevia.security.crypto.store;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SWFileHelper {

	/**
	 * Block size used by every slicing helper; changing it moves all the offsets they compute.
	 */
	private static final int TAG_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	private static final String LOG_TAG = "com.soldevia.security.sw.cipher.keyhandler.SWFileHelper";
	
	/**
	 * Gets the Second Last Block Of the Data.
	 */
	public static byte[] getSecondLastBlock(byte[] data) {
		byte[] block = new byte[TAG_LENGTH];
		// Copies the 16 bytes just before the final block; for a 40-byte input that is bytes 8 to
		// 23, and input under 32 bytes makes the source offset negative and throws.
		System.arraycopy(data, data.length - TAG_LENGTH - TAG_LENGTH, block, 0,
				block.length);
		return block;
	}

	
	/**
	 * This Method will create/update the internal file(/data/data/<packagename>/files/SWKey.key) for Software Key
	 * @throws SecurityException
	 */
	public static void writeInternalFile(Context context, byte[] data) throws SecurityException {
		FileOutputStream keyFos = null;
		try {
			// MODE_PRIVATE writes into the app's own files directory and replaces any earlier
			// contents of SWKey.key rather than appending.
			keyFos = context.openFileOutput("SWKey.key",
					Context.MODE_PRIVATE);
			keyFos.write(data);
			keyFos.flush();
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
		} finally {
			// Closing happens in finally, so the stream is released on both paths; a failed close
			// also becomes a SecurityException and replaces any exception already leaving the try
			// block.
			try {
				if (keyFos != null) {
					keyFos.close();
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
				throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
			}
		}
	}

	
	/**
	 * Reads the contents from File Descriptor(descriptor) and it Returns the byte[] of the same.
	 * @throws SecurityException
	 */
	public static byte[] readFileDescriptor(FileDescriptor descriptor) throws SecurityException {
		FileInputStream keyFis = null;
		try {
			keyFis = new FileInputStream(descriptor);
			// The buffer is sized from available() and filled by one read; the count read returns
			// is not checked, and the array is returned at its allocated size.
			byte[] input = new byte[keyFis.available()];
			keyFis.read(input);
			return input;
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
		} finally {
			try {
				if (keyFis != null) {
					keyFis.close();
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
				throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
			}
		}
	}

	
	/**
	 * Gets the Last Block of the Encrypted Data.
	 */
	public static byte[] getLastBlock(byte[] data) {
		byte[] block = new byte[TAG_LENGTH];
		// Takes the final 16 bytes; for a 40-byte input that is bytes 24 to 39.
		System.arraycopy(data, data.length - TAG_LENGTH, block, 0,
				block.length);
		return block;
	}

	
	/**
	 * Removes the Last Block from the Encrypted Data.
	 */
	public static byte[] dropLastBlock(byte[] data) {
		// For 40 bytes this keeps the first 24; input shorter than 16 bytes gives a negative size
		// and throws.
		byte[] encData = new byte[data.length - TAG_LENGTH];
		System.arraycopy(data, 0, encData, 0, data.length - TAG_LENGTH);
		return encData;
	}
	
	/**
	 * Removes the Last Two Blocks From the Encrypted Data.
	 */
	public static byte[] dropLastTwoBlocks(byte[] data) {
		// For 40 bytes this keeps only the first 8; input shorter than 32 bytes throws.
		byte[] encData = new byte[data.length - TAG_LENGTH - TAG_LENGTH];
		System.arraycopy(data, 0, encData, 0, data.length - TAG_LENGTH - TAG_LENGTH);
		return encData;
	}

	
	/**
	 * Returns the tail block of the data.
	 */
	public static byte[] getTailBlock(byte[] data) {
		byte[] block = new byte[TAG_LENGTH];
		// Same result as getLastBlock: the final 16 bytes.
		System.arraycopy(data, data.length - TAG_LENGTH, block, 0,
				block.length);
		return block;
	}

	
	/**
	 * Deletes The File Specified in the filePath
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// False covers both a missing file and a failed delete, so a caller cannot tell the two
		// apart.
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	
	/**
	 * This Method will Read Specified file(filePath) and Return the Contents.
	 * @throws SecurityException
	 */
	public static byte[] readFile(String filePath) throws SecurityException {
		FileInputStream keyFis = null;
		try {
			// Same read pattern as readFileDescriptor, but the stream is opened from a path; a
			// missing file surfaces as a SecurityException.
			keyFis = new FileInputStream(filePath);
			byte[] input = new byte[keyFis.available()];
			keyFis.read(input);
			return input;
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
		} finally {
			try {
				if (keyFis != null) {
					keyFis.close();
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage(), e);
				throw new com.soldevia.security.exceptions.SecurityException(e.getMessage(), e);
			}
		}
	}
}
