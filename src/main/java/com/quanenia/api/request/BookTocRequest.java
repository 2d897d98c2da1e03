/*
 * Fetches the table of contents for one book with a GET whose book id is formatted into the
 * endpoint path, and reports the outcome to a SyncListener. onResult must run before onComplete,
 * because it creates the NotificationResponse that onComplete reads for the request type and queue
 * tag and that the callbacks fill in. A reply sets code 200 and the raw reply text as the message
 * before onSyncStart is called. A failure takes its message and code from VolleyErrorHelper and
 * goes to onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quanenia.session.AppResources;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

public class BookTocRequest implements AsyncCallback, ErrorListener {
    Context context;
    NotificationResponse response;
    SyncListener listener;
    private String mBookID;

    public BookTocRequest(String bookID, Context context) {
        this.context = context;
        this.mBookID = bookID;
    }

    /**
     * Error listener of volley.
     * Invoked when the request fails.
     */
    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    /**
     * Success listener of volley.
     * Invoked when a response comes from the web server.
     */
    @Override
    public void onSuccess(Object result) {
        response.setCode(200);
        response.setMessage(result.toString());
        listener.onSyncStart(response);
    }

    /**
     * Creates the response holding the request type before the request is made,
     * so that the error and success callbacks can fill it in.
     */
    @Override
    public void onResult(AppScreen.RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
    }

    /**
     * Builds the request and adds it to the request queue.
     */
    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String baseUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(AppResources.StringResourceIds.service_url_root), context);
        // The book id is the only argument passed to the endpoint template, so the template may
        // use at most one argument-taking specifier.
        String fetchUrl = baseUrl + String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_fetch_book_toc_list), mBookID);
        // A GET sends no body; the empty string is only passed through to the factory.
        String requestBody = "";

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // 300000 ms, or five minutes.
        int timeoutMs = 60000 * 5;
        // Unlike the JSON uploads, this request goes through buildStringRequest and uses GET; this
        // object is passed as the callback target.
        StringRequest request = VolleyRequestFactory.buildStringRequest(isDebugEnabled, context, Request.Method.GET, fetchUrl, headers, response.getRequestType(), requestBody, this, timeoutMs);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getRequestType().toString());
        response.setRequest(this);
    }
}
