/*
 * Fetches the recipient list for a user, narrowed to one message type when one is given, and
 * passes the raw reply to a SyncListener. onResult must run before onComplete, because onComplete
 * reads the request type from the NotificationResponse that onResult creates. onComplete picks one
 * of two URL templates, adds the common headers and queues a GET tagged by the request type.
 * onSuccess or onError then fill that response and call the listener.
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
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class RecipientListRequest implements AsyncCallback,ErrorListener {

    private final Context mContext;
    NotificationResponse response;
    SyncListener listener;
    String userId;
    String messageType;

    public RecipientListRequest(Context mContext, String userId, String messageType) {
        this.mContext = mContext;
        this.userId=userId;
        this.messageType=messageType;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object mResult) {
        // The reply is not parsed; code 200 and its string form go to onSyncStart.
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

        // The base URL is the root preference or the service_url_root resource, followed by the
        // recipient list template filled with userId only.
        String recipientListUrl=PrefUtils.getString("pref_api_root_url",
                mContext.getResources().getString(AppResources.StringResourceIds.service_url_root),mContext)+
                String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_get_recipient_list),
                        userId);

        // A message type narrows the recipient list
        if(!TextUtils.isEmpty(messageType))
        {
            // TextUtils.isEmpty is true for null and "", so either keeps the user-only URL;
            // otherwise messageType is inserted as given, after userId, without encoding.
            recipientListUrl=PrefUtils.getString("pref_api_root_url",
                    mContext.getResources().getString(AppResources.StringResourceIds.service_url_root),mContext)+
                    String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_get_recipient_list_with_messagetype),
                            userId,messageType);

        }

        String appName = mContext.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String, String> mHeaderMap = new HashMap<>();
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(mContext));
        mHeaderMap.put("AppId", appName);
        // DeviceCode and Token are read from preferences and fall back to empty strings.
        mHeaderMap.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "",mContext));
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",mContext));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // GET with a final argument of 60000 (1 × 60 × 1000); this object receives onSuccess and
        // onError.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.GET,
                recipientListUrl, mHeaderMap, response.getResult(),
                "",  this,1 * 60 * 1000);
        // The tag is the request type's string, so cancelling by that string also removes any
        // other request of that type.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
