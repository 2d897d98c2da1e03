/*
 * Submits one finished test attempt and its per-question results in a single JSON POST, and
 * reports the outcome to a SyncListener. onResult creates a DynamicTestResponse holding the
 * request type, the question list and the attempt, so the listener gets the submitted data back
 * with the reply. onComplete then builds the body with buildSubmitJson, adds the common headers
 * and queues the request. onSuccess and onError fill in the code and message on that same
 * response.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.TestAttempt;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.DynamicTestResponse;

import java.util.ArrayList;
import java.util.HashMap;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSubmitRequest implements AsyncCallback, ErrorListener {


    /**
     * onResult hands this same reference to the response and buildSubmitJson walks it, so it must
     * not be null.
     */
    ArrayList<QuestionResult> questionAttempts;
    TestAttempt paperAttempt;
    private Context mContext;
    SyncListener listener;
    /**
     * Set in onResult, and onComplete and both callbacks read it, so onResult has to be called
     * first.
     */
    DynamicTestResponse response;

    public TestSubmitRequest(TestAttempt paperAttempt, ArrayList<QuestionResult> questionAttempts, Context context) {
        this.paperAttempt = paperAttempt;
        this.questionAttempts = questionAttempts;
        this.mContext = context;
    }

    /**
     * Returns {OTSAP: attempt object, OTSAPD: array of per-question objects}. It is public and
     * reads only the two stored objects, so it can be called on its own to inspect the body.
     */
    public String buildSubmitJson() {
        JSONObject submit = new JSONObject();
        JSONObject personObject = new JSONObject();
        try {

            // Copies the attempt fields under the server's key names. OnlineStudentAssignmentId
            // and OnlineStudentAssignmentPaperID read different getters.
            personObject.put("OnlineStudentAssignmentPaperID",paperAttempt.getOnlineStudentAssignmentPaperID());
            personObject.put("DeviceUniqueID",paperAttempt.getDeviceUniqueID());
            personObject.put("OnlineStudentAssignmentId",paperAttempt.getOnlineStudentAssignmentID());
            personObject.put("TestPaperId",paperAttempt.getTestPaperId());
            personObject.put("AttemptNumber",paperAttempt.getAttemptNumber());
            personObject.put("TotalMarks",paperAttempt.getTotalMarks());
            personObject.put("MarksObtained",paperAttempt.getMarksObtained());
            personObject.put("TotalQuestion",paperAttempt.getTotalQuestion());
            personObject.put("SkipQuestionCount",paperAttempt.getSkipQuestionCount());
            personObject.put("RightAnswerCount",paperAttempt.getRightAnswerCount());
            personObject.put("WrongAnswerCount",paperAttempt.getWrongAnswerCount());
            personObject.put("AttemptedDate",paperAttempt.getAttemptedDate());
            personObject.put("CompletedDate",paperAttempt.getCompletedDate());
            personObject.put("IsSolutionViewed",paperAttempt.isSolutionViewed());
            personObject.put("IsTestSubmitted",paperAttempt.isTestSubmitted());
            personObject.put("TestTime",paperAttempt.getTestTime());
            personObject.put("TotalTimeConsume",paperAttempt.getTotalTimeConsume());
            personObject.put("AutoSubmit",paperAttempt.getAutoSubmitted());
            personObject.put("ForcefulSubmit",paperAttempt.getForcefulSubmit());

            // QuestionSequence is sent only when a random sequence was recorded, and otherwise the
            // key is left out.
            if(!TextUtils.isEmpty(paperAttempt.getRandomSequence())){
                personObject.put("QuestionSequence",paperAttempt.getRandomSequence());
            }

            // OTSAP is added before the loop. If a question put throws JSONException, the body
            // still holds the attempt but has no OTSAPD array.
            submit.put("OTSAP", personObject);

            JSONArray questionAttemptsJson = new JSONArray();

            // Builds one object per QuestionResult, in list order. Three results produce three
            // entries, and an empty list gives an empty OTSAPD array.
            for (QuestionResult questionResult : questionAttempts) {
                JSONObject questionAttemptsObj = new JSONObject();

                questionAttemptsObj.put("DeviceUniqueID", questionResult.getDeviceUniqueID());
                questionAttemptsObj.put("PaperQuestionId", questionResult.getPaperQuestionId());
                questionAttemptsObj.put("PaperId", questionResult.getPaperId());
                questionAttemptsObj.put("PaperSectionId", questionResult.getPaperSectionId());
                questionAttemptsObj.put("QuestionId", questionResult.getQuestionId());
                // A null or empty answer is sent as an empty string, so the StudentAnswer key is
                // present for every question.
                questionAttemptsObj.put("StudentAnswer", TextUtils.isEmpty(questionResult.getStudentAnswer())?"":questionResult.getStudentAnswer());
                questionAttemptsObj.put("AnswerSelected", questionResult.getAnswerSelected());
                // This key is the lower-case timespent, unlike the other keys.
                questionAttemptsObj.put("timespent", questionResult.getTimeSpent());
                questionAttemptsObj.put("IsQuestionSkipped", questionResult.isQuestionSkipped());
                questionAttemptsObj.put("AttemptedAnswer", questionResult.isAttemptedAnswer());
                questionAttemptsObj.put("IsAnsweredCorrect", questionResult.isAnsweredCorrect());
                questionAttemptsObj.put("QuestionMarks", questionResult.getQuestionMarks());
                questionAttemptsObj.put("QuestionMarksObtained", questionResult.getQuestionMarksObtained());
                questionAttemptsObj.put("IsTextualSolnViewed", questionResult.isTextualSolnViewed());
                questionAttemptsObj.put("IsAVSolnViewed", questionResult.isAVSolnViewed());
                questionAttemptsObj.put("IsTATSolnViewed", questionResult.isTATSolnViewed());
                questionAttemptsObj.put("IsQuestonSubmitted",questionResult.isQuestionSubmitted());

                // These five counters are copied as they are, and this class does not compute
                // them.
                questionAttemptsObj.put("CorrectToIncorrect", questionResult.getCorrectToIncorrect());
                questionAttemptsObj.put("IncorrectToCorrect", questionResult.getIncorrectToCorrect());
                questionAttemptsObj.put("IncorrectToIncorrect", questionResult.getIncorrectToIncorrect());
                questionAttemptsObj.put("CorrectToUnanswered", questionResult.getCorrectToUnanswered());
                questionAttemptsObj.put("InCorrectToUnanswered", questionResult.getInCorrectToUnanswered());
                questionAttemptsObj.put("MarkforReview", questionResult.isMarkForReview());
                questionAttemptsObj.put("AnsweredMarkedforReview", questionResult.isAnsweredMarkedForReview());
                questionAttemptsObj.put("BonusMark",questionResult.getBonusMark());
                questionAttemptsJson.put(questionAttemptsObj);
            }
            submit.put("OTSAPD", questionAttemptsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return submit.toString();
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());

        // Failures go to onSyncEnd, and the response still has the attempt and question list
        // attached.
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObject) {
        response.setCode(200);
        response.setMessage(responseObject.toString());
        // Success is reported through onSyncStart with code 200, and the response still carries
        // the submitted attempt and questions.
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new DynamicTestResponse();
        response.setResult(requestType);
        // The question list and the attempt are handed to the response here, before any request is
        // sent.
        response.setQuestionList(questionAttempts);

        response.setDynamicTestIndividualVo(paperAttempt);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;

        // The URL is the root from pref_api_root_url, or the resource default, followed by the
        // submit endpoint path.
        String serviceUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(R.string.service_url_root),
                mContext) + mContext.getResources().getString(R.string.service_url_submit_dyanmic_test_details);
        String postData = buildSubmitJson();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(this.mContext));
        headers.put("AppId", this.mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", this.mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", this.mContext));
        // Missing device code or token preferences are sent as empty strings.
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(this.mContext)));

        // A POST with the submit JSON as its body. The last argument is 300000, as for the message
        // requests.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false,
                isDebugEnabled,
                mContext,
                Request.Method.POST,
                serviceUrl,
                headers,
                response.getResult(),
                postData,
                this,
                300000);


        // Tagged with the string form of the request type, taken from the response created in
        // onResult.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
