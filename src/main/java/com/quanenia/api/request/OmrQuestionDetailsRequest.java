/*
 * Fetches the OMR details of one question by GET and passes them to a SyncListener. It has the
 * same shape as DynamicTestQuestionDetailsRequest but its own URL template. onResult creates the
 * NotificationResponse and stores questionId and testId as its two response message types.
 * onResult must run before onComplete, which keeps the listener, builds the URL and parameters
 * (including the formula delimiter), and queues the request. Both outcomes set sourceTag as the
 * request id; success goes to onSyncStart and failure to onSyncEnd.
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

public class OmrQuestionDetailsRequest implements AsyncCallback, ErrorListener {

    private static final String TAG = DynamicTestQuestionDetailsRequest.class.getSimpleName();
    Context context;
    NotificationResponse result;
    SyncListener callback;
    String questionId;
    String sourceTag;
    String testId;

    public OmrQuestionDetailsRequest(String questionId, String testId, String sourceTag, Context context) {
        this.questionId = questionId;
        this.context = context;
        this.sourceTag = sourceTag;
        this.testId = testId;
    }

    @Override
    public void onError(VolleyError error) {
        result.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        // sourceTag is set on the error path too, so the listener receives it whichever way the
        // request ends.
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
        // questionId is the only value in the service_url_get_dynamic_test_omr_question_details
        // template. testId reaches the listener only through the response.
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context)
                + String.format(context.getResources().getString(R.string.service_url_get_dynamic_test_omr_question_details), questionId);

        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", CommonUtils.getAppVersionName(context));
        params.put("AppId", context.getResources().getString(R.string.app_id));
        params.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        params.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        params.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // DBDelimeter comes from pref_product_delimeter and defaults to the
        // mathjax_default_dbdelimeter resource.
        params.put("DBDelimeter", PrefUtils.getString("pref_product_delimeter", context.getResources().getString(R.string.mathjax_default_dbdelimeter), context));

        String requestBody = "";
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET,
                url, params, result.getResult(), requestBody, this, 300000);

        // The request type's string form is the queue tag, and the result then keeps a reference
        // to this request.
        RequestQueueManager.getInstance(context).addToRequestQueue(jsonRequest, result.getResult().toString());
        result.setRequest(this);
    }
}
