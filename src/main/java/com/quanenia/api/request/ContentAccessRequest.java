/*
 * Fetches a content access URL for a key, optionally tied to a product content code, and hands the
 * parsed reply to a SyncListener. The caller must call onResult first, which creates the
 * TokenResponse and records the request type, and then onComplete, which keeps the listener,
 * builds the URL and headers, and queues a GET. The queued request later calls onSuccess or
 * onError, and both fill that same response before passing it to the listener. The request type's
 * string form is the queue tag, so RequestQueueManager.cancelAll with that string drops every
 * queued request of the type.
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
import com.quanenia.response.TokenResponse;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen.RequestType;

public class ContentAccessRequest implements AsyncCallback,ErrorListener {

    String encodedKey,productContentCode;
    Context context;
    SyncListener listener;
    TokenResponse response;

    public ContentAccessRequest(String key, String productContentCode,Context context)
    {
        // URLEncoder.encode escapes reserved characters before the key reaches a URL template,
        // e.g. "a b&c" becomes "a+b%26c", so the key cannot split the path or query.
        encodedKey = URLEncoder.encode(key);
        this.context = context;
        this.productContentCode = productContentCode;
    }

    @Override
    public void onError(VolleyError error) {
        // The message is built from the error passed in, but the code comes from getLastErrorCode,
        // which takes no argument and so reads the helper's own record of the last error.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object mResult) {
        // The reply is cast straight to JSONObject, so the request built in onComplete must
        // deliver a JSON object.
        JSONObject jsonObject = (JSONObject) mResult;
        // A reply without ContentUrl is reported through onSyncEnd. Success is reported through
        // onSyncStart, errors through onSyncEnd.
        if (jsonObject.has("ContentUrl")) {
            // HTTP_OK (200) is set before parsing; if a later field throws, onError overwrites
            // both the code and the message.
            response.setCode(HttpURLConnection.HTTP_OK);
            try {
                response.setMessage(jsonObject.getString("ContentUrl"));
                // hasToken, Token and SubtitleUrl are optional. A value of the wrong type throws,
                // is printed, and is then reported through onSyncEnd.
                if (jsonObject.has("hasToken"))
                    response.setIsHasToken(jsonObject.getBoolean("hasToken"));
                if (jsonObject.has("Token"))
                    response.setToken(jsonObject.getString("Token"));

                if(jsonObject.has("SubtitleUrl"))
                    response.setSubTitlePath(jsonObject.getString("SubtitleUrl"));

                listener.onSyncStart(response);
            } catch (Exception e) {
                e.printStackTrace();
                // Wrapping the exception in a VolleyError reuses onError, so a parse failure
                // reaches the listener the same way as a network failure.
                onError(new VolleyError(e));
            }
        } else {
            // No code or message is set on this path, so the listener gets the response with only
            // what onResult put there.
            listener.onSyncEnd(response);
        }
    }

    @Override
    public void onResult(RequestType requestType) {
        // A fresh response is made on every call, and onComplete reads getResult from it, so this
        // must run before onComplete.
        response = new TokenResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener listener) {
        this.listener = listener;

        // The root is the pref_api_root_url preference, falling back to the service_url_root
        // resource, followed by the access template filled with the already encoded key.
        String strContentAccessUrl = PrefUtils.getString("pref_api_root_url",
                context.getResources().getString(AppResources.StringResourceIds.service_url_root),context) +
                String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_content_access_url), encodedKey);

        // A product content code selects the product-specific content access URL
        if(!TextUtils.isEmpty(productContentCode)) {
            // TextUtils.isEmpty is true for both null and "", so either keeps the base URL built
            // above; otherwise the code is inserted as given, after the encoded key.
            strContentAccessUrl = PrefUtils.getString("pref_api_root_url",
                    context.getResources().getString(AppResources.StringResourceIds.service_url_root), context) +
                    String.format(context.getResources().getString(AppResources.StringResourceIds.service_url_content_access_url_with_productContentCode), encodedKey, productContentCode);
        }
        String appName = context.getResources().getString(AppResources.StringResourceIds.app_id);
        HashMap<String,String> mHeaderMap = new HashMap<>();
        // DeviceCode and Token fall back to an empty string when their preferences are unset, and
        // the institution id is sent as its decimal string.
        mHeaderMap.put("appversion", CommonUtils.getAppVersionName(context));
        mHeaderMap.put("AppId", appName);
        mHeaderMap.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "",context));
        mHeaderMap.put("Token", PrefUtils.getString("pref_key_user_token", "",context));
        mHeaderMap.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));
        // The final argument is 5 × 60 × 1000 = 300000, five minutes if read as milliseconds;
        // passing this makes this object receive onSuccess and onError.
        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET,
                strContentAccessUrl, mHeaderMap, response.getResult(), "", this, 5 * 60 * 1000);
        // RequestQueueManager sets this tag and then adds the request, so cancelAll with the same
        // type string removes it along with any other request of that type.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
