/*
 * Checked exception that carries only an optional message; it has no error code and no cause
 * constructor.
 */
package com.soldevia.security.exceptions;

public class AuthorizationException extends Exception
{

    private static final long serialVersionUID = -40645299336575043L;
    public AuthorizationException()
    {
        super();
    }

    public AuthorizationException(String message)
    {
        super(message);
    }
}
