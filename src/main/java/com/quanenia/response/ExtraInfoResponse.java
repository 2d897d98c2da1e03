/*
 * Returns up to four string values alongside the shared status code, message, request type and
 * callback of a SyncItem. The four slots are independent: setting one leaves the others as they
 * were, and any slot never set reads as null.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class ExtraInfoResponse implements SyncItem {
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
     * value1 to value4 are package-private, so code in this package can read or assign them
     * directly, bypassing the setters and getters.
     */
    String value1;
    String value2;
    String value3;
    String value4;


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
    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public void setResult(RequestType result) {
        this.result = result;
    }
    @Override
    public int getCode() {
        return mCode;
    }
    /**
     * Reports the text stored by setMessage as the SyncItem name, rather than any of the four
     * values.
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
    public String getValue3() {
        return value3;
    }
    public String getValue2() {
        return value2;
    }
    public String getValue4() {
        return value4;
    }



}
