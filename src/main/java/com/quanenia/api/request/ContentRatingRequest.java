/*
 * Sends a user's rating for one content item as a POST whose three values are all formatted into
 * the endpoint path, with an empty body, and reports the result to a SyncListener. onResult
 * creates the NotificationResponse and sets the product content code as its request id, so both
 * outcome paths carry it. The success path calls onSyncStart with code 200 and the reply text. The
 * failure path calls onSyncEnd with VolleyErrorHelper's message and code. onComplete reads that
 * response, so it must follow onResult.
 */
package com.quanenia.api.request;

import android.content.Context;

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

public class ContentRatingRequest implements AsyncCallback, ErrorListener {
    private Context mContext;
    SyncListener listener;
    NotificationResponse response;
    /**
     * Kept as strings and inserted into the URL as given; the rating is not checked or converted.
     */
    private String mUserCode, mProductContentCode, mRating;

    public ContentRatingRequest(String userCode, String productContentCode, String rating, Context context) {
        this.mUserCode = userCode;
        this.mProductContentCode = productContentCode;
        this.mRating = rating;
        this.mContext = context;
    }

    /**
     * Error listener of volley.
     * Invoked when the request fails.
     */
    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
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
        response.setRequestId(mProductContentCode);
    }

    /**
     * Builds the request and adds it to the request queue.
     */
    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String baseUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext);
        // Arguments go to the template in this order: user code, product content code, rating, so
        // the template's specifiers must follow the same order.
        String fetchUrl = baseUrl + String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_user_send_content_rating_detail), mUserCode, mProductContentCode, mRating);
        // All the data travels in the URL; the JSON POST carries an empty body.
        String requestBody = "";

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // 300000 ms, or five minutes.
        int timeoutMs = 60000 * 5;
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.POST, fetchUrl, headers, response.getRequestType(), requestBody, this, timeoutMs);
        // Tagged with the request type's text when queued.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getRequestType().toString());
        response.setRequest(this);
    }
}
