/*
 * Declares key generation returning a byte array, implemented by KeyGeneratorImpl.
 */
package com.soldevia.security.init.crypto.api;

public interface KeyGenerator {

    public byte[] generateKey();
}
