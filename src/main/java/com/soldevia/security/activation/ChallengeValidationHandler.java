/*
 * Runs a two-step SOAP challenge exchange that proves the device to the server and then returns
 * either a pass/fail result or an auth token. Both public entry points follow the same path. They
 * send an AuthenticationRequest, decrypt the server's challenge code with the chosen cipher, and
 * send it back with a freshly generated client challenge in an IdentificationRequest. The
 * challenge code returned in that second response is passed through the same cipher's encrypt and
 * must equal the client challenge. Every response goes through checkErrorInfo first. Each step
 * writes an AuditLogEntry to the database.
 */
package com.soldevia.security.activation;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.crypto.ContentCipher;
import com.soldevia.security.base.LocalCipherEngine;
import com.soldevia.security.swcipher.ChallengeSWCipher;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.db.model.AuditLogEntry;
import com.soldevia.security.exceptions.ConnectException;
import com.soldevia.security.exceptions.SSLHandShakeException;
import com.soldevia.security.exceptions.ServerNotReachableException;
import com.soldevia.security.exceptions.UnknownHostException;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.services.SecurityFlags;
import com.soldevia.security.util.CodecUtil;

import org.ksoap2.serialization.SoapObject;

import java.util.List;

import javax.net.ssl.SSLHandshakeException;

/**
 * This class performs the challenge validation for the device.
 */
public class ChallengeValidationHandler {
    private static final String TAG = "com.soldevia.security.challengeactivities.ChallengeValidationHandler";

    private static final String NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms";
    private static final String IDENTIFICATION_REQUEST = "IdentificationRequest";
    private static final String IDENTIFICATION_REQUEST_NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms/IdentificationRequest";
    private static final String AUTHENTICATION_REQUEST = "AuthenticationRequest";
    private static final String AUTHENTICATION_REQUEST_NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms/AuthenticationRequest";

    /**
     * These strings become the element names of the SOAP request properties built below, so
     * changing one changes what is sent on the wire.
     */
    private static final String TENANT_PASS_CODE_KEY = "tenantPassCode";
    private static final String IMEI_NUMBER_KEY = "IMEINumber";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String SECURE_TOKEN_KEY = "secureToken";

    private static final String SERVER_CHALLENGE_CODE_KEY = "serverChallengeCode";
    private static final String CLIENT_CHALLENGE_CODE_KEY = "clientChallengeCode";

    private static final String AUTH_TOKEN_KEY = "authToken";

    private static final String CHALLENGE_CODE_HASH_KEY = "challengeCodeHash";

    private Context context;
    private ScmsDatabase eventReporter;
    /**
     * Only used when building ChallengeSWCipher; LocalCipherEngine is built from the context
     * alone.
     */
    private List deviceParameters;
    private String serverUrl;
    private String enrollToken;
    /**
     * Shared by both exchange steps: decrypt turns the server's challenge into the reply, and
     * encrypt checks the second response against the client challenge.
     */
    private ContentCipher challengeCipher;

    private String tentPassCode;

    public ChallengeValidationHandler(Context context, ScmsDatabase eventReporter, List deviceParameters, String serverUrl, String enrollToken, String tenatPassCode) {
        this.context = context;
        this.eventReporter = eventReporter;
        this.deviceParameters = deviceParameters;
        this.serverUrl = serverUrl;
        this.enrollToken = enrollToken;
        this.tentPassCode = tenatPassCode;
        // The cipher implementation is fixed once per handler by SecurityFlags.isEnabled() at
        // construction time; a change to the flag afterwards does not affect an existing instance.
        this.challengeCipher = SecurityFlags.isEnabled() ? new LocalCipherEngine(context) : new ChallengeSWCipher(context, this.deviceParameters);
    }

    // Service 1 : Enroll Device
    private SoapObject enrollDevice(final String deviceAppId, final String iMEINumber, final String tentPassCode) throws com.soldevia.security.exceptions.SecurityException {
        // First call of the exchange. It never returns a response that carries an ErrorInfo
        // element, because checkErrorInfo throws on one. Transport failures are mapped to the
        // library's own exception types.
        try {
            Log.i(TAG, "Initiated enroll request.");
            SoapRequest request = new SoapRequest(AUTHENTICATION_REQUEST_NAMESPACE, AUTHENTICATION_REQUEST, NAMESPACE, serverUrl, false);
            // The audit row is written before the network check, so an attempt is logged even when
            // no network is available.
            eventReporter.insert(new AuditLogEntry("Device Id sent to server for validation", deviceAppId, iMEINumber, serverUrl));
            request.addProperty(DEVICE_ID_KEY, iMEINumber);
            request.addProperty(IMEI_NUMBER_KEY, deviceAppId);
            request.addProperty(TENANT_PASS_CODE_KEY, tentPassCode);
            request.addProperty(SECURE_TOKEN_KEY, enrollToken);

            NetworkUtil.checkNtwkAvailable(TAG, context);
            SoapObject response = request.call(context);
            checkErrorInfo(response);
            return response;
        } catch (SSLHandshakeException e) {
            throw new SSLHandShakeException("SSL Handshake failed", e);
        } catch (java.net.UnknownHostException e) {
            throw new UnknownHostException("HostName cannot be resolved", e);
        } catch (java.net.ConnectException e) {
            throw new ConnectException("ConnectionException", e);
        } catch (com.soldevia.security.exceptions.SecurityException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, including a NumberFormatException from a non-numeric errorCode,
            // surfaces as UnknownHostException.
            throw new UnknownHostException("An Unknown Exception occured", e);
        }
    }

