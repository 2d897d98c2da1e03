/*
 * SecurityException subtype for missing connectivity, with its own error code (default -1) and no
 * message-and-cause constructor; getRootCause is inherited.
 */
package com.soldevia.security.exceptions;

public class NetworkNotAvailableException extends SecurityException
{

	private static final long serialVersionUID = 1L;
	private int errorCode = -1;

	public NetworkNotAvailableException()
	{
		super();
	}

	public NetworkNotAvailableException(String message)
	{
		super(message);
	}

	public NetworkNotAvailableException(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public NetworkNotAvailableException(Throwable cause)
	{
		super(cause);
	}

	@Override
	public int getErrorCode()
	{
		return this.errorCode;
	}
}
