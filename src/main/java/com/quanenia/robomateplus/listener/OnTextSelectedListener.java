/*
 * Callback that receives one selected text string.
 */
package com.quanenia.robomateplus.listener;

public interface OnTextSelectedListener {

    public void onTextSelected(String text);
}
