/*
 * Turns two ints and a digit string into one int. Each digit selects an operation that is applied
 * to a running value starting at 0, working from left to right. KeyGeneratorImpl stores the result
 * next to the inputs and the digit string, so the same a, b and string always give the same c.
 */
package com.soldevia.security.init.crypto.impl;

import com.soldevia.security.init.crypto.api.ArithmeticOps;
import com.soldevia.security.init.crypto.api.BitwiseAnd;
import com.soldevia.security.init.crypto.api.BitwiseOr;
import com.soldevia.security.init.crypto.api.ShiftOps;
import com.soldevia.security.init.crypto.util.RandomUtils;

public class ExpressionEvaluator {

	private int getInt(String code, int charAt) {
		int i;
		// Reads a single character as a number; a non-digit character throws
		// NumberFormatException.
		i = Integer.parseInt(code.substring(charAt, charAt + 1));
		return i;
	}

	// each digit of opCode selects one operation applied to the running value c
	public int evaluate(int a, int b, String opCode) {

		int c = 0;
		int i = 0;

		ArithmeticOps arthimeticOps = new ArithmeticOpsImpl();
		BitwiseAnd bitwiseAnd = new BitwiseAndImpl();
		BitwiseOr bitwiseOr = new BitwiseOrImpl();
		ShiftOps shiftOps = new ShiftOpsImpl();

		// Example: for a=2, b=3 and the code "01", digit 0 sets c to 7 and digit 1 adds 3 - 2,
		// which gives 8.
		while (i < opCode.length()) {

			int opNo = getInt(opCode, i);
			if (opNo == 0) {
				// Digit 0 overwrites the running value with 2a + b and discards all earlier steps.
				c = arthimeticOps.addWeighted(a, b);
			}

			if (opNo == 1) {
				c = c + arthimeticOps.subtract(b, a);
			}

			if (opNo == 2) {
				// Because of the argument order, this is a % c when both are nonzero, otherwise b
				// % c, otherwise b % a, otherwise 0.
				c = arthimeticOps.mod(b, a, c);
			}

			if (opNo == 3) {
				// Computes (c * b) / a, which throws ArithmeticException when a is 0.
				c = arthimeticOps.multiplyDivide(a, b, c);
			}

			if (opNo == 4) {
				c = arthimeticOps.multiplyAll(a, b, c);
			}

			if (opNo == 5) {
				c = shiftOps.shiftLeft(c);
			}

			if (opNo == 6) {
				c = shiftOps.shiftRight(c);
			}

			if (opNo == 7) {
				c = c + bitwiseAnd.bitwiseAnd(a, b, c);
			}

			if (opNo == 8) {
				c = c + bitwiseOr.bitwiseOr(b, a, c);
			}

			if (opNo == 9) {
				// digitSum returns 0 for a running value of zero or below, so this step then
				// leaves c unchanged.
				c = c + RandomUtils.digitSum(c);
			}

			i = i + 1;
		}

		return c;
	}
}
