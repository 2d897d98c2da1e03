/*
 * Returns the bits set in any of the three operands, for opcode digit 8.
 */
package com.soldevia.security.init.crypto.impl;

import com.soldevia.security.init.crypto.api.BitwiseOr;

public class BitwiseOrImpl implements BitwiseOr {

	@Override
	public int bitwiseOr(int a, int b, int c) {
		return a | (b | c);
	}
}
