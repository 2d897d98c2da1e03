/*
 * Fetches the product course list for one user code by GET and returns it to a SyncListener.
 * onResult creates the NotificationResponse that every other method writes to, so it must be
 * called before onComplete. onComplete stores the listener, builds the URL and identity
 * parameters, and queues the request. A reply goes through onSyncStart with code 200 and the
 * response text; an error goes through onSyncEnd with VolleyErrorHelper's message and code.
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

public class ProductCourseListRequest implements AsyncCallback, ErrorListener {
    Context context;
    NotificationResponse result;
    SyncListener callback;

    private String mUserCode;

    /**
     * mUserCode is the only request-specific value, and it is placed in the URL path.
     */
    public ProductCourseListRequest(String mUserCode, Context context) {
        this.context = context;
        this.mUserCode = mUserCode;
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

        // The service_url_get_product_course_list template takes mUserCode as its one argument,
        // after the root from pref_api_root_url or service_url_root.
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_get_product_course_list), mUserCode);

        // The map carries the app version, app id, stored device code and token, and the
        // institution id converted to a string.
        HashMap<String, String> params = new HashMap<>();
        params.put("appversion", CommonUtils.getAppVersionName(context));
        params.put("AppId", context.getResources().getString(R.string.app_id));
        params.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        params.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        params.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        //GET REQUEST WITHOUT REQUEST BODY
        String requestBody = "";
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET,
                url, params, result.getResult(), requestBody,this, 300000);

        // The request type's string form is the queue tag, and the result then keeps a reference
        // to this request.
        RequestQueueManager.getInstance(context).addToRequestQueue(jsonRequest, result.getResult().toString());

        result.setRequest(this);
    }
}
