/*
 * Fetches one question of a dynamic test by GET and passes its details to a SyncListener. onResult
 * creates the NotificationResponse and records questionId and testId as its two response message
 * types, so both reach the listener on either outcome. onResult must run before onComplete, which
 * stores the listener, builds the URL and parameters, and queues the request. Both outcomes set
 * sourceTag as the request id. Success goes through onSyncStart with the response text; failure
 * goes through onSyncEnd with the helper's message and code.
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

public class DynamicTestQuestionDetailsRequest implements AsyncCallback, ErrorListener {

    private static final String TAG = "p";

    Context context;
    NotificationResponse result;
    SyncListener callback;
    String questionId;
    String sourceTag;
    String testId;

    public DynamicTestQuestionDetailsRequest(String questionId, String testId, String sourceTag, Context context) {
        this.questionId = questionId;
        this.context = context;
        this.sourceTag = sourceTag;
        this.testId = testId;
    }

    @Override
    public void onError(VolleyError error) {
        result.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        // sourceTag is set as the request id on this path as well as on success, so both outcomes
        // carry it.
        result.setRequestId(sourceTag);
        result.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(result);
    }

    @Override
    public void onSuccess(Object response) {
        // Only the request id and the response text are written on this path; no code is set
        // before onSyncStart.
        result.setRequestId(sourceTag);
        result.setMessage(response.toString());
        callback.onSyncStart(result);
    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {
        result = new NotificationResponse();
        result.setResult(requestType);
        result.setResponseMessageTypeOne(questionId);
        result.setResponseMessageTypeTwo(testId);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback = callback;
        // Only questionId fills the service_url_get_dynamic_test_question_details template. testId
        // is not in the URL and reaches the listener only through the response.
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context)
                + String.format(context.getResources().getString(R.string.service_url_get_dynamic_test_question_details), questionId);


        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", CommonUtils.getAppVersionName(context));
        params.put("AppId", context.getResources().getString(R.string.app_id));
        params.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        params.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        params.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // DBDelimeter comes from the pref_product_delimeter preference and falls back to the
        // mathjax_default_dbdelimeter resource.
        params.put("DBDelimeter", PrefUtils.getString("pref_product_delimeter", context.getResources().getString(R.string.mathjax_default_dbdelimeter), context));

        String requestBody = "";
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET,
                url, params, result.getResult(), requestBody, this, 300000);

        // The request type's string form is the queue tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(jsonRequest, result.getResult().toString());
        result.setRequest(this);
    }
}
