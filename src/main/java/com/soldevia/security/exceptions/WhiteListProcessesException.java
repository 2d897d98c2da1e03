package com.soldevia.security.exceptions;

/**
 * Unchecked because it extends RuntimeException, so callers need not declare it.
 */
public class WhiteListProcessesException extends RuntimeException {
  /* = Properties ===================================================== */

  private static final long serialVersionUID = -4064529933657504359L;
  /**
   * Stays -1 unless the (String, int) constructor sets it, so -1 means no code was given.
   */
  private int errorCode = -1;

  /* = Constructors =================================================== */

  /** Creates a new instance of {@code WhiteListProcessesException}. */
  public WhiteListProcessesException() {}

  /**
   * Creates a new instance of {@code WhiteListProcessesException}.
   *
   * @param message the detail message
   */
  public WhiteListProcessesException(String message) {
    super(message);
  }

  /**
   * Creates a new instance of {@code WhiteListProcessesException}.
   *
   * @param message the detail message
   * @param errorCode the error code
   */
  public WhiteListProcessesException(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  /**
   * Constructs a new runtime exception with the specified detail message and cause.
   *
   * <p>Note that the detail message associated with <code>cause</code> is <i>not</i> automatically
   * incorporated in this runtime exception's detail message.
   *
   * @param message the detail message (which is saved for later retrieval by the {@link
   *     #getMessage()} method).
   * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
   *     (A <tt>null</tt> value is permitted, and indicates that the cause is nonexistent or
   *     unknown.)
   */
  public WhiteListProcessesException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Creates a new instance of {@code WhiteListProcessesException}.
   *
   * @param cause the original exception
   */
  public WhiteListProcessesException(Throwable cause) {
    super(cause);
  }

  /* = Public =======================================================  */

  public int getErrorCode() {
    return errorCode;
  }

  /**
   * Returns the innermost cause in the chain of causes, or this exception itself if it has no
   * cause.
   */
  public Throwable getRootCause() {
    // Starts at this exception, so a call with no cause returns this exception itself.
    Throwable root = this;
    Throwable cause = this.getCause();
    // The walk stops at the first null cause, or where a throwable names itself as its cause, so
    // it cannot loop on a self-reference.
    while ((cause != null) && (root != cause)) {
      root = cause;
      cause = root.getCause();
    }
    return root;
  }
}
