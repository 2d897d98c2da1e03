package com.quanenia.callback;

import lorritra.lorritra.AppScreen.RequestType;

/**
 * Receives a result's request type, and later the is_debug_enabled flag with a listener.
 */
public interface AsyncCallback {
    void onResult(RequestType requestType);

    void onComplete(boolean isDebugEnabled, SyncListener listener);
}
