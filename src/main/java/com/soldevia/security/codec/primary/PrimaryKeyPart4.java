/*
 * Keeps one encoded key fragment as a static string read by getValue.
 */
package com.soldevia.security.codec.primary;

public class PrimaryKeyPart4
{
	private static String value = "3335373634373035";

	public static String getValue()
	{
		return value;
	}
}
