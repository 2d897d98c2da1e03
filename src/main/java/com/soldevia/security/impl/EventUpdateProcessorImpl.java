/*
 * Adapts the CertificateLoader interface to EventUpdateProcessor. loadCertificate checks the
 * tenant passcode and server URL given at construction and the event update data passed to it. It
 * then builds a fresh EventUpdateProcessor and hands the data to updateEvent2. Apart from the
 * constructor values and the last service built, nothing is kept between calls.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.EventUpdateProcessor;
import com.soldevia.security.spi.CertificateLoader;
import com.soldevia.security.util.CodecUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class EventUpdateProcessorImpl implements CertificateLoader {

	private static final String TAG = EventUpdateProcessorImpl.class.getName();
	private Context context = null;
	private String tentPassCode;
	private EventUpdateProcessor eventUpdateService;
	private List deviceParameters = null;
	private String serverUrl;

	public EventUpdateProcessorImpl(Context context, String tentPassCode,
			List deviceParameters,String serverUrl) {
		this.context = context;
		this.tentPassCode = tentPassCode;
		this.deviceParameters = deviceParameters;
		this.serverUrl = serverUrl;
	}

	@Override
	public void loadCertificate(final String eventUpdateData) throws SecurityException,
			IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			XmlPullParserException {
		Log.i(TAG, "In updateEvent() method in EventUpdateImpl");

		// The three checks run in order: passcode, server URL, data. Only the first that fails is
		// logged and thrown. A value passes only when CodecUtil.lengthOf reports a nonzero length.
		if (CodecUtil.lengthOf(tentPassCode) == 0) {
			Log.e(TAG, "tenant passcode should not null");
			throw new SecurityException("tenant passcode should not null");
		}
		
		if(CodecUtil.lengthOf(serverUrl) == 0){
			Log.e(TAG, "server url should not null");
			throw new SecurityException("Server url should not be null");
			
		}
		
		if (CodecUtil.lengthOf(eventUpdateData) == 0) {
			Log.e(TAG, "Event update data should not be null");
			throw new SecurityException("Event update data should not be null");			
		}

		// A new processor is built on every call from the current fields. deviceParameters is
		// passed as given, with no check.
		eventUpdateService = new EventUpdateProcessor(context, tentPassCode,
				deviceParameters,serverUrl);
		eventUpdateService.updateEvent2(eventUpdateData);

	}

}
