/*
 * Stores a single constant encoded fragment, exposed only through getValue.
 */
package com.soldevia.security.codec.primary;

public class PrimaryKeyPart6
{
	private static String value = "524631443738";

	public static String getValue()
	{
		return value;
	}
}
