package com.soldevia.security.arith;

/**
 * Offer a binary source.
 */
public interface ByteSource {

	/**
	 * Reads a source offering Binary data as an array of type byte
	 * 
	 * @return An array of type byte representing the binary data
	 */
	public byte[] bytes();
}
