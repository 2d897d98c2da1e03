/*
 * Holds one fixed encoded key fragment; the string is identical to PrimaryKeyPart7's.
 */
package com.soldevia.security.codec.primary;

public class PrimaryKeyPart2
{
	private static String value = "30343a31423a42413a";

	public static String getValue()
	{
		return value;
	}
}