    /**
     * Throws on a null response. It returns normally when there is no ErrorInfo element, and also
     * when ErrorInfo is present but null. In every other case it throws, so reaching the end of
     * the method means success.
     */
    private void checkErrorInfo(final SoapObject response) throws com.soldevia.security.exceptions.SecurityException {
        if (response == null) {
            throw new com.soldevia.security.exceptions.SecurityException("Server response is null");
        }
        if (!response.hasProperty("ErrorInfo")) {
            return;
        }
        SoapObject errorInfo = (SoapObject) response.getProperty("ErrorInfo");
        if (errorInfo != null) {
            // Defaults used when the server omits a field: the exception then carries code -1 and
            // an empty message.
            int errorCode = -1;
            String message = "";
            if (errorInfo.hasProperty("errorCode")) {
                errorCode = Integer.parseInt(errorInfo.getProperty("errorCode").toString());
            }
            // The re-enroll flag is set as a side effect before the throw, so callers can read
            // DeviceInfo.reEnrollRequired after catching the exception.
            if (errorCode == 202 || errorCode == 204) {
                com.soldevia.security.util.DeviceInfo.reEnrollRequired = true;
            }
            if (errorInfo.hasProperty("message")) {
                message = errorInfo.getProperty("message").toString();
            }
            throw new com.soldevia.security.exceptions.SecurityException(message, errorCode);
        }

    }

