package com.quanenia.roboassessment.callback;

import android.widget.LinearLayout;

import com.quanenia.model.ContentItem;

/**
 * Answers the test and question lists: a row was tapped or bound (the item, whether a test or
 * download is under way, and the row's layout), or a list's selection changed.
 */
public interface LayoutCallback {

    void onViewBound(ContentItem item, Boolean isTest, LinearLayout layout);

    void onSelectionChanged(int position, int previousPosition);
}
