/*
 * Requests the details of one corrected answer-sheet paper by its correction summary id and
 * returns them in a DataResponse. The caller runs onResult to create the response and set its
 * type, then onComplete to register the listener and queue a GET tagged with that type. On
 * success, onSuccess attaches the AnswerSheetBatch given to the constructor as the response data,
 * along with the raw reply text, and sends it to onSyncStart. Failures go to onSyncEnd with the
 * helper's message and code.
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
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.NotificationItem;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.DataResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.util.HashMap;

public class CorrectedPaperDetailsRequest implements AsyncCallback, ErrorListener {

    private final Context mContext;
    SyncListener callback;
    DataResponse response;
    AnswerSheetBatch paper;
    NotificationItem paperInfo;

    public CorrectedPaperDetailsRequest(AnswerSheetBatch paper, NotificationItem paperInfo, Context context) {
        this.mContext = context;
        this.paper = paper;
        this.paperInfo = paperInfo;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        // Even on failure the response carries no data, because only onSuccess sets it.
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {
        response.setCode(200);
        // The data is the paper object passed in at construction, not anything parsed from the
        // reply, so the listener gets back the same batch it asked about.
        response.setData(paper);
        response.setMessage(responseObj.toString());
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType type) {
        response = new DataResponse();
        response.setResult(type);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callBack) {
        this.callback = callBack;
        // paper must be non-null here, since its correction summary id is the only value formatted
        // into the path template.
        String url = PrefUtils.getPreference("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root),mContext) + String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_get_corrected_paper_details), paper.getSubjPaperCorrectionSummaryId());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getPreference("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getPreference("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        // The request type stored by onResult is passed to the factory, and its string form is
        // reused below as the queue tag.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.GET, url, headers, response.getResult(),"", this,300000);
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
