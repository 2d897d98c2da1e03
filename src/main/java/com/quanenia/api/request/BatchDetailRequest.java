/*
 * Fetches a batch's detail from the server for one user, with an optional date filter, and reports
 * the outcome to a SyncListener wrapped in a NotificationResponse. onResult has to run first,
 * because it creates the response that onComplete reads for the request type and that onSuccess
 * and onError later fill in. onComplete then stores the listener, builds the URL and headers and
 * queues a GET. A reply goes to onSyncStart with code 200 and the raw result text, while a failure
 * goes to onSyncEnd with the message and code from VolleyErrorHelper.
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
import com.quanenia.model.NotificationItem;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

public class BatchDetailRequest implements AsyncCallback, ErrorListener {

    /**
     * Set in onComplete and null until then, so onSuccess and onError depend on onComplete having
     * run.
     */
    SyncListener callback;
    NotificationResponse response;
    Context context;
    String batchCode;
    String date;
    /**
     * Attached to the response in onResult so the listener gets the same item back with the
     * outcome.
     */
    NotificationItem userInfo;

    public BatchDetailRequest(String batchCodeForReq, String currentDate, NotificationItem userModel, Context contextForReq) {
        batchCode = batchCodeForReq;
        context = contextForReq;
        userInfo = userModel;
        date = currentDate;
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);

    }

    @Override
    public void onSuccess(Object result) {

        response.setCode(200);
        response.setMessage(result.toString());
        callback.onSyncStart(response);

    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {

        response = new NotificationResponse();
        response.setResult(requestType);
        response.setNotificationVO(userInfo);

    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener syncListener) {

        callback = syncListener;

        // The root comes from the pref_api_root_url preference, falling back to the
        // service_url_root resource, and the batch code fills the path template.
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString
                        (AppResources.StringResourceIds.service_url_root),
                context)
                + String.format(context.getResources().getString(AppResources.
                StringResourceIds.service_url_user_batch_detail), batchCode);

        // A null or empty date keeps the plain URL. Otherwise the date is URL-encoded before it
        // goes into the path, so characters such as spaces or slashes don't break it.
        if (!TextUtils.isEmpty(date)) {

            date = VolleyRequestFactory.urlEncode(date);
            url = PrefUtils.getString("pref_api_root_url", context.getResources().getString
                            (AppResources.StringResourceIds.service_url_root),
                    context)
                    + String.format(context.getResources().getString(AppResources.
                    StringResourceIds.service_url_user_batch_detail_with_date), batchCode, date);
        }

        // Device code and token fall back to empty strings when the preferences are unset, so
        // these header keys are always present.
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("appversion", CommonUtils.getAppVersionName(context));
        header.put("AppId", (context.getResources().getString(AppResources.
                StringResourceIds.app_id)));
        header.put("DeviceCode",
                PrefUtils.getString("pref_key_device_code", "", context));
        header.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        header.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        JsonObjectRequest request = VolleyRequestFactory
                .buildLoggedJsonRequest(false, isDebugEnabled, context,
                        Request.Method.GET, url, header,
                        response.getResult(), "", this, 300000);

        // The string form of the request type goes to the queue manager along with the request.
        RequestQueueManager.getInstance(context).addToRequestQueue(
                request, response.getResult().toString());

        // Links the response back to this request object once the request is queued.
        response.setRequest(this);

    }
}
