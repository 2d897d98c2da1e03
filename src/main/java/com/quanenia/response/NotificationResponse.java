/*
 * Delivers a NotificationItem plus three separate response message strings as a SyncItem,
 * alongside the shared status code, message, request type and callback. It also has setRequestId,
 * and getDescription returns that id. Each setter only stores its argument, so the three typed
 * messages and the main message are independent and may be set in any order or not at all.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import com.quanenia.model.NotificationItem;
import lorritra.lorritra.AppScreen.RequestType;

public class NotificationResponse implements SyncItem {
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;

    /**
     * Held by reference, so getNotificationVO returns the same NotificationItem that
     * setNotificationVO was given.
     */
    private NotificationItem mNotificationVO;
    private String mRequestId;
    private AsyncCallback mRequest;
    private String mMessage;
    private String mResponseMessageTypeOne;
    private String mResponseMessageTypeTwo;
    private String mResponseMessageTypeThree;


    public void setCode(int mCode)
    {
        this.mCode = mCode;
    }
    public void setRequest(AsyncCallback mRequest)
    {
        this.mRequest = mRequest;
    }
    public void setNotificationVO(NotificationItem notificationVO)
{
    this.mNotificationVO = notificationVO;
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
    public void setRequestId(String mRequestId)
    {
        this.mRequestId = mRequestId;
    }
    /**
     * The SyncItem name is the main message from setMessage, not any of the three typed messages.
     */
    @Override
    public String getName() {
        return mMessage;
    }

    public void setResponseMessageTypeOne(String mResponseMessageTypeOne) {
        this.mResponseMessageTypeOne = mResponseMessageTypeOne;
    }

    /**
     * Returns the id stored by setRequestId, or null if that setter was never called.
     */
    @Override
    public String getDescription() {
        return mRequestId;
    }

    public void setResponseMessageTypeTwo(String mResponseMessageTypeTwo) {
        this.mResponseMessageTypeTwo = mResponseMessageTypeTwo;
    }

    @Override
    public AsyncCallback getCallback() {
        return mRequest;
    }

    public void setResponseMessageTypeThree(String mResponseMessageTypeThree) {
        this.mResponseMessageTypeThree = mResponseMessageTypeThree;
    }

    public NotificationItem getNotificationVO() {
        return mNotificationVO;
    }

    public String getResponseMessageTypeOne() {
        return mResponseMessageTypeOne;
    }

    public String getResponseMessageTypeTwo() {
        return mResponseMessageTypeTwo;
    }

    public String getResponseMessageTypeThree() {
        return mResponseMessageTypeThree;
    }
}
