/*
 * Holds the outcome of a registration call as a SyncItem: a username, password and email id
 * alongside the shared status code, message, request type and callback. Each accessor pair only
 * stores and returns its own field, so values read back exactly as given and unset ones are null,
 * or 0 for the code.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class RegisterResponse implements SyncItem {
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
    private String mEmailID;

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

    public void setPassword(String password) {
        this.mPassword = password;
    }
    /**
     * Returns the message text as the SyncItem name.
     */
    @Override
    public String getName() {
        return mMessage;
    }


    @Override
    public String getDescription() {
        return mRequestId;
    }

    /**
     * The email id is stored as given, and no format check is made before getEmailId returns it.
     */
    public void setEmailId(String emailid) {
        this.mEmailID = emailid;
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

    public String getEmailId() {
        return mEmailID;
    }
}
