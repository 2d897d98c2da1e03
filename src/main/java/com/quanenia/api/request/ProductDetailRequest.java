/*
 * Builds an authenticated GET for one product's details, keyed by productId, and reports the reply
 * to a SyncListener along with the NotificationItem it was created with. onResult creates the
 * NotificationResponse and attaches that item, so it has to run before onComplete, onSuccess or
 * onError. onComplete stores the listener and queues the request.
 */
package com.quanenia.api.request;

import android.content.Context;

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
The ProductDetailRequest class is used for getting the information related to a particular product
*/
public class ProductDetailRequest implements AsyncCallback, ErrorListener {
    NotificationResponse response;
    Context context;
    String productId;
    /**
     * Attached to the response in onResult so it travels back to the listener with the reply.
     */
    NotificationItem session;
    SyncListener listener;


    public ProductDetailRequest(String productId, NotificationItem session, Context context) {
        this.productId = productId;
        this.context = context;
        this.session = session;
    }

    @Override
    public void onError(VolleyError error) {
        // The message is built first, then the code is taken from VolleyErrorHelper; the filled
        // response goes to onSyncEnd.
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, context));
        response.setCode(VolleyErrorHelper.getLastErrorCode());
        listener.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object object) {
        // The code is set to 200 without inspecting the body; the reply's string form becomes the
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
        // The only path argument is productId, formatted into the service_url_user_product_detail
        // pattern after the root URL from preferences or resources.
        String productUrl = PrefUtils.getString("pref_api_root_url", context.getResources().getString(R.string.service_url_root), context) + String.format(context.getResources().getString(R.string.service_url_user_product_detail), productId);
        HashMap<String, String> addHeader = new HashMap<String, String>();
        addHeader.put("appversion", CommonUtils.getAppVersionName(context));
        addHeader.put("AppId", context.getResources().getString(R.string.app_id));
        // DeviceCode and Token fall back to "" when the preferences are missing, so both headers
        // are always sent.
        addHeader.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", context));
        addHeader.put("Token", PrefUtils.getString("pref_key_user_token", "", context));
        addHeader.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(context)));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, context, Request.Method.GET, productUrl, addHeader, response.getResult(), "", this, 1000 * 60 * 5);
        // Queued with the RequestType's string form as its tag.
        RequestQueueManager.getInstance(context).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);
    }
}
