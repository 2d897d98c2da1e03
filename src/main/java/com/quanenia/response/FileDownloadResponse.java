/*
 * Carries a downloaded file's name and raw bytes, with the status code, message, request type,
 * callback and a request id, as a SyncItem. It also has setRequestId, and getDescription returns
 * whatever id that setter stored.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import java.util.ArrayList;
import lorritra.lorritra.AppScreen.RequestType;

public class FileDownloadResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private String mMessage;
    private String fileName;
    private ArrayList<String[]> arrChunkList;
    byte[] fileBytes;




    public void setCode(int mCode)
    {
        this.mCode = mCode;
    }
    public void setRequest(AsyncCallback mRequest)
    {
        this.mRequest = mRequest;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * Stores the array reference, not a copy, and getFileBytes returns that same array, so writing
     * into it from either side changes the bytes this response reports.
     */
    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public void setResult(RequestType result) {
        this.result = result;
    }
    @Override
    public int getCode() {
        return mCode;
    }
    public void setRequestId(String mRequestId)
    {
        this.mRequestId = mRequestId;
    }
    @Override
    public String getName() {
        return mMessage;
    }

    /**
     * The SyncItem description is the request id from setRequestId, and it is null until that
     * setter is called.
     */
    @Override
    public String getDescription() {
        return mRequestId;
    }

    @Override
    public AsyncCallback getCallback() {
        return mRequest;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
