package com.soldevia.security.util;

/**
 * The licence a piece of content was migrated under. A limited licence runs out and is checked
 * against the device clock; an unlimited one does not run out.
 */
public enum LicenseType {
    LIMITED_LICENSE, UNLIMITED_LICENSE, UNKNOWN_LICENSE
}
