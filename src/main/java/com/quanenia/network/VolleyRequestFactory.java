/*
 * Builds ready-to-queue Volley requests that share one pattern: when the debug flag is set, each
 * request line, header, body and response is written both to LogHelper.saveLog and to logcat under
 * the tag "SAN". Every success or error stores the current UTC timestamp under
 * "key_last_time_service_accessed" before handing the result to the project's ErrorListener. Every
 * request returns the caller's header map and uses a single-attempt retry policy. In the JSON
 * variant, parseNetworkResponse runs before onResponse and passes the "ENC" header to it through a
 * shared builder. That builder decides whether the "ApiData" payload is decrypted before delivery.
 */
package com.quanenia.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.quanenia.session.AppResources;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.core.session.ApiManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import lorritra.lorritra.Base64Helper;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CryptoHelper;
import lorritra.lorritra.LogHelper;
import lorritra.lorritra.PrefUtils;

import org.json.JSONObject;

/**
 * This is a builder class which is responsible to build the various volley requests.
 */
public class VolleyRequestFactory {

    /**
     * Returns an unqueued StringRequest. When isDebugActivated is true, headers and requestType
     * must be non-null, because the logging loop iterates headers and calls toString on
     * requestType. The callback named errorListener receives both outcomes: onSuccess gets the raw
     * body string and onError gets the VolleyError.
     */
    public static StringRequest buildStringRequest(final boolean isDebugActivated,
                                                   final Context context,
                                                   int requestMethod,
                                                   final String url,
                                                   final Map<String, String> headers,
                                                   final AppScreen.RequestType requestType,
                                                   final String requestBody,
                                                   final ErrorListener errorListener,
                                                   int timeOut
    ) {

        if (isDebugActivated) {

            String msgToLog = "REQUEST :" + requestType.toString();
            LogHelper.saveLog(msgToLog, context);
            Log.d("SAN", msgToLog);

            msgToLog = "URL:" + url;
            LogHelper.saveLog(msgToLog, context);
            Log.d("SAN", msgToLog);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                msgToLog = entry.getKey() + " = " + entry.getValue();
                LogHelper.saveLog(msgToLog, context);
                Log.d("SAN", msgToLog);
            }

            msgToLog = "BODY:" + requestBody;
            LogHelper.saveLog(msgToLog, context);
            Log.d("SAN", msgToLog);
        }

        StringRequest request = new StringRequest(requestMethod, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (isDebugActivated) {
                    String msgToLog = "RESPONSE:SUCCESS:" + response;
                    LogHelper.saveLog(msgToLog, context);
                    Log.d("SAN", msgToLog);
                }
                // The timestamp is written before the listener runs, so code in onSuccess already
                // sees the updated access time.
                PrefUtils.setValue("key_last_time_service_accessed", CommonUtils.getUtcTimestamp(), context);
                errorListener.onSuccess(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (isDebugActivated) {
                    String msgToLog = "RESPONSE:ERROR:" + VolleyErrorHelper.getErrorMessage(error, context);
                    LogHelper.saveLog(msgToLog, context);
                    Log.d("SAN", msgToLog);
                }
                // The same key is stamped on failure too, so it records the last contact attempt,
                // not the last successful one.
                PrefUtils.setValue("key_last_time_service_accessed", CommonUtils.getUtcTimestamp(), context);
                errorListener.onError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {


                // The caller's map is returned as is, so any later change the caller makes to it
                // before the request is sent also changes the headers sent.
                return headers;
            }
        };

        // The timeout is the initial socket timeout in milliseconds, and zero retries means one
        // attempt only; for example, 30000 gives a single 30-second try, and the backoff
        // multiplier never comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;

    }

