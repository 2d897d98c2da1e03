/*
 * Declares six integer operations that ExpressionEvaluator selects by opcode digit and calls
 * through ArithmeticOpsImpl.
 */
package com.soldevia.security.init.crypto.api;

public interface ArithmeticOps {

	public int addWeighted(int a, int b);

	public int multiplyDivide(int a, int b, int c);

	public int subtract(int a, int b);
	
	public int multiplyAll(int a, int b, int c);
	
	public int addPair(int a, int b, int c);

	public int mod(int a, int b, int c);
}
