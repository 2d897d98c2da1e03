/*
 * Fetches attempted-test data from the service with a GET request and passes the outcome to a
 * SyncListener. onResult must run first because it creates the NotificationResponse that
 * onComplete, onSuccess and onError all write into; if it has not run, each of them throws
 * NullPointerException. onComplete then stores the listener, builds the URL and parameters, and
 * queues the request. Volley later calls onSuccess, which reports through onSyncStart, or onError,
 * which reports through onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class AttemptedTestDataRequest implements AsyncCallback, ErrorListener {

    private static final String TAG = "l";
    Context context;
    NotificationResponse result;
    SyncListener callback;
    String seriesCode;
    String testCode;
    boolean isCompleted = false;
    boolean isRetake = false;
    int isSolution = 0;

    /**
     * The constructor always overwrites the field initializers above with the values passed in.
     */
    public AttemptedTestDataRequest(String seriesCode, String testCode, boolean isCompleted, boolean isRetake, int isSolution, Context context) {
        this.isCompleted = isCompleted;
        this.isRetake = isRetake;
        this.seriesCode = seriesCode;
        this.context = context;
        this.testCode = testCode;
        this.isSolution = isSolution;
    }

    @Override
    public void onError(VolleyError error) {
        // The code comes from the helper's getLastErrorCode, not from the error argument.
        result.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        result.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(result);
    }

    @Override
    public void onSuccess(Object response) {
        // A reply is marked with code 200, and its toString text becomes the message.
        result.setCode(200);
        result.setMessage(response.toString());
        callback.onSyncStart(result);
    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {
        result = new NotificationResponse();
        result.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback = callback;

        // The root comes from the pref_api_root_url preference and falls back to the
        // service_url_root resource. The path template is filled in order with seriesCode,
        // testCode and the two flags, each as "true" or "false".
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) +
                String.format(context.getResources().getString(R.string.service_url_dyn_test_get_attempted_test_data), seriesCode, testCode,
                        String.valueOf(isCompleted), String.valueOf(isRetake));

        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", CommonUtils.getAppVersionName(context));
        params.put("AppId", context.getResources().getString(R.string.app_id));
        params.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        params.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        // isSolution is sent as its decimal string, so 0 travels as "0".
        params.put("IsSolution", String.valueOf(isSolution));
        params.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        String requestBody = "";
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context,
                Request.Method.GET, url, params, result.getResult(), requestBody, this, 300000);
        // The request type's string form is the queue tag, so all requests of one type share a
        // tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(jsonRequest, result.getResult().toString());
        result.setRequest(this);
    }
}
