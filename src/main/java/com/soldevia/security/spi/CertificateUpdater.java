/*
 * Updates a certificate from a URL, with a server address set separately.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.xmlpull.v1.XmlPullParserException;

public interface CertificateUpdater {

    /**
     * Declares the same checked exceptions as CertificateLoader.loadCertificate, so callers handle
     * both in the same way.
     */
    void updateCertificate(String certificateUrl)
	    throws SecurityException, IOException, KeyManagementException,
	    KeyStoreException, NoSuchAlgorithmException, CertificateException,
	    XmlPullParserException;

    /**
     * Stores a server address apart from the URL passed to updateCertificate.
     */
    void setServerUrl(String serverUrl);
}
