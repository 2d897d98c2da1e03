/*
 * Callbacks that deliver an AnswerSheet for a page position, and a message with its id.
 */
package com.quanenia.robomateplus.listener;

import com.quanenia.model.AnswerSheet;

public interface OnResponseListener {

    public void onResponse(int pagePostion, AnswerSheet answers);

    public void onMessage(String message, String messageId);
}
