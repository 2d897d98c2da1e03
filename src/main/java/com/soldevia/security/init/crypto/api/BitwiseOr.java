/*
 * Declares a three-operand OR that ExpressionEvaluator applies for opcode digit 8.
 */
package com.soldevia.security.init.crypto.api;

public interface BitwiseOr {

	public int bitwiseOr(int a, int b, int c);
}
