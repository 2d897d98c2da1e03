/*
 * Holds the result of a login call as a SyncItem. Whoever handles the call fills in the code,
 * message, request type, callback, username and password, and the receiver reads them back through
 * the getters. Values pass through unchanged, so unset strings read as null and an unset code
 * reads as 0.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class LoginResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private String mUserName;
    private String mMessage;
    private String mPassword;

    public void setCode(int mCode)
    {
        this.mCode = mCode;
    }
    public void setRequest(AsyncCallback mRequest)
    {
        this.mRequest = mRequest;
    }
    public void setUserName(String userName)
    {

        this.mUserName = userName;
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
     * Returns the message, so the SyncItem name of a login result is its message text.
     */
    @Override
    public String getName() {
        return mMessage;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    @Override
    public String getDescription() {
        return mRequestId;
    }

    @Override
    public AsyncCallback getCallback() {
        return mRequest;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

}
