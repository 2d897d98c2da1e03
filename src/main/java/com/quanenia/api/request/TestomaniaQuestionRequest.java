/*
 * Submits one answered question as JSON with a POST and reports the reply to a SyncListener
 * through a NotificationResponse. onResult creates the response and must come first. onComplete
 * then stores the listener and builds the URL, the body from toJson and the headers. It queues the
 * request with the request type taken from that response. onSyncStart receives code 200 and the
 * reply text, and onSyncEnd receives the error message and code from VolleyErrorHelper.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanenia.session.AppResources;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TestomaniaQuestionRequest implements AsyncCallback, ErrorListener {

    SyncListener callback;
    NotificationResponse response;
    /**
     * Read only when toJson builds the body, so the values it holds at the moment onComplete runs
     * are what get sent.
     */
    QuestionAttempt question;
    private Context mContext;

    public TestomaniaQuestionRequest(QuestionAttempt question,
                                     Context context) {
        this.question = question;
        mContext = context;
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);

    }

    @Override
    public void onSuccess(Object result) {

        response.setCode(200);
        response.setMessage(result.toString());
        callback.onSyncStart(response);

    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {

        response = new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener syncListener) {

        callback = syncListener;

        // No placeholders are filled here; the submit path is appended to the root as it stands.
        String url = PrefUtils.getString("pref_api_root_url", mContext.getResources()
                        .getString(AppResources.StringResourceIds.service_url_root),
                mContext)
                + (mContext.getResources()
                .getString(AppResources.StringResourceIds.service_url_testomania_questionsubmit));

        // The body is built once per onComplete call, from the question's current values.
        String body = toJson();

        HashMap<String, String> header = new HashMap<String, String>();
        header.put("appversion", CommonUtils.getAppVersionName(mContext));
        header.put("AppId", (mContext.getResources().getString(
                AppResources.StringResourceIds.app_id)));
        header.put("DeviceCode",
                PrefUtils.getString("pref_key_device_code", "", mContext));
        header.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        header.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        JsonObjectRequest request = VolleyRequestFactory
                .buildLoggedJsonRequest(false, isDebugEnabled, mContext,
                        Request.Method.POST, url, header,
                        response.getResult(), body, this,20000*3);

        RequestQueueManager.getInstance(mContext).addToRequestQueue(
                request, response.getResult().toString());

        response.setRequest(this);

    }

    /**
     * Builds the submit body from seven values of the question. If a put throws JSONException, the
     * trace is printed and the keys added so far are still returned, so the body may be partial.
     * With no exception every key is attempted.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("TestomaniaQuestionDetailsId", question.getTestomaniaQuestionDetailsId());
            json.put("StudentTestomaniaPropertyId", question.getStudentTestomaniaPropertyId());
            json.put("QuestionId", question.getQuestionId());
            // TextUtils.isEmpty covers both null and "", so an unanswered question is sent as an
            // empty string. Passing null to JSONObject.put would drop the key instead.
            json.put("StudentAnswer", TextUtils.isEmpty(question.getAttemptedAns()) ? "" : question.getAttemptedAns());
            json.put("TimeSpent", question.getQuestionDuration());
            json.put("AnswerSelected", question.getUserAnswerOptionOrder());
            json.put("QuestionTagId", question.getQuestionTagId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().trim();
    }
}
