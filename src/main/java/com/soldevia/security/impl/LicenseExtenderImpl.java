/*
 * Extends a license from a migration file and reads back migrated license details by delegating to
 * a LicenseExtenderService. The read-only flag, device parameters and server URL are set through
 * enableReadOnlySupport and the setters, and are read each time a service is built. They must
 * therefore be set before extendLicense or getMigratedLicenseDetails to take effect. Each of those
 * two calls builds a new service.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.CipherException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.LicenseExtenderService;
import com.soldevia.security.spi.LicenseExtender;
import com.soldevia.security.util.CodecUtil;

import java.io.File;
import java.util.List;

public class LicenseExtenderImpl implements LicenseExtender {

	private static final String TAG = LicenseExtenderImpl.class.getName();
	private String serverUrl;
	private String tentPassCode;
	private LicenseExtenderService licenseExtenderService;
	private List deviceParameters;
	/**
	 * Once set by enableReadOnlySupport it stays true for this instance; nothing here resets it.
	 */
	private boolean isReadOnly = false;
	private Context context;

	public LicenseExtenderImpl(Context context) {
		this.context = context;
	}

	public LicenseExtenderImpl(Context context, String tentPassCode) {
		this.context = context;
		this.tentPassCode = tentPassCode;
	}

	@Override
	public void enableReadOnlySupport() {
		isReadOnly = true;
	}

	@Override
	public void extendLicense(String licExtensionToken, String migrationPath)
			throws SecurityException {
		Log.i(TAG, "In extendLicense() method");

		// The token is checked before the path, so a call missing both reports only the token.
		if (CodecUtil.lengthOf(licExtensionToken) == 0) {
			Log.i(TAG, "licExtensionToken should not be null");
			throw new SecurityException(
					"license extension token should not be null");
		}

		if (CodecUtil.lengthOf(migrationPath) == 0) {
			Log.i(TAG, "migration path should not be null");
			throw new SecurityException("migration path should not be null");
		}

		// resolve the migration path
		String resolvedMigrationPath = CodecUtil.toFilePath(migrationPath);

		File migrationFile = new File(resolvedMigrationPath);

		// The service is built only when the resolved path names something that exists; a
		// directory also passes File.exists. Otherwise extendLicense throws without building a
		// service.
		if (migrationFile.exists()) {
			licenseExtenderService = new LicenseExtenderService(context,
					tentPassCode, isReadOnly, deviceParameters, serverUrl);
			licenseExtenderService.extendLicense(licExtensionToken,
					migrationFile);
		} else {
			throw new SecurityException("Migration path not found");
		}
	}

	@Override
	public List getMigratedLicenseDetails() throws CipherException {
		Log.i(TAG, "In getMigratedLicenseDetails() Method");
		licenseExtenderService = new LicenseExtenderService(context,
				tentPassCode, isReadOnly, deviceParameters, serverUrl);
		return licenseExtenderService.getMigratedLicenseDetails();
	}

	@Override
	public void setDeviceParameters(List deviceParameters) {
		this.deviceParameters = deviceParameters;
	}

	@Override
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

}
