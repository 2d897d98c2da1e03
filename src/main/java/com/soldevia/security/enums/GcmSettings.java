/*
 * Single-constant enum with index 1; fromName needs the exact constant name and throws
 * IllegalArgumentException otherwise, and valuesCopy hands back a fresh array.
 */
package com.soldevia.security.enums;

public enum GcmSettings
{
	GCM_SENDER_ID(1);

	private int index;

	private GcmSettings(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public static GcmSettings fromName(String name)
	{
		return Enum.valueOf(GcmSettings.class, name);
	}

	public static GcmSettings[] valuesCopy()
	{
		return ((GcmSettings[]) values().clone());
	}
}
