/*
 * Requests one page of messages of a given type for a user, optionally only those newer than a
 * last-updated time, and returns the raw reply text through a SyncListener. onResult must be
 * called before onComplete, because it creates the NotificationResponse whose request type
 * onComplete uses for the request and for its queue tag. On success the whole reply, turned into a
 * string, becomes the response message with code 200. Failures carry the helper's message and code
 * and end with onSyncEnd.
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

import java.net.HttpURLConnection;
import java.util.HashMap;

import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class MessageListRequest implements AsyncCallback,ErrorListener {

    private final Context mContext;
    NotificationResponse response;
    SyncListener listener;
    String userId;
    String messageType;
    String messagePage;
    /**
     * Replaced by its URL-encoded form inside onComplete when it is not empty.
     */
    String lastUpdated;

    public MessageListRequest(Context mContext,String userId,String messageType,String messagePage,String lastUpdated) {
        this.mContext = mContext;
        this.userId=userId;
        this.messageType=messageType;
        this.messagePage=messagePage;
        this.lastUpdated=lastUpdated;
    }

    @Override
    public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object mResult) {
        response.setCode(HttpURLConnection.HTTP_OK);
        // The reply is not parsed here; its string form is handed on whole, and the listener does
        // any parsing.
        response.setMessage(mResult.toString());
        listener.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        response= new NotificationResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener=listener;

        // The base URL is the root preference or the service_url_root resource, then the message
        // list template filled with userId, messageType and messagePage in that order.
        String messageListUrl=PrefUtils.getString("pref_api_root_url",
                mContext.getResources().getString(AppResources.StringResourceIds.service_url_root),mContext)+
                String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_get_message_list),
                        userId,messageType,messagePage);

        // With a last-updated time only newer messages are requested
        if(!TextUtils.isEmpty(lastUpdated)) {
            // The field is overwritten with the result of VolleyRequestFactory.urlEncode, so the
            // raw value is not kept after this call.
            lastUpdated=VolleyRequestFactory.urlEncode(lastUpdated);

            // This replaces the base URL; the ludt template takes the same three values, followed
            // by the encoded time as a fourth.
            messageListUrl = PrefUtils.getString("pref_api_root_url",
                    mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext) +
                    String.format(mContext.getResources().getString(AppResources.StringResourceIds.service_url_get_message_list_with_ludt),
                            userId, messageType, messagePage, lastUpdated);
        }

        String appName = mContext.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String, String> mHeaderMap = new HashMap<>();
        // DeviceCode and Token fall back to empty strings when their preferences are unset.
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(mContext));
        mHeaderMap.put("AppId", appName);
        mHeaderMap.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "",mContext));
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",mContext));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));
        // The final argument is 1 × 60 × 1000 = 60000, a fifth of the 300000 used by the content
        // and course requests.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext, Request.Method.GET,
                messageListUrl, mHeaderMap, response.getResult(),
                "",  this,1 * 60 * 1000);
        // Tagged with the request type's string, so RequestQueueManager.cancelAll with that string
        // removes this request.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
