package com.soldevia.security.arith;

/**
 * Reduce Functionality reducing 3 integers into 1
 */
public interface Reducer {

	/**
	 * Reduces the passed variables to one integer
	 * 
	 * @param n
	 *            first integer
	 * @param a
	 *            integer to reduce
	 * @param b
	 *            integer to reduce
	 * @return reduced integer
	 */
	public int reduce(int n, int a, int b);
}
