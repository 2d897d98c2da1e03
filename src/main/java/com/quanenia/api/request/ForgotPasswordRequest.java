/*
 * Asks the server to start password recovery for a user name and email with a POST, returning the
 * outcome in a ResultResponse. onResult must run before onComplete, because onComplete reads the
 * response's type for both the request and its queue tag. The success and failure callbacks fill
 * in that same response and pass it to the listener's onSyncStart or onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.net.Uri;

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
import com.quanenia.response.ResultResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.util.HashMap;

public class ForgotPasswordRequest implements AsyncCallback, ErrorListener {
    String userName, email;
    ResultResponse response;
    SyncListener callback;
    Context context;

    public ForgotPasswordRequest(String user, String userEmail, Context context) {
        this.userName = user;
        this.email = userEmail;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {
        response.setCode(200);
        // The reply body is not inspected, so the listener must read the message to learn what the
        // server answered.
        response.setMessage(responseObj.toString());
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType type) {
        response = new ResultResponse();
        response.setResult(type);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callBack) {
        this.callback = callBack;
        // Both values go through Uri.encode before formatting, so spaces or reserved characters in
        // them cannot break the path. For example, "a b" becomes "a%20b" before it enters the
        // template.
        String url = PrefUtils.getPreference("pref_api_root_url", context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) +  String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_forget_password), Uri.encode(userName), Uri.encode(email));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getPreference("pref_key_device_code", "", context));
        // This fixed AppCode header is sent only by this request among those shown.
        headers.put("AppCode", "LMS");
        // If no token is stored yet, the header is sent with an empty value rather than left out.
        headers.put("Token", PrefUtils.getPreference("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, url, headers, response.getResult(),"", this,300000);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        // The response keeps a reference to this request object after it has been queued.
        response.setRequest(this);
    }
}
