/*
 * Uploads a profile picture as a JSON POST, using the picture data string and user code given to
 * the constructor, and reports the result through a NotificationResponse. onResult has to be
 * called before onComplete, because it creates the response that onComplete reads and that the
 * Volley callbacks fill in. onComplete records the listener, builds the body, adds the common
 * headers and queues the request. onSuccess then reports through onSyncStart, and onError through
 * onSyncEnd.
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
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePicRequest implements AsyncCallback,ErrorListener {

    /**
     * Sent unchanged as the ProfilePic value; this class does no encoding of its own.
     */
    private String mFileData;
    private String mUserId;
    private Context mContext;
    NotificationResponse response;
    SyncListener callback;

    public ProfilePicRequest(String mFileData, String mUserId, Context mContext) {
        this.mFileData = mFileData;
        this.mUserId = mUserId;
        this.mContext = mContext;
    }

    /**
     * Produces {"UserCode": mUserId, "ProfilePic": mFileData}. On a JSONException the trace is
     * printed and the partly filled object is returned.
     */
    private String buildJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserCode", mUserId);
            jsonObject.put("ProfilePic", this.mFileData);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }

    @Override
    public void onError(VolleyError volleyError) {
        // The error text and last error code come from VolleyErrorHelper before the listener's
        // onSyncEnd is called.
        response.setMessage(VolleyErrorHelper.getErrorMessage(volleyError,mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {

        // The code is set to HTTP_OK (200) and the message to the reply's string form.
        response.setCode(HttpURLConnection.HTTP_OK);
        response.setMessage(responseObj.toString());

        callback.onSyncStart(response);

    }

    @Override
    public void onResult(RequestType requestType) {
        // Replaces any previous response, so each onResult starts a new result.
        response=new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback=callback;
        // The URL is the pref_api_root_url preference (defaulting to the service_url_root
        // resource) plus the profile picture path resource.
        String url = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext) + mContext.getResources().getString(AppResources.StringResourceIds.service_url_send_user_profilepic);

        String jsonBody = buildJson();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));

        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        // This request passes 60000 as the final argument, where the ack, OMR, message and
        // subjective requests beside it pass 300000.
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled,mContext, Request.Method.POST, url, headers,response.getResult(),jsonBody, this, 60000);

        // The request is queued under the request type's string as its tag, and the response then
        // keeps a reference to this request.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(jsonRequest, response.getResult().toString());
        response.setRequest(this);

    }
}
