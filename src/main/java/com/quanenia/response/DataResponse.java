/*
 * Wraps an AnswerSheetBatch with the status code, message, request type and callback so it can
 * travel as a SyncItem. setData stores the batch reference itself, so getData hands back that same
 * object, and changes made to it through either side are seen by both.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import com.quanenia.model.AnswerSheetBatch;
import lorritra.lorritra.AppScreen.RequestType;

public class DataResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;
    private String mRequestId;
    private AsyncCallback mRequest;
    private AnswerSheetBatch mData;
    private String mMessage;


    public void setCode(int mCode)
    {
        this.mCode = mCode;
    }
    public void setRequest(AsyncCallback mRequest)
    {
        this.mRequest = mRequest;
    }
    public void setData(AnswerSheetBatch data)
    {
        this.mData = data;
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
     * Reports the text from setMessage as the SyncItem name, and it stays null until that setter
     * runs.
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

    public AnswerSheetBatch getData() {
        return mData;
    }


}
