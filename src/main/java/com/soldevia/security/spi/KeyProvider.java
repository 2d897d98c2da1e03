package com.soldevia.security.spi;

import com.soldevia.security.exceptions.NamedkeyNotAvailable;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The KeyProvider is used to fetch the key by name
 *
 */
public interface KeyProvider {


	
	void setServerUrl(String serverUrl);

    /**
     * Returns the key with the name passed in this method
     * @param key identification of the key
     * @return the key
     * @throws NamedkeyNotAvailable
     * @throws com.soldevia.security.exceptions.SecurityException
     */
    String getNamedKey(String key) throws NamedkeyNotAvailable, com.soldevia.security.exceptions.SecurityException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, XmlPullParserException;
}
