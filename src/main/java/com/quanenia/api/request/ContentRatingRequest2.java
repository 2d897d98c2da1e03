/*
 * Asks the server for the rating detail of one product content item with a GET and hands the
 * plain-text reply to a SyncListener inside a NotificationResponse. onResult must run before
 * onComplete, because onComplete reads the request type from the response that onResult creates.
 * onComplete then stores the listener, builds the URL and headers and queues a string request
 * through the factory. On success the reply, with one pair of surrounding quotes removed, goes to
 * onSyncStart with code 200; on failure VolleyErrorHelper's message and code go to onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quanenia.session.AppResources;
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

import java.util.HashMap;

public class ContentRatingRequest2 implements AsyncCallback, ErrorListener {

    SyncListener callback;
    NotificationResponse response;
    Context context;
    String productContentCode;

    public ContentRatingRequest2(String mProductContentCode, String contentRating, Context contextForReq) {
        productContentCode = mProductContentCode;
        context = contextForReq;
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        callback.onSyncEnd(response);

    }

    @Override
    public void onSuccess(Object result) {
        // The cast assumes the string request delivers a String; a value of any other type throws
        // ClassCastException.
        String resultValue = (String) result;
        // strip the surrounding quotes of a JSON string response
        if(resultValue.length()>=2 && resultValue.startsWith("\"") && resultValue.endsWith("\"")) {
            // For a reply of "4.5" in quotes (five characters), the substring keeps indices 1 to 4
            // and gives 4.5. A lone quote mark fails the length check and is left as it is.
            resultValue =  resultValue.substring(1, resultValue.length() - 1);
        }
        response.setCode(200);
        response.setMessage(resultValue);
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {

        response = new NotificationResponse();
        response.setResult(requestType);

    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener syncListener) {

        callback = syncListener;
        // The content code fills the path template appended to the root, which the
        // pref_api_root_url preference overrides when set.
        String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString
                        (AppResources.StringResourceIds.service_url_root),
                context)
                + String.format(context.getResources().getString(AppResources.
                StringResourceIds.service_url_user_content_rating_detail_with_productContentCode), productContentCode);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("appversion", CommonUtils.getAppVersionName(context));
        header.put("AppId", (context.getResources().getString(AppResources.
                StringResourceIds.app_id)));
        header.put("DeviceCode",
                PrefUtils.getString("pref_key_device_code", "", context));
        header.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        header.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // This request adds a productCode header, read through CommonUtils, on top of the common
        // header set.
        header.put("productCode", CommonUtils.getProductCode(context));

        StringRequest request = VolleyRequestFactory
                .buildStringRequest(isDebugEnabled, context,
                        Request.Method.GET, url, header,
                        response.getResult(), "", this, 300000);

        // The string form of the request type is passed to the queue manager along with the
        // request.
        RequestQueueManager.getInstance(context).addToRequestQueue(
                request, response.getResult().toString());
        response.setRequest(this);
    }
}
