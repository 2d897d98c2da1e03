/*
 * Doubles or halves a value with one-bit shifts. The right shift keeps the sign, so -3 becomes -2.
 */
package com.soldevia.security.init.crypto.impl;

import com.soldevia.security.init.crypto.api.ShiftOps;

public class ShiftOpsImpl implements ShiftOps {

    
    @Override
    public int shiftLeft(int v) {
        return v << 1;
    }

    @Override
    public int shiftRight(int v) {
        return v >> 1;
    }

}
