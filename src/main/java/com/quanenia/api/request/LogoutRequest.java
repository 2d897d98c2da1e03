/*
 * Sends an authenticated POST with an empty body to the logout path and reports the reply to a
 * SyncListener. onResult must run first to create the NotificationResponse; onComplete then stores
 * the listener and queues the request. onSuccess or onError later fill that response and pass it
 * on.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import com.quanenia.api.R;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import com.quanenia.network.VolleyRequestFactory;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

/*
The LogoutRequest class is used to log the user out on the remote server
*/
public class LogoutRequest implements AsyncCallback, ErrorListener {
    /**
     * Null until onResult runs; onError, onSuccess and onComplete all dereference it.
     */
    NotificationResponse response;
    Context context;
    SyncListener listener;

    public LogoutRequest(Context context) {
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        // The code is read from VolleyErrorHelper after the message is built, not from error.
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        response.setCode(200);
        response.setMessage(object.toString());
        // A success reply goes to onSyncStart, an error to onSyncEnd.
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
        // String.format with no arguments returns the pattern unchanged, provided it holds no
        // format specifier; a stray %s would throw MissingFormatArgumentException.
        String logoutUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_logout));
        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        // There is no productCode header here, unlike the schedule and test requests.
        addHeader.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, logoutUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        // The request is tagged with the RequestType's string form.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
