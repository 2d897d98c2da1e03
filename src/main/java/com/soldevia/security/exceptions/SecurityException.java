/*
 * Base checked exception for the package. Because classes in the same package take precedence over
 * java.lang, every unqualified SecurityException here means this class. It holds an error code, -1
 * unless given, and getRootCause walks the cause chain.
 */
package com.soldevia.security.exceptions;

public class SecurityException extends Exception
{
	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;

	public SecurityException()
	{
		super();
	}

	public SecurityException(String message)
	{
		super(message);
	}

	public SecurityException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public SecurityException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SecurityException(Throwable cause)
	{
		super(cause);
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Returns the last throwable in the cause chain; for this wrapping A, which wraps B, it
	 * returns B, and with no cause it returns this.
	 */
	public Throwable getRootCause()
	{
		Throwable cause = this.getCause();
		Throwable parent = this;
		while (cause != null && cause != parent)
		{
			parent = cause;
			cause = cause.getCause();
		}
		return parent;
	}
}
