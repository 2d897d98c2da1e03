/*
 * Callback reporting a clicked row's adapter position and an image view that may be null.
 */
package com.quanenia.mtbookshelf.adapter;

import android.widget.ImageView;

public interface ItemClickListener {
    void onItemClick(int position, ImageView itemView);
}
