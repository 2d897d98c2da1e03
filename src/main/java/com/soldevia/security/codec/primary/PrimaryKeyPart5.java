/*
 * Holds one fixed encoded key fragment, which getValue returns unchanged.
 */
package com.soldevia.security.codec.primary;

public class PrimaryKeyPart5
{
	private static String value = "534d2d54";

	public static String getValue()
	{
		return value;
	}
}
