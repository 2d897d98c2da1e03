/*
 * Implements ExpressionEvaluator's arithmetic steps with plain int math, so results wrap silently
 * on overflow.
 */
package com.soldevia.security.init.crypto.impl;

import com.soldevia.security.init.crypto.api.ArithmeticOps;

public class ArithmeticOpsImpl implements ArithmeticOps {

    @Override
    public int addWeighted(int a, int b) {
        // Returns 2a + b; for a=3 and b=4 this is 10.
        return a + b + a;
    }

    @Override
    public int multiplyDivide(int a, int b, int c) {
        // Integer division truncates toward zero, and a of 0 throws ArithmeticException.
        return (c * b) / a;
    }

    @Override
    public int subtract(int a, int b) {
        return a - b;
    }

    @Override
    public int multiplyAll(int a, int b, int c) {
        return a * b * c;
    }

    @Override
    public int addPair(int a, int b, int c) {
        // The first operand is ignored.
        return b + c;
    }

    @Override
    public int mod(int a, int b, int c) {
        // Uses the first operand pair that has no zero. For a=7, b=0, c=3 the second branch gives
        // 1, and when two operands are zero the result stays 0.
        int res = 0;
        if (b != 0 && c != 0) {
            res = b % c;
        } else if (a != 0 && c != 0) {
            res = a % c;
        } else if (a != 0 && b != 0) {
            res = a % b;
        }
        return res;
    }
}
