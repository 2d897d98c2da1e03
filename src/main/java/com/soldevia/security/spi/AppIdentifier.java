package com.soldevia.security.spi;

/**
 * The AppIdentifier used to fetch the app id
 *
 */
public interface AppIdentifier {
    /**
     * Returns the app id as a String; no checked exceptions.
     */
    String getAppId();
}
