/*
 * Provides static helpers for SecureRandom values, digit sums and big-endian conversion between
 * ints and bytes, all used when building keys. Each random method creates a new SecureRandom and
 * wraps any failure in a RuntimeException.
 */
package com.soldevia.security.init.crypto.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomUtils {

    private static final int MAX = 6;
    private static final int BASE_OFFSET = 9;

    public static int randomInt() {
        Random random;
        int result;
        try {
            random = new SecureRandom();
            // nextInt excludes its bound, so the result is 0 to Integer.MAX_VALUE - 1.
            result = random.nextInt(Integer.MAX_VALUE);
        } catch (Exception e) {
            throw new RuntimeException("Random Number Generation Error.");
        }

        return result;
    }

    // random value from 0 to 10
    public static int randomDigit() {

        Random random;
        int result;
        try {
            random = new SecureRandom();
            // Values 0 to 9 are single digits, and 10 comes up with probability 1/11.
            result = random.nextInt(10 + 1);
        } catch (Exception e) {
            throw new RuntimeException("Random Number Generation Error.");
        }

        return result;
    }

    public static int randomOffset() {
        Random random;
        int result;
        try {
            random = new SecureRandom();
            // nextInt(6) gives 0 to 5, and % -2 keeps the sign of the dividend, so the result is 0
            // or 1. For example, 5 % -2 is 1, so the method returns 9 or 10.
            result = random.nextInt(MAX) % (-2);
        } catch (Exception e) {
            throw new RuntimeException("Random Number Generation Error.");
        }

        return result + BASE_OFFSET;
    }

    // copies length bytes from srcOffset into the start of destArray
    public static void copyBytes(byte[] srcArray, int srcOffset, int length, byte[] destArray) {

        try {
            System.arraycopy(srcArray, srcOffset, destArray, 0, length);
        } catch (Exception e) {
            throw new RuntimeException("Random Number Generation Error.");
        }
    }

    public static int digitSum(int n) {
        int sum = 0;
        // Input of zero or below skips the loop and returns 0; for 472 the sum is 4 + 7 + 2 = 13.
        while (n > 0) {
            sum += (n % 10);
            n = n / 10;
        }

        return sum;
    }

    // result holds second followed by first
    public static byte[] concatBytes(byte[] first, byte[] second) {

        byte[] concatBytes = new byte[first.length + second.length];

        System.arraycopy(second, 0, concatBytes, 0, second.length);

        System.arraycopy(first, 0, concatBytes, second.length, first.length);

        return concatBytes;

    }

    public static byte[] intToBytes(int data) {

        byte[] result = new byte[4];
        for (int i = 0; i < result.length; i++) {
            // Index 0 takes the highest byte, so 0x01020304 becomes {1, 2, 3, 4}.
            result[i] = (byte) (((data >>> ((result.length - 1 - i) * 8)) & 0xFF));
        }

        return result;
    }

    public static final int bytesToInt(byte[] res) {
        // Only res[0] is left unmasked, so its sign fills the top bits and this reverses
        // intToBytes. res needs at least four elements.
        int integer = (res[0] << 24) + ((res[1] & 0xFF) << 16) + ((res[2] & 0xFF) << 8)
                + (res[3] & 0xFF);
        return integer;
    }

}
