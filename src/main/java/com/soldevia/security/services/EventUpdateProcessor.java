/*
 * Reports an event to the server over SOAP after authenticating the device. updateEvent2 picks the
 * device key, clears stored event, auth and challenge data, checks the network, asks
 * ChallengeValidationHandler for an auth token, then calls sendEventUpdate. That method builds the
 * request parameters, sends them through ServerCommunicationHandler.fetchSecurityConfig and reads
 * the status property with extractResponseValue, which turns a server ErrorInfo into an exception.
 * The status is decrypted with the cipher and key stores built in the constructor and must equal
 * success. Failures surface as exceptions, and nothing is returned.
 */
package com.soldevia.security.services;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.activation.ChallengeValidationHandler;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyHandler;
import com.soldevia.security.db.DatabaseManager;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.exceptions.EventTypeNotAvailable;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.handlers.ServerCommunicationHandler;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.DeviceInfo;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class EventUpdateProcessor {

	private static final String TAG = "com.soldevia.security.services.EventUpdateProcessorService";

	/**
	 * One cipher instance is shared by both key handlers and is passed with them to
	 * CodecUtil.decrypt when the status is read.
	 */
	private SWKeyCipher swKeyCipher;

	private SWKeyHandler dataStore;

	private SWFileKeyHandler deviceParamStore;

	/**
	 * When non-empty, it makes updateEvent2 use getDeviceKey instead of getDefaultDeviceKey. It is
	 * also given to the file key handler and the challenge handler.
	 */
	private List deviceParameters;

	private Context context;

	private ScmsDatabase dbHelper;

	private String serverUrl;

	private String tentPassCode;

	private DeviceInfo deviceInfo;

	/**
	 * EVENT_TYPE_NOT_AVAILABLE_CODE
	 */
	private final static int EVENT_TYPE_NOT_AVAILABLE_CODE = 904;

	private final static String DATA = "data";

	private static final String NAMESPACE = "http://ws.server.scms.example/schemas/scms";

	private static final String EVENT_UPDATE_REQUEST = "EventUpdateRequest";

	private static final String EVENT_UPDATE_REQUEST_NAMESPACE = "http://ws.server.scms.example/schemas/scms/EventUpdateRequest";

	private static final String STATUS = "status";

	private static final String SUCCESS = "success";

	private static final String TIME_STAMP_PARAM = "timeStamp";

	private static final String TENANT_PASS_CODE_PARAM = "tenantPassCode";

	private static final String AUTH_TOKEN_PARAM = "authToken";

	public EventUpdateProcessor(Context context, String tentPassCode,
			List deviceParameters, String serverUrl) {
		this.context = context;
		this.tentPassCode = tentPassCode;
		this.deviceParameters = deviceParameters;
		this.serverUrl = serverUrl;
		swKeyCipher = new SWKeyCipher();
		dataStore = new SWKeyHandler(context, swKeyCipher);
		deviceParamStore = new SWFileKeyHandler(context, swKeyCipher,
				this.deviceParameters);
		deviceInfo = DeviceInfo.getInstance(this.context);
		// The database name and version here match the DatabaseManager opened in clearDatabase.
		dbHelper = ScmsDatabase.getInstance(context, "scms.db", null, 4);
	}

	/**
	 * extractResponseValue
	 * 
	 * @param response
	 *            SoapObject
	 * @param param
	 *            String
	 * @return String
	 */
	private String extractResponseValue(SoapObject response, String param)
			throws SecurityException {
		String result = null;
		try {
			// If getProperty throws a RuntimeException, the response is read as an ErrorInfo
			// object instead.
			result = response.getProperty(param).toString();
		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage());
			SoapObject errorRes = (SoapObject) response
					.getProperty("ErrorInfo");
			String errorMessage = errorRes.getProperty("message").toString();
			// errorCode must parse as an int. Code 904 becomes EventTypeNotAvailable, and any
			// other code becomes a SecurityException carrying the server message.
			int errorCode = Integer.parseInt(errorRes
					.getProperty("errorCode").toString());
			if (errorCode == EVENT_TYPE_NOT_AVAILABLE_CODE) {
				throw new EventTypeNotAvailable(errorMessage, errorCode);
			} else
				throw new SecurityException(errorMessage, errorCode);
		}
		return result;
	}

	/**
	 * @param eventData
	 *            String
	 * @param authToken
	 *            String
	 * @param deviceId
	 *            String
	 * @return void
	 */
	private void sendEventUpdate(String deviceId, String eventData,
			String authToken) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, KeyManagementException,
			CertificateException, SecurityException, XmlPullParserException {
		ServerCommunicationHandler seCmmuHandler = new ServerCommunicationHandler(
				context, deviceId, serverUrl, dbHelper);
		Map<String, String> appContextParams = buildUpdateParams(eventData,
				authToken);
		String status;
		SoapObject result = null;
		// The network is checked again right before the request, after the check in updateEvent2
		// and the token fetch.
		NetworkUtil.checkNtwkAvailable(TAG, context);
		result = seCmmuHandler.fetchSecurityConfig(EVENT_UPDATE_REQUEST_NAMESPACE,
				EVENT_UPDATE_REQUEST, NAMESPACE, appContextParams);
		if(result==null){
			Log.e(TAG, "server update result is null");
			throw new SecurityException("server update result is null");
		}else{
			status=extractResponseValue(result, STATUS);
			// An empty status is treated the same as no status.
			if(CodecUtil.lengthOf(status)==0){
				Log.e(TAG, "Server update status not received");
				throw new SecurityException("Server update status not received");
			}else{
				// The status arrives encrypted. The comparison below is exact, so only the
				// decrypted text success passes.
				status = CodecUtil.decrypt(deviceParamStore, dataStore,
				swKeyCipher, status);
				if(!status.equals(SUCCESS))
					throw new SecurityException("Server not updated successfully");
			}
		}
	}
	
	/**
	 * Clears event, auth and challenge data through its own manager, then closes that manager.
	 */
	private void clearDatabase(){
		DatabaseManager dbManager = DatabaseManager.getInstance(context,
				"scms.db", null, 4);
		dbManager.clearEventData();
		dbManager.clearAuthData();
		dbManager.clearChallengeData();
		dbManager.close();
	}

	/**
	 * @param eventData
	 *            String
	 * @param authToken
	 *            String
	 * @return Map<String, String>
	 */
	private Map<String, String> buildUpdateParams(String eventData,
			String authToken) {

		Map<String, String> params = new HashMap<String, String>();
		params.put(AUTH_TOKEN_PARAM, authToken);
		params.put(DATA, eventData);
		// The timestamp is taken when the map is built, once per request.
		params.put(TIME_STAMP_PARAM, String.valueOf(CodecUtil.currentTimeStamp()));
		params.put(TENANT_PASS_CODE_PARAM, tentPassCode);

		return params;
	}

	public void updateEvent2(String eventData) throws SecurityException,
			IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException,
			XmlPullParserException {
		Log.i(TAG, "In updateEvent() method in EventUpdateService");
		String deviceId = deviceInfo.getDeviceId();
		String imei;
		if (CodecUtil.sizeOf(deviceParameters) != 0)
			imei = deviceInfo.getDeviceKey(deviceParameters);
		else
			imei = deviceInfo.getDefaultDeviceKey();
		// Stored data is cleared before the network check and the token request, so it is already
		// gone if either of them throws.
		clearDatabase();
		NetworkUtil.checkNtwkAvailable(TAG, context);
		ChallengeValidationHandler cvalHandler = new ChallengeValidationHandler(
				context, dbHelper, deviceParameters, serverUrl, null,
				tentPassCode);
		String authToken = cvalHandler.getAuthToken(deviceId, imei);
		// An empty token stops here with an authentication failure, before any event data is sent.
		if (CodecUtil.lengthOf(authToken) == 0) {
			Log.e(TAG, "Authentication failed with server because auth token is null");
			throw new SecurityException("Authentication failed");
		}
		Log.i(TAG, "updating event data to server");
		// The device key, not the value from getDeviceId, is what sendEventUpdate passes to
		// ServerCommunicationHandler as the device identifier.
		sendEventUpdate(imei, eventData, authToken);
	}

}
