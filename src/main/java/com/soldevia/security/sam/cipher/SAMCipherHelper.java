package com.soldevia.security.sam.cipher;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.arith.ByteSource;
import com.soldevia.security.crypto.nonce.impl.NonceGenerator;
import com.soldevia.security.device.DeviceIdProvider;
import com.soldevia.security.device.DeviceInfoProvider;
import com.soldevia.security.exceptions.CLANotSupportedException;
import com.soldevia.security.exceptions.SAMException;
import com.soldevia.security.exceptions.SAMLockedException;
import com.soldevia.security.exceptions.UnknownSAMResponseException;
import com.soldevia.security.util.CodecUtil;
import com.mobilesecuritycard.openmobileapi.Channel;
import com.mobilesecuritycard.openmobileapi.Reader;
import com.mobilesecuritycard.openmobileapi.SEService;
import com.mobilesecuritycard.openmobileapi.Session;

import java.io.IOException;

/**
 * The SAM cipher helper has common functionality template for SAM API.
 */
public class SAMCipherHelper {
	/** The Constant logTag. */
	private static final String logTag = "com.soldevia.security.sam.cipher.SAMCipherHelper";
	
	/** The Constant closedStatus. */
	private static final String closedStatus = "6E00"; //CLA not supported.
	
	/** The Constant lockedStatus. */
	private static final String lockedStatus = "6A81";
	
	/** The Constant unknownStatus. */
	private static final String unknownStatus = "6F00";
	
	/** The Constant zeroValue. */
	private static final int zeroValue = 0;
	
	/** The select aid. */
	private static final byte selectAid[] =	new byte[]{ (byte) 0xd2, (byte) 0x76, 0x00, 0x01, 0x18, 0x00, 0x02,(byte) 0xFF, 0x49, 0x50, 0x25, (byte) 0x89, (byte) 0xc0, 0x01, (byte) 0x9b, 0x01 }; // Aid for the SAM
	
	/** The reader. */
	private static Reader reader = null;
	
	/** The nonce provider. */
	private static final ByteSource nonceProvider = new NonceGenerator();
	
	/** The channel. */
	private static Channel channel = null;
	
	/** The padding. */
	private static final byte padding[] = new NonceGenerator().bytes();
	
	/**
	 * parse the SAM response and throw exception if response is a error code.
	 *
	 * @param inputBytes the input bytes
	 * @return the byte[]
	 */
	public static byte[] parseResponse(byte[] inputBytes){
		// Only a response of exactly two bytes, a bare status word, is checked against the error
		// codes; any other two-byte status, such as 9000, yields an empty array. Responses shorter
		// than two bytes make the output size negative.
		if(inputBytes.length == 2){				
			if(lockedStatus.equalsIgnoreCase(CodecUtil.toHexString(inputBytes))){
				throw new SAMLockedException("SAM is Locked.");
			}else if(closedStatus.equalsIgnoreCase(CodecUtil.toHexString(inputBytes))){
				throw new CLANotSupportedException("Channel is closed.");
			}else if(unknownStatus.equalsIgnoreCase(CodecUtil.toHexString(inputBytes))){
				throw new UnknownSAMResponseException("Unknown SAM response.");
			}
		}
		
		// strip the trailing status word
		byte[] output = new byte[inputBytes.length - 2];
		System.arraycopy(inputBytes, zeroValue, output, zeroValue, output.length);
		return output;
	}
	
