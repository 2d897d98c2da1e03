/*
 * Returns two string values with the shared status code, message, request type and callback of a
 * SyncItem. Each value getter returns exactly what its setter stored, and the two slots have no
 * link to each other.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class PairResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private String mMessage;
    /**
     * value1 and value2 are package-private, so code in the same package can read or overwrite
     * them directly.
     */
    String value1;
    String value2;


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

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }



    public void setResult(RequestType result) {
        this.result = result;
    }
    @Override
    public int getCode() {
        return mCode;
    }
    /**
     * Reports the setMessage text as the SyncItem name, rather than either value.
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




    public String getValue1() {
        return value1;
    }
    public String getValue2() {
        return value2;
    }



}
