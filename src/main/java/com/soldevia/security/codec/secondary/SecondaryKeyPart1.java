/*
 * Holds one fixed encoded key fragment, which getValue returns unchanged.
 */
package com.soldevia.security.codec.secondary;

public class SecondaryKeyPart1
{
	private static String value = "3563366131333763";

	public static String getValue()
	{
		return value;
	}
}
