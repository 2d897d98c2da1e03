/*
 * Wraps one TestResult with the shared status code, message, request type and callback so it can
 * be passed on as a SyncItem. The TestResult is stored and returned as the same reference, with no
 * copy made.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import com.quanenia.model.TestResult;
import lorritra.lorritra.AppScreen.RequestType;

public class UserActivityResponse implements SyncItem {
    /**
     * Package-private, so classes in this package can assign it without setResult.
     */
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private TestResult mUserActivityTestDetail;
    private String mMessage;


    public void setCode(int mCode)
    {
        this.mCode = mCode;
    }
    public void setRequest(AsyncCallback mRequest)
    {
        this.mRequest = mRequest;
    }
    public void setUserActivityTestDetail(TestResult userActivityTestDetail)
{
    this.mUserActivityTestDetail= userActivityTestDetail;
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
     * Returns the setMessage text as the SyncItem name, and it is null until that setter runs.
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





    public TestResult getUserActivityTestDetail() {
        return mUserActivityTestDetail;
    }


}
