/*
 * Stores a single constant encoded fragment, exposed only through getValue.
 */
package com.soldevia.security.codec.secondary;

public class SecondaryKeyPart2
{
	private static String value = "35373a41363a3544";

	public static String getValue()
	{
		return value;
	}
}
