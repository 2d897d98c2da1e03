/*
 * Sends a POST that acknowledges one notification, identified by the ackId given to the
 * constructor, and reports the outcome to a SyncListener through a NotificationResponse. Callers
 * must call onResult before onComplete, because onResult creates the response that onComplete
 * reads for its request type and queue tag. onSuccess and onError later fill in that same
 * response. onComplete builds the URL and headers and hands the request to the shared queue with
 * this object as listener. The reply comes back through onSuccess, which calls onSyncStart, or
 * through onError, which calls onSyncEnd.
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

public class NotificationAckRequest implements AsyncCallback,ErrorListener {

    /**
     * Set by onComplete and null until then, so onSuccess and onError depend on onComplete having
     * run first.
     */
    SyncListener callback;
    NotificationResponse response;
    String ackId;
    Context context;


    public NotificationAckRequest(String ackId, Context context) {
        this.ackId = ackId;
        this.context = context;
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Error path: the message and code both come from VolleyErrorHelper, and the listener is
        // told through onSyncEnd.
        response.setMessage(VolleyErrorHelper.getErrorMessage(volleyError,context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    /**
     * Success path: the code is fixed at HTTP_OK (200) and the message is the reply's string form;
     * unlike onError, this reports through onSyncStart.
     */
    @Override
    public void onSuccess(Object responseObj) {
        response.setCode(HttpURLConnection.HTTP_OK);
        response.setMessage(responseObj.toString());

        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        // A fresh response is made on each call, so calling onResult again discards any earlier
        // result.
        response=new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback=callback;
        // The root URL comes from the pref_api_root_url preference, or the service_url_root
        // resource when that is unset. The ack path resource is run through String.format with
        // ackId as its argument and then appended.
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString(AppResources.StringResourceIds.service_url_root), context) + String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_send_notification_ack),this.ackId);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
        // Device code and token default to the empty string when those preferences are absent.
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        // No JSON body is built for an ack; the request type from onResult and the final 300000
        // argument are passed through to the factory.
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled,context, Request.Method.POST, url, headers,response.getResult(),"", this, 300000);

        // The request type's string form serves as the queue tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(jsonRequest, response.getResult().toString());

        response.setRequest(this);
    }
}