	/**
	 * Open session.
	 *
	 * @param seService the se service
	 * @return the session
	 */
	public static Session openSession(SEService seService){
			if(seService == null){
				throw new SAMException("Unable to initialized Security.");
			}
			
			// The first reader found is cached across calls until closeSession clears it.
			if(reader == null){
				Reader[] readers = seService.getReaders();
				
				if(readers.length < 1){
					throw new SAMException("Readers does not found.");
				}else if(readers.length > 1){
					reader = readers[zeroValue];
				}else{
					reader = readers[zeroValue];
				}
			}
			
			try {
				// Every call opens a new session on the cached reader.
				return reader.openSession();
			} catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException(e.getMessage());
			}
	}
	
	/**
	 * Build initialization request.
	 *
	 * @param input the input
	 * @param header the header
	 * @param context the context
	 * @param serverDateBytes the server date bytes
	 * @return the byte[]
	 * @throws SecurityException the security exception
	 */
	public static byte[] buildInitRequest(byte[] input, byte[] header, Context context, byte[] serverDateBytes) throws com.soldevia.security.exceptions.SecurityException{
	
		// Layout is header, one length byte, then input, device id, device info, server date and
		// nonce in that order. Each copy offset below adds the lengths of the parts before it plus
		// one for the length byte.
		byte[] deviceIdBytes = DeviceIdProvider.getDeviceId(context);
		
		byte[] deviceInfoBytes = DeviceInfoProvider.getDeviceInfo(context);
		
		// A new nonce is drawn for each request.
		byte nouceBytes[] = nonceProvider.bytes(); 
		
		byte[] outputBytes = new byte[header.length + 1 + input.length + deviceIdBytes.length
		             				+ deviceInfoBytes.length + serverDateBytes.length + nouceBytes.length];
		
		System.arraycopy(header, zeroValue, outputBytes, zeroValue, header.length);
		
		int inputLength = input.length + nouceBytes.length + deviceIdBytes.length
				+ deviceInfoBytes.length + serverDateBytes.length;
		
		// Only the low 8 bits are kept, so the data parts together must not exceed 255 bytes.
		inputLength = inputLength & 0x000000FF;
		
		outputBytes[header.length] = (byte)inputLength;
		
		System.arraycopy(input, zeroValue, outputBytes, header.length + 1, input.length);
		
		System.arraycopy(deviceIdBytes, zeroValue, outputBytes, header.length + input.length + 1, deviceIdBytes.length);
		
		System.arraycopy(deviceInfoBytes, zeroValue, outputBytes, header.length + input.length + deviceIdBytes.length + 1, deviceInfoBytes.length);
		
		System.arraycopy(serverDateBytes, zeroValue, outputBytes, header.length + input.length + deviceIdBytes.length + deviceInfoBytes.length + 1, serverDateBytes.length);
		
		System.arraycopy(nouceBytes, zeroValue, outputBytes, header.length + input.length + deviceIdBytes.length + deviceInfoBytes.length + serverDateBytes.length + 1, nouceBytes.length);
		
		return outputBytes;
	}
	
	/**
	 * Close channel.
	 */
	public static void closeChannel(){
		if(channel != null){
			if(!channel.isClosed()){
				// Closing the session first also closes every session on its reader and drops the
				// cached reader. The channel is then closed and the static reference cleared so
				// openChannel makes a new one.
				closeSession(channel.getSession());
				channel.close();
				channel = null;
			}
		}
	}
	
	/**
	 * Builds the command from SAM API.
	 *
	 * @param input the input
	 * @param header the header
	 * @return the byte[]
	 */
	public static byte[] buildCommand(byte[] input, byte[] header){
	
		// Layout is header, one length byte, input, then padding. Padding is generated once when
		// the class loads, so every command built here ends with the same bytes.
		byte[] outputBytes = new byte[header.length + padding.length + 1 + input.length];
		
		System.arraycopy(header, zeroValue, outputBytes, zeroValue, header.length);
		
		int inputLength = padding.length + input.length;
		
		// The length byte counts input plus padding, low 8 bits only, so their sum must stay at or
		// below 255.
		inputLength = inputLength & 0x000000FF;
		
		outputBytes[header.length] = (byte)inputLength;
		
		System.arraycopy(input, zeroValue, outputBytes, header.length + 1, input.length);
		
		System.arraycopy(padding, zeroValue, outputBytes, header.length + input.length + 1, padding.length);
		
		return outputBytes;
	}
	
	/**
	 * Close session.
	 *
	 * @param session the session
	 */
	public static void closeSession(Session session){
		if (session != null) {
			// Closes all sessions on the session's reader, then on the cached reader, and clears
			// the cache so the next openSession queries readers again.
			Reader reader = session.getReader();
			if(reader != null){
				reader.closeSessions();
			}
			if(SAMCipherHelper.reader != null){
				SAMCipherHelper.reader.closeSessions();
				SAMCipherHelper.reader = null;
			}
			session.close();
		}
	}

	/**
	 * Open channel for communication and session management.
	 *
	 * @param seService the se service
	 * @param selectAid the select aid
	 * @return the channel
	 */
	public static Channel openChannel(SEService seService, byte[] selectAid) {
		// One static channel is shared by all callers. A new session and logical channel are
		// opened only when none exists or the last was closed, and it stays open between calls
		// until closeChannel.
		if(channel == null || channel.isClosed()){
			try {
				channel = openSession(seService).openLogicalChannel(selectAid);
			} catch (IOException e) {
				Log.e(logTag, e.getMessage(), e);
				throw new SAMException(e.getMessage());
			}
		}
		
		return channel;
	}

	/**
	 * Gets the select aid.
	 *
	 * @return Returns the SAM applet AID.
	 */
	public static byte[] getSelectAid() {
		// Returns the shared array itself; a caller changing it would alter the AID for every
		// later channel.
		return selectAid;
	}
	
}
