/*
 * Reports the feature as disabled, because isEnabled always returns false.
 */
package com.soldevia.security.services;

public class SecurityFlags {

	public static boolean isEnabled(){
		return false;
	}
}
