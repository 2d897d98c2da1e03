package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sam.cipher.apdu.command.ApduCommands;
import com.soldevia.security.db.helper.ServerDateHelper;
import com.soldevia.security.services.impl.SecureElementManager;
import com.soldevia.security.util.CodecUtil;
import com.mobilesecuritycard.openmobileapi.Channel;
import com.mobilesecuritycard.openmobileapi.SEService;

import java.io.IOException;

/**
 * MigrationSAMCipher class provide migration capability to migrate key in SAM.
 * 
 * 
 */
public class MigrationSAMCipher {
	/** The Constant logTag. */
	private static final String logTag = "com.soldevia.security.sam.cipher.MigrationSAMCipher";

	/** the Constant successCode. */
	private static final String successCode = "9000";

	/** The se service. */
	private SEService seService = null;

	/** The migration key. */
	private byte[] migrationKey = null;
	
	/** The Constant emptyBlock. */
	private static final byte[] emptyBlock = new byte[16];

	/**
	 * Constructor initializes the SAM services.
	 *
	 * @param context the context
	 * @param key the key
	 * @param initMigration the init migration
	 * @throws SecurityException the security exception
	 */
	public MigrationSAMCipher(Context context, byte key[], boolean initMigration)
			throws com.soldevia.security.exceptions.SecurityException {
		seService = (SEService) SecureElementManager.getSeService(context);
		
		// Read on every construction, though used only when the init command is sent.
		byte[] serverDateBytes = ServerDateHelper.getStoredDateBytes(context);

		// The init command goes to the SAM only when initMigration is false; otherwise the
		// constructor just prepares the header.
		if (!initMigration) {
			initMigration(key, context, serverDateBytes);
		}
		
		// migrationKey holds the migrate-key command header, which migrateKey puts before each
		// digest.
		migrationKey = ApduCommands.getMigrateKeyHeader();
	}

	/**
	 * This method Initialize the migration process.
	 *
	 * @param key the key
	 * @param context the context
	 * @param serverDateBytes the server date bytes
	 */
	private void initMigration(byte[] key, Context context, byte[] serverDateBytes) throws com.soldevia.security.exceptions.SecurityException {
		try {
			Channel channel = null;

			try {
				channel = SAMCipherHelper.openChannel(seService, SAMCipherHelper.getSelectAid());

				// Data field is key, device id, device info, server date and a fresh nonce,
				// preceded by one length byte.
				byte[] initByte = SAMCipherHelper.buildInitRequest(key, ApduCommands.getInitMigrationHeader(), context, serverDateBytes);

				byte[] response = channel.transmit(initByte);

				// Any response other than the bare 9000 status word, including one carrying data,
				// aborts construction with SAMException.
				if (!successCode.equals(CodecUtil.toHexString(response))) {
					throw new SAMException("Unable to initialized.");
				}
			} catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException("Not able to initilize migration.", e);
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Migrate key.
	 *
	 * @param digest the digest
	 * @return the byte[]
	 */
	public byte[] migrateKey(byte[] digest) {
		// Migrate and purge calls from all instances serialize on the static log tag.
		synchronized (logTag) {
			try {
				Channel channel = null;

				try {
					channel = SAMCipherHelper.openChannel(seService, SAMCipherHelper.getSelectAid());

					byte[] request = SAMCipherHelper.buildCommand(digest, migrationKey);

					long startTime = System.currentTimeMillis();
					byte[] response = channel.transmit(request);
					long endTime = System.currentTimeMillis();
					Log.i(logTag, "_response-->" + (endTime - startTime));

					return SAMCipherHelper.parseResponse(response);
				} catch (IOException e) {
					Log.e(logTag, e.getMessage(), e);
					throw new SAMException("Not able to migrate key.", e);
				}
			} catch (RuntimeException e) {
				throw e;
			}
		}
	}

	/**
	 * Purge migration key.
	 */
	public void purgeMigrationKey() {
		synchronized (logTag) {
			try {
				Channel channel = null;

				try {
					channel = SAMCipherHelper.openChannel(seService, SAMCipherHelper.getSelectAid());

					// Sends a 16-byte all-zero block as the data field. The response is checked
					// only for the error status words, then discarded.
					byte[] response = channel.transmit(SAMCipherHelper.buildCommand(emptyBlock, ApduCommands.getPurgeMigrationKeyHeader()));

					SAMCipherHelper.parseResponse(response);
				} catch (IOException e) {
					Log.e(logTag, e.getMessage(), e);
					throw new SAMException("error purging migrate key.", e);
				}
			} catch (RuntimeException e) {
				throw e;
			}
		}
	}
}
