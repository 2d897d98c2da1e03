/*
 * Builds an authenticated GET for a test's details, optionally for a date, and reports the reply
 * to a SyncListener. The reply travels in a ProductResponse that carries the caller's product and
 * user codes. onResult creates that response and must run before onComplete. onComplete stores the
 * listener, builds the URL and headers, and queues the request, after which onSuccess or onError
 * fills the same response.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import com.quanenia.api.R;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.NotificationItem;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.ProductResponse;
import com.quanenia.network.VolleyRequestFactory;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

/*
The TestDetailRequest class is used for obtaining the details of a test
*/
public class TestDetailRequest implements AsyncCallback, ErrorListener {
    ProductResponse response;
    Context context;
    String testId, date;
    NotificationItem session;
    SyncListener listener;
    /**
     * Copied onto the response in onResult; the productCode header is read separately from
     * CommonUtils.
     */
    private String mProductCode;
    private String mUserCode;

    public TestDetailRequest(String testId, String date, NotificationItem session, String userCode, String productCode, Context context) {
        this.testId = testId;
        this.context = context;
        this.date = date;
        this.mUserCode = userCode;
        this.mProductCode = productCode;
        this.session = session;
    }

    @Override
    public void onError(VolleyError error) {
        // VolleyErrorHelper supplies the message from error and then its own stored code; the
        // response goes to onSyncEnd.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        // The body is not checked: any reply here becomes code 200 with its text as the message.
        response.setCode(200);
        response.setMessage(object.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new ProductResponse();
        response.setResult(requestType);
        // Both codes are set on every new response, so each reply carries the codes passed to the
        // constructor.
        response.setProductCode(mProductCode);
        response.setUserCode(mUserCode);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        String testUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_test_detail), testId);

        // Null or "" keeps the single-argument path built from testId.
        if (!TextUtils.isEmpty(date)) {
            // The date is URL-encoded before formatting; the field keeps the encoded value.
            date = VolleyRequestFactory.urlEncode(date);
            // The dated pattern is filled with testId then date.
            testUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_test_detail_with_date), testId, date);
        }

        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        addHeader.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        addHeader.put("productCode", CommonUtils.getProductCode(context));
        // DBDelimeter is the pref_product_delimeter preference, falling back to the
        // mathjax_default_dbdelimeter resource when unset.
        addHeader.put("DBDelimeter", PrefUtils.getString("pref_product_delimeter", context.getResources().getString(R.string.mathjax_default_dbdelimeter), context));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, testUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        // The RequestType's string form is the queue tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
