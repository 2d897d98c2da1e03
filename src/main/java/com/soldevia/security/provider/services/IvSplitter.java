package com.soldevia.security.provider.services;

/**
 * The Class IvSplitter.
 */
class IvSplitter {
	/** The iv. */
	private final byte[] iv = new byte[16];

	/** The data. */
	private final byte[] data;

	/**
	 * Instantiates a new iv splitter.
	 * 
	 * @param ivAndData the iv and data
	 */
	public IvSplitter(byte[] ivAndData) {

		data = new byte[ivAndData.length - iv.length];
		System.arraycopy(ivAndData, 0, iv, 0, iv.length);
		System.arraycopy(ivAndData, iv.length, data, 0, data.length);
	}

	/**
	 * Gets the iv.
	 * 
	 * @return the iv
	 */
	public byte[] getIv() {

		return iv;
	}


	/**
	 * Gets the data.
	 * 
	 * @return the data
	 */
	public byte[] getData() {

		return data;
	}
}
