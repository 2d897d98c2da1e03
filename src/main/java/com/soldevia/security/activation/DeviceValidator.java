package com.soldevia.security.activation;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.crypto.ContentCipher;
import com.soldevia.security.base.LocalCipherEngine;
import com.soldevia.security.swcipher.ChallengeSWCipher;
import com.soldevia.security.db.model.AuditLogEntry;
import com.soldevia.security.db.model.TrackedItem;
import com.soldevia.security.db.DatabaseManager;
import com.soldevia.security.db.DatabaseSession;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.device.DeviceIdProvider;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyFile;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.services.SecurityFlags;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.DeviceInfo;

import org.ksoap2.serialization.SoapObject;

import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * <p>
 * The class which does device authentication,initialization and authentication
 * </p>
 *
 **/
public class DeviceValidator {

	private static final String TAG = "com.soldevia.security.challengeactivities.ValidationService";

	private static final String NAMESPACE = "http://ws.server.scms.vendor.example/schemas/scms";

	private static final String DEVICE_ID_ELEMENT = "deviceId";

	private static final String IMEI_ELEMENT = "IMEINumber";

	private static final String TENANT_PASS_CODE_ELEMENT = "tenantPassCode";

	private static final String SECURE_TOKEN_ELEMENT = "secureToken";

	private static final String CLIENT_CHALLENGE_CODE_ELEMENT = "clientChallengeCode";

	private static final String SERVER_CHALLENGE_CODE_ELEMENT = "serverChallengeCode";

	private static final String IDENTIFICATION_REQUEST_NAME = "IdentificationRequest";

	private static final String IDENTIFICATION_REQUEST_NAMESPACE = NAMESPACE
			+ "/" + IDENTIFICATION_REQUEST_NAME;

	private static final String AUTHENTICATION_REQUEST_NAME = "AuthenticationRequest";

	private static final String AUTHENTICATION_REQUEST_NAMESPACE = NAMESPACE
			+ "/" + AUTHENTICATION_REQUEST_NAME;

	private static final String KEY_INFO_ELEMENT = "keyInfo";

	private static final String AUTH_TOKEN_ELEMENT = "authToken";

	private static final String TIME_STAMP_ELEMENT = "timeStamp";

	private static final String RETAILER_KEY_REQUEST_NAME = "RetailerKeyRequest";

	private static final String RETAILER_KEY_REQUEST_NAMESPACE = NAMESPACE + "/"
			+ RETAILER_KEY_REQUEST_NAME;

	private List deviceParameters;

	private static ScmsDatabase auditDatabase;

	private String serverUrl;

	private ContentCipher cipherEngine;

	private DeviceInfo deviceInfo;
	/**
	 * <li>The activity context</li>
	 */

	private Context context = null;

	/**
	 * <li>The tentPass Code</li>
	 */

	private String tentPassCode = null;

	private String initializeToken = null;

	private String enrollToken = null;

	/**
	 * 
	 * <p>The constructor which sets up the object creation for ValidationService</p>
	 * 
	 * @param mContext The activity context
	 * @param serverUrl The url where server is deployed
	 * @param tenantPassCode The token received at the server
	 * @param initializeToken The token receive from server during initialize
	 * @param enrollToken The token received from server during enroll
	 * @param deviceParameters The list of parameters for comuting the key for client storage
	 */

	public DeviceValidator(final Context mContext, final String serverUrl,
			final String tenantPassCode, final String initializeToken,
			final String enrollToken, final List deviceParameters) {
		this.deviceParameters = deviceParameters;
		this.tentPassCode = tenantPassCode;
		this.initializeToken = initializeToken;
		this.enrollToken = enrollToken;
		context = mContext;

		// This choice fixes which engine decrypts the server challenge and encrypts the client
		// code later. Only the offline cipher receives the device parameters.
		if (SecurityFlags.isEnabled()) {
			cipherEngine = new LocalCipherEngine(mContext);
		} else {
			cipherEngine = new ChallengeSWCipher(mContext,
					this.deviceParameters);
		}

		DatabaseSession.getSession(mContext).open();

		// auditDatabase is static, so each new DeviceValidator replaces the instance every other
		// instance records into.
		auditDatabase =  ScmsDatabase.getInstance(mContext, "scms.db", null, 4);
		this.serverUrl = serverUrl;
		deviceInfo = DeviceInfo.getInstance(mContext);

	}

