/*
 * Holds one fixed encoded key fragment, which getValue returns unchanged.
 */
package com.soldevia.security.codec.secondary;

public class SecondaryKeyPart7
{
	private static String value = "35373a41363a3545";

	public static String getValue()
	{
		return value;
	}
}
