package com.soldevia.security.exceptions;

/**
 * Unchecked because it extends RuntimeException, so methods can throw it without a throws clause.
 */
public class UnknownSAMResponseException extends RuntimeException {

	private static final long serialVersionUID = -4064529933657504359L;
	/**
	 * Stays -1 unless the (String, int) constructor sets it, so -1 means no code was given.
	 */
	private int errorCode = -1;
	
	/** Creates a new instance of {@code UnknownSAMResponseException} */
	  public UnknownSAMResponseException() {
	  }
	
	 /**
	   * Creates a new instance of {@code UnknownSAMResponseException}.
	   *
	   * @param message the detail message
	   */
	  public UnknownSAMResponseException(String message) {
	    super(message);
	  }
	  
	  /**
	   * Creates a new instance of {@code UnknownSAMResponseException}.
	   *
	   * @param message the detail message
	   * @param errorCode the error code
	   */
	  public UnknownSAMResponseException(String message, int errorCode) {
	    super(message);
	    this.errorCode = errorCode;
	  }
	  
	  /**
	   * Constructs a new runtime exception with the specified detail
	   * message and cause.<p>
	   *
	   * Note that the detail message associated with <code>cause</code> is
	   * <i>not</i> automatically incorporated in this runtime exception's
	   * detail message.
	   *
	   * @param  message the detail message (which is saved for later retrieval
	   *         by the {@link #getMessage()} method).
	   * @param  cause the cause (which is saved for later retrieval by the
	   *         {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
	   *         and indicates that the cause is nonexistent or unknown.)
	   */
	  public UnknownSAMResponseException(String message, Throwable cause) {
	      super(message, cause);
	  }

	  /**
	   * Creates a new instance of {@code UnknownSAMResponseException}.
	   *
	   * @param cause the original exception
	   */
	  public UnknownSAMResponseException(Throwable cause) {
	    super(cause);
	  }

	  public int getErrorCode() {
	    return errorCode;
	  }
	  
	  /**
	     * Returns the innermost cause in the chain of causes, or this exception
	     * itself if it has no cause.
	     */
	    public Throwable getRootCause() {
	      // Starts at this exception, so a call with no cause returns this exception itself.
	      Throwable root = this;
	      Throwable cause = this.getCause();
	      // The walk stops at the first null cause, or where a throwable names itself as its
	      // cause, so it cannot spin on a self-reference.
	      while ((cause != null) && (root != cause)) {
	        root = cause;
	        cause = root.getCause();
	      }
	      return root;
	    }
	
}
