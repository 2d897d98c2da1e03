/*
 * Registers the device by POSTing a JSON description built from a DeviceInfo, and reports the
 * outcome to a SyncListener through a LoginResponse. onResult must run first: it creates the
 * response and copies in the user name and password from the constructor, and onComplete,
 * onSuccess and onError all rely on that response. onComplete builds the URL, the AppId and
 * AppCode parameters and the JSON body, then queues the request. Volley answers through onSuccess,
 * which reports via onSyncStart, or through onError, which reports via onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.DeviceInfo;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.LoginResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.PrefUtils;

public class DeviceRegistrationRequest implements AsyncCallback, ErrorListener {
    LoginResponse result;
    SyncListener callback;

    private Context mContext;

    private DeviceInfo mDeviceInfo;
    private String mUserName;
    private String mPassword;

    public DeviceRegistrationRequest(String mUserName, String mPassword, DeviceInfo deviceInfo, Context mContext) {
        this.mDeviceInfo =  deviceInfo;
        this.mContext = mContext;
        this.mUserName = mUserName;
        this.mPassword = mPassword;
    }

    @Override
    public void onError(VolleyError error) {
        result.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        result.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(result);
    }

    @Override
    public void onSuccess(Object response) {
        result.setCode(200);
        // The cast assumes the reply is a JSONObject; any other type throws ClassCastException
        // here.
        JSONObject jsonObject = (JSONObject) response;
        // Only the DeviceCode field is kept, as the message. If the field is absent, the message
        // stays unset, yet the code is still 200 and the listener still gets onSyncStart.
        if (jsonObject.has("DeviceCode")){
            try {
                result.setMessage(jsonObject.getString("DeviceCode"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onSyncStart(result);
    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {
        result = new LoginResponse();
        result.setResult(requestType);
        result.setUserName(mUserName);
        result.setPassword(mPassword);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback = callback;
        // The service_url_device_registration resource goes through String.format with no
        // arguments, so it acts as a fixed path. That path is appended to the root from
        // pref_api_root_url, or from service_url_root when the preference is unset.
        String url = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(R.string.service_url_root), mContext) + String.format(mContext.getResources().getString(R.string.service_url_device_registration));

        HashMap<String, String> params = new HashMap<>();
        params.put("AppId", mContext.getResources().getString(R.string.app_id));
        // A package name containing "roboconnect" sends AppCode "RCONNECT"; any other package name
        // sends "LMS".
        params.put("AppCode", mContext.getPackageName().contains("roboconnect") ? "RCONNECT" : "LMS");

        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // The IMEI is used as device id; the device ID is the fallback
            if (TextUtils.isEmpty(mDeviceInfo.getDeviceImeiNo())) {
                // If neither the IMEI nor the device ID is set, DeviceMacId is left out of the
                // body.
                if (!TextUtils.isEmpty(mDeviceInfo.getDeviceID()))
                    jsonObject.put("DeviceMacId", mDeviceInfo.getDeviceID());
            } else {
                jsonObject.put("DeviceMacId", mDeviceInfo.getDeviceImeiNo());
            }

            // Each field from here on is added only when its source value is non-empty, so the
            // body carries just the values the DeviceInfo has.
            if (!TextUtils.isEmpty(mDeviceInfo.getDeviceOS()))
                jsonObject.put("DeviceOS", mDeviceInfo.getDeviceOS());

            if (!TextUtils.isEmpty(mDeviceInfo.getDeviceImeiNo()))
                jsonObject.put("DeviceName", mDeviceInfo.getDeviceImeiNo());

            if (!TextUtils.isEmpty(mDeviceInfo.getManufaturer()))
                jsonObject.put("DevicePlatform", mDeviceInfo.getManufaturer());

            if (!TextUtils.isEmpty(mDeviceInfo.getModel()))
                jsonObject.put("DeviceModel", mDeviceInfo.getModel());

            if (!TextUtils.isEmpty(mDeviceInfo.getDeviceSerialNo()))
                jsonObject.put("DeviceSerialNo", mDeviceInfo.getDeviceSerialNo());

            if (!TextUtils.isEmpty(mDeviceInfo.getModel()))
                jsonObject.put("DeviceVersion", mDeviceInfo.getModel());

            if (!TextUtils.isEmpty(mDeviceInfo.getWifiMacID()))
                jsonObject.put("DeviceWifiMac", mDeviceInfo.getWifiMacID());

            if (!TextUtils.isEmpty(mDeviceInfo.getGcmID()))
                jsonObject.put("GCMRegistrationId", mDeviceInfo.getGcmID());

            if (!TextUtils.isEmpty(mDeviceInfo.getVersion()))
                jsonObject.put("AppVersion", mDeviceInfo.getVersion());

            if (!TextUtils.isEmpty(mDeviceInfo.getGoogleAdvertisingID()))
                jsonObject.put("AdvRegID", mDeviceInfo.getGoogleAdvertisingID());

            // If any put throws JSONException, json keeps its initial value and the POST is still
            // queued with that body.
            json = jsonObject.toString().trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext,
                Request.Method.POST, url, params, result.getResult(), json, this, 300000);

        // The request type's string form is the queue tag, and the result then keeps a reference
        // to this request.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(jsonRequest, result.getResult().toString());
        result.setRequest(this);
    }
}
