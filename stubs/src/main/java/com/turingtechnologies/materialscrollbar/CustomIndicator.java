/*
 * Stand-in for MaterialScrollBar's CustomIndicator (the library is not served): the bubble that
 * shows an ICustomAdapter's string for the element at the scroll bar's handle.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.widget.TextView;

public class CustomIndicator extends TextView {

    public CustomIndicator(Context context) {
        super(context);
    }
}
