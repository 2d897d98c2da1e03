/*
 * Unchecked exception that can carry an error code, which stays -1 unless the message-and-code
 * constructor is used, plus an optional message and cause.
 */
package com.soldevia.security.exceptions;

public class CLANotSupportedException extends RuntimeException
{

	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;
	public CLANotSupportedException()
	{
		super();
	}

	public CLANotSupportedException(String message)
	{
		super(message);
	}

	public CLANotSupportedException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public CLANotSupportedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CLANotSupportedException(Throwable cause)
	{
		super(cause);
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Walks the cause chain to its last link and returns that; with no cause it returns this
	 * exception, and the loop also stops when a throwable reports itself as its own cause.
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
