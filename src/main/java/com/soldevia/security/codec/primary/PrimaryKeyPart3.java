/*
 * Stores a single constant encoded fragment, exposed only through getValue.
 */
package com.soldevia.security.codec.primary;

public class PrimaryKeyPart3
{
	private static String value = "3431303065333032";

	public static String getValue()
	{
		return value;
	}
}
