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
 * The Class ChallengeSAMCipher.
 */
public class ChallengeSAMCipher {

	/** The Constant logTag. */
	private static final String logTag = "com.soldevia.security.sam.cipher.ChallengeSAMCipher";
	
	/** The se service. */
	private SEService seService = null;
	
	
	/**
	 * Instantiates a new challenge sam cipher.
	 *
	 * @param context the context
	 */
	public ChallengeSAMCipher(Context context){
		// The helper throws SAMException when this service is null, but only when it has to open a
		// new channel.
		seService = (SEService)SecureElementManager.getSeService(context);
	}
	
	/**
	 * Encrypt the input data with SAM.
	 *
	 * @param input the input
	 * @return the byte[]
	 */
	public byte[] encryptChallenge(byte input[]){
		// Encryptions from every instance serialize on the static log tag string.
		synchronized (logTag) {
			try {
				Channel channel = null;
				
				try{
					// Reuses the helper's shared channel, opening a new one only when none is
					// open; it stays open after this call.
					channel = SAMCipherHelper.openChannel(seService, SAMCipherHelper.getSelectAid());
					
					// Command is header, one length byte, input, then the helper's fixed padding.
					byte[] response = channel.transmit(SAMCipherHelper.buildCommand(input, ApduCommands.getEncryptChallengeHeader()));
					
					return SAMCipherHelper.parseResponse(response);
				}catch (IOException e) {
					Log.e(logTag, e.getMessage(), e);
					throw new SAMException("Not able to encrypt challenge in SAM.",e);
				}
			} catch (RuntimeException e) {
				throw e;
			}
		}
	}
	
	/**
	 * Decrypt the input data with SAM.
	 *
	 * @param input the input
	 * @return the byte[]
	 */
	public byte[] decryptChallenge(byte input[]){
		synchronized (logTag) {
		try {
			Channel channel = null;
			
			try{
				// Same shared channel and command layout as encryptChallenge.
				channel = SAMCipherHelper.openChannel(seService, SAMCipherHelper.getSelectAid());
				
				byte[] response = channel.transmit(SAMCipherHelper.buildCommand(input, ApduCommands.getDecryptChallengeHeader()));
				
				return SAMCipherHelper.parseResponse(response);
			}catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException("Not able to decrypt challenge in SAM.",e);
			}
		} catch (RuntimeException e) {
			throw e;
		}
		}
	}
	
}
