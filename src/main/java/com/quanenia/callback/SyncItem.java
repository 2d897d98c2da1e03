package com.quanenia.callback;

import lorritra.lorritra.AppScreen.RequestType;

/**
 * Describes one sync request and the callback tied to it.
 */
public interface SyncItem {

    RequestType getRequest();

    /** The request type under the names the request classes and screens also read it by. */
    default RequestType getResult() {
        return getRequest();
    }

    default RequestType getRequestType() {
        return getRequest();
    }

    int getCode();

    String getName();

    String getDescription();

    AsyncCallback getCallback();


}
