/*
 * Holds a single compile-time constant switch, DEBUG, fixed to true.
 */
package com.soldevia.security;

public final class SecurityConfig {
    public static final boolean DEBUG = true;
}
