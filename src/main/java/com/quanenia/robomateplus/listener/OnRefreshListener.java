/*
 * A single callback with no arguments that requests a refresh.
 */
package com.quanenia.robomateplus.listener;

public interface OnRefreshListener {
    void onRefresh();
}
