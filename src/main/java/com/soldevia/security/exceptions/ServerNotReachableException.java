/*
 * Checked exception under SecurityException for an unreachable server, keeping its own error code,
 * -1 by default, because the parent's private field is never given this value.
 */
package com.soldevia.security.exceptions;

public class ServerNotReachableException extends SecurityException
{

	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;

	public ServerNotReachableException()
	{
		super();
	}

	public ServerNotReachableException(String message)
	{
		super(message);
	}

	public ServerNotReachableException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public ServerNotReachableException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ServerNotReachableException(Throwable cause)
	{
		super(cause);
	}

	@Override
	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Steps through getCause until it is null or repeats the current throwable, returning the
	 * deepest one reached, or this when there is no cause.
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
