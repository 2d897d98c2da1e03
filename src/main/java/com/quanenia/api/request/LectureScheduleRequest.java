/*
 * Builds an authenticated GET for a user's lecture schedule in a course and reports the reply to a
 * SyncListener. When a date is given, it uses a dated path instead. onResult must run before
 * onComplete, because it creates the NotificationResponse that every other method writes to. The
 * queue later calls onSuccess or onError, which fill in that same object and pass it on.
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
The LectureScheduleRequest class is used for fetching the lecture schedule, optionally for a given date
*/

public class LectureScheduleRequest implements AsyncCallback, ErrorListener {
    /**
     * Null until onResult runs.
     */
    NotificationResponse response;
    Context context;
    String userId, courseId, date;
    NotificationItem session;
    SyncListener listener;

    public LectureScheduleRequest(String date, String userId, String courseId, NotificationItem session, Context context) {
        this.userId = userId;
        this.courseId = courseId;
        this.context = context;
        this.date = date;
        this.session = session;
    }

    @Override
    public void onError(VolleyError error) {
        // getLastErrorCode takes no argument, so the code comes from state held in
        // VolleyErrorHelper rather than from error; failures go to onSyncEnd.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {

        // Success is always code 200, with the raw reply text as the message, and goes to
        // onSyncStart.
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
        // The root URL comes from the pref_api_root_url preference, or from the service_url_root
        // resource when that is unset; the path takes userId then courseId.
        String lectureScheduleUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_lecture_schedule), userId, courseId);

        // TextUtils.isEmpty is true for null and for "", so both keep the date-less URL.
        if (!TextUtils.isEmpty(date)) {
            // The date is encoded before formatting so characters like spaces or slashes cannot
            // split the path; the field now holds the encoded form.
            date = VolleyRequestFactory.urlEncode(date);
            lectureScheduleUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_lecture_schedule_with_date), userId, courseId, date);
        }


        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        addHeader.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        addHeader.put("productCode", CommonUtils.getProductCode(context));

        // GET with an empty body; the last argument works out to 300,000 (1000 * 60 * 5).
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, lectureScheduleUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
