/*
 * Holds a user code and a product code, together with the shared status code, message, request
 * type and callback, so a product result can be passed on as a SyncItem. The two codes are plain
 * strings stored as given, with no lookup or format check.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class ProductResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private String mUserCode;
    private String mMessage;
    private String mProductCode;

    public void setCode(int mCode)
    {
        this.mCode = mCode;
    }
    public void setRequest(AsyncCallback mRequest)
    {
        this.mRequest = mRequest;
    }
    public void setUserCode(String userCode)
    {
        this.mUserCode = userCode;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

    public void setResult(RequestType result) {
        this.result = result;
    }
    @Override
    public int getCode() {
        return mCode;
    }
    /**
     * The SyncItem name is the message text, and the user and product codes are read only through
     * their own getters.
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

    public String getUserCode() {
        return mUserCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

}
