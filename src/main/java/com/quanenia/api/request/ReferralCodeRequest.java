/*
 * Sends a referral code to the server and returns the raw reply through a SyncListener. onResult
 * must be called first to create the NotificationResponse and record the request type, which
 * onComplete then reads for the GET and for its queue tag. The reply or error lands in onSuccess
 * or onError, which set the code and message on that response and call onSyncStart or onSyncEnd.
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

public class ReferralCodeRequest implements AsyncCallback,ErrorListener  {

    private String referralCode;
    Context context;
    SyncListener listener;
    NotificationResponse response;

    public ReferralCodeRequest(String referralCode,Context context)
    {
        this.referralCode=referralCode;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        // The message comes from the error, the code from the helper's last recorded error.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {
        // Any reply that reaches here gets code 200, and its string form becomes the message.
        response.setCode(HttpURLConnection.HTTP_OK);
        response.setMessage(responseObj.toString());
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

        // The URL is the root preference or the service_url_root resource, followed by the
        // referral code template; referralCode is inserted without encoding.
        String strOtpUrl = PrefUtils.getString("pref_api_root_url",
                context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) +
                String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_get_referal_code), referralCode);
        String appName = context.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String, String> mHeaderMap = new HashMap<>();
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(context));
        mHeaderMap.put("AppId", appName);
        // The device code and token come from preferences, and each is an empty string when unset.
        mHeaderMap.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "",context));
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",context));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // GET with a final argument of 300000 (5 × 60 × 1000).
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET,
                strOtpUrl, mHeaderMap, response.getResult(), "", this, 5 * 60 * 1000);
        // Tagged with the request type's string, the key that RequestQueueManager.cancelAll
        // matches.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
