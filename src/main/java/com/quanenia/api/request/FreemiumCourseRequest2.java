/*
 * Retrieves freemium-accessed course data for one user code with a GET and delivers it through a
 * SyncListener. onResult creates the NotificationResponse and sets its request type. onComplete
 * must follow: it stores the listener, formats the user code into the URL, attaches the standard
 * headers and queues the request. onSuccess reports code 200 with the reply text through
 * onSyncStart, while onError reports the helper's message and code through onSyncEnd.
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

public class FreemiumCourseRequest2 implements AsyncCallback, ErrorListener {

    Context context;
    SyncListener callback;
    NotificationResponse response;
    private String mUserCode;

    public FreemiumCourseRequest2(String userCode, Context context) {
        this.mUserCode = userCode;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        // Failures are reported with the code stored in VolleyErrorHelper, not always 200.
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
    }

    @Override
    public void onComplete(boolean isDebugEnabled,SyncListener callBack) {
        this.callback = callBack;

        // The user code is the only value formatted into the path and is inserted without
        // encoding. A null code would appear as the text "null".
        String url = PrefUtils.getPreference("pref_api_root_url", context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) + String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_fetch_freemiumaccessedcourse), mUserCode);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getPreference("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getPreference("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // The request type stored by onResult is passed to the factory here, so onResult must
        // already have run.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, url, headers, response.getResult(),"", this,300000);
        // Tagging by request type means every queued request of this type shares the same tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
