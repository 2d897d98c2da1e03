/*
 * Unchecked exception carrying an optional message, cause and error code, which is -1 unless one
 * is passed in.
 */
package com.soldevia.security.exceptions;

public class SAMException extends RuntimeException
{

	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;

	public SAMException()
	{
		super();
	}

	public SAMException(String message)
	{
		super(message);
	}

	public SAMException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public SAMException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SAMException(Throwable cause)
	{
		super(cause);
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Walks getCause to the last distinct link and returns it, or this when there is no cause.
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
