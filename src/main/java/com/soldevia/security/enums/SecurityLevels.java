/*
 * Four ordered levels, from NONE to HIGH, carrying indices 1 through 4.
 */
package com.soldevia.security.enums;

public enum SecurityLevels
{
	NONE(1), LOW(2), MEDIUM(3), HIGH(4);

	private int index;

	private SecurityLevels(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}
}
