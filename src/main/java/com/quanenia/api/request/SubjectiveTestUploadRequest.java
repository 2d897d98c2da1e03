/*
 * Uploads the summary of a subjective answer sheet, built from an AnswerSheetBatch, as a JSON POST
 * and reports the outcome through a PairResponse. onResult creates the response and puts the test
 * type code in value2 and the local correction summary id in value1. onComplete must follow, since
 * it reads that response for the request type and queue tag. On success the server's
 * SubjectivePaperCorrectionSummaryId, when present, becomes the message, so a listener holds the
 * local id in value1 and the server id in the message. Failures keep value1 and value2 from
 * onResult and go to onSyncEnd.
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
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.PairResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectiveTestUploadRequest implements AsyncCallback, ErrorListener {

    private Context mContext;
    SyncListener listener;
    PairResponse response;
    private AnswerSheetBatch mSubjectiveTestDetail;

    public SubjectiveTestUploadRequest(AnswerSheetBatch subjectiveTestDetail, Context context) {
        this.mSubjectiveTestDetail = subjectiveTestDetail;
        this.mContext = context;
    }

    private String buildRequestJson() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            // The key is always sent, because a null or empty local id becomes an empty string.
            requestJsonObject.put("SubjectivePaperCorrectionSummaryId", TextUtils.isEmpty(mSubjectiveTestDetail.getSubjPaperCorrectionSummaryId()) ? "" : mSubjectiveTestDetail.getSubjPaperCorrectionSummaryId());
            requestJsonObject.put("UserCode", mSubjectiveTestDetail.getStudentUserCode());
            requestJsonObject.put("ProductCode", mSubjectiveTestDetail.getProductCode());
            requestJsonObject.put("ProductContentCode", mSubjectiveTestDetail.getProductContentCode());
            requestJsonObject.put("TestCode", mSubjectiveTestDetail.getTestCode());
            // A missing submission date falls back to the current time in the pattern yyyy-MM-dd
            // HH:mm, using the device's default locale and time zone.
            requestJsonObject.put("SubmissionDate", TextUtils.isEmpty(mSubjectiveTestDetail.getSubmissionDate()) ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) : mSubjectiveTestDetail.getSubmissionDate());
            // An empty correction status is sent as Uploading.
            requestJsonObject.put("CorrectionStatus", TextUtils.isEmpty(mSubjectiveTestDetail.getCorrectionStatus()) ? "Uploading" : mSubjectiveTestDetail.getCorrectionStatus());
            Float value;
            DecimalFormat convertFormat = new DecimalFormat("0.00");
            convertFormat.setMaximumFractionDigits(2);
            // the formatted text is not used; the parsed value is sent as is
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getTotalPaperMark())) {
                // A mark such as 45 parses to 45.0f and is sent as the string 45.0. Text that is
                // not a number makes Float.parseFloat throw NumberFormatException, which the
                // JSONException catch does not handle, so the exception leaves onComplete before
                // anything is queued.
                value = Float.parseFloat(mSubjectiveTestDetail.getTotalPaperMark());
                convertFormat.format(value);
                requestJsonObject.put("TotalPaperMarks", "" + value);
            }
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getTotalMarksScored())) {
                value = Float.parseFloat(mSubjectiveTestDetail.getTotalMarksScored());
                convertFormat.format(value);
                requestJsonObject.put("TotalMarksScored", "" + value);
            }
            // These six audit fields are left out when empty.
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getCorrectBy()))
                requestJsonObject.put("CorrectedBy", mSubjectiveTestDetail.getCorrectBy());
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getCorrectionDate()))
                requestJsonObject.put("CorrectionDate", mSubjectiveTestDetail.getCorrectionDate());
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getCreatedOn()))
                requestJsonObject.put("CreatedOn", mSubjectiveTestDetail.getCreatedOn());
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getCreatedBy()))
                requestJsonObject.put("CreatedBy", mSubjectiveTestDetail.getCreatedBy());
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getModifiedOn()))
                requestJsonObject.put("ModifiedOn", mSubjectiveTestDetail.getModifiedOn());
            if (!TextUtils.isEmpty(mSubjectiveTestDetail.getModifiedBy()))
                requestJsonObject.put("ModifiedBy", mSubjectiveTestDetail.getModifiedBy());
            // Sent as returned by the getter, with no empty check.
            requestJsonObject.put("IsDeleted", mSubjectiveTestDetail.getIsDeleted());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJsonObject.toString();
    }

    /**
     * Failure path: the message and code come from VolleyErrorHelper, while value1 and value2
     * still hold what onResult set.
     */
    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    /**
     * Success listener of volley.
     * Invoked when a JSON response comes from the web server.
     */
    @Override
    public void onSuccess(Object result) {
        response.setCode(200);
        // The result is cast to JSONObject, so this path expects the JSON request built in
        // onComplete.
        JSONObject resultJson = (JSONObject) result;
        // Without this key the code is still 200, but no message is set before onSyncStart.
        if (resultJson.has("SubjectivePaperCorrectionSummaryId")) {
            try {
                response.setMessage(resultJson.getString("SubjectivePaperCorrectionSummaryId"));
                // Writes the same values onResult already set.
                response.setValue2(mSubjectiveTestDetail.getTestTypeCode());
                response.setValue1(mSubjectiveTestDetail.getSubjPaperCorrectionSummaryId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onSyncStart(response);
    }

    /**
     * Creates the response holding the request type before the request is made,
     * so that the error and success callbacks can fill it in.
     */
    @Override
    public void onResult(AppScreen.RequestType requestType) {
        response = new PairResponse();
        response.setResult(requestType);
        // Test type code and local id are set here so a failure reply carries them too.
        response.setValue2(mSubjectiveTestDetail.getTestTypeCode());
        response.setValue1(mSubjectiveTestDetail.getSubjPaperCorrectionSummaryId());
    }

    /**
     * Requires onResult to have run, and builds the body here from the answer sheet's current
     * values.
     */
    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String baseUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext);
        String fetchUrl = baseUrl + mContext.getResources().getString(AppResources.StringResourceIds.service_url_send_subjective_paper_details);
        String requestBody = buildRequestJson();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // 300000 ms, or five minutes.
        int timeoutMs = 60000 * 5;
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.POST, fetchUrl, headers, response.getRequestType(), requestBody, this, timeoutMs);
        // Tagged with the request type's text.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getRequestType().toString());
        response.setRequest(this);
    }
}
