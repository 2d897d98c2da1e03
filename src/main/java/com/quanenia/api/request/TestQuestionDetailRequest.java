/*
 * Builds an authenticated GET for the question details of one test and reports the reply to a
 * SyncListener. It tags the response with the subject code given to the constructor. onResult
 * creates the NotificationResponse and must run first; onComplete then stores the listener and
 * queues the request. onSuccess or onError fills the response and passes it on.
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
TestQuestionDetailRequest class is used to fetch the details of the questions in a test
*/
public class TestQuestionDetailRequest implements AsyncCallback, ErrorListener {
    private static final String TAG = "bo";
    NotificationResponse response;
    Context context;
    /**
     * subjectCode never enters the URL; it only labels the response in both reply paths.
     */
    String testId, subjectCode;
    SyncListener listener;

    public TestQuestionDetailRequest(String testId, String subjectCode, Context context) {
        this.testId = testId;
        this.context = context;
        this.subjectCode = subjectCode;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        // The request id is set on failure too, so onSyncEnd receives the subject code either way.
        response.setRequestId(subjectCode);
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        // No code is set on success, so the response keeps whatever code NotificationResponse
        // starts with.
        response.setRequestId(subjectCode);
        response.setMessage(object.toString());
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
        // The path takes only testId; the root comes from pref_api_root_url or the
        // service_url_root resource.
        String testUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_test_question_detail), testId);

        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        addHeader.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // Sends DBDelimeter from preferences with a resource fallback, but no productCode header.
        addHeader.put("DBDelimeter", PrefUtils.getString("pref_product_delimeter", context.getResources().getString(R.string.mathjax_default_dbdelimeter), context));

        // Empty body; the last argument is 300,000 (1000 * 60 * 5).
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, testUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        // The tag is the RequestType string, so requests of the same type for different subject
        // codes share it.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
