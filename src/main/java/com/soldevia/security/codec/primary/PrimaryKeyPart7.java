/*
 * Holds one fixed encoded key fragment; the string is identical to PrimaryKeyPart2's.
 */
package com.soldevia.security.codec.primary;

public class PrimaryKeyPart7
{
	private static String value = "30343a31423a42413a";

	public static String getValue()
	{
		return value;
	}
}
