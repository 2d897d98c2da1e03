/*
 * Unchecked exception that extends RuntimeException directly rather than SAMException, so a catch
 * of SAMException does not receive it; its error code defaults to -1.
 */
package com.soldevia.security.exceptions;

public class SAMLockedException extends RuntimeException
{

	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;

	public SAMLockedException()
	{
		super();
	}

	public SAMLockedException(String message)
	{
		super(message);
	}

	public SAMLockedException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public SAMLockedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public SAMLockedException(Throwable cause)
	{
		super(cause);
	}

	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Returns the innermost cause found by repeated getCause calls, stopping on null or on a
	 * self-reference.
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
