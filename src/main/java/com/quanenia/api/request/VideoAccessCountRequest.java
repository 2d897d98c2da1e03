/*
 * Sends a user code, a course code and an access-count flag to the server in the URL of a POST,
 * and passes the reply to a SyncListener inside a NotificationResponse. onResult creates the
 * response and has to come before onComplete. onComplete fills the path template, adds the common
 * headers and queues the request with an empty body. Success goes to onSyncStart with code 200 and
 * the reply text; failure goes to onSyncEnd with VolleyErrorHelper's message and code.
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
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import java.util.HashMap;

public class VideoAccessCountRequest implements AsyncCallback, ErrorListener {

	SyncListener callback;
	NotificationResponse response;
	private Context mContext;

	String mUserCode;
	String mCourseCode;
	/**
	 * Boxed from the constructor's primitive argument, so it is never null and toString always
	 * yields "true" or "false".
	 */
	Boolean countEnabled;

	public VideoAccessCountRequest(String userCode, String courseCode, boolean isVideoAccessCountEnabled,
								   Context context)
	{
		mUserCode = userCode;
		mCourseCode = courseCode;
		mContext = context;
		countEnabled = isVideoAccessCountEnabled;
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

		// The template is filled in order with the user code, the course code and the flag text. A
		// null code is formatted as the text "null".
		String url = PrefUtils.getString("pref_api_root_url", mContext.getResources()
				.getString(AppResources.StringResourceIds.service_url_root),
				mContext)
				+ String.format(mContext.getResources()
				.getString(
						AppResources.StringResourceIds.service_url_send_video_access_count),
				mUserCode, mCourseCode, countEnabled.toString());


		HashMap<String, String> header = new HashMap<String, String>();
		header.put("appversion",
				CommonUtils.getAppVersionName(mContext));
		header.put("AppId",
				(mContext.getResources()
						.getString(AppResources.StringResourceIds.app_id)));
		header.put("DeviceCode",
				PrefUtils.getString("pref_key_device_code", "", mContext));
		header.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
		header.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

		// All values travel in the URL, so the body passed here is empty.
		JsonObjectRequest request = VolleyRequestFactory
				.buildLoggedJsonRequest(false, isDebugEnabled, mContext,
						Request.Method.POST, url, header,
						response.getResult(), "", this, 60000);

		// The string form of the request type is passed to the queue manager along with the
		// request.
		RequestQueueManager.getInstance(mContext).addToRequestQueue(
				request, response.getResult().toString());

		response.setRequest(this);
	}
}
