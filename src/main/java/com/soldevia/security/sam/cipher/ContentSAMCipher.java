package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sam.cipher.apdu.command.ApduCommands;
import com.soldevia.security.services.impl.SecureElementManager;
import com.mobilesecuritycard.openmobileapi.Channel;
import com.mobilesecuritycard.openmobileapi.SEService;

import java.io.IOException;

/**
 * ContentSAMCipher class provide the capability to decrypt the content leveraging
 * SAM underlying content decryption key.
 *
 */
public class ContentSAMCipher {
	
	/** The Constant logTag. */
	private static final String logTag = "com.soldevia.security.sam.cipher.ContentSAMCipher";
	
	/** The context. */
	private Context context = null;
	
	/** The se service. */
	private SEService seService = null;
	
	/** The key. */
	private byte[] key = null;
	
	/**
	 * Instantiates a new content sam cipher.
	 *
	 * @param context the context
	 * @param key the key
	 */
	public ContentSAMCipher(Context context, byte[] key){
		this.context = context;
		seService = (SEService)SecureElementManager.getSeService(context);
		this.key = key;
	}
	
	
	/**
	 * decrypt content leveraging SAM key.
	 * 
	 * @param input
	 *            the input
	 * @return the array of {@link Byte}
	 */
	public byte[] decryptContent(byte input[]) throws com.soldevia.security.exceptions.SecurityException {
		try {
			Channel channel = null;
			
			try{
				channel = SAMCipherHelper.openChannel(seService, SAMCipherHelper.getSelectAid());
				
				// The key takes the slot buildInitRequest names serverDateBytes, so it follows
				// device id and device info and precedes a fresh nonce. All data parts together
				// must fit the one-byte length.
				byte[] request = SAMCipherHelper.buildInitRequest(input, ApduCommands.getDecryptContentHeader(), context, key);
				
				// Timing covers only the transmit and is logged in milliseconds.
				long startTime = System.currentTimeMillis();
				byte[] response = channel.transmit(request);
				long endTime = System.currentTimeMillis();
				
				Log.i("KEY_DECRYPTION_KEY--->", "" + (endTime - startTime));
				
				// parseResponse throws on the locked, CLA and unknown status words and otherwise
				// drops the last two bytes.
				return SAMCipherHelper.parseResponse(response);
			}catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException("Not able to decrypt in Security.",e);
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
	
	
	
}
