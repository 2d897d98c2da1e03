/*
 * Uploads a batch of activity log entries to the service as one JSON POST and reports the outcome
 * to a SyncListener. A caller must call onResult first, which creates the NotificationResponse,
 * and then onComplete, which stores the listener, builds the body and headers and queues the
 * request. Both callbacks write into that same response. On success the code is set to 200 and the
 * message to the reply text, and the response goes to onSyncStart. On failure the message and code
 * come from VolleyErrorHelper and the response goes to onSyncEnd.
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
import com.quanenia.model.ActivityLog;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUploadRequest implements AsyncCallback, ErrorListener {
    Context context;
    SyncListener listener;
    NotificationResponse response;
    /**
     * Entries to upload, held by reference and read only when onComplete builds the body, so
     * entries added to the list before then are sent too.
     */
    ArrayList<ActivityLog> analyticsList;

    public AnalyticsUploadRequest(ArrayList<ActivityLog> analyticsList, Context context) {
        this.analyticsList = analyticsList;
        this.context = context;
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
        // The endpoint string goes through String.format with no arguments, so it must hold no
        // argument-taking format specifier, and a literal percent sign must be written as %%.
        String fetchUrl = baseUrl + String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_send_user_anlaytics));
        JSONObject requestJsonObject = new JSONObject();
        String requestBody;
        JSONArray analysisDataArray = new JSONArray();
        try {

            // Each entry becomes one object in the array even when all its fields are empty, so
            // three entries give three objects and an empty list gives {"analytics":[]}.
            for (ActivityLog analyticsItem: analyticsList) {
                JSONObject analyticItem = new JSONObject();
                // TextUtils.isEmpty is true for both null and an empty string, so such fields are
                // left out of the item instead of being sent as empty values.
                if (!TextUtils.isEmpty(analyticsItem.getDeviceCode())) {
                    analyticItem.put("DeviceId", analyticsItem.getDeviceCode());
                }
                if (!TextUtils.isEmpty(analyticsItem.getUserCode())) {
                    analyticItem.put("UserId", analyticsItem.getUserCode());
                }
                if (!TextUtils.isEmpty(analyticsItem.getLocation())) {
                    analyticItem.put("Location", analyticsItem.getLocation());
                }

                if (!TextUtils.isEmpty(analyticsItem.getActivityName())) {
                    analyticItem.put("ActivityName", analyticsItem.getActivityName());
                }
                if (!TextUtils.isEmpty(analyticsItem.getEventname())) {
                    analyticItem.put("Event", analyticsItem.getEventname());
                }
                if (!TextUtils.isEmpty(analyticsItem.getAccesseddate())) {
                    analyticItem.put("TimeStamp", analyticsItem.getAccesseddate());
                }
                analysisDataArray.put(analyticItem);

            }
            requestJsonObject.put("analytics", analysisDataArray);
            requestBody = requestJsonObject.toString().trim();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, the body falls back to an empty string and the POST is
            // still queued.
            requestBody = "";
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
        // Device code and token fall back to an empty string when the preference is unset, so
        // these headers are always present.
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // 5 × 60000 = 300000 ms, or five minutes.
        int timeoutMs = 60000 * 5;
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, fetchUrl, headers, response.getRequestType(), requestBody, this, timeoutMs);
        // The queue tag is the request type's text, so all requests of one type share a tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getRequestType().toString());
        // The response keeps a reference to this request object, set only after the request has
        // been queued.
        response.setRequest(this);
    }
}
