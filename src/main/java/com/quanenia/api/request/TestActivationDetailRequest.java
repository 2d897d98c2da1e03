/*
 * Builds an authenticated GET for a test's activation details for one user and reports the reply
 * to a SyncListener. When a date is given, it uses a dated path instead. onResult creates the
 * NotificationResponse and attaches the NotificationItem, so it must run before onComplete. The
 * queue then calls onSuccess or onError, which fill that same response before passing it on.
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
import com.quanenia.response.NotificationResponse;
import com.quanenia.network.VolleyRequestFactory;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

/*
The TestActivationDetailRequest class is used to obtain the activation details of a test
*/
public class TestActivationDetailRequest implements AsyncCallback, ErrorListener {
    /**
     * Null until onResult runs.
     */
    NotificationResponse response;
    Context context;
    String userId, testId, date;
    NotificationItem session;
    SyncListener listener;

    public TestActivationDetailRequest(String userId, String testId, String date, NotificationItem session, Context context) {

        this.userId = userId;
        this.testId = testId;
        this.context = context;
        this.date = date;
        this.session = session;
    }

    @Override
    public void onError(VolleyError error) {
        // The code is read after the message, from VolleyErrorHelper's own state, since
        // getLastErrorCode is given no error.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        // Any reply reaching here is reported to onSyncStart as code 200, with its text as the
        // message.
        response.setCode(200);
        response.setMessage(object.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new NotificationResponse();
        response.setResult(requestType);
        response.setNotificationVO(session);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;
        // The path is filled with userId then testId; the root comes from pref_api_root_url or,
        // when that is unset, from service_url_root.
        String testUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_test_actication_detail), userId, testId);

        // Null and "" both skip this branch and keep the URL above.
        if (!TextUtils.isEmpty(date)) {
            // The date is encoded before it enters the path; the encoded value replaces the stored
            // date.
            date = VolleyRequestFactory.urlEncode(date);
            // The dated pattern takes three arguments in the order userId, testId, date.
            testUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_test_actication_detail_with_date), userId, testId, date);
        }

        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        addHeader.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // productCode comes from CommonUtils.getProductCode(context); none is passed to the
        // constructor.
        addHeader.put("productCode", CommonUtils.getProductCode(context));

        // GET with an empty body; the last argument is 1000 * 60 * 5 = 300,000.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, testUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
