/*
 * Reports the start and end of a migration to a server over SOAP. Each request sends the device
 * id, a version tag, codec-encoded index file data, the tenant pass code and a time stamp. Each
 * public method encodes the bytes and has a private sender log an audit entry, build and issue the
 * request, then reads the reply: start decodes the returned data, while stop checks the reply for
 * error info. A sender returns null when the call throws or the first reply property is not a
 * positive status, and the public methods turn that into null or 0. Errors reported by the server
 * become a SecurityException.
 */
package com.soldevia.security.activation;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.DeviceInfo;

import org.ksoap2.serialization.SoapObject;

public class MigrationStatusNotifier {

    private static final String TAG = "com.soldevia.security.challengeactivities.MigrationStatusNotifier";

    /**
     * Sent as versionNo in both requests; it is never reassigned in this class, so start and stop
     * both carry VER_1.
     */
    private String migrationVersion = "VER_1";
    private static final String ERROR_INFO_NAME = "ErrorInfo";
    private static final String NAMESPACE = "http://ws.server.scms.vendor.example/schemas/scms";
    private static final String STOP_REQUEST_NAME = "StopMigrationRequest";
    /**
     * Each request uses the shared schema namespace followed by a slash and its own element name
     * as its request namespace.
     */
    private static final String STOP_REQUEST_NAMESPACE = "http://ws.server.scms.vendor.example/schemas/scms/"
            + STOP_REQUEST_NAME;
    private static final String START_REQUEST_NAME = "StartMigrationRequest";
    private static final String START_REQUEST_NAMESPACE = "http://ws.server.scms.vendor.example/schemas/scms/"
            + START_REQUEST_NAME;
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String VERSION_NO_KEY = "versionNo";
    private static final String DATA = "data";
    private static final String TENANT_PASS_CODE_KEY = "tenantPassCode";
    private static final String STATUS = "status";
    private static final String TIME_STAMP_KEY = "timeStamp";
    private static final String ERROR_MSG = "errorMsg";

    private String tentPassCode;
    private Context context;
    private String serverUrl;

    private ScmsDatabase database = null;

    private DeviceInfo deviceInfo;

    public MigrationStatusNotifier(Context context, String tenantPassCode, String serverUrl, ScmsDatabase database) {
        this.context = context;
        tentPassCode = tenantPassCode;
        this.serverUrl = serverUrl;
        this.database = database;
        // The device id is read from this instance on every start or stop call.
        deviceInfo = DeviceInfo.getInstance(context);
    }

