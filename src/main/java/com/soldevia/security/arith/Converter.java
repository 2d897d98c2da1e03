package com.soldevia.security.arith;

/**
 * Conversion Functionality for integers
 */
public interface Converter {

	/**
	 * Converts the passed input integer
	 * 
	 * @param k
	 *            the passed input integer
	 * @return the converted integer
	 */
	public int convertA(int k);

	/**
	 * Converts the passed input integer
	 * 
	 * @param k
	 *            the passed input integer
	 * @return the converted integer
	 */
	public int convertB(int k);
}
