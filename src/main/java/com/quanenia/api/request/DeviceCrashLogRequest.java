/*
 * Uploads a crash log for a device and user as a JSON POST and reports the reply to a
 * SyncListener. onResult creates the NotificationResponse and must come before onComplete, which
 * builds the body, queues the request and reads the response. The device and user codes come from
 * the caller, not from preferences. AppId is the only header sent, so no token, device or
 * institution headers go with it. Success sends the reply text with code 200 to onSyncStart;
 * failure sends the helper's message and code to onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class DeviceCrashLogRequest implements AsyncCallback, ErrorListener {

    Context context;
    NotificationResponse response;
    SyncListener listener;
    /**
     * All three go into the JSON body unchanged, with no checks for empty values.
     */
    String deviceCode, userCode, logDetails;

    public DeviceCrashLogRequest(Context context, String logDetails, String deviceCode, String userCode) {
        this.context = context;
        this.userCode = userCode;
        this.logDetails = logDetails;
        this.deviceCode = deviceCode;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object result) {
        response.setCode(200);
        response.setMessage(result.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener mListener) {

        listener = mListener;

        String serviceUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_device_crash_log));


        // Stays empty if building the JSON fails, and the POST is still queued with that empty
        // body.
        String requestBody = "";
        try {
            JSONObject logRequest = new JSONObject();
            logRequest.put("DeviceCode", deviceCode);
            logRequest.put("UserCode", userCode);
            // Joins the version name and code with a dot, so name "2.1" and code 15 give "2.1.15".
            logRequest.put("AppVersion", CommonUtils.getAppVersionName(context) + "." + CommonUtils.getAppVersionCode(context));
            logRequest.put("LogDetails", logDetails);
            // The whole serialized object, trimmed, becomes the body that is sent.
            requestBody = logRequest.toString().trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("AppId", context.getResources().getString(R.string.app_id));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, serviceUrl, headers, response.getResult(), requestBody, this, 60000);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
