package com.soldevia.security.arith;

/**
 * Supplies a label.
 */
public interface Labeled {
	/**
	 * Returns the label the implementing object supplies; its content is up to the implementation.
	 */
	public String label();
}
