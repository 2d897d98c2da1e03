/*
 * Downloads a file's raw bytes with a GET and hands them to a SyncListener inside a
 * FileDownloadResponse. An Authorization header is added only when a token is given. The class
 * receives Volley's response and error callbacks directly instead of going through
 * VolleyRequestFactory. onResult creates the response and must run before onComplete, which queues
 * the ByteArrayRequest. On success the response carries the file name cut from the URL, the
 * location string, the auth token and an integer code taken from retryCount.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ResponseListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.ByteArrayRequest;
import com.quanenia.network.DelimitedStringTokenizer;
import com.quanenia.response.FileDownloadResponse;

import java.util.HashMap;
import java.util.Map;

import lorritra.lorritra.AppScreen.RequestType;

public class FileDownloadRequest implements Response.ErrorListener, ResponseListener, AsyncCallback {

    private final Context mContext;
    private final String mUrl, mAuthToken;
    private String mStrLocation;
    SyncListener listener;
    FileDownloadResponse response;
    /**
     * Stays 0 with the four-argument constructor. The five-argument constructor stores its
     * screenOrientation value here, and onResponse returns it as the response code.
     */
    int retryCount = 0;

    public FileDownloadRequest(String url, String authToken, String strLocation, int screenOrientation, Context context) {
        this.mContext = context;
        this.mUrl = url;
        this.mAuthToken = authToken;
        mStrLocation = strLocation;
        retryCount = screenOrientation;
    }

    public FileDownloadRequest(String url, String authToken, String strLocation, Context context) {
        this.mContext = context;
        this.mUrl = url;
        this.mAuthToken = authToken;
        mStrLocation = strLocation;
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new FileDownloadResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener mListener) {
        listener = mListener;
        HashMap<String, String> headers = new HashMap<String, String>();
        // With a null or empty token, the request is built with an empty header map.
        if (!TextUtils.isEmpty(mAuthToken))
            headers.put("Authorization", mAuthToken);
        // This object is passed as both the success listener and the error listener.
        ByteArrayRequest request = new ByteArrayRequest(Request.Method.GET, mUrl, this, this, headers);
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());

        response.setRequest(this);
    }



    /**
     * A failure reaches onSyncEnd with the helper's message and code.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onResponse(byte[] fileBytes, Map<String, String> headers) {
        // The Content-Disposition value is split on "=", and the part after it, with ":" turned
        // into ".", is only logged. It does not set the file name.
        if (headers.get("Content-Disposition") != null) {
            String headerName = headers.get("Content-Disposition").toString();
            DelimitedStringTokenizer tokenizer = new DelimitedStringTokenizer(headerName, "=");
            String[] tokens = tokenizer.allTokens();
            if (tokens.length > 1)
                Log.d("DEBUG::RESUME FILE NAME", tokens[1].replace(":", "."));
        }
        // The file name is everything after the last "/" in the URL, so "a/b/c.pdf" gives "c.pdf".
        // With no "/", lastIndexOf returns -1, so the whole URL is kept.
        response.setFileName(mUrl.substring(mUrl.lastIndexOf("/") + 1,mUrl.length()));
        // The location string travels in the message field and the token in the request id, so the
        // listener can read both back.
        response.setMessage(mStrLocation);
        response.setRequestId(mAuthToken);
        response.setFileBytes(fileBytes);
        response.setCode(retryCount);
        listener.onSyncStart(response);
    }

}
