/*
 * Submits a finished OMR test attempt and its per-question answers as one JSON POST and reports
 * the outcome through a DynamicTestResponse. onResult must run before onComplete, because it
 * creates the response and stores the attempt and answer list on it, so the listener gets them
 * back with the result. onComplete takes the listener, serialises the body with buildJson, adds
 * the shared headers and queues the request with this object as the Volley listener. The reply
 * arrives at onSuccess, which passes the response to onSyncStart, or at onError, which passes it
 * to onSyncEnd.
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
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.TestAttempt;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.DynamicTestResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmrTestSubmitRequest implements AsyncCallback, ErrorListener {

    /**
     * Created in onResult; every other callback and onComplete dereference it, so onResult must
     * come first.
     */
    DynamicTestResponse response;
    SyncListener callback;
    TestAttempt attempt;
    /**
     * Read during buildJson. A null list would throw in its for-each loop, while an empty list
     * yields an empty OTSAPD array.
     */
    ArrayList<QuestionResult> answers;
    private Context mContext;

    public OmrTestSubmitRequest(TestAttempt attempt, ArrayList<QuestionResult> answers, Context context) {
        this.attempt = attempt;
        this.answers = answers;
        mContext = context;
    }

    /**
     * Builds {"OTSAP": {attempt fields}, "OTSAPD": [one object per answer]} from the constructor's
     * attempt and answers, keeping list order.
     */
    public String buildJson() {
        JSONObject rootObj = new JSONObject();
        JSONObject answerSheetJson = new JSONObject();
        try {

            // Attempt-level fields are copied from the TestAttempt exactly as its getters return
            // them.
            answerSheetJson.put("OnlineStudentAssignmentPaperID", attempt.getOnlineStudentAssignmentPaperID());
            answerSheetJson.put("DeviceUniqueID", attempt.getDeviceUniqueID());
            answerSheetJson.put("OnlineStudentAssignmentId", attempt.getOnlineStudentAssignmentID());
            answerSheetJson.put("TestPaperId", attempt.getTestPaperId());
            answerSheetJson.put("AttemptNumber", attempt.getAttemptNumber());
            answerSheetJson.put("TotalMarks", attempt.getTotalMarks());
            answerSheetJson.put("TotalQuestion", attempt.getTotalQuestion());
            answerSheetJson.put("AttemptedDate", attempt.getAttemptedDate());
            answerSheetJson.put("CompletedDate", attempt.getCompletedDate());
            answerSheetJson.put("IsTestSubmitted", attempt.isTestSubmitted());
            answerSheetJson.put("TestTime", attempt.getTestTime());
            answerSheetJson.put("TotalTimeConsume", attempt.getTotalTimeConsume());
            answerSheetJson.put("AutoSubmit", attempt.getAutoSubmitted());
            answerSheetJson.put("ForcefulSubmit", attempt.getForcefulSubmit());

            rootObj.put("OTSAP", answerSheetJson);

            JSONArray answersArray = new JSONArray();

            for (QuestionResult respectiveAnswer : answers) {
                JSONObject answerObj = new JSONObject();

                answerObj.put("DeviceUniqueID", respectiveAnswer.getDeviceUniqueID());
                answerObj.put("PaperQuestionId", respectiveAnswer.getPaperQuestionId());
                answerObj.put("PaperId", respectiveAnswer.getPaperId());
                answerObj.put("PaperSectionId", respectiveAnswer.getPaperSectionId());
                answerObj.put("QuestionId", respectiveAnswer.getQuestionId());
                // A null or empty student answer is sent as "", so this key carries a string even
                // when the getter returns null.
                answerObj.put("StudentAnswer", TextUtils.isEmpty(respectiveAnswer.getStudentAnswer()) ? "" : respectiveAnswer.getStudentAnswer());
                answerObj.put("AnswerSelected", respectiveAnswer.getAnswerSelected());
                answerObj.put("timespent", respectiveAnswer.getTimeSpent());

                // Each answer becomes one array element; for example, three QuestionResults give
                // an OTSAPD array of length three.
                answersArray.put(answerObj);
            }

            rootObj.put("OTSAPD", answersArray);

        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and whatever was built so far is still
            // returned, so the body can lack OTSAPD or later fields.
            e.printStackTrace();
        }

        return rootObj.toString();

    }


    @Override
    public void onError(VolleyError volleyError) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(volleyError, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {

        response.setCode(HttpURLConnection.HTTP_OK);
        response.setMessage(responseObj.toString());

        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        // Storing the attempt and answers on the response hands them back to the listener together
        // with the outcome.
        response = new DynamicTestResponse();
        response.setResult(requestType);
        response.setQuestionList(answers);
        response.setDynamicTestIndividualVo(attempt);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback = callback;
        // The root URL is the pref_api_root_url preference, or the service_url_root resource if
        // that is unset, followed by the OMR submit path resource.
        String url = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext) + mContext.getResources().getString(AppResources.StringResourceIds.service_url_submit_omr_dyanmic_test_details);

        // The body is built at send time, so any changes made to the attempt or the answer list
        // before onComplete are included.
        String jsonBody = buildJson();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));

        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        // Unlike the ack and message requests, the serialised answer sheet is sent as the body
        // here.
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.POST, url, headers, response.getResult(), jsonBody, this, 300000);

        // The request is tagged in the queue with the request type's string form.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(jsonRequest, response.getResult().toString());

        response.setRequest(this);
    }
}