    /**
     * Works like buildStringRequest for a JSON body, with two additions. When isSubmitLogActivated
     * is set, it sends the collected log lines through the sync service. It also decrypts
     * responses that the server marks with ENC = "1".
     */
    public static JsonObjectRequest buildLoggedJsonRequest(final boolean isSubmitLogActivated,
                                                           final boolean isDebugActivated,
                                                           final Context context,
                                                           int requestMethod,
                                                           final String url,
                                                           final Map<String, String> headers,
                                                           final AppScreen.RequestType requestType,
                                                           final String requestBody,
                                                           final ErrorListener responseListener,
                                                           int timeOut
    ) {

        // Collects every logged line of this request so they can be sent together as one crash-log
        // body; the sync callbacks empty it.
        final StringBuilder logContentBuffer = new StringBuilder();

        // A mutable holder is needed because anonymous classes can only capture effectively final
        // locals; parseNetworkResponse appends the ENC header here on Volley's worker thread and
        // onResponse reads it afterwards.
        final StringBuilder encFlag = new StringBuilder();

        if (isDebugActivated) {

            String msgToLog = "REQUEST :" + requestType.toString();
            LogHelper.saveLog(msgToLog, context);
            Log.d("SAN", msgToLog);
            logContentBuffer.append(msgToLog + "\n");


            msgToLog = "URL:" + url;
            LogHelper.saveLog(msgToLog, context);
            Log.d("SAN", msgToLog);
            logContentBuffer.append(msgToLog + "\n");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                msgToLog = entry.getKey() + " = " + entry.getValue();
                LogHelper.saveLog(msgToLog, context);
                Log.d("SAN", msgToLog);
                logContentBuffer.append(msgToLog + "\n");
            }


            msgToLog = "BODY:" + requestBody;
            LogHelper.saveLog(msgToLog, context);
            Log.d("SAN", msgToLog);
            logContentBuffer.append(msgToLog + "\n");
        }

        // Stays null for an empty body or for text that is not valid JSON (the parse error is only
        // printed), and null is then passed to JsonObjectRequest as the request body.
        JSONObject requestJSONBody = null;

        if (!TextUtils.isEmpty(requestBody) && requestBody != null) {
            try {
                requestJSONBody = new JSONObject(requestBody);
            } catch (Exception objException)

            {
                objException.printStackTrace();
            }
        }

