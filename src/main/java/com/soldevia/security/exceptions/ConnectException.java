/*
 * Checked connection failure under SecurityException, built bare or with a message and cause;
 * since no code is stored, getErrorCode reports the parent's -1.
 */
package com.soldevia.security.exceptions;

public class ConnectException extends SecurityException
{

    private static final long serialVersionUID = -4064526570435999L;
    public ConnectException()
    {
    	super();
    }
    
    public ConnectException(String message, Throwable cause) {
        super(message, cause);
      }
}
