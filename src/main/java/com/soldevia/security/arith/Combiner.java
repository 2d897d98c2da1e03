package com.soldevia.security.arith;

/**
 * Combine Functionality uniting 3 integers into 1
 */
public interface Combiner {
	/**
	 * Combines the passed inputs into 1
	 * 
	 * @param n
	 *            first integer
	 * @param a
	 *            integer "a"
	 * @param b
	 *            integer "b"
	 * @return Combined Integer
	 */
	public int combine(int n, int a, int b);
}
