/*
 * Checked cipher failure under the package's SecurityException. It keeps its own error code field,
 * defaulting to -1, because the parent's field is private and never receives this code.
 */
package com.soldevia.security.exceptions;

public class CipherException extends SecurityException
{

	private static final long serialVersionUID = -4064529933657504359L;

	private int errorCode = -1;

	public CipherException()
	{
		super();
	}

	public CipherException(String message)
	{
		super(message);
	}

	public CipherException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public CipherException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CipherException(Throwable cause)
	{
		super(cause);
	}

	@Override
	public int getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Returns the deepest cause: for this wrapping A, which wraps B, the result is B; with no
	 * cause the result is this.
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
