/*
 * Holds one fixed encoded key fragment, which getValue returns unchanged.
 */
package com.soldevia.security.codec.primary;

public class PrimaryKeyPart1
{
	private static String value = "3363366339356436";

	public static String getValue()
	{
		return value;
	}
}
