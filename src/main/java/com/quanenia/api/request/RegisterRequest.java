/*
 * Builds a JSON body from a StudentProfile, POSTs it with the profile's OTP as a header, and
 * reports the outcome to a SyncListener through an AuthResponse. onResult must run before
 * onComplete to create that response, and onComplete must run before any reply so the listener is
 * set. onSuccess inspects the reply before choosing onSyncStart or the onError path.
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
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.StudentProfile;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.AuthResponse;
import com.quanenia.network.VolleyRequestFactory;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

/*
The RegisterRequest class is used to register a new user with the server
*/

public class RegisterRequest implements AsyncCallback, ErrorListener {
    AuthResponse response;
    private Context mContext;
    SyncListener listener;
    /**
     * Supplies the request body and, on success, the user name and password copied into the
     * response.
     */
    private StudentProfile mUSerVo;

    public RegisterRequest(StudentProfile user, Context context) {
        this.mUSerVo = user;
        this.mContext = context;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        // Set before the check; on the error branch, onError overwrites it with
        // VolleyErrorHelper's code.
        response.setCode(200);
        // The cast assumes the factory delivers a JSONObject; any other type throws
        // ClassCastException.
        JSONObject objResponse = ((JSONObject) object);
        // A reply without a "Success" key is reported through onError.
        if (objResponse.has("Success")) {
            try {
                response.setUserName(mUSerVo.getEmailId());
                response.setPassword(mUSerVo.getPassword());
                response.setMessage(objResponse.getString("Success"));
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The whole reply text is wrapped as the VolleyError's detail message before being
            // handed to onError.
            onError(new VolleyError(objResponse.toString()));
            // Returning here keeps the listener from also receiving onSyncStart.
            return;
        }

        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new AuthResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String registerUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(R.string.service_url_root), mContext) + String.format(mContext.getResources().getString(R.string.service_url_user_register));
        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(mContext));
        addHeader.put("AppId", mContext.getResources().getString(R.string.app_id));
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        // The OTP travels as a header, not in the body; no Token or InstitutionId header is sent.
        addHeader.put("otp", mUSerVo.getStrOTP());

        String request = "";

        try {
            JSONObject registerInputs = new JSONObject();
            // Only non-empty fields are added, so for blank inputs the server sees a missing key
            // rather than an empty value.
            if (!TextUtils.isEmpty(mUSerVo.getFName()))
                registerInputs.put("FirstName", mUSerVo.getFName());
            if (!TextUtils.isEmpty(mUSerVo.getLName()))
                registerInputs.put("LastName", mUSerVo.getLName());

            // The email fills both UserName and EmailId; with no email, neither key is sent.
            if (!TextUtils.isEmpty(mUSerVo.getEmailId()))
                registerInputs.put("UserName", mUSerVo.getEmailId());
            if (!TextUtils.isEmpty(mUSerVo.getEmailId()))
                registerInputs.put("EmailId", mUSerVo.getEmailId());

            if (!TextUtils.isEmpty(mUSerVo.getContactNo1()))
                registerInputs.put("ContactNo1", mUSerVo.getContactNo1());

            if (!TextUtils.isEmpty(mUSerVo.getPassword()))
                registerInputs.put("Password", mUSerVo.getPassword());

            if (!TextUtils.isEmpty(mUSerVo.getSchoolName()))
                registerInputs.put("SchoolName", mUSerVo.getSchoolName());

            if (!TextUtils.isEmpty(mUSerVo.getPromoCode()))
                registerInputs.put("PromoCode", mUSerVo.getPromoCode());

            request = registerInputs.toString().trim();

        } catch (JSONException e) {
            // If a put throws, request stays "" and the POST goes out with an empty body.
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.POST, registerUrl, addHeader, response.getResult(), request, this, 1000 * 60 * 5);
        RequestQueueManager.getInstance(mContext).addToRequestQueue(jsonObjectRequest, response.getResult().toString());
        response.setRequest(this);
    }
}
