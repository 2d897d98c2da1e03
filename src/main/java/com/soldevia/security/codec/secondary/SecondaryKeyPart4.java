/*
 * Holds one fixed encoded key fragment, which getValue returns unchanged.
 */
package com.soldevia.security.codec.secondary;

public class SecondaryKeyPart4
{
	private static String value = "32323233323030";

	public static String getValue()
	{
		return value;
	}
}
