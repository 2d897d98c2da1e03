/*
 * Asks the server for the course database path of one course and passes the result to a
 * SyncListener. onResult must run first: it creates the CourseSyncResponse and stores the request
 * type and the course path, and onComplete then reads that type to build and tag a GET. A JSON
 * reply goes to onSuccess, which fills the path and an optional last-update time, while network
 * failures go through onError. Both report on the same response object.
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
import com.quanenia.response.CourseSyncResponse;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class CourseDbRequest implements AsyncCallback,ErrorListener {

    Context context;
    SyncListener listener;
    CourseSyncResponse response;
    String coursePath;

    public CourseDbRequest(String coursePath,Context context)
    {
        this.coursePath = coursePath;
        this.context = context;
    }

    @Override
    public void onError(VolleyError error) {
        // The message comes from the error; the code is read from the helper's last recorded
        // error, not from the error passed in.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object mResult) {

        JSONObject jsonObject = (JSONObject) mResult;
        // Without coursedbpath the response is reported to the listener through onSyncEnd. A
        // success goes to onSyncStart and an error to onSyncEnd.
        if (jsonObject.has("coursedbpath")) {
            response.setCode(HttpURLConnection.HTTP_OK);
            try {
                // The same path is stored twice, as the generic message and as the course database
                // path, so a listener reading either field gets it.
                response.setMessage(jsonObject.getString("coursedbpath"));
                response.setCourseDbPath(jsonObject.getString("coursedbpath"));
                if(jsonObject.has("ludt"))
                    response.setLastUpdateTime(jsonObject.getString("ludt"));
                listener.onSyncStart(response);
            } catch (Exception e) {
                // A type error from getString is only printed on this path, so the listener
                // receives neither onSyncStart nor onSyncEnd.
                e.printStackTrace();
            }
        } else {
            listener.onSyncEnd(response);
        }
    }

    @Override
    public void onResult(RequestType requestType) {
        response = new CourseSyncResponse();
        response.setResult(requestType);
        // The path given to the constructor is also recorded as the course code on the response.
        response.setCourseCode(coursePath);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;

        // The URL is the pref_api_root_url preference (or the service_url_root resource) followed
        // by the course_db template filled with coursePath, which is inserted without encoding.
        String strLoginCheckUrl = PrefUtils.getString("pref_api_root_url",
                context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) +
                String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_course_db), coursePath);
        String appName = context.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String, String> mHeaderMap = new HashMap<>();
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(context));
        mHeaderMap.put("AppId", appName);
        mHeaderMap.put("DeviceCode",PrefUtils.getString("pref_key_device_code", "",context));
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",context));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        // GET with a final argument of 300000 (5 × 60 × 1000); the next line queues it under the
        // request type's string, the tag that cancelAll matches.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET,
                strLoginCheckUrl, mHeaderMap, response.getResult(), "", this, 5 * 60 * 1000);
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }

}