    // Service 2 : Identification request
    private SoapObject sendIdentificationRequest(final SoapObject response, final String deviceAppId, final String iMEINumber, final String tentPassCode, final String clientChallengeCode) throws com.soldevia.security.exceptions.SecurityException {
        // Second call of the exchange. It needs the response from enrollDevice for its
        // challengeCode and timeStamp. Connection refusals become ServerNotReachableException and
        // server errors propagate. Any other failure is only logged, and the method returns null.
        try {
            eventReporter.insert(new AuditLogEntry("Server challege code received ", deviceAppId, iMEINumber, serverUrl));
            SoapRequest request = new SoapRequest(IDENTIFICATION_REQUEST_NAMESPACE, IDENTIFICATION_REQUEST, NAMESPACE, serverUrl, false);
            eventReporter.insert(new AuditLogEntry("Server challenge code sent to server in encrypted form and client code in plain text", deviceAppId, iMEINumber, serverUrl));
            // Missing challengeCode or timeStamp properties fall through to the generic catch
            // below and end in a null return.
            String serverChallengeCode = response.getProperty("challengeCode").toString();
            String timeStamp = response.getProperty("timeStamp").toString();
            byte[] challengeData = CodecUtil.decode(serverChallengeCode);
            // The server challenge is decoded to bytes and decrypted, and the result is re-encoded
            // as the serverChallengeCode value.
            byte[] cipherData = challengeCipher.decrypt(challengeData);
            request.addProperty(SERVER_CHALLENGE_CODE_KEY, CodecUtil.encode(cipherData));
            request.addProperty(DEVICE_ID_KEY, iMEINumber);
            request.addProperty(TENANT_PASS_CODE_KEY, tentPassCode);
            request.addProperty(SECURE_TOKEN_KEY, enrollToken);
            request.addProperty(IMEI_NUMBER_KEY, deviceAppId);
            request.addProperty(CLIENT_CHALLENGE_CODE_KEY, clientChallengeCode);
            // The timestamp from the first response is sent back unchanged, tying this request to
            // that enrollment reply.
            request.addProperty("timeStamp", timeStamp);

            // The hash is taken over the still-encoded challenge string as received, using the
            // platform default charset for getBytes, not over the decoded bytes.
            request.addProperty(CHALLENGE_CODE_HASH_KEY, CodecUtil.encode(CodecUtil.hash(serverChallengeCode.getBytes())));

            NetworkUtil.checkNtwkAvailable(TAG, context);
            SoapObject responseNow = request.call(context);
            checkErrorInfo(responseNow);
            return responseNow;

        } catch (java.net.ConnectException e) {
            throw new ServerNotReachableException(e.getMessage(), e);
        } catch (com.soldevia.security.exceptions.SecurityException e) {
            throw e;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);

        }
        // Reached only after the generic catch has logged; callers treat null as a failed
        // exchange.
        return null;

    }

    // Proceed on condition that service call 1 and 2 are successful
    private boolean verifyChallengeResponse(final SoapObject response, final String deviceAppId, final String iMEINumber, final String clientChallengeCode) throws com.soldevia.security.exceptions.SecurityException {
        // Returns true only when the response carries no error and its challenge code, after
        // encrypt and re-encoding, equals the client challenge string exactly. Server errors are
        // rethrown, and any other exception yields false.
        try {
            checkErrorInfo(response);
            eventReporter.insert(new AuditLogEntry("Server challenge code validation success", deviceAppId, iMEINumber, serverUrl));

            byte[] challengeCodeEncrypted = CodecUtil.decode(response.getProperty("challengeCode").toString());

            // This is the inverse step of the decrypt in sendIdentificationRequest, applied to the
            // server's answer. A match therefore shows the server could process the client
            // challenge.
            byte[] plainCode = challengeCipher.encrypt(challengeCodeEncrypted);

            String strChallengeCode = CodecUtil.encode(plainCode);

            if (!strChallengeCode.equals(clientChallengeCode)) {
                return false;
            }

        } catch (com.soldevia.security.exceptions.SecurityException e) {
            throw e;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            return false;
        }


        return true;
    }

    /**
     * Same comparison as verifyChallengeResponse, but on a match it returns the authToken property
     * instead of true. A mismatch or any non-server exception gives null.
     */
    private String extractAuthToken(final SoapObject response, final String deviceAppId, final String IMEICode, final String clientChallengeCode) throws com.soldevia.security.exceptions.SecurityException {
        Log.i(TAG, "Entered validateAndGetAuthToken");
        // Called outside the try, so a server ErrorInfo propagates as SecurityException instead of
        // being turned into null.
        checkErrorInfo(response);
        try {
            eventReporter.insert(new AuditLogEntry("Server challenge code validation success", deviceAppId, IMEICode, serverUrl));
            byte[] challengeCodeBytes = CodecUtil.decode(response.getProperty("challengeCode").toString());
            String challengeCode = CodecUtil.encode(challengeCipher.encrypt(challengeCodeBytes));
            if (!challengeCode.equals(clientChallengeCode)) {
                Log.i(TAG, "challengefailed");
                return null;
            }
            String authToken = response.getProperty(AUTH_TOKEN_KEY).toString();
            Log.i(TAG, "Authorization Token Sent");
            return authToken;

        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
            return null;
        }

    }


    /**
     * This method performs the validation for the device with the server
     *
     * @param iMEICode the IMEI number of the device
     * @param deviceId, the device unique Id
     * @return true if validation is successful
     */

    public boolean validateDevice(final String iMEICode, final String deviceId) throws com.soldevia.security.exceptions.SecurityException {
        // Runs enroll, then identification, then verification. It returns false if either response
        // is null or the challenge does not match; server errors and transport failures propagate
        // as exceptions.
        NetworkUtil.checkNtwkAvailable(TAG, context);
        SoapObject response1 = enrollDevice(iMEICode, deviceId, tentPassCode);
        if (response1 != null) {

            NetworkUtil.checkNtwkAvailable(TAG, context);
            // A new random client challenge is created for each validation; the same string is
            // sent in the request and later compared, so it must not be regenerated in between.
            String clientChallengeCode = CodecUtil.encode(CodecUtil.generateChallenge());
            SoapObject responseNow = sendIdentificationRequest(response1, iMEICode, deviceId, tentPassCode, clientChallengeCode);
            if (responseNow != null) {
                return verifyChallengeResponse(responseNow, iMEICode, deviceId, clientChallengeCode);
            }

        }
        return false;

    }

    /**
     * Same exchange as validateDevice, but yields the server's auth token. An empty token throws
     * "Not Authorised", while a failed identification step only logs and returns null.
     */
    public String getAuthToken(final String imeiCode, final String deviceId) throws com.soldevia.security.exceptions.SecurityException {
        Log.i(TAG, "doChallengeValidationAndGetAuthToken");

        NetworkUtil.checkNtwkAvailable(TAG, context);
        SoapObject response1 = enrollDevice(imeiCode, deviceId, tentPassCode);

        if (response1 != null) {


            NetworkUtil.checkNtwkAvailable(TAG, context);

            String clientChallengeCode = CodecUtil.encode(CodecUtil.generateChallenge());
            SoapObject responseNow = sendIdentificationRequest(response1, imeiCode, deviceId, tentPassCode, clientChallengeCode);
            if (responseNow != null) {
                String authToken = extractAuthToken(responseNow, imeiCode, deviceId, clientChallengeCode);
                // The length check on the extracted token separates a matched challenge from a
                // mismatch or error, since those make extractAuthToken return null.
                if (CodecUtil.length(authToken) != 0) {
                    return authToken;
                } else {
                    throw new com.soldevia.security.exceptions.SecurityException("Not Authorised");
                }
            } else {
                Log.i(TAG, "servervalididtyfailed");
            }

        } else {
            Log.i(TAG, "initialAuthenticationFailed");
        }
        // Reached only when one of the two responses was null; callers must handle null as well as
        // exceptions.
        return null;// no authorisation token means not authorised
    }
}
