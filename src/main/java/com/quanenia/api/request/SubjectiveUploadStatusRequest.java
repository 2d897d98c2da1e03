/*
 * Reports a correction status for one subjective answer-sheet batch, placing the summary id and
 * status in the URL, and delivers the outcome through a PairResponse. onResult must be called
 * before onComplete; it creates the response and stores the batch's test type code as value1 and
 * test code as value2. onComplete queues a POST with no body. A reply with a Success key goes to
 * the listener's onSyncStart, and any other reply or a network error goes to onSyncEnd via
 * onError.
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
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.PairResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectiveUploadStatusRequest implements AsyncCallback,ErrorListener {
    PairResponse response;
    SyncListener callback;
    /**
     * Supplies the codes stored in onResult and the summary id and status formatted into the URL.
     */
    private AnswerSheetBatch mSubjectiveTestDetail;
    private Context mContext;

    public SubjectiveUploadStatusRequest(AnswerSheetBatch subjectiveTestDetail, Context context)
    {
        mSubjectiveTestDetail = subjectiveTestDetail;
        mContext = context;
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Also reached from onSuccess when the reply has no Success key; in that case the
        // VolleyError wraps the reply text.
        response.setMessage(VolleyErrorHelper.getErrorMessage(volleyError,mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object successResponse) {
        // Set before the Success check, but the onError path below overwrites it with
        // VolleyErrorHelper's last error code.
        response.setCode(HttpURLConnection.HTTP_OK);
        JSONObject obj = (JSONObject) successResponse;
        // The message is set only when the reply has a "Success" key. Otherwise the reply is
        // reported through onError.
        if (obj.has("Success")) {
            try {
                // getString returns the Success value as text; for example, a boolean true becomes
                // "true".
                response.setMessage(obj.getString(
                        "Success"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onError(new VolleyError(obj.toString()));
            // The return keeps onSyncStart from also firing, so the listener gets a single
            // callback.
            return;
        }
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response =new PairResponse();
        response.setResult(requestType);
        // Stored up front so both success and failure responses carry the batch's codes.
        response.setValue2(mSubjectiveTestDetail.getTestCode());
        response.setValue1(mSubjectiveTestDetail.getTestTypeCode());
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {

        this.callback=callback;

        // String.format gets the summary id first and the correction status second.
        String url = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext) + String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_send_subjective_paper_upload_status_details),mSubjectiveTestDetail.getSubjPaperCorrectionSummaryId(),mSubjectiveTestDetail.getCorrectionStatus());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // The body is the empty string; the summary id and status travel only in the URL.
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled,mContext, Request.Method.POST, url, headers,response.getResult(),"", this, 300000);
        RequestQueueManager.getInstance(mContext).addToRequestQueue(jsonRequest, response.getResult().toString());
        response.setRequest(this);


    }
}
