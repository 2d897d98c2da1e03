/*
 * Posts one lecture attendance record built from a LectureAttendance and reports the result to a
 * SyncListener in a form it can match to that record. onResult creates the NotificationResponse
 * and stores the product code in its first message field. onComplete must follow, since it reads
 * that response while building the JSON body, headers and POST. Both callbacks set the lecture id
 * as the request id before notifying. Success sets code 200 and the reply text and calls
 * onSyncStart; failure sets VolleyErrorHelper's message and code and calls onSyncEnd.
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
import com.quanenia.model.LectureAttendance;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This request is used to submit the lecture attendance data to the web server
 */
public class LectureAttendanceRequest implements AsyncCallback, ErrorListener {
    NotificationResponse response;
    SyncListener listener;
    private LectureAttendance mUSerActivityLectureDetailVo;
    private Context mContext;
    /**
     * Not part of the body; it travels only in the response's first message field.
     */
    private final String mProductCode;

    public LectureAttendanceRequest(LectureAttendance uSerActivityLectureDetailVo, String productCode, Context context) {
        this.mUSerActivityLectureDetailVo = uSerActivityLectureDetailVo;
        this.mContext = context;
        this.mProductCode = productCode;
    }

    /**
     * Eight fields are always written, and ReasonCode and ReasonText are added only when
     * non-empty, so a record with no reason sends eight keys and one with both sends ten.
     */
    private String buildRequestJson() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            // The lecture id goes under the attendance-details id key and is the same value the
            // callbacks use as the request id.
            requestJsonObject.put("StudentLectureAttendanceDetailsId", mUSerActivityLectureDetailVo.getLectureID());
            requestJsonObject.put("UserCode", mUSerActivityLectureDetailVo.getUserCode());
            requestJsonObject.put("CenterCode", mUSerActivityLectureDetailVo.getCenterCode());
            requestJsonObject.put("BatchCode", mUSerActivityLectureDetailVo.getBatchCode());
            requestJsonObject.put("LectureDetailsCode", mUSerActivityLectureDetailVo.getLectureDetailsCode());
            requestJsonObject.put("Status", mUSerActivityLectureDetailVo.getStatus());
            requestJsonObject.put("InTime", mUSerActivityLectureDetailVo.getInTime());
            requestJsonObject.put("OutTime", mUSerActivityLectureDetailVo.getOutTime());
            if (!TextUtils.isEmpty(mUSerActivityLectureDetailVo.getReasonCode())) {
                requestJsonObject.put("ReasonCode", mUSerActivityLectureDetailVo.getReasonCode());
            }
            if (!TextUtils.isEmpty(mUSerActivityLectureDetailVo.getReason())) {
                requestJsonObject.put("ReasonText", mUSerActivityLectureDetailVo.getReason());
            }
        } catch (JSONException e) {
            // On a JSONException the keys written so far are still returned and sent.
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
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        // The lecture id tells the listener which record this failed reply belongs to.
        response.setRequestId(mUSerActivityLectureDetailVo.getLectureID());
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
        response.setRequestId(mUSerActivityLectureDetailVo.getLectureID());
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
        response.setResponseMessageTypeOne(mProductCode);
    }

    /**
     * Builds the request and adds it to the request queue.
     */
    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String baseUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext);
        String fetchUrl = baseUrl + mContext.getResources().getString(AppResources.StringResourceIds.service_url_user_send_lecture_details);
        // Built at send time from the record's current values.
        String requestBody = buildRequestJson();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // 300000 ms, or five minutes.
        int timeoutMs = 60000 * 5;
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.POST, fetchUrl, headers, response.getRequestType(), requestBody, this, timeoutMs);
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getRequestType().toString());
        response.setRequest(this);
    }
}
