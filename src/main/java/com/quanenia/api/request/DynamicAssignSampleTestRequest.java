/*
 * Asks the service to assign a sample test by sending a POST with an empty body; the test code and
 * key go in the URL. The result goes to a SyncListener. onResult must be called before onComplete,
 * because it creates the NotificationResponse that the other methods fill. onComplete stores the
 * listener and queues the request. A reply goes through onSyncStart with code 200, and a failure
 * goes through onSyncEnd with VolleyErrorHelper's message and code.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class DynamicAssignSampleTestRequest implements AsyncCallback, ErrorListener {

    private static final String TAG = "k";
    Context context;
    NotificationResponse result;
    SyncListener callback;
    String sampleTestCode = "";
    String sampleTestKey = "";

    /**
     * The constructor always replaces the empty-string field defaults with the arguments.
     */
    public DynamicAssignSampleTestRequest(String sampleTestCode, String sampleTestKey, Context context) {
        this.sampleTestCode = sampleTestCode;
        this.context = context;
        this.sampleTestKey = sampleTestKey;

    }

    @Override
    public void onError(VolleyError error) {
        result.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        result.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(result);
    }

    @Override
    public void onSuccess(Object response) {
        result.setCode(200);
        result.setMessage(response.toString());
        callback.onSyncStart(result);
    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {
        result = new NotificationResponse();
        result.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback = callback;

        // The root comes from pref_api_root_url, defaulting to service_url_root. The
        // service_url_dyn_assign_sample_test template is filled with sampleTestCode, then
        // sampleTestKey.
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) +
                String.format(context.getResources().getString(R.string.service_url_dyn_assign_sample_test), sampleTestCode, sampleTestKey);

        // This map goes to the request factory. The device code and token fall back to the given
        // defaults when their preferences are unset.
        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", CommonUtils.getAppVersionName(context));
        params.put("AppId", context.getResources().getString(R.string.app_id));
        params.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        params.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        params.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        String requestBody = "";
        // All inputs travel in the URL and the parameter map, not the body. The request type's
        // string form later becomes the queue tag.
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context,
                Request.Method.POST, url, params, result.getResult(), requestBody, this, 300000);
        RequestQueueManager.getInstance(context).addToRequestQueue(jsonRequest, result.getResult().toString());
        result.setRequest(this);
    }
}
