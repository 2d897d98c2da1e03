/*
 * Builds a key from two random non-negative ints, a random digit string and the value
 * ExpressionEvaluator derives from them, packed into one byte array.
 */
package com.soldevia.security.init.crypto.impl;

import com.soldevia.security.init.crypto.api.KeyGenerator;
import com.soldevia.security.init.crypto.api.StringGenerator;
import com.soldevia.security.init.crypto.util.RandomUtils;

public class KeyGeneratorImpl implements KeyGenerator {

    /**
     * Builds code bytes, followed by c, a and b as 4-byte big-endian values.
     */
    @Override
    public byte[] generateKey() {
        // randomInt returns values from 0 to Integer.MAX_VALUE - 1, so a and b are never negative,
        // but evaluate can still overflow.
        int a = RandomUtils.randomInt();
        int b = RandomUtils.randomInt();
        byte[] finalKey;
        byte[] bytesOfAB;
        byte[] bytesOfABC;

        StringGenerator strgen = new StringGeneratorImpl();
        String code = strgen.generateString();

        ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator();
        int c = expressionEvaluator.evaluate(a, b, code);

        bytesOfAB = RandomUtils.intToBytes(b);
        // concatBytes places its second argument first, so this gives a's four bytes followed by
        // b's.
        bytesOfAB = RandomUtils.concatBytes(bytesOfAB, RandomUtils.intToBytes(a));

        bytesOfABC = RandomUtils.intToBytes(c);
        // Gives a, b and then c, each as four big-endian bytes.
        bytesOfABC = RandomUtils.concatBytes(bytesOfABC, bytesOfAB);
        
        // The digit string's bytes, in the platform default charset, come after the twelve bytes
        // of ints.
        finalKey = RandomUtils.concatBytes(code.getBytes(), bytesOfABC);

        return (finalKey);
    }

}
