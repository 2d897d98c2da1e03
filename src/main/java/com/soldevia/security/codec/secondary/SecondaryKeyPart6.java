/*
 * Keeps one encoded key fragment as a static string read by getValue.
 */
package com.soldevia.security.codec.secondary;

public class SecondaryKeyPart6
{
	private static String value = "3336414448";

	public static String getValue()
	{
		return value;
	}
}
