/*
 * Turns bytes into Base32 text: each byte is shifted into an int buffer eight bits at a time. One
 * letter is emitted for every complete five bits, highest bits first.
 */
package com.soldevia.security.util;

/**
 * Base32 text (RFC 4648 alphabet, no padding) of the token bytes.
 */
public final class Encoder {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

    private Encoder() {
    }

    public static String encode(byte[] data) {
        StringBuilder text = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                text.append(ALPHABET[(buffer >> (bits - 5)) & 0x1F]);
                bits -= 5;
            }
        }
        if (bits > 0) {
            // Any 1 to 4 leftover bits are padded with zero bits to make one final letter. One
            // byte 0xFF gives 31 then 28, so the text is "74".
            text.append(ALPHABET[(buffer << (5 - bits)) & 0x1F]);
        }
        return text.toString();
    }
}
