/*
 * Checked exception under SecurityException for a rejected caller, keeping a separate error code
 * field, default -1, that the overridden getErrorCode returns instead of the parent's.
 */
package com.soldevia.security.exceptions;

public class RequesterNotAuthorizedException extends SecurityException
{

	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;

	public RequesterNotAuthorizedException()
	{
		super();
	}

	public RequesterNotAuthorizedException(String message)
	{
		super(message);
	}

	public RequesterNotAuthorizedException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public RequesterNotAuthorizedException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RequesterNotAuthorizedException(Throwable cause)
	{
		super(cause);
	}

	@Override
	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Moves parent down the chain while a distinct cause exists; for this, then a cause P, then a
	 * cause Q, the loop ends with parent equal to Q.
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
