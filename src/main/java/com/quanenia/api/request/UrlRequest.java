/*
 * Sends a GET to a full URL supplied by the caller, with the common headers, and returns the raw
 * reply through a SyncListener. onResult must precede onComplete, because onComplete reads the
 * request type from the NotificationResponse that onResult creates and uses it as the queue tag.
 * onSuccess or onError then set the code and message on that response and call onSyncStart or
 * onSyncEnd.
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

public class UrlRequest implements AsyncCallback,ErrorListener {

    private final String mUrl;
    private final Context mContext;
    NotificationResponse response;
    SyncListener listener;

    public UrlRequest(String mUrl,Context mContext) {
        // The URL is used exactly as given: onComplete adds no root prefix and applies no
        // formatting.
        this.mUrl = mUrl;
        this.mContext = mContext;
    }

    @Override
    public void onError(VolleyError error) {
        // The message comes from the error, the code from the helper's last recorded error.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object mResult) {
        // Every reply that reaches here is reported as code 200 with its string form as the
        // message.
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
        String appName = mContext.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String, String> mHeaderMap = new HashMap<>();
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(mContext));
        mHeaderMap.put("AppId", appName);
        mHeaderMap.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "",mContext));
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",mContext));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // DBDelimeter comes from pref_product_delimeter, falling back to the
        // mathjax_default_dbdelimeter resource.
        mHeaderMap.put("DBDelimeter",PrefUtils.getString("pref_product_delimeter",
                mContext.getResources().getString(AppResources.StringResourceIds.mathjax_default_dbdelimeter),mContext));
        // The final argument is 60000 (1 × 60 × 1000); this object receives onSuccess and onError.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.GET,
                mUrl, mHeaderMap, response.getResult(),
                "",  this,1 * 60 * 1000);
        // The request type's string is the tag, so cancelAll with it also drops other requests of
        // the same type.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }


}
