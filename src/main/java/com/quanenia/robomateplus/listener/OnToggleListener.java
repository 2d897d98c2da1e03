/*
 * Callback that receives a ContentItem and its checked state.
 */
package com.quanenia.robomateplus.listener;

import com.quanenia.model.ContentItem;

public interface OnToggleListener {
    void onToggle(ContentItem contentItem,Boolean isChecked);
}
