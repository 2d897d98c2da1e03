package com.soldevia.security.init.sam.key;

/**
 * Stores a key that the installation server received for the secure element.
 */
public interface SamKeyManager {

    boolean saveKey(byte[] key);
}
