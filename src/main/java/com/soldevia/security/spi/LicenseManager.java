package com.soldevia.security.spi;

import android.content.pm.PackageManager;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public interface LicenseManager {

	
	void setServerUrl(String serverUrl);
	void setDeviceParameters(List deviceParams);
    /**
     * Fetches the license key
     * @return String of the license
     * @throws CipherException
     */
    String fetchLicenseKey() throws CipherException;

    /**
     * Fetches a new license from the server
     * @return String of the new license
     * @throws PackageManager.NameNotFoundException
     * @throws com.soldevia.security.exceptions.SecurityException
     * @throws IOException
     * @throws KeyManagementException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws XmlPullParserException
	 */
    String fetchServerLicense() throws PackageManager.NameNotFoundException, SecurityException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, XmlPullParserException;

    /**
     * Method to request a new license
     * @throws PackageManager.NameNotFoundException
     * @throws SecurityException
     * @throws IOException
     * @throws KeyManagementException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws XmlPullParserException
     */
    void refreshLicense() throws PackageManager.NameNotFoundException, SecurityException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, XmlPullParserException;



    /**
     * Checks whether the license is valid
     *
     * @return true or false
     * @throws com.soldevia.security.exceptions.SecurityException
     * @throws NoSuchAlgorithmException
     */
    boolean isLicenseValid() throws SecurityException, NoSuchAlgorithmException;
}
