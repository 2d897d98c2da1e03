package com.quanenia.callback;

import lorritra.lorritra.AppScreen.RequestType;

/**
 * Receives a result's request type, and later a completion flag with a listener.
 */
public interface AsyncCallback {
    void onResult(RequestType requestType);

    void onComplete(boolean value, SyncListener listener);
}
