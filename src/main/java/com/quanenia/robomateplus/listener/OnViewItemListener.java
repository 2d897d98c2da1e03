/*
 * Click callback that receives the clicked view and its position.
 */
package com.quanenia.robomateplus.listener;

import android.view.View;

public interface OnViewItemListener {
    public void onViewClick(View relativeLayout, int position);
}
