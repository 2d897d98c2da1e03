package com.soldevia.security.exceptions;

/**
 * getErrorCode overrides the base SecurityException method, so callers holding the base type still
 * read this code.
 */
public class ServerUpdateTypeNotAvailable extends SecurityException {

  private static final long serialVersionUID = 1L;
  /**
   * Stays -1 unless the (String, int) constructor sets it, so -1 means no code was given.
   */
  private int errorCode = -1;

  /** Creates a new instance of {@code ServerUpdateTypeNotAvailable} */
  public ServerUpdateTypeNotAvailable() {}

  /**
   * Creates a new instance of {@code ServerUpdateTypeNotAvailable}.
   *
   * @param message the detail message
   */
  public ServerUpdateTypeNotAvailable(String message) {
    super(message);
  }

  /**
   * Creates a new instance of {@code ServerUpdateTypeNotAvailable} with specified error code.
   *
   * @param message the detail message
   * @param errorCode the error code
   */
  public ServerUpdateTypeNotAvailable(String message, int errorCode) {
    super(message);
    this.errorCode = errorCode;
  }

  /**
   * Creates a new instance of {@code ServerUpdateTypeNotAvailable}.
   *
   * @param cause the original exception
   */
  public ServerUpdateTypeNotAvailable(Throwable cause) {
    super(cause);
  }

  /**
   * Returns the error code.
   *
   * @return the error code, or -1 if none was given.
   */
  @Override
  public int getErrorCode() {
    return errorCode;
  }
}
