/*
 * Sends a password change as an authenticated POST with an empty body and reports the result to a
 * SyncListener. The old and new passwords are encoded into the URL. onResult must be called before
 * onComplete, because onComplete reads the SimpleResponse it creates. onSuccess expects a JSON
 * object and treats any reply without a "Success" key as a failure. It routes such a reply through
 * onError, so the listener sees onSyncEnd instead of onSyncStart.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.SimpleResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class ChangePasswordRequest implements AsyncCallback, ErrorListener {

    Context context;
    SimpleResponse response;
    SyncListener listener;

    /**
     * Used only in onComplete, where both are passed through urlEncode and formatted into the URL.
     */
    String oldPassword, newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword, Context context) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    /**
     * A reply {"Success":"Updated"} gives code 200 and message "Updated", then onSyncStart. A
     * reply {"Error":"x"} goes to onError, with the JSON text as the error message.
     */
    @Override
    public void onSuccess(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        if (jsonObject.has("Success")) {
            try {
                response.setCode(200);
                response.setMessage(jsonObject.getString("Success"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onError(new VolleyError(jsonObject.toString()));
            // The early return keeps onSyncStart from firing after onError has already called
            // onSyncEnd.
            return;
        }
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new SimpleResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener mListener) {

        listener = mListener;

        // The old password fills the template first and the new one second, each after
        // VolleyRequestFactory.urlEncode.
        String serviceUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_change_password), VolleyRequestFactory.urlEncode(oldPassword), VolleyRequestFactory.urlEncode(newPassword));

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        // The empty string sits in the body argument, which ContentDownloadStatusRequest fills
        // with JSON. Here the POST carries nothing beyond its URL and headers.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, serviceUrl, headers, response.getResult(), "", this, 300000);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
