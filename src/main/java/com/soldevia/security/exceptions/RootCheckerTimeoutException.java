/*
 * Checked timeout exception extending Exception directly, outside the SecurityException hierarchy,
 * with an optional message only.
 */
package com.soldevia.security.exceptions;

public class RootCheckerTimeoutException extends Exception
{

	private static final long serialVersionUID = -4064529933657504L;

	public RootCheckerTimeoutException()
	{
		super();
	}

	public RootCheckerTimeoutException(String message)
	{
		super(message);
	}

}
