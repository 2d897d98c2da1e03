/*
 * Loads the app configuration with a GET and passes the reply to a SyncListener, carrying two
 * caller-supplied strings along in the response. onResult must run before onComplete. It builds
 * the NotificationResponse, sets its type and copies in primaryValue and secondaryValue, and
 * onComplete reads that type for both the request and its queue tag. onSuccess and onError later
 * complete the same response and send it to onSyncStart or onSyncEnd.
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
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.util.HashMap;

public class ConfigurationRequest implements AsyncCallback, ErrorListener {
    Context context;
    SyncListener callback;
    NotificationResponse response;
    String primaryValue, secondaryValue;

    public ConfigurationRequest(String primaryValue, String secondaryValue, Context mContext) {
        this.context = mContext;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        // The code is read back from VolleyErrorHelper instead of from error, and only after
        // getErrorMessage has processed this error.
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {
        response.setCode(200);
        response.setMessage(responseObj.toString());
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType type) {
        response = new NotificationResponse();
        response.setResult(type);
        // The two values are never sent to the server; they only travel inside the response, so
        // the listener gets them back on both success and failure.
        response.setResponseMessageTypeOne(primaryValue);
        response.setResponseMessageTypeTwo(secondaryValue);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callBack) {
        this.callback = callBack;
        // Built from the bundled root URL, not the stored preference
        String url = context.getResources().getString(AppResources.StringResourceIds.service_url_root) + context.getResources().getString(AppResources.StringResourceIds.service_url_get_configuration);
        // The URL has no caller values in it, so every instance requests the same address.
        HashMap<String, String> headers = new HashMap<String, String>();

        // These five headers match those sent by the other requests in this package. DeviceCode
        // and Token become empty strings when nothing is stored.
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getPreference("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getPreference("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        // The final argument here is 60000, where the other requests shown pass 300000.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, url, headers, response.getResult(),"", this, 60000);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());

        response.setRequest(this);
    }
}
