/*
 * Mutable holder for an integer error code and its message, with no validation; before the setters
 * run, the code reads as 0 and the message as null.
 */
package com.quanenia.robomateplus.common;

/**
 * Error code and message
 */
public class ErrorInfo {

    private int mErrorCode;
    private String mErrorMessage;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public void setErrorMessage(String mErrorMessage) {
        this.mErrorMessage = mErrorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

}
