/*
 * Initializes security, either with no arguments or with server, app id and a list, and checks for
 * and installs a certificate.
 */
package com.soldevia.security.spi;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;

import java.util.ArrayList;

public interface SecurityInitializer {

    void initialize() throws SecurityException;

    void initialize(String server, String appId, ArrayList arrays)
	    throws SecurityException;

    boolean isCertificateInstalled() throws SecurityException;

    void installCertificate() throws SecurityException;

    /**
     * Needs an Android Context to write certificates to the trust store.
     */
    void writeCertificatesToTrustStore(Context context)
	    throws SecurityException;
}
