/*
 * Click callback that receives the clicked view and its position.
 */
package com.quanenia.robomateplus.listener;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View relativeLayout, int position);
}