        JsonObjectRequest request = new JsonObjectRequest(requestMethod, url, requestJSONBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                if (isDebugActivated) {
                    String msgToLog = "RESPONSE:SUCCESS:" + response.toString();
                    LogHelper.saveLog(msgToLog, context);
                    Log.d("SAN", msgToLog);
                    logContentBuffer.append(msgToLog + "\n");
                }


                // The buffer is sent with the stored device code (empty string if unset), the user
                // code and the DEVICE_CRASHLOG type; clearing at sync start and again at sync end
                // keeps lines from being sent twice.
                if (isSubmitLogActivated) {

                    String deviceCode = PrefUtils.getValue("pref_key_device_code", "", context);

                    ApiManager.getInstance(context).getSyncService().sendDeviceCrashLog(
                            logContentBuffer.toString(),
                            deviceCode,
                            CommonUtils.getUserCode(context),
                            AppScreen.RequestType.DEVICE_CRASHLOG,

                            new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncItem) {
                                    logContentBuffer.setLength(0);
                                }

                                @Override
                                public void onSyncEnd(SyncItem syncItem) {
                                    logContentBuffer.setLength(0);

                                }
                            });

                }

                // Only a header value of exactly "1" takes the decryption path; a missing header
                // or any other value falls through and delivers the response unchanged.
                if (!TextUtils.isEmpty(encFlag.toString()) && encFlag.toString().equals("1")) {

                    // Encrypted responses carry their payload in ApiData
                    if (!response.has("ApiData")) {
                        responseListener.onError(new VolleyError("Encrypted response without ApiData"));
                        return;
                    }

                    try {
                        // The ApiData string is Base64-decoded, then decrypted with the resource
                        // key plus a second key argument. That argument is the resource key when
                        // the user code is empty or shorter than 16 characters, otherwise its
                        // first 16 characters: "ABCDEFGHIJKLMNOPQR" gives "ABCDEFGHIJKLMNOP",
                        // while "ABC" falls back to the resource key.
                        byte[] bytData = Base64Helper.decodeBase64(response.getString("ApiData"));
                        String strKey = context.getResources().getString(AppResources.StringResourceIds.admin_temp_key);
                        bytData = CryptoHelper.decrypt(bytData, strKey, (CommonUtils.getUserCode(context).equals("") || (CommonUtils.getUserCode(context).length() < 16)) ?
                                strKey : CommonUtils.getUserCode(context).substring(0, 16));
                        // Uses the platform default charset to turn the decrypted bytes into text,
                        // which must then parse as a JSON object.
                        String strDec = new String(bytData);
                        if (isDebugActivated) {
                            Log.d("SAN", "strDec-->" + strDec);
                        }
                        JSONObject jsobResponse = new JSONObject(strDec);
                        // On this path the access time is stamped only after decryption and
                        // parsing succeed; the catch below reports the error without stamping.
                        PrefUtils.setValue("key_last_time_service_accessed", CommonUtils.getUtcTimestamp(), context);

                        responseListener.onSuccess(jsobResponse);
                        return;
                    } catch (
                            Exception ex
                            )

                    {
                        // Any failure in decoding, decrypting or parsing reaches the listener as a
                        // VolleyError wrapping the original exception.
                        ex.printStackTrace();
                        responseListener.onError(new VolleyError(ex));
                        return;
                    }

                }
                PrefUtils.setValue("key_last_time_service_accessed", CommonUtils.getUtcTimestamp(), context);
                responseListener.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (isDebugActivated) {
                    String msgToLog = "RESPONSE:ERROR:" + VolleyErrorHelper.getErrorMessage(error, context);
                    LogHelper.saveLog(msgToLog, context);
                    Log.d("SAN", msgToLog);

                    logContentBuffer.append(msgToLog + "\n");
                }
                // Failed requests submit the buffer too, which at this point includes the error
                // line appended just above when debug is on.
                if (isSubmitLogActivated) {

                    String deviceCode = PrefUtils.getValue("pref_key_device_code", "", context);

                    ApiManager.getInstance(context).getSyncService().sendDeviceCrashLog(
                            logContentBuffer.toString(),
                            deviceCode,
                            CommonUtils.getUserCode(context),
                            AppScreen.RequestType.DEVICE_CRASHLOG,

                            new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncItem) {
                                    logContentBuffer.setLength(0);
                                }

                                @Override
                                public void onSyncEnd(SyncItem syncItem) {
                                    logContentBuffer.setLength(0);

                                }
                            });

                }

                PrefUtils.setValue("key_last_time_service_accessed", CommonUtils.getUtcTimestamp(), context);
                responseListener.onError(error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }


            // Volley calls this before delivering the response, so the token and encryption flag
            // are captured before onResponse reads them.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                // Session token sent by the server
                if (response.headers.containsKey("Token"))
                {
                    if (isDebugActivated) {
                        Log.d("SAN", response.headers.get("Token"));
                    }
                    // Besides storing the token, a new gamification session id is built as token,
                    // underscore and current millis (token "abc" at 123 ms gives "abc_123"), and
                    // the event sequence restarts at 0.
                    PrefUtils.setValue("pref_key_user_token", response.headers.get("Token"), context);
                    PrefUtils.setValue("key_last_time_service_accessed", CommonUtils.getUtcTimestamp(), context);
                    PrefUtils.setValue("pref_key_gamification_session", response.headers.get("Token") + "_" + System.currentTimeMillis(), context);
                    PrefUtils.setValue("pref_key_gamification_event_seq", 0, context);
                }

                // Encryption flag; "1" means the payload in ApiData is encrypted
                if (response.headers.containsKey("ENC"))
                {

                    if (isDebugActivated) {
                        Log.d("SAN", response.headers.get("ENC"));
                    }
                    String strEncResponse = response.headers.get("ENC");
                    encFlag.append(strEncResponse);
                }

                // The parent parses the body as a JSON object; a body that is not valid JSON
                // becomes an error response instead of a success.
                return super.parseNetworkResponse(response);
            }

        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;

    }


    /**
     * Form-encodes the value as UTF-8, so "a b&c" becomes "a+b%26c"; any exception yields an empty
     * string rather than propagating.
     */
    public static String urlEncode(String paramValue) {
        try {
            return URLEncoder.encode(paramValue, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reverses urlEncode, so "a+b%26c" becomes "a b&c"; a malformed escape such as "%zz" throws
     * inside decode and the method returns an empty string.
     */
    public static String urlDecode(String paramValue) {
        try {
            return URLDecoder.decode(paramValue, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
