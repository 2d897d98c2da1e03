/*
 * Two transport choices, HTTP and HTTPS, tagged with indices 1 and 2.
 */
package com.soldevia.security.enums;

public enum Protocols
{
	HTTP(1), HTTPS(2);

	private int index;

	private Protocols(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}
}
