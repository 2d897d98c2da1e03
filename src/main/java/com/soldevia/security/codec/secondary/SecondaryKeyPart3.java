/*
 * Keeps one encoded key fragment as a static string read by getValue.
 */
package com.soldevia.security.codec.secondary;

public class SecondaryKeyPart3
{
	private static String value = "3934323537303030";

	public static String getValue()
	{
		return value;
	}
}
