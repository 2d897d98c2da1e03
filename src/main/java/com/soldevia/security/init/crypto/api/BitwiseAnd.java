/*
 * Declares a three-operand AND that ExpressionEvaluator applies for opcode digit 7.
 */
package com.soldevia.security.init.crypto.api;

public interface BitwiseAnd {

	public int bitwiseAnd(int operand1, int operand2,int operand3);
}
