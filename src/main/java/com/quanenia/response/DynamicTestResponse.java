/*
 * Packages a TestAttempt and a list of QuestionResult entries with the usual status code, message,
 * request type and callback, so they can be passed on as a SyncItem. Both are stored as the
 * references given, so later changes to those objects show through this response.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.TestAttempt;
import java.util.ArrayList;
import lorritra.lorritra.AppScreen.RequestType;

public class DynamicTestResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private TestAttempt mDynamicTestIndividualVo;
    private String mMessage;
    private ArrayList<QuestionResult> mQuestionList;


    public void setCode(int mCode)
    {
        this.mCode = mCode;
    }
    public void setRequest(AsyncCallback mRequest)
    {
        this.mRequest = mRequest;
    }
    public void setDynamicTestIndividualVo(TestAttempt dynamicTestIndividualVo)
{
    this.mDynamicTestIndividualVo = dynamicTestIndividualVo;
}

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * Keeps the caller's ArrayList itself, so adding to or clearing that list afterwards changes
     * what this response holds.
     */
    public void setQuestionList(ArrayList<QuestionResult> mQuestionList) {
        this.mQuestionList = mQuestionList;
    }


    public void setResult(RequestType result) {
        this.result = result;
    }
    @Override
    public int getCode() {
        return mCode;
    }
    /**
     * The SyncItem name is the message text set by setMessage.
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





    public TestAttempt getDynamicTestIndividualVo() {
        return mDynamicTestIndividualVo;
    }


}
