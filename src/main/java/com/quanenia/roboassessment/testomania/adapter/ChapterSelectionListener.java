/*
 * Callback through which chapter rows report clicks and long clicks by adapter position.
 */
package com.quanenia.roboassessment.testomania.adapter;

public interface ChapterSelectionListener {
    void onChapterClick(int position);

    /**
     * Return value is passed back as the row's long-click result, true meaning the long click was
     * handled.
     */
    boolean onChapterLongClick(int position);
}
