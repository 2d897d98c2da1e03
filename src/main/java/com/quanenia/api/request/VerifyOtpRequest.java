/*
 * POSTs an OTP to the verification path with an empty body and reports the reply to a
 * SyncListener. onResult creates the NotificationResponse and sets its request id to the OTP, so
 * it must run before onComplete. Replies arrive through onSuccess or onError, which fill that
 * response and pass it on.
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
* This class is used to verify an OTP with the server
* */

public class VerifyOtpRequest implements AsyncCallback, ErrorListener {
    NotificationResponse response;
    Context context;
    /**
     * deviceCode is supplied by the caller and sent as the DeviceCode header, instead of the
     * stored preference the other requests use.
     */
    String otp, deviceCode;
    SyncListener listener;

    public VerifyOtpRequest(String otp, String deviceCode, Context context) {
        this.otp = otp;
        this.deviceCode = deviceCode;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        // The code comes from VolleyErrorHelper after the message; the response goes to onSyncEnd
        // with the OTP still as its request id.
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        response.setCode(200);
        response.setMessage(object.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
        response.setRequestId(otp);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        // The OTP is placed in the URL path through the service_url_verify_otp pattern, not in the
        // body.
        String verifyOTPUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_verify_otp), otp);

        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        // AppCode is one of two fixed values, chosen by whether the package name contains a fixed
        // substring; packages containing it get the first value, all others the second.
        addHeader.put("AppCode", context.getPackageName().contains("roboconnect") ? "RCONNECT" :  "LMS" );
        addHeader.put("DeviceCode", deviceCode);
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        addHeader.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        // POST with an empty body; the last argument is 300,000.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, verifyOTPUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