	/**
	 * First step of the challenge exchange. Sends device id, IMEI, tenant pass code and enroll
	 * token. The response is returned only when CodecUtil.toInt of its b_(1) value is positive.
	 * Any exception, including one from the network check, is logged and turned into null.
	 */
	private SoapObject sendEnrollRequest(final String imeiNo,
			final String deviceId, final String tentPassCode) {
		try {
			boolean configuredForEncryption = false;
			Log.i(TAG, "Initiated enroll request.");
			SoapRequest request = new SoapRequest(
					AUTHENTICATION_REQUEST_NAMESPACE,
					AUTHENTICATION_REQUEST_NAME, NAMESPACE, serverUrl,
					configuredForEncryption);

			auditDatabase
					.record(new AuditLogEntry(
							"Device Id sent to server for validation", imeiNo,
							deviceId, serverUrl));
			request.addProperty(DEVICE_ID_ELEMENT, deviceId);
			request.addProperty(IMEI_ELEMENT, imeiNo);
			request.addProperty(TENANT_PASS_CODE_ELEMENT, tentPassCode);
			request.addProperty(SECURE_TOKEN_ELEMENT, enrollToken);

			NetworkUtil.checkNtwkAvailable(TAG, context);
			SoapObject resultElement = request.send(context);

			String receivedValue = resultElement.getProperty(1).toString();

			if (CodecUtil.toInt(receivedValue) > 0) {
				return resultElement;
			}

			return null;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Runs enroll, identification and challenge verification in that order. A null response at
	 * either request step ends the chain with false.
	 */
	private boolean authenticateDevice(final ScmsDatabase auditDb,
			final String imeiNo, final String deviceId, final String tenantPassCode) {

		NetworkUtil.checkNtwkAvailable(TAG, context);
		SoapObject resultElement = sendEnrollRequest(imeiNo, deviceId,
				tenantPassCode);

		if (resultElement != null) {

			NetworkUtil.checkNtwkAvailable(TAG, context);
			resultElement = sendIdentificationRequest(resultElement, imeiNo,
					deviceId, tenantPassCode);
			if (resultElement != null) {

				boolean result = verifyChallengeCode(resultElement, imeiNo,
						deviceId);
				return result;

			}
		}

		return false;
	}

	/**
	 * The key is saved only while no non-blank retailer key is stored, so an existing key is never
	 * overwritten. True is still returned and success audited in that case. A SecurityException
	 * from extractKeyInfo propagates to the caller.
	 */
	private boolean storeRetailerKey(final SoapObject soapelement,
			final String imeiNo, final String deviceId)
			throws com.soldevia.security.exceptions.SecurityException {

		String keyInfo = extractKeyInfo(soapelement);

		if (keyInfo != null) {

			DatabaseManager dbManager = DatabaseManager.getInstance(
					context, "scms.db", null, 4);
			TrackedItem item = new TrackedItem(keyInfo, "retailer_key");
			TrackedItem existingKey = dbManager.getRetailerKey();
			if (existingKey == null || existingKey.getName() == null	|| (existingKey.getName()!= null && existingKey.getName().trim().length() <= 0)) {
				dbManager.saveItem(item);
			}
			auditDatabase
					.record(new AuditLogEntry(
							"Authentication successfull and Retailer key retrieved",
							imeiNo, deviceId, serverUrl));
			return true;
		} else {
			auditDatabase
					.record(new AuditLogEntry(
							"Authentication successful but failed to retrieve retailer key",
							imeiNo, deviceId, serverUrl));

		}
		return false;
	}

	/**
	 * Uses the same keep-first rule as storeRetailerKey, applied to the server date. Returns false
	 * when extractServerDate yields null.
	 */
	private boolean storeServerDate(final SoapObject soapelement,
			final String imeiNo, final String deviceId) {

		String serverDate = extractServerDate(soapelement);

		if (serverDate != null) {

			DatabaseManager dbManager = DatabaseManager.getInstance(
					context, "scms.db", null, 4);
			TrackedItem item = new TrackedItem(serverDate, "server_date");
			TrackedItem existingKey = dbManager.getServerDate();
			if (existingKey == null || existingKey.getName() == null	|| (existingKey.getName()!= null && existingKey.getName().trim().length() <= 0)) {
				dbManager.saveItem(item);
			}
			auditDatabase
					.record(new AuditLogEntry(
							"Authentication successfull and Retailer key retrieved",
							imeiNo, deviceId, serverUrl));
			return true;
		} else {
			auditDatabase
					.record(new AuditLogEntry(
							"Authentication successful but failed to retrieve retailer key",
							imeiNo, deviceId, serverUrl));

		}
		return false;
	}

	/**
	 * Sends the auth token and the caller's timestamp together with the identity fields. The
	 * response is returned unchecked, and any exception gives null.
	 */
	private SoapObject sendRetailerKeyRequest(final String imeiNo,
			final String deviceId, final String tentPassCode,
			final String authToken, final String timeStamp) {
		try {
			boolean configuredForEncryption = false;
			auditDatabase
					.record(new AuditLogEntry(
							"Device Authentication successful", imeiNo,
							deviceId, serverUrl));

			SoapRequest retailerKeyRequest = new SoapRequest(
					RETAILER_KEY_REQUEST_NAMESPACE, RETAILER_KEY_REQUEST_NAME,
					NAMESPACE, serverUrl, configuredForEncryption);

			retailerKeyRequest.addProperty(DEVICE_ID_ELEMENT, deviceId);
			retailerKeyRequest.addProperty(TENANT_PASS_CODE_ELEMENT,
					tentPassCode);
			retailerKeyRequest.addProperty(SECURE_TOKEN_ELEMENT, enrollToken);
			retailerKeyRequest.addProperty(AUTH_TOKEN_ELEMENT, authToken);
			retailerKeyRequest.addProperty(TIME_STAMP_ELEMENT, timeStamp);

			NetworkUtil.checkNtwkAvailable(TAG, context);
			SoapObject resultElement = retailerKeyRequest.send(context);
			return resultElement;

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Decrypts the server challenge from the enroll response and returns it re-encoded. It also
	 * sends a fresh random client challenge.
	 */
	private SoapObject sendIdentificationRequest(
			final SoapObject serverChallengeCode, final String imeiNo,
			final String deviceId, final String tentPassCode) {
		try {

			boolean configuredForEncryption = false;

			auditDatabase
					.record(new AuditLogEntry(
							"Server challege code received ", imeiNo, deviceId,
							serverUrl));
			SoapRequest request = new SoapRequest(
					IDENTIFICATION_REQUEST_NAMESPACE,
					IDENTIFICATION_REQUEST_NAME, NAMESPACE, serverUrl,
					configuredForEncryption);

			auditDatabase
					.record(new AuditLogEntry(
							"Server challenge code sent to server in encrypted form and client code in plain text",
							imeiNo, deviceId, serverUrl));

			String receivedValue = serverChallengeCode.getProperty(0)
					.toString();

			byte[] decodedValue = CodecUtil.decode(receivedValue);
			byte[] decryptedValue = cipherEngine.decrypt(decodedValue);

			String clientChallengeCode = CodecUtil.encode(CodecUtil
					.randomBytes());

			// The client code is saved before the request is sent, because verifyChallengeCode
			// later reads it back through getClientCode to compare.
			DatabaseManager dbManager = DatabaseManager.getInstance(context, "scms.db", null, 4);
			dbManager.saveItem(new TrackedItem(clientChallengeCode,
					"client_code"));

			request.addProperty(SERVER_CHALLENGE_CODE_ELEMENT,
					CodecUtil.encode(decryptedValue));
			request.addProperty(DEVICE_ID_ELEMENT, deviceId);
			request.addProperty(TENANT_PASS_CODE_ELEMENT, tentPassCode);
			request.addProperty(SECURE_TOKEN_ELEMENT, enrollToken);
			request.addProperty(IMEI_ELEMENT, imeiNo);
			request.addProperty(CLIENT_CHALLENGE_CODE_ELEMENT,
					clientChallengeCode);

			NetworkUtil.checkNtwkAvailable(TAG, context);
			SoapObject resultElement = request.send(context);

			// A response whose b_(0) value is blank counts as failure.
			if (resultElement != null && resultElement.getProperty(0).toString() != null
					&& resultElement.getProperty(0).toString().trim().length() > 0) {
				return resultElement;
			}
			return null;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Accepts only when encrypting the returned code with cipherEngine and re-encoding it gives
	 * exactly the stored client code string. Any exception, including a missing stored code,
	 * yields false.
	 */
	private boolean verifyChallengeCode(final SoapObject clientChallengeCode,
			final String imeiNo, final String deviceId) {
		try {

			auditDatabase
					.record(new AuditLogEntry(
							"Server challenge code validation success", imeiNo,
							deviceId, serverUrl));
			DatabaseManager dbManager = DatabaseManager.getInstance(context, "scms.db", null, 4);
			TrackedItem storedClientCode = dbManager
					.getClientCode();

			String receivedClientCodeValue = clientChallengeCode.getProperty(0)
					.toString();
			byte[] decodedValue = CodecUtil.decode(receivedClientCodeValue);
			String encodedValue = CodecUtil.encode(cipherEngine.encrypt(
					decodedValue));
			boolean result = false;
			if (encodedValue.equals(storedClientCode.getName())) {
				result = true;
			}

			if (result) {
				return true;
			}

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			return false;
		}
		return false;
	}

	/**
	 * A RuntimeException while reading keyInfo is treated as an error response. The message and
	 * errorCode from ErrorInfo are rethrown as SecurityException. If reading ErrorInfo also fails,
	 * or errorCode is not an integer, that RuntimeException escapes instead.
	 */
	private String extractKeyInfo(final SoapObject retailerKeyRequest)
			throws com.soldevia.security.exceptions.SecurityException {
		try {
			SoapObject propElement = retailerKeyRequest;

			return propElement.getProperty(KEY_INFO_ELEMENT).toString();

		} catch (RuntimeException e) {
			Log.e(TAG, e.getMessage());
			SoapObject errorInfo = (SoapObject) retailerKeyRequest
					.getProperty("ErrorInfo");
			String errorMessage = errorInfo.getProperty("message").toString();
			int errorCode = Integer.parseInt(errorInfo.getProperty("errorCode")
					.toString());
			throw new com.soldevia.security.exceptions.SecurityException(errorMessage,
					errorCode);
		}

	}

	/**
	 * Yields a value only when l_() is exactly 3 and b_(2) parses to a non-zero int. Otherwise, or
	 * on any exception, the result is null.
	 */
	private String extractServerDate(final SoapObject retailerKeyRequest) {
		try {
			SoapObject propElement = retailerKeyRequest;
			int propertyCount = propElement.getPropertyCount();
			if (propertyCount == 3) {
				String value = propElement.getProperty(2).toString();
				if (CodecUtil.toInt(value) != 0) {
					return value;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		return null;
	}

	private boolean initializeSoftware()
			throws com.soldevia.security.exceptions.SecurityException,
			NoSuchAlgorithmException {
		InitSWHandler initSWHandler;

		// A non-zero initializeToken takes precedence; otherwise the enroll token is handed to
		// InitSWHandler.
		if (CodecUtil.toInt(initializeToken) != 0) {
			initSWHandler = new InitSWHandler(context, serverUrl,
					auditDatabase, tentPassCode, initializeToken,
					deviceParameters);
		} else {
			initSWHandler = new InitSWHandler(context, serverUrl,
					auditDatabase, tentPassCode, enrollToken, deviceParameters);
		}
		NetworkUtil.checkNtwkAvailable(TAG, context);
		return initSWHandler.initSWDevice();
	}

	/**
	 * Empties the values that validate provisions anew. The store methods keep any existing value,
	 * so without this step an earlier key or date would survive.
	 */
	private void clearDatabase() {
		DatabaseManager dbManager = DatabaseManager.getInstance(context, "scms.db", null, 4);
		dbManager.clearRetailerKey();
		dbManager.clearServerDate();
		dbManager.clearClientCode();
		dbManager.close();
	}

	/**
	 * True when the key derived from the device parameters matches the key file in the app's files
	 * directory.
	 */
	private boolean isKeyInDb() throws com.soldevia.security.exceptions.SecurityException {
		SWFileKeyHandler swFileKeyHandler = new SWFileKeyHandler(context,
				new SWKeyCipher(), deviceParameters);

		boolean result = SWKeyFile.isKeyStored(swFileKeyHandler.deriveKey(),
				SWKeyFile.getKeyFile(context.getFilesDir().getPath()));
		return result;
	}

	private boolean isRooted() {
		DatabaseManager dbManager = DatabaseManager.getInstance(context, "scms.db", null, 4);

		TrackedItem rootFlagItem = dbManager.getRootFlag();
		// A missing root flag, or any value other than "0", is treated as rooted.
		if (rootFlagItem != null) {
			if (rootFlagItem.getName().equals("0")) {
				return false;
			}
		} else {
			Log.e(TAG, "Root flag not found in DB");
		}
		return true;
	}

	/**
	 * <p>
	 * Initialize device and store keys on client
	 * </p>
	 * 
	 * @return true in case of success and false otherwise
	 */

	public boolean initializeDevice() {
		try {

			// Refuses a rooted device, and also a device whose key file already matches, so an
			// existing key is never reinitialized.
			if (isRooted()) {
				throw new com.soldevia.security.exceptions.SecurityException(
						"Device is rooted");
			}
			if (isKeyInDb()) {
				throw new com.soldevia.security.exceptions.SecurityException(
						"Key already available in DB");
			}

			if (!initializeSoftware()) {
				return false;
			}

			return true;
		} catch (com.soldevia.security.exceptions.SecurityException se) {
			// The method declares no checked exceptions, so SecurityException is rethrown
			// unchecked. Other exceptions are wrapped first.
			throw sneakyThrow(se);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			throw sneakyThrow(new com.soldevia.security.exceptions.SecurityException(e));
		}

	}

	/**
	 * <p>
	 * Perform encryption key provisioning for app
	 * </p>
	 * 
	 * @return true if encryption key is provisioned
	 * @throws SecurityException
	 */
	public boolean validate() throws com.soldevia.security.exceptions.SecurityException {
		// DeviceIdProvider is initialised before deviceInfo reads the IMEI and device id.
		DeviceIdProvider.init(context);
		String imeiNo = deviceInfo.getImei();
		String deviceId = deviceInfo.getDeviceId();

		try {

			// The software key file is needed only when SecurityFlags is disabled. It is created
			// once and reused on later calls.
			if (!SecurityFlags.isEnabled()) {
				if (isKeyInDb()) {

					auditDatabase
							.record(new AuditLogEntry(
									"InitSWDevice is already done", imeiNo,
									deviceId, serverUrl));

				} else if (!initializeSoftware()) {
					return false;
				}
			}

			clearDatabase();
			NetworkUtil.checkNtwkAvailable(TAG, context);
			ChallengeValidationHandler validationHandler = new ChallengeValidationHandler(
					context, auditDatabase, deviceParameters, serverUrl, null,
					tentPassCode);

			String authToken = validationHandler.getAuthToken(imeiNo, deviceId);

			// A token that parses to 0 means authentication failed, and the whole audit log is
			// then written to logcat.
			int n = CodecUtil.toInt(authToken);

			if (n != 0) {
				NetworkUtil.checkNtwkAvailable(TAG, context);
				long curGMT_TimeMillis = System.currentTimeMillis();

				SoapObject keyTimeStampResult = sendRetailerKeyRequest(
						imeiNo, deviceId, tentPassCode, authToken, String.valueOf(curGMT_TimeMillis));

				// A null response makes storeRetailerKey throw, which reaches the caller as
				// SecurityException. Otherwise both store steps run, and success requires both.
				boolean status = storeRetailerKey(keyTimeStampResult, imeiNo,
						deviceId);
				boolean status1 = storeServerDate(keyTimeStampResult, imeiNo,
						deviceId);

				if (status && status1) {
					return true;
				}

			} else {
				auditDatabase
						.record(new AuditLogEntry(
								"Device Authentication failed.", imeiNo,
								deviceId, serverUrl));
				List<AuditLogEntry> auditLogs = auditDatabase.getAuditLog();
				for (AuditLogEntry log : auditLogs) {
					Log.i("Audit", log.toString());
				}

				return false;
			}
		} catch (com.soldevia.security.exceptions.SecurityException e1) {
			throw e1;
		} catch (Exception e2) {
			Log.d(TAG, e2.getMessage(), e2);
			throw new com.soldevia.security.exceptions.SecurityException(e2);
		}
		// Reached when either store step returned false.
		return false;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, so a checked exception passes without
		// being declared. The return type exists only so callers can write throw.
		throw (T) thrown;
	}

}
