/*
 * Checked exception extending Exception directly, not SecurityException, so handlers for
 * SecurityException do not catch it; its error code defaults to -1.
 */
package com.soldevia.security.exceptions;

public class NamedkeyNotAvailable extends Exception
{

	private static final long serialVersionUID = 1L;
	private int errorCode = -1;

	public NamedkeyNotAvailable()
	{
		super();
	}

	public NamedkeyNotAvailable(String message)
	{
		super(message);
	}

	public NamedkeyNotAvailable(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public NamedkeyNotAvailable(Throwable cause)
	{
		super(cause);
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}
}
