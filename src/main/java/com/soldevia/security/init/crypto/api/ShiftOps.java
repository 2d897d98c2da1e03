/*
 * Declares one-bit shifts that ExpressionEvaluator applies for opcode digits 5 and 6.
 */
package com.soldevia.security.init.crypto.api;

public interface ShiftOps {
    
    int shiftLeft(int v);
    int shiftRight(int v);
}
