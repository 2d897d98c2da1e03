/*
 * Reports a content download status by POSTing a small JSON body and forwards the server reply to
 * a SyncListener. The body is built from the user code, the product content code, the stored
 * device code and an integer action. onResult creates the NotificationResponse and must come
 * before onComplete, which builds the body, URL and headers and queues the request. The
 * device-code preference is read twice, once for the body and once for the header. Replies are not
 * parsed: success sends the text with code 200 to onSyncStart, and failure sends the helper's
 * message and code to onSyncEnd.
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
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class ContentDownloadStatusRequest implements AsyncCallback, ErrorListener {

    Context context;
    NotificationResponse response;
    SyncListener listener;
    private String mProductContentCode;
    private String mUserCode;
    /**
     * Sent unchanged as AppAction. Unlike the string fields, it is never left out of the body.
     */
    int appAction;

    public ContentDownloadStatusRequest(String userCode, String productContentCode, int action, Context context) {
        this.context = context;
        this.mProductContentCode = productContentCode;
        this.mUserCode = userCode;
        this.appAction = action;
    }

    /**
     * Empty or null strings are omitted rather than sent as blanks. For example, user code "U1",
     * content code "", stored device code "D9" and action 2 give a body holding only UserCode
     * "U1", DeviceCode "D9" and AppAction 2.
     */
    private String buildRequestBody() {
        JSONObject nStatusDownloadObject = new JSONObject();
        try {

            if (!TextUtils.isEmpty(mUserCode))
                nStatusDownloadObject.put("UserCode", mUserCode);

            if (!TextUtils.isEmpty(mProductContentCode))
                nStatusDownloadObject.put("ProductContentCode", mProductContentCode);

            String deviceCode = PrefUtils.getString("pref_key_device_code", "", context);

            if (!TextUtils.isEmpty(deviceCode))
                nStatusDownloadObject.put("DeviceCode", deviceCode);

            nStatusDownloadObject.put("AppAction", appAction);

        } catch (Exception nException) {
            // If a put throws, the keys added before it are still returned, so the body can be
            // partial rather than empty.
            nException.printStackTrace();
        }
        return nStatusDownloadObject.toString();
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object result) {
        response.setCode(200);
        response.setMessage(result.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener mListener) {
        listener = mListener;

        // The endpoint string is appended without formatting. Every per-request value travels in
        // the body instead of the URL.
        String serviceUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + context.getResources().getString(R.string.service_url_content_download_status);


        // Built before the headers, but the body and the headers each read the device-code
        // preference on their own.
        String requestBody = buildRequestBody();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(context));
        headers.put("AppId", context.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        // The JSON text goes into the body argument, which the GET requests in the sibling classes
        // fill with "".
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.POST, serviceUrl, headers, response.getResult(), requestBody, this, 60000);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
