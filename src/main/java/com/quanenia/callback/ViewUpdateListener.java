/*
 * Callbacks that refresh the views of one message row at a position, or one attachment item at a
 * position.
 */
package com.quanenia.callback;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.model.Attachment;
import com.quanenia.model.Message2;

public interface ViewUpdateListener {

    void onViewUpdate(Message2 message, int position, RelativeLayout container, TextView userPicText, TextView titleView, TextView dateView);

    void onItemUpdate(int position, Attachment attachment);
}
