/*
 * Logs a user in against the server in one of two modes chosen at construction: by device id
 * alone, or by user name and password sent as HTTP Basic credentials. onResult must be called
 * before onComplete, because it creates the RegisterResponse whose request type onComplete reads.
 * A reply counts as a login only when its JSON has a Success key; then code 200, the credentials
 * and that value go to the listener's onSyncStart. Any other reply is turned into a VolleyError
 * and sent down the same onError path as network failures, which ends in onSyncEnd.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.util.Base64;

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
import com.quanenia.response.RegisterResponse;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthRequest implements AsyncCallback, ErrorListener {

    SyncListener callback;
    RegisterResponse response;
    Context context;
    String userName;
    String password;
    /**
     * True selects the device-id branch in onComplete, where user name and password are not sent
     * in any header.
     */
    boolean useDeviceAuth;
    String deviceId;

    public UserAuthRequest(boolean onlyDeviceAuth, String usernameForLogin, String passwordForLogin, String strDeviceId, Context contextForReq) {
        useDeviceAuth = onlyDeviceAuth;
        userName = usernameForLogin;
        password = passwordForLogin;
        deviceId = strDeviceId;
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

        // The cast assumes the JSON request delivers a JSONObject.
        JSONObject JObject = (JSONObject) result;

        if (JObject.has("Success")) {
            try {
                response.setCode(200);
                response.setUserName(userName);
                response.setPassword(password);
                // If getString throws, the trace is printed and onSyncStart still runs, with code
                // 200 and the credentials already set but no message.
                response.setMessage(JObject.getString("Success"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The whole reply text becomes the error message. The return stops onSyncStart from
            // also firing, so the listener hears only one outcome.
            onError(new VolleyError(JObject.toString()));
            return;
        }

        callback.onSyncStart(response);

    }

    @Override
    public void onResult(AppScreen.RequestType requestType) {

        response = new RegisterResponse();
        response.setResult(requestType);

        // For the forget-password request type, the userName value is also stored as the email id,
        // so that flow carries what was passed in as the user name.
        if (requestType == AppScreen.RequestType.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD) {
            response.setEmailId(userName);
        }
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener syncListener) {

        callback = syncListener;

        // Device branch: the device id goes into the URL path, there is no token or device code
        // header, and the POST body is empty.
        if (useDeviceAuth) {

            String url = PrefUtils.getString("pref_api_root_url", context.getResources().getString
                            (AppResources.StringResourceIds.service_url_root), context)
                    + String.format(context.getResources().getString(AppResources.
                    StringResourceIds.service_url_user_authentication_by_deviceid), deviceId);

            HashMap<String, String> header = new HashMap<>();
            header.put("appversion", CommonUtils.getAppVersionName(context));
            header.put("AppId", (context.getResources().getString(AppResources.
                    StringResourceIds.app_id)));

            // AppCode is "RCONNECT" when the package name contains the checked substring and "LMS"
            // otherwise; both branches apply the same rule.
            if (context.getPackageName().contains("roboconnect")) {
                header.put("AppCode", "RCONNECT");
            } else {
                header.put("AppCode", "LMS");
            }

            JsonObjectRequest request = VolleyRequestFactory
                    .buildLoggedJsonRequest(false, isDebugEnabled, context,
                            Request.Method.POST, url, header,
                            response.getResult(), "", this, 600000);

            RequestQueueManager.getInstance(context).addToRequestQueue(
                    request, response.getResult().toString());
        } else {

            String url = PrefUtils.getString("pref_api_root_url",
                    context.getResources().getString(
                            AppResources.StringResourceIds.service_url_root),
                    context)
                    + String.format(context.getResources().getString(
                    AppResources.StringResourceIds.service_url_user_authentication_by_username_password));

            HashMap<String, String> header = new HashMap<>();
            header.put("appversion", CommonUtils.getAppVersionName(context));
            // NO_WRAP keeps the Base64 text on one line, as a header value needs. For user "a" and
            // password "b", the text "a:b" encodes to YTpi, giving "Basic YTpi".
            String base64EncodedCredentials = "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
            header.put("Authorization", base64EncodedCredentials);

            if (context.getPackageName().contains("roboconnect")) {
                header.put("AppCode", "RCONNECT");
            } else {
                header.put("AppCode", "LMS");
            }

            header.put("AppId", (context.getResources().getString(AppResources.
                    StringResourceIds.app_id)));
            // The password branch also sends the stored device code, falling back to an empty
            // string.
            header.put("DeviceCode",
                    PrefUtils.getString("pref_key_device_code", "", context));

            JsonObjectRequest request = VolleyRequestFactory
                    .buildLoggedJsonRequest(false, isDebugEnabled, context,
                            Request.Method.POST, url, header,
                            response.getResult(), "", this, 60000);

            RequestQueueManager.getInstance(context).addToRequestQueue(
                    request, response.getResult().toString());

            response.setRequest(this);

        }


    }
}
