/*
 * Two task states with indices 1 and 2; fromName throws IllegalArgumentException for an unknown
 * name, and valuesCopy returns a copied array.
 */
package com.soldevia.security.enums;

public enum TaskStatus
{
	INPROGRESS(1), PENDING(2);
	private int index;

	private TaskStatus(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public static TaskStatus fromName(String name)
	{
		return Enum.valueOf(TaskStatus.class, name);
	}

	public static TaskStatus[] valuesCopy()
	{
		return ((TaskStatus[]) values().clone());
	}
}
