package com.soldevia.security.spi.interceptors;

/**
 * Lets the app transform content bytes as they are read, before they are decrypted.
 */
public interface ContentProviderInterceptor {

    byte[] intercept(byte[] content);
}
