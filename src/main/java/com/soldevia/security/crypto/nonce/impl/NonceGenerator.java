/*
 * Produces a new 8-byte random value from SecureRandom on every call to bytes.
 */
package com.soldevia.security.crypto.nonce.impl;

import com.soldevia.security.arith.ByteSource;

import java.security.SecureRandom;

/**
 * Fresh random bytes for each secure element command.
 */
public class NonceGenerator implements ByteSource {

    private static final int NONCE_LENGTH = 8;
    private final SecureRandom random = new SecureRandom();

    @Override
    public byte[] bytes() {
        // A new array is made on each call, so callers never share a nonce buffer.
        byte[] nonce = new byte[NONCE_LENGTH];
        random.nextBytes(nonce);
        return nonce;
    }
}
