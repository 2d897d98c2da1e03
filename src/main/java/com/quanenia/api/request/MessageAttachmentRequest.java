/*
 * Uploads one file attached to a message as Base64 inside a JSON POST, then reports the outcome to
 * a SyncListener. onComplete builds the body through buildAttachmentJson, which names and
 * classifies the file from its path and encodes its content. Image paths get a JPEG re-encode, and
 * other paths send the raw file bytes. As with the other request types, onResult must be called
 * first to create the response that onComplete and the Volley callbacks use.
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

import com.quanenia.api.R;
import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.ErrorListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.core.network.VolleyErrorHelper;
import com.quanenia.network.VolleyRequestFactory;
import com.quanenia.response.NotificationResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAttachmentRequest implements AsyncCallback, ErrorListener {

    SyncListener listener;
    private String mFilePath;
    private String mFileSize;
    private String mMessageId;
    private Context mContext;
    NotificationResponse response;
    private String mUserId;

    public MessageAttachmentRequest(String filePath, String fileSize, String messageId, String userId, Context context) {
        mFilePath = filePath;
        mFileSize = fileSize;
        mMessageId = messageId;
        mUserId = userId;
        mContext = context;
    }

    /**
     * Produces {MessageId, AttachDetailsDataList: {AttachDetails: [entry]}}, and the array holds
     * exactly one entry, for this single file.
     */
    private String buildAttachmentJson() {
        JSONObject messageJson = new JSONObject();

        try {
            messageJson.put("MessageId", mMessageId);

            JSONObject attachDetailsDataListJson = new JSONObject();
            JSONArray attachDetailsJsonArray = new JSONArray();

            JSONObject attachDetailsJson = new JSONObject();
            // A null or empty size is sent as an empty string instead of being left out.
            attachDetailsJson.put("Size", TextUtils.isEmpty(mFileSize) ? "" : mFileSize);

            // mFilePath must not be null, because a NullPointerException from here is not caught
            // by the JSONException handler.
            int index = mFilePath.lastIndexOf("/");
            if (index != -1) {

                // Takes the text after the last slash and removes its spaces, so /sdcard/My
                // Photo.jpg gives MyPhoto.jpg. A path with no slash gets no AttachmentName key at
                // all.
                attachDetailsJson.put("AttachmentName", mFilePath.substring(index + 1, mFilePath.length()).replace(" ", ""));
            }

            attachDetailsJson.put("AttachmentType", getAttachmentType());
            attachDetailsJson.put("AttachmentUrl", "");


            // Matches these substrings anywhere in the path, not only in the extension, the same
            // way getAttachmentType does.
            if (mFilePath.contains("jpg") || mFilePath.contains("png") || mFilePath.contains("bmp")) {

                // Images are re-encoded as JPEG before being sent as Base64
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(mFilePath, options);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (bitmap != null) {
                    // Quality 100 is the highest JPEG quality, and png and bmp files are also sent
                    // as JPEG data under their original names.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
                byte[] byte_arr = stream.toByteArray();

                // If decoding returned null, the file's raw bytes are sent instead. Those become
                // an empty string when the file is missing or cannot be read.
                String encodedImage = bitmap != null ? Base64.encodeToString(byte_arr, Base64.DEFAULT) : getBase64Attachment();
                attachDetailsJson.put("Attachment", encodedImage);

            } else {
                attachDetailsJson.put("Attachment", getBase64Attachment());
            }

            attachDetailsJsonArray.put(attachDetailsJson);

            attachDetailsDataListJson.put("AttachDetails", attachDetailsJsonArray);

            messageJson.put("AttachDetailsDataList", attachDetailsDataListJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageJson.toString();
    }

    /**
     * Runs its checks in order and the first hit wins, so a path containing both png and pdf is
     * typed Image. A path that matches nothing returns an empty string.
     */
    private String getAttachmentType() {
        if (mFilePath.contains("jpg")
                || mFilePath.contains("png")
                || mFilePath.contains("bmp")) {
            return "Image";
        } else if (mFilePath.contains("doc")
                || mFilePath.contains("docx")
                || mFilePath.contains("txt")) {

            return "Document";
        } else if (mFilePath.contains("pdf")) {

            return "Pdf";
        } else if (mFilePath.contains("mp4")) {

            return "Video";
        }

        return "";
    }

    private String getBase64Attachment() {
        byte[] bytes = readFileBytes();
        // Base64.DEFAULT inserts line breaks into long output, and a null byte array maps to an
        // empty string.
        return bytes == null ? "" : Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Returns the whole file content, or null when the file does not exist or reading it throws
     * IOException.
     */
    private byte[] readFileBytes() {
        byte[] byteArray = null;
        try {
            File sdCardFile = new File(mFilePath);
            File file = new File(sdCardFile.getAbsolutePath());

            if (file.exists()) {
                byteArray = new byte[(int) file.length()];
                return FileUtils.readFileToByteArray(file);
            }

        } catch (IOException e) {
            e.printStackTrace();
            byteArray = null;
        } finally {

        }

        return byteArray;
    }

    @Override
    public void onError(VolleyError error) {

        response.setMessage(VolleyErrorHelper.getErrorMessage(error, mContext));
        response.setCode(VolleyErrorHelper.getLastErrorCode());

        listener.onSyncEnd(response);

    }

    @Override
    public void onSuccess(Object responseObject) {

        response.setCode(200);
        response.setMessage(responseObject.toString());

        // Success passes the raw reply text to onSyncStart with code 200, while errors go to
        // onSyncEnd.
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

        String serviceUrl = PrefUtils.getString("pref_api_root_url", mContext.getResources().getString(R.string.service_url_root),
                mContext) + mContext.getResources().getString(R.string.service_url_send_message_attachments);
        String postData = buildAttachmentJson();
        HashMap<String, String> headers = new HashMap<>();

        headers.put("appversion", CommonUtils.getAppVersionName(this.mContext));
        headers.put("AppId", this.mContext.getResources().getString(R.string.app_id));
        headers.put("DeviceCode", PrefUtils.getString("pref_key_device_code", "", this.mContext));
        headers.put("Token", PrefUtils.getString("pref_key_user_token", "", this.mContext));
        headers.put("InstitutionId", String.valueOf(CommonUtils.getUserInstitutionId(this.mContext)));

        // Passes 300000 as the last argument, where the course and gamification requests pass
        // 60000.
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

        // Tagged with the string form of the request type, taken from the response created in
        // onResult.
        RequestQueueManager.getInstance(mContext).addToRequestQueue(request, response.getResult().toString());
        response.setRequest(this);

    }
}
