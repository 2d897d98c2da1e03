/*
 * Sends one Message2 to the server as a JSON POST, with the message id and send status also placed
 * in the URL, and reports the result to a SyncListener. onResult creates the NotificationResponse
 * and must run before onComplete. onComplete formats the URL, builds the body, adds the common
 * headers and queues the Volley request. onSuccess and onError then complete that response.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.Message2;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.util.HashMap;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest implements AsyncCallback, ErrorListener {

    SyncListener listener;

    private Message2 mUserMessageVo;
    private Context mContext;
    /**
     * Created by onResult, and until then onComplete, onSuccess and onError throw a
     * NullPointerException when they use it.
     */
    NotificationResponse response;

    public MessageRequest(Message2 userMessageVo, Context context) {
        mUserMessageVo = userMessageVo;
        mContext = context;
    }

    /**
     * Maps the message fields to the server's keys. A JSONException stops at the failing key, and
     * what was built so far is returned.
     */
    private String buildMessageJson() {
        JSONObject messageJson = new JSONObject();

        try {
            messageJson.put("MessageID", mUserMessageVo.getMessageId());
            messageJson.put("ParentMessageId", mUserMessageVo.getParentMessageId());
            messageJson.put("Title", mUserMessageVo.getTitle());
            messageJson.put("RoleName", mUserMessageVo.getRoleName());
            messageJson.put("SubTitle", mUserMessageVo.getSubTitle());
            messageJson.put("Content", mUserMessageVo.getContent());
            // The DateTime key takes getDate() as returned, with no formatting here.
            messageJson.put("DateTime", mUserMessageVo.getDate());
            messageJson.put("UserID", mUserMessageVo.getMessageUserId());
            // An empty or null status is sent as Sending, the same default the URL uses, so the
            // body and the URL agree.
            messageJson.put("SendStatus", TextUtils.isEmpty(mUserMessageVo.getSendStatus()) ? "Sending" : mUserMessageVo.getSendStatus());
            messageJson.put("AttachmentCount", mUserMessageVo.getAttachmentCount());

            // MessageType is sent only when a type code is set. Otherwise the key is absent, not
            // empty.
            if (!TextUtils.isEmpty(mUserMessageVo.getMessageTypeCode())) {
                messageJson.put("MessageType", mUserMessageVo.getMessageTypeCode());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageJson.toString();
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());

        // Failures are handed to onSyncEnd with the message and code from VolleyErrorHelper.
        listener.onSyncEnd(response);

    }

    @Override
    public void onSuccess(Object responseObject) {

        response.setCode(200);
        response.setMessage(responseObject.toString());

        // Any success is reported through onSyncStart with code 200 and the reply's string form as
        // the message.
        listener.onSyncStart(response);

    }

    @Override
    public void onResult(RequestType requestType) {

        response = new NotificationResponse();
        response.setResult(requestType);

    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {

        this.listener = listener;

        // The URL takes getSendStatus() with the same "Sending" default that the body
        // uses.
        String serviceUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(R.string.service_url_root),
                mContext) + String.format(mContext.getResources().getString(R.string.service_url_send_message), mUserMessageVo.getMessageId(), TextUtils.isEmpty(mUserMessageVo.getSendStatus()) ? "Sending" : mUserMessageVo.getSendStatus());
        String postData = buildMessageJson();
        HashMap<String, String> headers = new HashMap<>();

        headers.put("appversion", CommonUtils.getAppVersionName(this.mContext));
        headers.put("AppId", this.mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", this.mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", this.mContext));
        // These are the same five headers the other request types send, and a missing device code
        // or token becomes an empty string.
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(this.mContext)));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false,
                isDebugEnabled,
                mContext,
                Request.Method.POST,
                serviceUrl,
                headers,
                response.getResult(),
                postData,
                this,
                300000);

        // Queued under the string form of the request type. The last factory argument here is
        // 300000.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);

    }
}
