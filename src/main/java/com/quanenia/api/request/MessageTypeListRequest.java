/*
 * Fetches the list of message types for a user and forwards the unparsed reply to a SyncListener.
 * Calls must run in order: onResult makes the NotificationResponse and sets its request type, then
 * onComplete builds the URL from the user id, attaches headers and queues a GET tagged by that
 * type. The queued request reports back to onSuccess or onError, which set the code and message on
 * that same response before calling the listener.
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
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class MessageTypeListRequest implements AsyncCallback,ErrorListener {

    private final Context mContext;
    NotificationResponse response;
    SyncListener listener;
    String userId;

    public MessageTypeListRequest(Context mContext,String userId) {
        this.mContext = mContext;
        this.userId=userId;
    }

    @Override
    public void onError(VolleyError error) {
        // The error path ends with onSyncEnd; the message comes from the helper and the code from
        // its last recorded error.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object mResult) {
        // Every reply that reaches here counts as success: code 200, the reply text as the
        // message, delivered through onSyncStart.
        response.setCode(HttpURLConnection.HTTP_OK);
        response.setMessage(mResult.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response= new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener=listener;

        // Only userId fills the template, and it is inserted as given, without encoding.
        String messageTypeListUrl=PrefUtils.getString("pref_api_root_url",
                mContext.getResources().getString(AppResources.StringResourceIds.service_url_root),mContext)+
                String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_get_messagetype_list),
                        userId);


        String appName = mContext.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String, String> mHeaderMap = new HashMap<>();
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(mContext));
        mHeaderMap.put("AppId", appName);
        mHeaderMap.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "",mContext));
        // The Token header is an empty string when no user token is stored.
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",mContext));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        // The final argument is 60000 (1 × 60 × 1000); this object receives the reply callbacks.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.GET,
                messageTypeListUrl, mHeaderMap, response.getResult(),
                "",  this,1 * 60 * 1000);
        // The request type's string becomes the tag, which RequestQueueManager.cancelAll matches.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
