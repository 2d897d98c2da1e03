/*
 * Gathers file download settings and, on getPassCode, validates them and runs a
 * FileDownloaderService built from them, returning whatever its download call returns. Most values
 * come from the constructor. The server URL and download URL arrive later through setServerUrl and
 * setPassCode, so both setters must run before getPassCode or validation throws. Each getPassCode
 * call builds a new service.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.enums.ScopeType;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.FileDownloaderService;
import com.soldevia.security.spi.ServerSettings;
import com.soldevia.security.util.CodecUtil;

/**
 * <p>
 * Validates the download parameters and delegates the download to
 * FileDownloaderService.
 * </p>
 * 
 */
public class FileDownloaderImpl implements ServerSettings {

	@SuppressWarnings("unused")
	private String tentPassCode, fileName, version, fileDescription,
			downloadUrl, sdkVersion;
	private static final String TAG = FileDownloaderImpl.class.getName();
	private FileDownloaderService downloaderService;
	private Context context;
	private ScopeType fileType;
	@SuppressWarnings("unused")
	private String fileHash;
	/**
	 * Starts null and is set only by setServerUrl, so validateParameters rejects it until then.
	 */
	private String serverUrl = null;

	public FileDownloaderImpl(Context context, String tentPassCode,
			String sdkVersion, String fileName, String version,
			ScopeType fileType, String fileDescription, String fileHash) {
		this.context = context;
		this.tentPassCode = tentPassCode;
		this.sdkVersion = sdkVersion;
		this.fileName = fileName;
		this.version = version;
		this.fileType = fileType;
		this.fileDescription = fileDescription;
		this.fileHash = fileHash;

	}

	/**
	 * Checks, in order, server URL, download URL, tenant passcode, file name and file type, and
	 * throws on the first that fails. sdkVersion, version, fileDescription and fileHash are not
	 * checked.
	 */
	private void validateParameters() throws SecurityException {

		if (CodecUtil.lengthOf(serverUrl) == 0) {
			Log.e(TAG, "Server url should not null");
			throw new SecurityException("Server url should not null");
		}

		if (CodecUtil.lengthOf(downloadUrl) == 0) {
			Log.e(TAG, "File Download Url should not null");
			throw new SecurityException("File Download Url  should not null");
		}

		if (CodecUtil.lengthOf(tentPassCode) == 0) {
			Log.e(TAG, "tentPassCode should not null");
			throw new SecurityException("tentPassCode should not null");
		}

		if (CodecUtil.lengthOf(fileName) == 0) {
			Log.e(TAG, "file should not null");
			throw new SecurityException("file should not null");
		}

		if (fileType == null) {
			Log.e(TAG, "file type not null");
			throw new SecurityException("file type not null");
		}

	}

	@Override
	public String getPassCode() throws SecurityException {

		validateParameters();
		// Built only after validation passes, so a failed check leaves downloaderService
		// unchanged.
		downloaderService =		new FileDownloaderService(
															context,
															tentPassCode,
															sdkVersion,
															fileName,
															version,
															fileType,
															fileDescription,
															serverUrl,
															downloadUrl,
															fileHash);
		return downloaderService.download();
	}

	@Override
	public void setPassCode(String passCode) {
		// The argument becomes the download URL handed to FileDownloaderService, not the tenant
		// passcode.
		this.downloadUrl = passCode;
	}

	@Override
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
