/*
 * Uploads a list of video notes for one user and course as a single JSON POST and reports the
 * reply to a SyncListener through a NotificationResponse. onResult has to run before onComplete,
 * because onComplete reads the request type from the response that onResult creates. onComplete
 * then builds the URL, the body from toJson and the headers, and queues the request. The reply
 * text with code 200 goes to onSyncStart, and a failure's message and code from VolleyErrorHelper
 * go to onSyncEnd.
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
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VNoteListRequest implements AsyncCallback, ErrorListener {

	SyncListener callback;
	NotificationResponse response;

	/**
	 * Read when toJson builds the body. The list is held by reference, so changes made to it
	 * before onComplete runs are what get sent.
	 */
	private ArrayList<VNote> mList;
    private Context mContext;

    /**
     * Copied into every note entry of the body rather than sent once at the top level.
     */
    String userCode;
    String courseCode;

    public VNoteListRequest(ArrayList<VNote> list,String user_Code,String course_Code, Context context) {

        mList = list;
        mContext = context;
         userCode=user_Code;
         courseCode=course_Code;
    }

	@Override
	public void onError(VolleyError error) {
        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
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
	}

	@Override
	public void onComplete(boolean isDebugEnabled, SyncListener syncListener) {

        callback = syncListener;

        // The send path is appended to the root URL without any placeholders filled.
        String url = PrefUtils.getString("pref_api_root_url",mContext.getResources().getString(AppResources.StringResourceIds.service_url_root),mContext) + (mContext.getResources().getString(AppResources.StringResourceIds.service_url_send_vnote));

        String body = toJson();

        HashMap<String, String> header = new HashMap<String, String>();
        header.put("appversion", CommonUtils.getAppVersionName(mContext));
        header.put("AppId", (mContext.getResources().getString(AppResources.StringResourceIds.app_id)));
        header.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        header.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        header.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        JsonObjectRequest request = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled, mContext,
                Request.Method.POST, url, header, response.getResult(), body, this, 300000);

        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());

        response.setRequest(this);

	}

	/**
	 * Builds an object with one VNoteList array holding an entry per note, in list order; an empty
	 * list gives an empty array. On JSONException the trace is printed and an empty string is
	 * returned, which onComplete still sends as the body.
	 */
	private String toJson() {

		JSONObject json;

		try {

			json = new JSONObject();
			JSONArray array = new JSONArray();

            for (int i = 0; i < mList.size(); i++) {

                JSONObject obj = new JSONObject();

                obj.put("VNoteId", mList.get(i).getVNoteId());
                obj.put("VNoteText", mList.get(i).getVNoteText());
                obj.put("CreatedDate", mList.get(i).getCreatedDate());
                obj.put("IsImportant", mList.get(i).getIsImportant());
                obj.put("ProductContentCode", mList.get(i).getProductContentCode());
                obj.put("CurrentPosition", mList.get(i).getCurrentPosition());
                obj.put("TotalDuration", mList.get(i).getTotalDuration());

                // Status is compared ignoring case, so "del" and "DEL" both mark a note deleted,
                // and any other status sends false. A null status throws NullPointerException,
                // which the JSONException catch does not handle.
                if(mList.get(i).getStatus().equalsIgnoreCase("del")) {
                    obj.put("IsDeleted", true);
                } else {
                    obj.put("IsDeleted", false);
                }

                obj.put("UserCode", userCode);
                obj.put("CourseCode", courseCode);
                array.put(obj);
            }

			json.put("VNoteList", array);

			return json.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";

	}

}
