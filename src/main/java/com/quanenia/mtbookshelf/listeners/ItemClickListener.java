/*
 * Callback for a list item click, giving the clicked view and its position.
 */
package com.quanenia.mtbookshelf.listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
