/*
 * Sends a finished test's result, with an entry for every question, to the server as an encrypted
 * JSON payload, and tells a SyncListener how it went through a UserActivityResponse. onResult
 * creates the response and must run before onComplete. onComplete then builds the URL, turns the
 * TestResult into an encrypted body and queues a POST. Both onSuccess and onError attach the same
 * TestResult to the response, so the listener can tell which result an outcome belongs to. If the
 * body cannot be built, onComplete reports through onSyncEnd straight away and queues nothing.
 */
package com.quanenia.api.request;

import android.content.Context;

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
import com.quanenia.model.TestResult;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.UserActivityResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.Base64Helper;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CryptoHelper;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTestDetailRequest implements AsyncCallback, ErrorListener {

    SyncListener callback;
    UserActivityResponse response;

    /**
     * The result to send. It is handed back on every outcome, including the path where the body
     * fails to build.
     */
    private TestResult mUserActivityTestDetail;
    private Context mContext;

    public UserTestDetailRequest(TestResult userTestDetail,
                                 Context context) {

        mUserActivityTestDetail = userTestDetail;
        mContext = context;

    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setUserActivityTestDetail(mUserActivityTestDetail);
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object result) {

        response.setCode(200);
        response.setMessage(result.toString());
        response.setUserActivityTestDetail(mUserActivityTestDetail);
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {
        response = new UserActivityResponse();
        response.setResult(requestType);

    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener syncListener) {

        callback = syncListener;

        String url = PrefUtils.getString("pref_api_root_url",
                mContext.getResources().getString(
                        AppResources.StringResourceIds.service_url_root),
                mContext)
                + (mContext.getResources()
                .getString(AppResources.StringResourceIds.service_url_user_send_test_detail));

        String body = buildRequestBody();

        // buildRequestBody returns null on any exception, for example an unparsable count or a
        // null question list. The listener then gets a fixed message, and no request goes out.
        if (body == null) {
            response.setMessage("Test result could not be prepared for sending.");
            response.setUserActivityTestDetail(mUserActivityTestDetail);
            callback.onSyncEnd(response);
            return;
        }

        HashMap<String, String> header = new HashMap<String, String>();
        header.put("appversion", CommonUtils.getAppVersionName(mContext));
        header.put("AppId", (mContext.getResources().getString(
                AppResources.StringResourceIds.app_id)));
        // Enc set to 1 accompanies the body built below, whose only field carries encrypted data.
        header.put("Enc", "1");
        header.put("DeviceCode",
                PrefUtils.getString("pref_key_device_code", "", mContext));
        header.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        header.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        JsonObjectRequest request = VolleyRequestFactory
                .buildLoggedJsonRequest(false, isDebugEnabled, mContext,
                        Request.Method.POST, url, header,
                        response.getResult(), body, this, 300000);

        RequestQueueManager.getInstance(mContext).addToRequestQueue(
                request, response.getResult().toString());

        response.setRequest(this);
    }

    /**
     * Builds the summary object and its Question array, serializes it, encrypts the bytes with
     * CryptoHelper and wraps the Base64 text as ApiData in an outer object. Any exception in these
     * steps, whether from JSON, number parsing, a null field or the encryption call, is caught,
     * printed and turned into null.
     */
    private String buildRequestBody() {

        String mEncText = "";
        JSONObject mainObject = new JSONObject();
        JSONObject user = new JSONObject();
        try {

            // mapTestType returns "" for any code it doesn't list, so an unknown type still
            // produces a body with an empty TestType.
            user.put("TestType", mapTestType(mUserActivityTestDetail.getTestType()));
            user.put("ObjTestScoreIndividualDetailsId",
                    mUserActivityTestDetail.getTestScoreIndividualID());
            user.put("UserCode", mUserActivityTestDetail.getUserCode());
            user.put("CenterCode", mUserActivityTestDetail.getCenterCode());
            user.put("BatchCode", mUserActivityTestDetail.getBatchCode());
            user.put("ProductCode", mUserActivityTestDetail.getProductCode());
            user.put("ProductContentCode",
                    mUserActivityTestDetail.getProductContentCode());
            user.put("TestCode", mUserActivityTestDetail.getTestCode());
            user.put("TestActualDuration",
                    mUserActivityTestDetail.getTestActualDuration());
            user.put("TestAttemptedDuration",
                    mUserActivityTestDetail.getTestAttemptedDuration());
            user.put("TestTotalMarks", mUserActivityTestDetail.getTestTotalMarks());
            user.put("MarksObtained", mUserActivityTestDetail.getMarksObtained());
            user.put("TotalQuestion", mUserActivityTestDetail.getTotalQuestion());
            // The counts are held as strings that may carry decimals, so they are parsed as double
            // and rounded: "4.0" becomes 4, and "2.5" becomes 3 under Math.round. A null or
            // non-numeric string throws and makes the whole body null.
            user.put("SkipQuestionCount",
                    (int)Math.round(Double.parseDouble(mUserActivityTestDetail
                            .getSkipQuestionCount())));
            user.put("RightAnswerCount",
                    (int)Math.round(Double.parseDouble(mUserActivityTestDetail.getRightAnswerCount())));
            user.put("WrongAnswerCount",
                    (int)Math.round(Double.parseDouble(mUserActivityTestDetail.getWrongAnswerCount())));
            user.put("Percentage", mUserActivityTestDetail.getPercentage());
            user.put("AttemptedTestDate",
                    mUserActivityTestDetail.getAttemptedTestDate());
            user.put("ObjTestScoreSummaryDetailsId",
                    mUserActivityTestDetail.getTestSummeryDetailID());

            JSONArray userArray = new JSONArray();

            // An empty list sends an empty Question array; a null list throws and the method
            // returns null.
            for (QuestionAttempt question : mUserActivityTestDetail
                    .getQuestionList()) {

                JSONObject objQueRes = new JSONObject();

                objQueRes.put("ObjTestResultDetailsId",
                        question.getQuestionActivityID());
                objQueRes.put("QuestionCode",
                        question.getQuestionCode());
                objQueRes.put("IsAnsweredCorrect",
                        question.isAnswerCorrect());
                objQueRes.put("AttemptedAnswer",
                        question.getAttemptedAns());
                objQueRes.put("QuestionMarks",
                        question.getQuestionmarks());
                objQueRes.put("QuestionMarksObtained",
                        question.getQuestionMarksObtained());
                objQueRes
                        .put("IsTextualSolnViewed",
                                question.isTextualSolnViewed());
                objQueRes.put("IsTATSolnViewed",
                        question.isTATSolnViewed());
                objQueRes.put("QuestionDuration",
                        question.getQuestionDuration());
                objQueRes.put("AnswerOrderSeq",
                        question.getUserAnswerOptionOrder());
                objQueRes.put("IsQuestionSkipped",
                        question.isSkip());
                objQueRes.put("IsAVSolnViewed",
                        question.isAVSolnViewed());

                userArray.put(objQueRes);
            }

            user.put("Question", userArray);

            // getBytes uses the platform's default charset.
            byte[] strClear =  user.toString().getBytes();

            // The admin_temp_key resource serves as the encryption key and, unless replaced below,
            // as the IV as well.
            String mPassEncFirst = mContext.getResources().getString (AppResources.StringResourceIds.admin_temp_key);

            String iv = mPassEncFirst;

            // the IV is the first 16 characters of the user code when it is long enough
            if(!CommonUtils.getUserCode(mContext).equals("") && CommonUtils.getUserCode(mContext).length()>=16)
            {
                // A user code of 20 characters gives its first 16 as the IV. One of 15 characters
                // or fewer, or an empty one, leaves the resource value in place.
                iv = CommonUtils.getUserCode(mContext).substring(0, 16);
            }

            byte[] strEnc = CryptoHelper.encrypt(strClear, mPassEncFirst, iv);


            // The encrypted bytes are Base64-encoded so they can travel as a JSON string.
            mEncText = Base64Helper.encode(strEnc);

            mainObject.put("ApiData", mEncText);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mainObject.toString();
    }

    /**
     * Maps the numeric test type code to a type name: "02" to EOMOBJ, "04" to EOLOBJ, "05" and
     * "06" to EOCOBJ, and anything else to "". A null code throws NullPointerException, which
     * buildRequestBody's catch turns into a null body.
     */
    private String mapTestType(String valOfTestNumer) {
        String testType = "";
        if (valOfTestNumer.equals("02")) {
            testType = "EOMOBJ";
        } else if (valOfTestNumer.equals("04")) {
            testType = "EOLOBJ";
        } else if (valOfTestNumer.equals("05") || valOfTestNumer.equals("06")) {
            testType = "EOCOBJ";
        }
        return testType;
    }
}
