package com.soldevia.security.init.exceptions;

/**
 * This exception extends default SecurityException. It defines SAM related
 * exceptions.
 * 
 */
public class SAMException extends SecurityException {

	/** Generated serial version UID. */
	private static final long serialVersionUID = -4064529933657504359L;

	/** Error code. */
	private int errorCode = -1;

	/** Default Constructor. */
	public SAMException() {
		super();
	}

	/**
	 * Constructor with description.
	 * 
	 * @param description
	 *            - description
	 */
	public SAMException(String description) {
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
	public SAMException(String description, int errorCode) {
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
	public SAMException(String description, Throwable e) {
		super(description, e);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param e
	 *            - cause
	 */
	public SAMException(Throwable e) {
		super(e);
	}

	/**
	 * Retrieves error code.
	 * 
	 * @return error code.
	 */
	@Override
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Walks the cause chain to the root of the exception.
	 * 
	 * @return Root cause
	 */
	@Override
	public Throwable getRootCause() {
		Throwable root = getCause(), oldroot = this;
		while ((root != null) && (root != oldroot)) {
			oldroot = root;
			root = root.getCause();
		}
		return oldroot;
	}

}
