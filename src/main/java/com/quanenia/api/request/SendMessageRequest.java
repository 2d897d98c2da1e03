/*
 * Posts a status for one message, placing the message id and status in the URL rather than in a
 * body, and reports the outcome through a NotificationResponse. The call order is onResult, which
 * creates the response, then onComplete, which builds and queues the request using that response's
 * request type. The reply then reaches onSuccess, which calls the listener's onSyncStart, or
 * onError, which calls onSyncEnd.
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
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class SendMessageRequest implements AsyncCallback,ErrorListener {

    /**
     * Formatted into the URL as the second argument, after the message id.
     */
    private String mStatus;
    private String mMessageId;
    private Context mContext;
    NotificationResponse response;
    SyncListener callback;

    public SendMessageRequest(String status, String messageId, Context context) {
        mStatus = status;
        mMessageId = messageId;
        mContext = context;
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Error path: the message comes from VolleyErrorHelper and the code from its last recorded
        // error, then onSyncEnd is called.
        response.setMessage(VolleyErrorHelper.getErrorMessage(volleyError,mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {

        // Success path: code 200 and the reply's string as the message, reported through
        // onSyncStart.
        response.setCode(HttpURLConnection.HTTP_OK);
        response.setMessage(responseObj.toString());

        callback.onSyncStart(response);

    }

    @Override
    public void onResult(RequestType requestType) {
        // Must run before onComplete, which reads getResult() from this object.
        response=new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback=callback;
        // String.format receives mMessageId and then mStatus, so the path resource's placeholders
        // must expect them in that order. Swapping the arguments would put the status where the id
        // belongs.
        String url = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext) + String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_send_message),this.mMessageId, this.mStatus);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));

        // Missing device code or token preferences become empty strings.
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        // No JSON body is built here; the message id and status travel only in the URL.
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled,mContext, Request.Method.POST, url, headers,response.getResult(),"", this, 300000);

        RequestQueueManager.getInstance(mContext).addToRequestQueue(jsonRequest, response.getResult().toString());

        response.setRequest(this);

    }
}
