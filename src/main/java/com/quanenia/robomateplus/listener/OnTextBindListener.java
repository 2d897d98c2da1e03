/*
 * Callback that binds a message and extra data into a TextView for a request id and message id.
 */
package com.quanenia.robomateplus.listener;

import android.widget.TextView;

public interface OnTextBindListener {

    public void onBindText(String requestId, String messageId,TextView textView, String message,String data);
}
