/*
 * Posts one event record, made of user code, assignment id, screen, app name and event name, and
 * reports the outcome to a SyncListener. onResult creates the NotificationResponse. onComplete,
 * called after it, builds the body from the non-empty fields, adds the shared headers and queues
 * the POST with a one-minute timeout. A reply sets code 200 and the reply text before onSyncStart
 * is called. A failure takes its message and code from VolleyErrorHelper and goes to onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanenia.session.AppResources;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EventLogRequest implements AsyncCallback, ErrorListener {

    /**
     * All five event values come from the constructor and are read only when the body is built.
     */
    Context context;
    String userCode;
    String assignmentId;
    String screen;
    String appName;
    String eventName;
    SyncListener listener;
    NotificationResponse response;

    public EventLogRequest(Context context, String userCode, String assignmentId, String screen, String appName, String eventName) {
        this.context = context;
        this.userCode = userCode;
        this.assignmentId = assignmentId;
        this.screen = screen;
        this.appName = appName;
        this.eventName = eventName;
    }

    /**
     * Each field is added only when it is neither null nor empty, so with only userCode and
     * eventName set the body holds just UserCode and EventName, and with none set it is {}.
     */
    private String buildRequestJson() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(userCode)) {
                requestJsonObject.put("UserCode", userCode);
            }
            if (!TextUtils.isEmpty(assignmentId)) {
                requestJsonObject.put("OnlineStudentAssignmentID", assignmentId);
            }
            if (!TextUtils.isEmpty(screen)) {
                requestJsonObject.put("Screen", screen);
            }
            if (!TextUtils.isEmpty(appName)) {
                requestJsonObject.put("AppName", appName);
            }
            if (!TextUtils.isEmpty(eventName)) {
                requestJsonObject.put("EventName", eventName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestJsonObject.toString();
    }

    /**
     * Error listener of volley.
     * Invoked when the request fails.
     */
    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    /**
     * Success listener of volley.
     * Invoked when a JSON response comes from the web server.
     */
    @Override
    public void onSuccess(Object result) {
        response.setCode(200);
        response.setMessage(result.toString());
        listener.onSyncStart(response);
    }

    /**
     * Creates the response holding the request type before the request is made,
     * so that the error and success callbacks can fill it in.
     */
    @Override
    public void onResult(AppScreen.RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
    }

    /**
     * Builds the request and adds it to the request queue.
     */
    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String baseUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(AppResources.StringResourceIds.service_url_root), context);
        // The endpoint text is appended as is, with no formatting.
        String fetchUrl = baseUrl + context.getResources().getString(AppResources.StringResourceIds.service_url_dynamic_test_event_status);
        String requestBody = buildRequestJson();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // 60000 ms, or one minute.
        int timeoutMs = 60000;
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, fetchUrl, headers, response.getRequestType(), requestBody, this, timeoutMs);
        // Tagged with the request type's text.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getRequestType().toString());
        response.setRequest(this);
    }
}
