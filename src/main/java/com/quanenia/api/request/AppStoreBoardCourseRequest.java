/*
 * Fetches app-store data for one board and course with an HTTP GET and reports the outcome to a
 * SyncListener. The caller must call onResult first, which creates the NotificationResponse and
 * records the request type. It then calls onComplete, which stores the listener, builds the URL
 * and headers, and queues the request with this object as its callback. The network layer later
 * calls onSuccess or onError, which fill in that same response object and pass it to the listener.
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
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.util.HashMap;

public class AppStoreBoardCourseRequest implements AsyncCallback, ErrorListener {

    private final Context mContext;
    SyncListener callback;
    NotificationResponse response;
    String boardId;
    String courseId;

    public AppStoreBoardCourseRequest(String boardId, String courseId, Context context) {
        this.mContext = context;
        this.boardId = boardId;
        this.courseId = courseId;
    }

    @Override
    public void onError(VolleyError error) {
        // response and callback are set only by onResult and onComplete, so if this runs before
        // either of them it throws a NullPointerException. Failures always go to onSyncEnd.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object responseObj) {
        // Success is always reported as code 200, with the reply object's toString as the message
        // and no parsing here, and it goes to onSyncStart rather than onSyncEnd.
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
        // The root comes from the pref_api_root_url preference, or the bundled root if none is
        // stored, and the template receives boardId then courseId as given, without encoding. For
        // example, root R, template "/b/%s/c/%s" and ids 3 and 7 give "R/b/3/c/7".
        String url = PrefUtils.getPreference("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root),mContext) + String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_get_appstore_board_course), boardId,courseId);

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getPreference("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getPreference("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.GET, url, headers, response.getResult(),"", this,300000);
        // The tag is the request type's string form, so every queued request of the same type
        // shares one tag.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
