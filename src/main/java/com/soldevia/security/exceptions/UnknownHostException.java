/*
 * Subclass of the package's SecurityException, constructed either empty or with a detail message
 * and a cause.
 */
package com.soldevia.security.exceptions;

public class UnknownHostException extends SecurityException {
	private static final long serialVersionUID = -4064526570435L;
	
	public UnknownHostException() {
	}
	
	public UnknownHostException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}
}
