/*
 * Posts one content-access record, built from a UserActivity, to the service and reports the
 * outcome to a SyncListener. onResult creates the NotificationResponse and copies the user code,
 * product code and summary id into its three message fields. onComplete, which must come after it,
 * builds the JSON body and headers and queues the POST. Both callbacks also set the individual
 * activity id as the request id, so whoever handles onSyncStart or onSyncEnd can tell which record
 * the reply belongs to. The code is 200 on success or VolleyErrorHelper's last code on failure.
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
import com.quanenia.model.UserActivity;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivityRequest implements AsyncCallback, ErrorListener {
    private Context mContext;
    SyncListener listener;
    NotificationResponse response;
    private UserActivity mUserActivityContentDetail;

    public ContentActivityRequest(UserActivity userActivityContentDetail, Context context) {
        this.mUserActivityContentDetail = userActivityContentDetail;
        this.mContext = context;
    }

    /**
     * Writes all nine fields unconditionally, each under the key the service expects, using
     * whatever the getters return at call time.
     */
    private String buildRequestJson() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.put("StudentContentActivityIndividualId", mUserActivityContentDetail.getUserActivityIndividualID());
            requestJsonObject.put("UserCode", mUserActivityContentDetail.getUserCode());
            requestJsonObject.put("CenterCode", mUserActivityContentDetail.getCenterCode());
            requestJsonObject.put("BatchCode", mUserActivityContentDetail.getBatchCode());
            requestJsonObject.put("ProductCode", mUserActivityContentDetail.getProductCode());
            requestJsonObject.put("ProductContentCode", mUserActivityContentDetail.getProductContentCode());
            requestJsonObject.put("AccessDate", mUserActivityContentDetail.getAccessDate());
            requestJsonObject.put("AccessDuration", mUserActivityContentDetail.getAccessDuration());
            requestJsonObject.put("StudentContentActivitySummaryId", mUserActivityContentDetail.getUSerActivitySummeryID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJsonObject.toString();
    }

    /**
     * Error listener of volley.
     * Invoked when the request fails.
     */
    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));

        // The request id is set here and in onSuccess rather than in onResult, while the message
        // fields set in onResult are still present on this response.
        response.setRequestId(mUserActivityContentDetail.getUserActivityIndividualID());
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
        response.setMessage(result.toString());
        response.setRequestId(mUserActivityContentDetail.getUserActivityIndividualID());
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
        // These three values travel with every reply for this request, whether it succeeds or
        // fails.
        response.setResponseMessageTypeOne(mUserActivityContentDetail.getUserCode());
        response.setResponseMessageTypeTwo(mUserActivityContentDetail.getProductCode());
        response.setResponseMessageTypeThree(mUserActivityContentDetail.getUSerActivitySummeryID());
    }

    /**
     * Builds the request and adds it to the request queue.
     */
    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String baseUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext);
        String fetchUrl = baseUrl + mContext.getResources().getString(AppResources.StringResourceIds.service_url_user_send_content_activity_detail);
        // The body is built at send time from the UserActivity's current values.
        String requestBody = buildRequestJson();

        HashMap<String, String> headers = new HashMap<>();

        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // 5 × 60000 = 300000 ms.
        int timeoutMs = 60000 * 5;
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.POST, fetchUrl, headers, response.getRequestType(), requestBody, this, timeoutMs);
        // Queued with the request type's text as its tag.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getRequestType().toString());
        response.setRequest(this);
    }
}
