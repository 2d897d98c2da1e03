/*
 * Checked exception for a failed SSL handshake under SecurityException, built bare or with a
 * message and cause; getErrorCode yields the parent's -1.
 */
package com.soldevia.security.exceptions;

public class SSLHandShakeException extends SecurityException
{
     private static final long serialVersionUID = -40645299336570435L;
     public SSLHandShakeException()
     {
		super();
	}
     public SSLHandShakeException(String message, Throwable cause)
     {
    	 super(message, cause);
     }
}
