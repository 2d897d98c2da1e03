/*
 * Holds the server host name as a shared constant.
 */
package com.soldevia.security.config;

public interface ServerConstants {

    String SERVER_HOST = "dataprotection.example";

}
