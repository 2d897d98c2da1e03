/*
 * Minimal SyncItem holder with a status code, a message, a request type and an AsyncCallback, all
 * filled through setters and read through the SyncItem getters. No value is checked or transformed
 * on the way in or out.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class SimpleResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private String mMessage;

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
    public void setResult(RequestType result) {
        this.result = result;
    }
    @Override
    public int getCode() {
        return mCode;
    }
    /**
     * Uses the message text as the SyncItem name, and it is null until setMessage runs.
     */
    @Override
    public String getName() {
        return mMessage;
    }
    @Override
    public String getDescription() {
        return mRequestId;
    }
    @Override
    public AsyncCallback getCallback() {
        return mRequest;
    }
}
