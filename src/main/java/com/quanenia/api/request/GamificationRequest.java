/*
 * Posts one StudyEvent as a flat JSON object to the gamification endpoint and reports the outcome
 * to a SyncListener. onResult must be called before onComplete. It creates the
 * NotificationResponse whose request type onComplete passes to the request factory and uses as the
 * queue tag. On success the response also carries the event's session id and sequence number, so a
 * listener can tell which event the reply belongs to.
 */
package com.quanenia.api.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.StudyEvent;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.util.HashMap;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class GamificationRequest implements AsyncCallback, ErrorListener {

    SyncListener listener;
    private StudyEvent mGamificationVo;
    private Context mContext;
    /**
     * Set in onResult, and every other callback reads it, so onResult has to run first.
     */
    NotificationResponse response;

    public GamificationRequest(StudyEvent gamificationVo, Context context) {
        mGamificationVo = gamificationVo;
        mContext = context;
    }

    /**
     * Copies the event's fields one to one under capitalised keys. If a put throws JSONException,
     * the trace is printed and the object built so far is returned, so the fields after that point
     * are missing from the body.
     */
    private String buildGamificationJson() {
        JSONObject gamificationJson = new JSONObject();

        try {
            gamificationJson.put("UserCode", mGamificationVo.getUserCode());
            gamificationJson.put("ProductCode", mGamificationVo.getProductCode());
            gamificationJson.put("SubjectCode", mGamificationVo.getSubjectCode());
            gamificationJson.put("ChapterCode", mGamificationVo.getChapterCode());
            gamificationJson.put("ModuleCode", mGamificationVo.getModuleCode());
            gamificationJson.put("ProductContentCode", mGamificationVo.getProductContentCode());
            gamificationJson.put("SessionID", mGamificationVo.getSessionID());
            gamificationJson.put("EventName", mGamificationVo.getEventName());
            gamificationJson.put("EventSeq", mGamificationVo.getEventSeq());
            gamificationJson.put("CreatedDateTime", mGamificationVo.getCreatedDateTime());
            gamificationJson.put("TestScore", mGamificationVo.getTestScore());
            gamificationJson.put("Rating", mGamificationVo.getRating());
            gamificationJson.put("SessionTimeSpent", mGamificationVo.getSessionTimeSpent());
            gamificationJson.put("EventTotalTime", mGamificationVo.getEventTotalTime());
            gamificationJson.put("EventTimeSpent", mGamificationVo.getEventTimeSpent());
            // The boolean from isSynced is sent under IsOnline as the integer 1 or 0, not as a
            // JSON boolean.
            gamificationJson.put("IsOnline", mGamificationVo.isSynced() ? 1 : 0);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gamificationJson.toString();
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());

        // The error text and code come from VolleyErrorHelper, and the filled response goes to
        // onSyncEnd.
        listener.onSyncEnd(response);

    }

    @Override
    public void onSuccess(Object responseObject) {

        response.setCode(200);
        response.setMessage(responseObject.toString());
        // The event sequence becomes text by string concatenation, so a sequence of 3 becomes "3".
        response.setResponseMessageTypeOne(mGamificationVo.getSessionID());
        response.setResponseMessageTypeTwo(mGamificationVo.getEventSeq() + "");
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

        // The root URL comes from the pref_api_root_url preference, or from the resource default
        // when none is saved, and the endpoint path is appended to it.
        String serviceUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(R.string.service_url_root),
                mContext) + mContext.getResources().getString(R.string.service_url_send_user_gamification_data);
        String postData = buildGamificationJson();
        HashMap<String, String> headers = new HashMap<>();

        headers.put("appversion", CommonUtils.getAppVersionName(this.mContext));
        headers.put("AppId", this.mContext.getResources().getString(R.string.app_id));
        // Missing device code or token preferences become empty header values, so the headers are
        // still sent.
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", this.mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", this.mContext));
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
                60000);

        // Tagged with the string form of the request type, so queued requests of this type share
        // one tag.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        // The response keeps a reference to this request object.
        response.setRequest(this);

    }
}
