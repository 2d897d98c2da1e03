/*
 * Checked storage failure under SecurityException, storing its own error code, -1 unless the
 * message-and-code constructor supplies one.
 */
package com.soldevia.security.exceptions;

public class PersistenceException extends SecurityException
{

	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;

	public PersistenceException()
	{
		super();
	}

	public PersistenceException(String message)
	{
		super(message);
	}

	public PersistenceException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public PersistenceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PersistenceException(Throwable cause)
	{
		super(cause);
	}

	@Override
	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Returns the deepest throwable in the cause chain, or this when no cause was set.
	 */
	@Override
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
