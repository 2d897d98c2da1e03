/*
 * Stand-in for MaterialScrollBar's DragScrollBar (com.turingtechnologies.materialscrollbar is not
 * served): a plain view beside a list that holds the indicator it is given. It draws no handle and
 * takes no drags; the list scrolls by itself.
 */
package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DragScrollBar extends RelativeLayout {

    private CustomIndicator indicator;

    public DragScrollBar(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /** The indicator is kept hidden, as the real one is until the handle is dragged. */
    public DragScrollBar setIndicator(CustomIndicator indicator, boolean addSpaceToList) {
        if (this.indicator != null) {
            removeView(this.indicator);
        }
        this.indicator = indicator;
        indicator.setVisibility(View.GONE);
        addView(indicator);
        return this;
    }
}
