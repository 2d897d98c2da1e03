/*
 * Holds the result of a course sync as a SyncItem, adding a course code, a last-update time and a
 * course database path to the shared code, message, request type and callback. Each value is kept
 * as the string it was given, with no parsing or checks, and each getter returns the last value
 * its setter stored.
 */
package com.quanenia.response;

import com.quanenia.callback.AsyncCallback;
import com.quanenia.callback.SyncItem;
import lorritra.lorritra.AppScreen.RequestType;

public class CourseSyncResponse implements SyncItem {
    /**
     * Package-private, so classes in this package may set it directly as well as through
     * setResult.
     */
    RequestType result;

    @Override
    public RequestType getRequest() {
        return result;
    }

    private int mCode;

    private String mRequestId;
    private AsyncCallback mRequest;
    private String mMessage;
    private String mLastUpateTime;
    private String mCourseCode;
    private String mCourseDbPath;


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
    @Override
    public int getCode() {
        return mCode;
    }
    public void setLastUpdateTime(String lastUpdateTime)
    {
        this.mLastUpateTime = lastUpdateTime;
    }
    @Override
    public String getName() {
        return mMessage;
    }

    public void setCourseCode(String courseCode) {
        this.mCourseCode = courseCode;
    }

    @Override
    public String getDescription() {
        return mRequestId;
    }

    public void setCourseDbPath(String courseDbPath) {
        this.mCourseDbPath = courseDbPath;
    }

    @Override
    public AsyncCallback getCallback() {
        return mRequest;
    }

    /**
     * Returns the string given to setLastUpdateTime unchanged, and no date format is applied here.
     */
    public String getLastUpdateTime() {
        return mLastUpateTime;
    }

    public String getCourseCode() {
        return mCourseCode;
    }

    public String getCourseDbPath() {
        return mCourseDbPath;
    }


}
