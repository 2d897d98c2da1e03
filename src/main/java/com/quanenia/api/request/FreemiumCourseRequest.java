/*
 * Sends the user, course and device codes as a JSON POST body and passes the outcome to a
 * SyncListener. The caller must call onResult first, because it creates the NotificationResponse
 * and stores the request type. onComplete then builds the URL, body and headers, queues the Volley
 * request and records itself on the response. Volley later calls onSuccess or onError, which fill
 * in the code and message on that same response and pass it on.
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

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class FreemiumCourseRequest implements AsyncCallback, ErrorListener {
    SyncListener listener;
    /**
     * Created only in onResult, and onComplete, onSuccess and onError all dereference it, so
     * calling any of them before onResult throws a NullPointerException.
     */
    NotificationResponse response;
    private String mUserCode;
    private String mCourseCode;
    private String mDeviceCode;
    Context context;

    public FreemiumCourseRequest(String userCode, String courseCode, String DeviceCode, Context context) {
        this.mUserCode = userCode;
        this.mCourseCode = courseCode;
        this.mDeviceCode = DeviceCode;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        // Failures finish through onSyncEnd, while onSuccess reports through onSyncStart, so a
        // listener has to handle both methods to see every outcome.
        listener.onSyncEnd(response);

    }

    @Override
    public void onSuccess(Object responseObject) {
        // Any success is given code 200 by hand, and the message is the string form of the raw
        // response object.
        response.setCode(200);
        response.setMessage(responseObject.toString());
        listener.onSyncStart(response);

    }

    @Override
    public void onResult(RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);

    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;

        String serviceUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root),
                context) + String.format(context.getResources().getString(R.string.service_url_send_freemiumaccessedcourse));

        // Stays empty if building the JSON throws, so the request is still sent, with an empty
        // body.
        String jsonBody = "";
        try {
            JSONObject jsonRequest = new JSONObject();
            // Android's JSONObject.put removes the key for a null value, so a null code leaves
            // that field out instead of sending null.
            jsonRequest.put("userCode", mUserCode);
            jsonRequest.put("courseCode", mCourseCode);
            jsonRequest.put("deviceCode", mDeviceCode);

            jsonBody = jsonRequest.toString().trim();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(this.context));
        headers.put("AppId", this.context.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", this.context));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", this.context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(this.context)));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false,
                isDebugEnabled,
                context, Request.Method.POST,
                serviceUrl,
                headers,
                response.getResult(),
                jsonBody,
                this,
                60000);

        // The queue entry is tagged with the string form of the request type, taken from the
        // response that onResult created.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
