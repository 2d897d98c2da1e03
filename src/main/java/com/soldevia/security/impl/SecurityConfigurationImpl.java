/*
 * Manages the license lifecycle through SecurityConfigurationService. isLicenseValid runs
 * initSWDevice, refreshLicense runs authenticateDevice, fetchLicenseKey calls getSecurityConfig,
 * and fetchServerLicense calls fetchMdmLicenseKey. Server URL and device parameters arrive through
 * setters. Passcode and enroll token come only from the three-argument constructor, so the
 * single-argument constructor leaves them null. Every call builds a new service from the current
 * fields and overwrites configService.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.SecurityConfigurationService;
import com.soldevia.security.spi.LicenseManager;
import com.soldevia.security.util.CodecUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @purpose For handling different services related to library installation and
 *          complete library handling by invoking SecurityConfigurationService
 *          class methods.
 * 
 */
public class SecurityConfigurationImpl implements LicenseManager {

	private static final String TAG = SecurityConfigurationImpl.class.getName();
	private SecurityConfigurationService configService = null;
	private Context context;
	private String tentPassCode;
	private String serverUrl;
	private List deviceParameters;
	private String enrollToken;

	public SecurityConfigurationImpl(Context context) {
		this.context = context;
	}

	public SecurityConfigurationImpl(Context context, String tentPassCode,
			String enrollToken) {
		this.context = context;
		this.tentPassCode = tentPassCode;
		this.enrollToken = enrollToken;
	}

	@Override
	public boolean isLicenseValid() throws SecurityException,
			NoSuchAlgorithmException {

		Log.i(TAG, "In initSecurityConfig() Method");

		// Only the server URL is checked. Passcode, enroll token and device parameters go to the
		// service as they stand.
		if (CodecUtil.lengthOf(serverUrl) == 0) {
			Log.e(TAG, "server url should not null");
			throw new SecurityException("Server url should not be null");
		}

		configService = new SecurityConfigurationService(context,
				deviceParameters, serverUrl,tentPassCode,enrollToken);
		// Returns whatever initSWDevice reports; its exceptions pass through to the caller.
		return configService.initSWDevice();

	}

	@Override
	public void refreshLicense() throws PackageManager.NameNotFoundException,
			SecurityException, IOException, KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException,
			XmlPullParserException {

		Log.i(TAG, "In syncSecurityConfigFromServer() Method");

		if (CodecUtil.lengthOf(serverUrl) == 0) {
			Log.e(TAG, "server url should not null");
			throw new SecurityException("Server url should not be null");
		}

		configService = new SecurityConfigurationService(context,
				deviceParameters, serverUrl,tentPassCode,enrollToken);
		// Nothing is returned, so only exceptions from authenticateDevice reach the caller.
		configService.authenticateDevice();

	}

	@Override
	public String fetchLicenseKey() throws CipherException {

		Log.i(TAG, "In getSecurityConfigFromDb() Method");
		// Uses the two-argument service constructor with only context and device parameters, so
		// this call works without a server URL.
		configService = new SecurityConfigurationService(context,
				deviceParameters);
		return configService.getSecurityConfig();

	}

	@Override
	public String fetchServerLicense() throws PackageManager.NameNotFoundException,
			SecurityException, IOException, KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException,
			XmlPullParserException {

		// Unlike isLicenseValid and refreshLicense, this method makes no server URL check, so an
		// unset URL reaches the service.
		configService = new SecurityConfigurationService(context,
				deviceParameters, serverUrl,tentPassCode,enrollToken);
		return configService.fetchMdmLicenseKey();

	}

	@Override
	public void setDeviceParameters(List deviceparameters) {
		this.deviceParameters = deviceparameters;
	}

	@Override
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

}
