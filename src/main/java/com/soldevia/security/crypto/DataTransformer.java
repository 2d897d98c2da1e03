package com.soldevia.security.crypto;

/**
 *	This interface prescribes methods that must be implemented by all classes
 *  that wish to take over the responsibility of performing transformation of data to be persisted
 */
public interface DataTransformer 
{
	/**
	 * A block of raw byte array is transformed.
	 * @param segment - can be plain data or an encoded bytestream
	 * @param offset - specifies the offset within {@code segment}
	 * @param length	- specifies the length of bytestream within {@code segment}
	 * starting from {@code offset}
	 * @return the transformed block of byte array
	 * @throws SecurityException if an exception occurred during the transformation.
	 */
	public byte[] encryptSegment(byte[] segment, int offset, int length) throws com.soldevia.security.exceptions.SecurityException;
	
	/**
	 * A block of raw byte array is transformed.
	 * @param segment - can be plain data or an encoded bytestream
	 * @param offset - specifies the offset within {@code segment}
	 * @param length	- specifies the length of bytestream within {@code segment}
	 * starting from {@code offset}
	 * @return the transformed block of byte array
	 * @throws SecurityException if an exception occurred during the transformation.
	 */
	public byte[] decryptSegment(byte[] segment, int offset, int length) throws com.soldevia.security.exceptions.SecurityException;
	
	/**
	 * Calculate and return a message digest of the argument block
	 * @param block - can be plain data or an encoded bytestream
	 * @return byte array that represents the digest of the block
	 * @throws SecurityException if an exception occurred during the creation of the digest
	 */
	public byte[] computeDigest(byte[] block) throws com.soldevia.security.exceptions.SecurityException;
	
	/**
	 * @return secret key bytes
	 */
	public byte[] getSecretKeyBytes() throws com.soldevia.security.exceptions.SecurityException;
	
}
