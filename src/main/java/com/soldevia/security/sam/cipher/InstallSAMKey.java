/*
 * Asks the SAM to verify a key digest and reports whether it answered with the success status.
 * verifyKey opens its own session and logical channel to the SAM applet, sends the digest after
 * the verify-key header, and closes both in finally. I/O failures become SAMException.
 */
package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.sam.cipher.apdu.command.ApduCommands;
import com.soldevia.security.services.impl.SecureElementManager;
import com.soldevia.security.util.CodecUtil;
import com.mobilesecuritycard.openmobileapi.Channel;
import com.mobilesecuritycard.openmobileapi.SEService;
import com.mobilesecuritycard.openmobileapi.Session;

import java.io.IOException;

/**
 * The Class InstallSAMKey.
 */
public class InstallSAMKey {
	/** The Constant logTag. */
	private static final String logTag = "com.soldevia.security.sam.cipher.InstallSAMKey";
	
	/** The se service. */
	private SEService seService = null;
	
	/** The Constant successCode. */
	private static final String successCode = "9000";
	/**
	 * Instantiates a new install sam key.
	 *
	 * @param context the context
	 */
	public InstallSAMKey(Context context){
		seService = (SEService)SecureElementManager.getSeService(context);
	}
	
	
	/**
	 * Verify key.
	 *
	 * @param digest the digest
	 * @return true, if successful
	 */
	public boolean verifyKey(byte[] digest){
		try {
			Session session = null;
			Channel channel = null;
			
			try{
				session = SAMCipherHelper.openSession(seService);
				channel = session.openLogicalChannel(SAMCipherHelper.getSelectAid());
				
				byte[] response = channel.transmit(SAMCipherHelper.buildCommand(digest, ApduCommands.getVerifyKeyHeader()));
				
				// The hex form of the whole response must equal 9000, so a response with data
				// before the status word also returns false.
				if(!successCode.equals(CodecUtil.toHexString(response))){
					return false;
				}
				return true;
			}catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException("Not able to decrypt challenge in SAM.",e);
			}finally{
				if(channel != null) {
					channel.close();
				}
				// closeSession also closes every session on the reader and clears the helper's
				// cached reader, so the next openSession looks up readers again.
				SAMCipherHelper.closeSession(session);
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
