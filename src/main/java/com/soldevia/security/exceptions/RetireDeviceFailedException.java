/*
 * Checked exception under SecurityException with only message constructors; getErrorCode always
 * reports the parent's -1.
 */
package com.soldevia.security.exceptions;

public class RetireDeviceFailedException extends SecurityException
{

	private static final long serialVersionUID = -406452993365750L;

	public RetireDeviceFailedException()
	{
		super();
	}

	public RetireDeviceFailedException(String message)
	{
		super(message);
	}
}
