/*
 * Stores a single constant encoded fragment, exposed only through getValue.
 */
package com.soldevia.security.codec.secondary;

public class SecondaryKeyPart5
{
	private static String value = "323131";

	public static String getValue()
	{
		return value;
	}
}
