/*
 * SecurityException subtype with its own error code, -1 by default, returned by the overridden
 * getErrorCode; it has no message-and-cause constructor, and getRootCause is inherited.
 */
package com.soldevia.security.exceptions;

public class EventTypeNotAvailable extends SecurityException
{

	private static final long serialVersionUID = 1L;
	private int errorCode = -1;

	public EventTypeNotAvailable()
	{
		super();
	}

	public EventTypeNotAvailable(String message)
	{
		super(message);
	}

	public EventTypeNotAvailable(String message, int errorCode)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public EventTypeNotAvailable(Throwable cause)
	{
		super(cause);
	}

	@Override
	public int getErrorCode()
	{
		return this.errorCode;
	}

}
