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
 * SAMServerDateReader class provide capability to read server date from SAM.
 */
public class SAMServerDateReader {
	
	/** The Constant logTag. */
	private static final String logTag = "com.soldevia.security.sam.cipher.SAMServerDateReader";
	
	/** The se service. */
	private SEService seService = null;
	
	/**
	 * Instantiates a new sAM server date reader.
	 *
	 * @param context the context
	 */
	public SAMServerDateReader(Context context){
		seService = (SEService)SecureElementManager.getSeService(context);
	}
	
	/**
	 * This method Read server date stored in SAM.
	 *
	 * @return the array of bytes
	 */
	public byte[] readServerDate(){
		try {
			Channel channel = null;
			
			try{
				// Timing starts before the channel is obtained, so the logged figure includes
				// opening one when no shared channel is open.
				long startTime = System.currentTimeMillis();
				channel = SAMCipherHelper.openChannel(seService, SAMCipherHelper.getSelectAid());
				
				// A 16-byte all-zero data field is sent; the returned data, minus the status word,
				// is the server date.
				byte[] emptyBytes = new byte[16];
				byte[] response = channel.transmit(SAMCipherHelper.buildCommand(emptyBytes, ApduCommands.getServerDateHeader()));
				long endTime = System.currentTimeMillis();
				Log.i("SERVER_DATE_TIME--->", "" + (endTime - startTime));
				
				return SAMCipherHelper.parseResponse(response);
			}catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException("Not able to get Server Date.",e);
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
