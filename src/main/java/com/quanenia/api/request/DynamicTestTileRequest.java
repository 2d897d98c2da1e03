/*
 * Fetches the dynamic test tiles for a user, course and type, optionally narrowed to a date, and
 * reports back through a SyncListener. onResult creates the NotificationResponse and must come
 * before onComplete. onComplete chooses one of two URL templates, adds the standard headers and
 * queues a GET tagged with the request type. onSuccess and onError then fill in the same response
 * and pass it to onSyncStart or onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanenia.session.AppResources;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.util.HashMap;

public class DynamicTestTileRequest implements AsyncCallback, ErrorListener {

    Context context;
    SyncListener callback;
    NotificationResponse response;
    private String mCourseID;
    private String mUserCode;
    private String mType;
    String date;

    public DynamicTestTileRequest(String userCode, String courseID, String mType, String date, Context context) {
        this.context = context;
        this.mCourseID = courseID;
        this.mUserCode = userCode;
        this.mType = mType;
        this.date = date;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        // The message comes from the helper before the code is read, and the listener hears about
        // the failure through onSyncEnd.
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {
        response.setCode(200);
        response.setMessage(responseObj.toString());
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType type) {
        response = new NotificationResponse();
        response.setResult(type);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callBack) {
        this.callback = callBack;

        // The default URL takes three values in this order: user code, course id, type. None of
        // them is encoded. The block below replaces it when a date is present.
        String url = PrefUtils.getPreference("pref_api_root_url", context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) + String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_get_dynamic_test_tile), mUserCode, mCourseID, mType);

        // TextUtils.isEmpty is true for both null and "", so either of them keeps the three-value
        // URL.
        if(!TextUtils.isEmpty(date)) {
            // The encoded value overwrites the date field, so calling onComplete twice on one
            // object would encode an already encoded date.
            date = VolleyRequestFactory.urlEncode(date);
            // The dated template receives the same three values in the same order, plus the
            // encoded date as the fourth.
            url = PrefUtils.getPreference("pref_api_root_url", context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) + String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_get_dynamic_test_tile_with_date), mUserCode, mCourseID, mType, date);
        }

         // The headers are the same whichever URL was chosen. Missing device code or token
         // preferences become empty strings.
         HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("appversion", CommonUtils.getAppVersionName(context));
            headers.put("AppId", context.getResources().getString(AppResources.StringResourceIds.app_id));
            headers.put("DeviceCode", PrefUtils.getPreference("pref_key_device_code", "", context));
            headers.put("Token", PrefUtils.getPreference("pref_key_user_token", "", context));
            headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));


        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, url, headers, response.getResult(),"", this,300000);
        // The queue tag is the request type, so the dated and undated variants share the same tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
