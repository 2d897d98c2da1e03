package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.arith.ByteSource;
import com.soldevia.security.crypto.nonce.impl.NonceGenerator;
import com.soldevia.security.exceptions.SAMException;
import com.mobilesecuritycard.openmobileapi.Channel;
import com.mobilesecuritycard.openmobileapi.Reader;
import com.mobilesecuritycard.openmobileapi.SEService;
import com.mobilesecuritycard.openmobileapi.Session;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The Class SAMCipher.
 */
public class SAMCipher{
	
	/** The Constant logTag. */
	private static final String logTag = "com.soldevia.security.sam.cipher.SAMCipher";
	
	/** The Constant zeroValue. */
	private static final int zeroValue = 0;
	
	/** The select aid. */
	private static final byte selectAid[] =	new byte[]{ (byte) 0xd2, (byte) 0x76, 0x00, 0x01, 0x18, 0x00, 0x02,(byte) 0xFF, 0x49, 0x50, 0x25, (byte) 0x89, (byte) 0xc0, 0x01, (byte) 0x9b, 0x01 }; // Aid for the SAM
	
	/** The encrypt command. */
	private static final byte encryptCommand[] = new byte[]{ (byte) 0x90, (byte) 0x30, 0x00, 0x00 }; //encrypt command.
	
	/** The decrypt command. */
	private static final byte decryptCommand[] = new byte[]{ (byte) 0x90, (byte) 0x40, 0x00, 0x00 }; //decrypt command.
	
	/** The se service. */
	private SEService seService = null;

	/** The nonce provider. */
	private ByteSource nonceProvider = null;
	
	/** The context. */
	private Context context = null;
	
	/**
	 * Instantiates a new sAM cipher.
	 *
	 * @param context the context
	 * @param seService the se service
	 */
	public SAMCipher(Context context, SEService seService) {
		this.context = context;
		this.seService = seService;
		// buildCommand asks this provider for nonce bytes on every command, unlike the helper's
		// one-time padding.
		nonceProvider = new NonceGenerator();
	}
	
	/**
	 * Close session.
	 *
	 * @param session the session
	 */
	private void closeSession(Session session){
		if (session != null) {
			session.close();
		}
	}
	
	/**
	 * Builds the command.
	 *
	 * @param input the input
	 * @param header the header
	 * @return the byte[]
	 */
	private byte[] buildCommand(byte[] input, byte[] header){
	
		// Layout is header, one length byte, input, nonce. The length byte counts input plus nonce
		// and keeps only the low 8 bits, e.g. 250 + 16 = 266 is sent as 10, so that sum must stay
		// at or below 255.
		ArrayList<Byte> outputArrayList = new ArrayList<Byte>();
		for(Byte headerByte : header){
			outputArrayList.add(headerByte);
		}
		
		byte nouceBytes[] = nonceProvider.bytes(); 
		
		int inputLength = input.length + nouceBytes.length;
		
		inputLength = inputLength & 0x000000FF;
		
		outputArrayList.add((byte)inputLength);
		
		for(Byte inputByte : input){
			outputArrayList.add(inputByte);
		}
		
		for(Byte nouceBytesByte : nouceBytes){
			outputArrayList.add(nouceBytesByte);
		}
		
		// Sized to match exactly the entries added to the list above.
		byte[] outputBytes = new byte[header.length + 1 + input.length + nouceBytes.length];
		
		for(int i = 0; i < outputArrayList.size(); i++){
			outputBytes[i] = outputArrayList.get(i);
		}
		
		return outputBytes;
	}
	
	/**
	 * Strip status word.
	 *
	 * @param input the input
	 * @return the byte[]
	 */
	private byte[] stripStatusWord(byte[] input){
		// Drops the trailing two-byte status word; a status word other than 9000 raises a
		// SAMException.
		if (input.length < 2 || input[input.length - 2] != (byte) 0x90 || input[input.length - 1] != 0x00) {
			throw new SAMException("SAM returned an error status word.");
		}
		byte[] output = new byte[input.length - 2];
		System.arraycopy(input, zeroValue, output, zeroValue, output.length);
		return output;
	}
	
	/**
	 * Open session.
	 *
	 * @return the session
	 * @throws SAMException the sAM exception
	 */
	private Session openSession2(Context context) throws SAMException{
		try {
			if(seService == null){
				throw new SAMException("SAM is not initialized.");
			}
			
			Reader[] readers = seService.getReaders();
			
			Reader reader = null;
			
			// The first reader is used whether one or several are present.
			if(readers.length < 1){
				throw new SAMException("No Readers found.");
			}else if(readers.length > 1){
				reader = readers[zeroValue];
			}else{
				reader = readers[zeroValue];
			}
			
			// An IOException from opening the session becomes a SAMException carrying only its
			// message.
			return reader.openSession();
		} catch (IOException e) {
			Log.e(logTag, e.getMessage(), e);
			throw new SAMException(e.getMessage());
		}
	}
	
	/**
	 * This method decrypt the input data with SAM.
	 *
	 * @param input the input
	 * @return the byte[]
	 */
	public byte[] decryptContent(byte input[]){
		// Decryptions from all instances serialize on the static log tag.
		synchronized (logTag) {
			try {
				Session session = null;
				Channel channel = null;
				try{
					session = openSession2(context);
					// Each call opens its own session and channel to the SAM applet and closes
					// both in finally.
					channel = session.openLogicalChannel(selectAid);
					
					byte[] response = channel.transmit(buildCommand(input, decryptCommand));
					
					// An error status word raises a SAMException.
					return stripStatusWord(response);
				}catch (IOException e) {
					Log.e(logTag, e.getMessage(), e);
					throw new SAMException("Not able to decrypt content in SAM.",e);
				}finally{
					if (channel != null) {
						channel.close();
					}
					closeSession(session);
				}
			} catch (RuntimeException e) {
				throw e;
			}
		}
	}
	
	/**
	 * This method encrypt the input data with SAM.
	 *
	 * @param input the input
	 * @return the byte[]
	 */
	public byte[] encryptContent(byte input[]){
		try {
			Session session = null;
			Channel channel = null;
			try{
				session = openSession2(context);
				// Same per-call session and channel lifecycle as decryptContent.
				channel = session.openLogicalChannel(selectAid);
				
				byte[] response = channel.transmit(buildCommand(input, encryptCommand));
				
				return stripStatusWord(response);
			}catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException("Not able to encrypt content in SAM.",e);
			}finally{
				if (channel != null) {
					channel.close();
				}
				closeSession(session);
			}
		} catch (RuntimeException e) {
			throw e;
		}
	}
}
