/*
 * Returns only the bits set in all three operands, for opcode digit 7.
 */
package com.soldevia.security.init.crypto.impl;

import com.soldevia.security.init.crypto.api.BitwiseAnd;

public class BitwiseAndImpl implements BitwiseAnd {

	@Override
	public int bitwiseAnd(int a, int b, int c) {
		return a & (b & c);
	}
}
