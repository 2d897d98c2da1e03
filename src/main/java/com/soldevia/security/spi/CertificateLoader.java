/*
 * Loads a certificate from a given path.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.xmlpull.v1.XmlPullParserException;

public interface CertificateLoader {
    /**
     * Besides SecurityException, the declared exceptions let I/O, key store, algorithm,
     * certificate and XML parsing failures reach the caller unwrapped.
     */
    void loadCertificate(String certificatePath) throws SecurityException,
	    IOException, KeyManagementException, KeyStoreException,
	    NoSuchAlgorithmException, CertificateException,
	    XmlPullParserException;
}
