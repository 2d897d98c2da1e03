/*
 * Asks the server to generate an OTP for a mobile number and reports the raw reply to a
 * SyncListener. onResult creates the NotificationResponse and must run before onComplete, which
 * reads its request type for the request and for the queue tag. Unlike the other requests here,
 * the device code is supplied by the caller rather than read from preferences. An extra AppCode
 * header is also chosen from the package name.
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

public class OtpRequest implements AsyncCallback,ErrorListener {

    private String mobileNumber,deviceCode;
    Context context;
    SyncListener listener;
    NotificationResponse response;

    public OtpRequest(String mobileNumber,String deviceCode,Context context)
    {
        this.mobileNumber=mobileNumber;
        this.deviceCode=deviceCode;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {
        response.setCode(HttpURLConnection.HTTP_OK);
        // The reply is passed on as text, and the code is set to 200 for any reply that reaches
        // here.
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

        // mobileNumber is placed into the generate-OTP template as given, without encoding.
        String strOtpUrl = PrefUtils.getString("pref_api_root_url",
                context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) +
                String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_generate_otp), mobileNumber);
        String appName = context.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String, String> mHeaderMap = new HashMap<>();
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(context));
        mHeaderMap.put("AppId", appName);
        // AppCode is one of two fixed values, picked by whether the package name contains a fixed
        // substring; every other package sends LMS.
        mHeaderMap.put("AppCode", (context.getPackageName().contains("roboconnect"))?"RCONNECT":"LMS");
        // The device code given to the constructor is sent, not the pref_key_device_code
        // preference.
        mHeaderMap.put("DeviceCode", deviceCode);
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",context));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // Uses POST, unlike the GET of the other requests here; the final argument is 300000 (5 ×
        // 60 × 1000).
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST,
                strOtpUrl, mHeaderMap, response.getResult(), "", this, 5 * 60 * 1000);
        // Queued under the request type's string, so cancelAll with that string drops it.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
