/*
 * Two scopes with indices 1 and 2; fromName throws IllegalArgumentException for an unknown name,
 * and valuesCopy returns a separate array.
 */
package com.soldevia.security.enums;

public enum ScopeType
{
	APPLICATION(1), OTHER(2);
	private int index;

	private ScopeType(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public static ScopeType fromName(String name)
	{
		return Enum.valueOf(ScopeType.class, name);
	}

	public static ScopeType[] valuesCopy()
	{
		return ((ScopeType[]) values().clone());
	}
}
