/*
 * Uploads one subjective answer-sheet image with its correction metadata as a JSON POST and
 * reports the outcome through an ExtraInfoResponse. buildJson reads the image file from the
 * sheet's path, JPEG-encodes it and embeds it as a base64 data URI beside the sheet's ids and
 * audit fields. onResult must precede onComplete, because it creates the response that onComplete
 * and the callbacks use. Both callbacks copy the sheet's answer-sheet id, summary id and test type
 * code into value1, value2 and value4, so the listener receives them with the result, and they put
 * a message into value3.
 */
package com.quanenia.api.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanenia.session.AppResources;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.model.AnswerSheet;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.ExtraInfoResponse;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectiveImageRequest implements AsyncCallback,ErrorListener {

    ExtraInfoResponse response;
    SyncListener callback;
    /**
     * Source of every field in the body and of the ids echoed back in value1, value2 and value4.
     */
    private AnswerSheet mSubAnswersheetDetail;
    private Context mContext;
    public SubjectiveImageRequest(AnswerSheet subAnswersheetDetail, Context context)
    {
        mSubAnswersheetDetail = subAnswersheetDetail;
        mContext = context;
    }

    /**
     * String fields that are null or empty are sent as "". SheetSequenceNo and IsDeleted are
     * passed exactly as their getters return them.
     */
    private String buildJson() {
        JSONObject obj = new JSONObject();
           try {

               obj.put("SubjectivePaperCorrectionAnswerSheetId", TextUtils.isEmpty(mSubAnswersheetDetail.getAnswersheetId())?"":mSubAnswersheetDetail.getAnswersheetId());
               obj.put("SubjectivePaperCorrectionSummaryId", TextUtils.isEmpty(mSubAnswersheetDetail.getSubjPaperCorrectionSummaryId())?"":mSubAnswersheetDetail.getSubjPaperCorrectionSummaryId());
               // If the image file is missing or cannot be decoded, the image data is left empty.
               BitmapFactory.Options options = new BitmapFactory.Options();
               // The file is decoded on whichever thread calls onComplete, at send time, so a
               // large image costs time and memory there.
               Bitmap bitmap = BitmapFactory.decodeFile(mSubAnswersheetDetail
                       .getAnswersheetImagePath(), options);
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               if (bitmap != null) {
                   // 100 is the top of compress's 0–100 quality range.
                   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
               }
               // The data URI prefix is always added. Base64.DEFAULT inserts line breaks into long
               // output, and the JSON string keeps them as escaped newlines.
               obj.put("AnswerSheetImage","data:image/jpeg;base64,"+Base64.encodeToString(
                       stream.toByteArray(), Base64.DEFAULT));

               obj.put("CorrectionDetails", TextUtils.isEmpty(mSubAnswersheetDetail.getCorrectionDetails())?"":mSubAnswersheetDetail
                       .getCorrectionDetails());
               obj.put("SheetSequenceNo", mSubAnswersheetDetail
                       .getSheetSequenceNo());
               obj.put("CreatedOn", TextUtils.isEmpty(mSubAnswersheetDetail
                       .getCreatedOn())?"":mSubAnswersheetDetail.getCreatedOn());
               obj.put("CreatedBy", TextUtils.isEmpty(mSubAnswersheetDetail
                       .getCreatedBy())?"":mSubAnswersheetDetail.getCreatedBy());
               obj.put("ModifiedOn", TextUtils.isEmpty(mSubAnswersheetDetail
                       .getModifiedOn())?"":mSubAnswersheetDetail.getModifiedOn());
               obj.put("ModifiedBy", TextUtils.isEmpty(mSubAnswersheetDetail
                       .getModifiedBy())?"":mSubAnswersheetDetail.getModifiedBy());
               obj.put("IsDeleted", mSubAnswersheetDetail.getIsDeleted());

        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and the object built so far is returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public void onError(VolleyError volleyError) {

        // value3 repeats the same error message that is set as the response message.
        response.setMessage(VolleyErrorHelper.getErrorMessage(volleyError,mContext));
        response.setValue3(VolleyErrorHelper.getErrorMessage(volleyError,mContext));
        // Identifiers from the local sheet are copied in, so the result carries which sheet
        // failed.
        response.setValue1(mSubAnswersheetDetail.getAnswersheetId());
        response.setValue2(mSubAnswersheetDetail.getSubjPaperCorrectionSummaryId());
        response.setValue4(mSubAnswersheetDetail.getTestTypeCode());
        callback.onSyncEnd(response);
    }

    @Override
    public void onSuccess(Object successResponse) {

        response.setCode(HttpURLConnection.HTTP_OK);
        // The reply is cast to JSONObject, matching the JsonObjectRequest this class queues.
        JSONObject obj = (JSONObject) successResponse;
        // The message, value3 and the echoed ids are filled only when the reply carries
        // SubjectivePaperCorrectionAnswerSheetId. Otherwise the response reaches onSyncStart with
        // only code 200 and its request type.
        if (obj.has("SubjectivePaperCorrectionAnswerSheetId")) {
            try {
                response.setMessage(obj.getString(
                        "SubjectivePaperCorrectionAnswerSheetId"
                ));

                // value3 holds the id returned by the server, while value1 keeps the local
                // answer-sheet id, so the listener has both.
                response.setValue3(obj.getString("SubjectivePaperCorrectionAnswerSheetId"

                ));
                response.setValue1(mSubAnswersheetDetail.getAnswersheetId());
                response.setValue2(mSubAnswersheetDetail.getSubjPaperCorrectionSummaryId());
                response.setValue4(mSubAnswersheetDetail.getTestTypeCode());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callback.onSyncStart(response);
    }

    @Override
    public void onResult(RequestType requestType) {
        // Starts a new response; any earlier one is dropped.
        response =new ExtraInfoResponse();
        response.setResult(requestType);
    }

    @Override
    public void onComplete(boolean isDebugEnabled, SyncListener callback) {
        this.callback=callback;

        // The URL is the pref_api_root_url preference (defaulting to the service_url_root
        // resource) plus the subjective image path resource.
        String url = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(AppResources.StringResourceIds.service_url_root), mContext) + mContext.getResources().getString(AppResources.StringResourceIds.service_url_send_subjective_paper_image_details);

        String jsonBody = buildJson();

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("appversion", CommonUtils.getAppVersionName(mContext));
        headers.put("AppId", mContext.getResources().getString(AppResources.StringResourceIds.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(mContext)));

        // The base64 image body is passed along with 300000 as the final argument.
        JsonObjectRequest jsonRequest = VolleyRequestFactory.buildLoggedJsonRequest(false, isDebugEnabled,mContext, Request.Method.POST, url, headers,response.getResult(),jsonBody, this, 300000);
        // The queue tag is the request type's string form.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(jsonRequest, response.getResult().toString());

        response.setRequest(this);
    }
}
