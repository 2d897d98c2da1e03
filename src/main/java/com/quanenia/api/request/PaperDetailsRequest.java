/*
 * Fetches the details of one test paper by id with a GET request and passes the server reply to a
 * SyncListener. onResult creates the response and must run before onComplete. onComplete builds
 * the URL from the paper id, adds the usual headers plus a delimiter header, and queues the
 * request.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.util.HashMap;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class PaperDetailsRequest implements AsyncCallback, ErrorListener {

    SyncListener listener;
    NotificationResponse response;
    /**
     * Used only as the argument inserted into the URL format string.
     */
    String paperId;
    private final Context mContext;

    public PaperDetailsRequest(Context context, String PaperId) {
        this.mContext = context;
        this.paperId=PaperId;
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());

        // Errors finish through onSyncEnd, while onSuccess sends the reply to onSyncStart with
        // code 200.
        listener.onSyncEnd(response);

    }
    @Override
    public void onSuccess(Object responseObject) {
        response.setCode(200);
        response.setMessage(responseObject.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {

        /**set listener to listener variable**/
        this.listener = listener;

        // The resource string serves as a format pattern, with paperId as its only argument.
        String serviceUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(R.string.service_url_root),
                mContext) + String.format(mContext.getResources().getString(R.string.service_url_dynamic_test_subject_paper_details),paperId);
        HashMap<String, String> headers = new HashMap<>();

        headers.put("appversion", CommonUtils.getAppVersionName(this.mContext));
        headers.put("AppId", this.mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", this.mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", this.mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(this.mContext)));


        // This extra header is not sent by the POST requests here. It holds the stored product
        // delimiter, or the resource default when none is saved.
        headers.put("DBDelimeter", PrefUtils.getString("pref_product_delimeter", mContext.getResources().getString(R.string.mathjax_default_dbdelimeter), mContext));

        // A GET with an empty string as its body, since the paper id travels in the URL.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false,
                isDebugEnabled,
                mContext,
                Request.Method.GET,
                serviceUrl,
                headers,
                response.getResult(),
                "",
                this,
                60000);

        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        // The response keeps a reference to this request after it is queued.
        response.setRequest(this);


    }
}
