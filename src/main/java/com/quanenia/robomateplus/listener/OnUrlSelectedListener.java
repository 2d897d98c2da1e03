/*
 * Callback that receives one selected string, passed as className.
 */
package com.quanenia.robomateplus.listener;

public interface OnUrlSelectedListener {
    public void onUrlSelected(String className);
}
