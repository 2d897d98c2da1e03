/*
 * Builds an authenticated GET for the user info path and reports the reply to a SyncListener with
 * the caller's NotificationItem attached. onResult creates the NotificationResponse and must run
 * before onComplete, which stores the listener and queues the request. The queue then calls
 * onSuccess or onError on the same instance.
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
import com.quanenia.model.NotificationItem;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import com.quanenia.network.VolleyRequestFactory;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

/*
The UserInfoRequest class is used to fetch the information of the authenticated user
*/
public class UserInfoRequest implements AsyncCallback, ErrorListener {
    NotificationResponse response;
    Context context;
    String userId;
    NotificationItem session;
    SyncListener listener;

    public UserInfoRequest(String userId, NotificationItem session, Context context) {
        this.userId = userId;
        this.context = context;
        this.session = session;
    }

    @Override
    public void onError(VolleyError error) {
        // The message comes from error and the code from VolleyErrorHelper's stored state; the
        // response then goes to onSyncEnd.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        // Any delivered reply counts as code 200, and its text becomes the message before
        // onSyncStart.
        response.setCode(200);
        response.setMessage(object.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
        response.setNotificationVO(session);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        // String.format with no arguments leaves the service_url_user_info pattern unchanged
        // unless it contains a format specifier, which would throw.
        String userUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_info));

        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        // The saved token is sent as is; if none is saved, the header is an empty string.
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        addHeader.put("InstitutionId",String.valueOf(CommonUtils.getUserInstitutionId(context)));

        // GET with an empty body; the final argument is 300,000.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, userUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        // Set after enqueueing, so the response holds a reference to this callback.
        response.setRequest(this);
    }
}
