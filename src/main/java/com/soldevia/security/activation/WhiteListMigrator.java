package com.soldevia.security.activation;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.crypto.CryptoOperations;
import com.soldevia.security.base.LocalFileCipher;
import com.soldevia.security.base.ProvisionedFileCipher;
import com.soldevia.security.db.model.TrackedItem;
import com.soldevia.security.db.DatabaseManager;
import com.soldevia.security.services.SecurityFlags;
import com.soldevia.security.util.CodecUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * <p>
 * This class is used to migrate white list key file from old format to new format.
 * </p>
 * 
 */
public class WhiteListMigrator {

	private static final String LOG_TAG = "com.soldevia.security.challengeactivities.WhiteListFileMigrator";

	private List deviceParameters;

	/**
	 * <li>The activity context</li>
	 */
	private Context context = null;
	CryptoOperations fileCipher = null;
	/**
	 * Passed as false to whichever cipher is built.
	 */
	boolean encryptFlag = false;

	/**
	 * 
	 * <p>
	 * The constructor which sets up the object creation for WhiteListMigrator
	 * </p>
	 * 
	 * @param context
	 *            The activity context
	 * @throws SecurityException
	 */
	public WhiteListMigrator(final Context context) throws com.soldevia.security.exceptions.SecurityException {
		this.context = context;
		// The retailer key must already be stored in the database before a migrator is built.
		byte[] key = loadKey();
		if (SecurityFlags.isEnabled()) {
			fileCipher = new LocalFileCipher(this.context, key, encryptFlag);
		} else {
			fileCipher = new ProvisionedFileCipher(this.context, key, encryptFlag, deviceParameters);
		}
	}

	/**
	 * Replaces the start of the file with the hash of 16 bytes taken from it. The file is opened
	 * "rw" and never truncated, so any bytes beyond the hash length remain.
	 */
	private boolean migrateFile(final String fileName) throws com.soldevia.security.exceptions.SecurityException {

		File keyFile = new File(fileName);
		byte[] keyContent;

		keyContent = readKeyFile(keyFile);
		byte[] computeHash;
		computeHash = fileCipher.computeHash(keyContent);
		return writeKeyFile(keyFile, computeHash);

	}

	private boolean writeKeyFile(final File keyFile, final byte[] keyContent) {

		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(keyFile, "rw");
			out.seek(0);
			out.write(keyContent, 0, keyContent.length);
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			return false;
		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, e.getMessage(), e);
				}
			}

		}
		return true;
	}

	private byte[] readKeyFile(final File keyFile) throws com.soldevia.security.exceptions.SecurityException {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(keyFile);

			// Keeps bytes 6 to 21 of the first 70. A file shorter than 22 bytes leaves zeros at
			// the end of the copy.
			byte[] fileContentWithCRC = new byte[16];
			byte[] fileContent = new byte[70];
			fis.read(fileContent, 0, 70);
			System.arraycopy(fileContent, 6, fileContentWithCRC, 0, 16);
			return fileContentWithCRC;
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			throw new com.soldevia.security.exceptions.SecurityException(e.getMessage());
		} finally {
			CodecUtil.closeQuietly(fis);
		}
	}

	private byte[] loadKey() {

		DatabaseManager dbManager = DatabaseManager.getInstance(context,
				"scms.db", null, 4);

		TrackedItem item2 = dbManager.getRetailerKey();
		byte[] secretKey = CodecUtil.decode(item2.getName());

		return secretKey;
	}

	private void closeCipher() {
		fileCipher.clearKeys();
	}

	/**
	 * <p>
	 * Migrate the existing whitelist keyfile to the new format
	 * </p>
	 * 
	 * @param encDevFile
	 *            The key file to migrate
	 * @return true if successful and false in other cases
	 * @throws SecurityException
	 */

	public boolean migrate(final String encDevFile)
			throws com.soldevia.security.exceptions.SecurityException {
		// clearKeys runs whether or not the write succeeded. A SecurityException from reading
		// skips it.
		boolean status = migrateFile(encDevFile);
		closeCipher();
		return status;
	}
}
