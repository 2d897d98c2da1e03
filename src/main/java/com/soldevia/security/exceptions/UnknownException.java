/*
 * Subclass of the package's SecurityException, constructed empty or with a detail message and
 * cause.
 */
package com.soldevia.security.exceptions;

public class UnknownException extends SecurityException {
	private static final long serialVersionUID = -4045299336575035L;
	
	public UnknownException() {
	}
	
	public UnknownException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}
}
