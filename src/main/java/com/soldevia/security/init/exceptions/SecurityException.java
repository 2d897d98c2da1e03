package com.soldevia.security.init.exceptions;

/**
 * This exception defines base level security exception.
 * 
 */
public class SecurityException extends Exception {

	/** Generated serial version UID. */
	private static final long serialVersionUID = -4064529933657504359L;

	/** Error code. */
	private int errorCode = -1;

	/** Default Constructor. */
	public SecurityException() {
		super();
	}

	/**
	 * Constructor with description.
	 * 
	 * @param description
	 *            - description
	 */
	public SecurityException(String description) {
		super(description);
	}

	/**
	 * Constructor with description & error code.
	 * 
	 * @param description
	 *            - description
	 * @param errorCode
	 *            - error code
	 */
	public SecurityException(String description, int errorCode) {
		super(description);
		this.errorCode = errorCode;
	}

	/**
	 * Constructor with description and cause.
	 * 
	 * @param description
	 *            - description
	 * @param e
	 *            - cause
	 */
	public SecurityException(String description, Throwable e) {
		super(description, e);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param e
	 *            - cause
	 */
	public SecurityException(Throwable e) {
		super(e);
	}

	/**
	 * Retrieves error code.
	 * 
	 * @return error code.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Walks the cause chain to the root of the exception.
	 * 
	 * @return Root cause
	 */
	public Throwable getRootCause() {
		Throwable root = getCause(), oldroot = this;
		while ((root != null) && (root != oldroot)) {
			oldroot = root;
			root = root.getCause();
		}
		return oldroot;
	}

}
