/*
 * Carries a token, a subtitle path and a flag for whether a token is present, along with the
 * shared status code, message, request type and callback of a SyncItem. The flag is set only by
 * setIsHasToken and is not derived from the token string, so callers set each one separately.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class TokenResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private String mMessage;
    private String mToken;
    private String mSubTitlePath;
    /**
     * Defaults to false until setIsHasToken is called.
     */
    private boolean mIsHasToken;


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
    public void setIsHasToken(boolean IsHasToken)
    {
        this.mIsHasToken = IsHasToken;
    }
    @Override
    public int getCode() {
        return mCode;
    }
    /**
     * The SyncItem name is the message text, not the token.
     */
    @Override
    public String getName() {
        return mMessage;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    @Override
    public String getDescription() {
        return mRequestId;
    }

    public void setSubTitlePath(String subTitlePath) {
        this.mSubTitlePath = subTitlePath;
    }

    @Override
    public AsyncCallback getCallback() {
        return mRequest;
    }

    public  boolean getIsHasToken() {
        return mIsHasToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getSubTitlePath() {
        return mSubTitlePath;
    }

}
