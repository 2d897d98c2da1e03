/*
 * Checked exception for an expired license under SecurityException. The message-and-code
 * constructor records the code in this class's field, not the parent's, so getErrorCode must be
 * overridden to report it; every other constructor leaves it at -1.
 */
package com.soldevia.security.exceptions;

public class LicenseExpiredException extends SecurityException
{

    private static final long serialVersionUID = -4064529933657504359L;

    private int errorCode = -1;
    public LicenseExpiredException()
    {
        super();
    }

    public LicenseExpiredException(String message)
    {
        super(message);
    }

    public LicenseExpiredException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public LicenseExpiredException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LicenseExpiredException(Throwable cause)
    {
        super(cause);
    }

    @Override
    public int getErrorCode()
    {
        return this.errorCode;
    }

    /**
     * Returns the end of the cause chain: this when uncaught, otherwise the throwable whose
     * getCause is null or itself. For this, then a RuntimeException, then an
     * IllegalStateException, it returns the IllegalStateException.
     */
    @Override
    public Throwable getRootCause()
    {
        Throwable cause = this.getCause();
        Throwable parent = this;
        while (cause != null && cause != parent)
        {
            parent = cause;
            cause = cause.getCause();
        }
        return parent;
    }
}