    /**
     * Returns the reply only when its first property converts to a positive status, otherwise
     * null. Any exception, including a failed audit insert or a network error, is logged and
     * swallowed, so callers cannot tell a failure apart from a non-positive status.
     */
    private SoapObject sendStopMigration(String deviceId, String objectData,
                                          boolean status, String errorMessage, String timeStamp, String tenantPassCode) {
        SoapObject response;
        SoapRequest request;
        try {
            Log.i(TAG, "End Migration request.");
            request = new SoapRequest(STOP_REQUEST_NAMESPACE, STOP_REQUEST_NAME,
                    NAMESPACE, serverUrl, false);
            // The audit entry is written before the request is sent, so it is recorded even when
            // the call later fails.
            database.insert(new com.soldevia.security.db.model.AuditLogEntry("End Migartion request is sent to server", deviceId, null,
                    serverUrl));
            request.addProperty(STATUS, status);
            request.addProperty(DEVICE_ID_KEY, deviceId);
            request.addProperty(VERSION_NO_KEY, migrationVersion);
            request.addProperty(DATA, objectData);
            request.addProperty(TENANT_PASS_CODE_KEY, tenantPassCode);
            // A null timeStamp is replaced by the current codec time stamp, so the stop request
            // always carries one.
            request.addProperty(TIME_STAMP_KEY, timeStamp == null ? String.valueOf(CodecUtil.getTimeStamp()) : timeStamp);
            request.addProperty(ERROR_MSG, errorMessage);
            response = request.call(context);
            // Property 0 is read as the status code: if it converts to 1 the reply is returned,
            // while 0 or below falls through to null.
            int statusCode = CodecUtil.toInt(response.getProperty(0).toString());
            if (statusCode > 0) {
                return response;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Follows the same flow as the stop sender but sends no status or error message, and passes
     * the time stamp through unchanged, including null.
     */
    private SoapObject sendStartMigration(String deviceId, String version, String objectData,
                                           String tenantPassCode, String timeStamp) {
        SoapObject response;
        SoapRequest request;
        try {
            Log.i(TAG, "Start Migration request.");
            request = new SoapRequest(START_REQUEST_NAMESPACE,
                    START_REQUEST_NAME, NAMESPACE, serverUrl, false);
            database.insert(new com.soldevia.security.db.model.AuditLogEntry("Start Migartion request is sent to server", deviceId, null, serverUrl));
            request.addProperty(DEVICE_ID_KEY, deviceId);
            request.addProperty(VERSION_NO_KEY, version);
            request.addProperty(DATA, objectData);
            request.addProperty(TENANT_PASS_CODE_KEY, tenantPassCode);
            request.addProperty(TIME_STAMP_KEY, timeStamp);

            response = request.call(context);
            int statusCode = CodecUtil.toInt(response.getProperty(0).toString());
            if (statusCode > 0) {
                return response;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Returns the data property as text. If reading it throws a runtime exception, the message and
     * errorCode of the ErrorInfo child become a SecurityException. If reading ErrorInfo also
     * fails, that runtime failure escapes instead.
     */
    private String extractData(SoapObject resSoapObj) throws SecurityException {
        try {
            String dataObj = resSoapObj.getProperty(DATA)
                    .toString();
            return dataObj;
        } catch (RuntimeException re) {
            Log.e(TAG, re.getMessage());
            SoapObject errorInfo = (SoapObject) resSoapObj
                    .getProperty(ERROR_INFO_NAME);
            throw new SecurityException(errorInfo.getProperty(
                    "message").toString(), Integer.parseInt(
                    errorInfo.getProperty("errorCode").toString()));
        }
    }

    /**
     * Returns 1 when the reply has a timeStamp property and no ErrorInfo child; otherwise it
     * throws a SecurityException built from the message and errorCode of ErrorInfo.
     */
    private int checkResponse(SoapObject resSoapObj) throws SecurityException {
        try {
            String timeStamp = resSoapObj.getProperty(TIME_STAMP_KEY)
                    .toString();
            boolean isErrorInfoExists = resSoapObj.hasProperty(ERROR_INFO_NAME);
            if (timeStamp == null || isErrorInfoExists) {
                SoapObject errorInfo = (SoapObject) resSoapObj
                        .getProperty(ERROR_INFO_NAME);
                throw new SecurityException(errorInfo.getProperty(
                        "message").toString(), Integer
                        .parseInt(errorInfo.getProperty("errorCode")
                                .toString()));
            }
            return 1;
        } catch (RuntimeException re) {
            Log.e(TAG, re.getMessage());
            SoapObject errorInfo = (SoapObject) resSoapObj
                    .getProperty(ERROR_INFO_NAME);
            throw new SecurityException(errorInfo.getProperty("message")
                    .toString(), Integer.parseInt(errorInfo.getProperty(
                    "errorCode").toString()));
        }
    }


    /**
     * Notify migration stop to server
     *
     * @param indexFileData Index file data
     * @param status        Migration status
     * @param errorMessage  Error message sent to the server
     * @param timeStamp     Time stamp of the request, or null for the current one
     * @return 1 if the server accepted the request, 0 if no valid response was received
     * @throws com.soldevia.security.exceptions.SecurityException if the server reports an error
     */

    public int stopMigration(byte[] indexFileData, boolean status, String errorMessage, String timeStamp) throws SecurityException {
        // Unlike startMigration, this sends without checking network availability first.
        String fileData = CodecUtil.encode(indexFileData);
        SoapObject response = sendStopMigration(deviceInfo.getDeviceId(), fileData, status, errorMessage, timeStamp, tentPassCode);
        // A null reply from the sender means no valid response, reported as 0; otherwise the
        // result is 1 from checkResponse, or a SecurityException.
        if (response == null)
            return 0;
        return checkResponse(response);
    }

    /**
     * Notify migration start to server
     *
     * @param indexFileData Index file data
     * @param indexFileId   Value sent as the time stamp of the request
     * @return Decoded data from the server, or null if no valid response was received
     * @throws com.soldevia.security.exceptions.SecurityException if the server reports an error
     */

    public byte[] startMigration(byte[] indexFileData, long indexFileId) throws SecurityException {
        String fileData = CodecUtil.encode(indexFileData);
        String deviceId = deviceInfo.getDeviceId();
        // Network availability is checked before anything is sent to the server.
        NetworkUtil.checkNtwkAvailable(TAG, context);
        // indexFileId goes out as the time stamp text; for example, 42 is sent as "42".
        SoapObject response = sendStartMigration(deviceId, migrationVersion, fileData, tentPassCode, String.valueOf(indexFileId));
        if (response == null)
            return null;
        // The returned data text is decoded back into bytes with CodecUtil; a missing data
        // property becomes a SecurityException in extractData.
        return CodecUtil.decode(extractData(response));
    }
}
