package com.quanenia.callback;

import lorritra.lorritra.AppScreen.RequestType;

/**
 * Describes one sync request and the callback tied to it.
 */
public interface SyncItem {

    RequestType getRequest();

    int getCode();

    String getName();

    String getDescription();

    AsyncCallback getCallback();


}
