/*
 * Applies server update data. It first checks that a server URL was set through setServerUrl and
 * that the data is non-empty. It then builds a ServerUpdateService from the context, tenant
 * passcode and URL and passes it the data via updateServer2. The passcode comes only from the
 * constructor and is not checked here.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.ServerUpdateService;
import com.soldevia.security.spi.CertificateUpdater;
import com.soldevia.security.util.CodecUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.xmlpull.v1.XmlPullParserException;

public class ServerUpdateImpl implements CertificateUpdater {

	private static final String TAG = ServerUpdateImpl.class.getName();
	private Context context = null;
	private ServerUpdateService updateService;
	private String tentPassCode;
	private String serverUrl;

	public ServerUpdateImpl(Context context, String tentPassCode) {
		this.context = context;
		this.tentPassCode = tentPassCode;
	}

	@Override
	public void updateCertificate(final String serverUpdateData)
			throws SecurityException, IOException, KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException,
			XmlPullParserException {
		Log.i(TAG, "In updateServer() Method");
		
		// The URL check comes first, so a missing URL is reported even when the data is also
		// empty.
		if(CodecUtil.lengthOf(serverUrl) == 0){
			Log.e(TAG, "server url should not null");
			throw new SecurityException("Server url should not be null");
		}
		
		if (CodecUtil.lengthOf(serverUpdateData) == 0) {
			Log.e(TAG, "serverUpdateData should not be null");
			throw new SecurityException("Server update data should not be null");
		}

		// A new service is built per call, so a changed server URL takes effect on the next
		// update.
		updateService = new ServerUpdateService(context, tentPassCode,serverUrl);
		updateService.updateServer2(serverUpdateData);

	}

	@Override
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;

	}

}
