/*
 * Stand-in for MaterialScrollBar's ICustomScroller (the library is not served): an adapter that
 * tells the scroll bar the depth of its items and which item a handle position stands for.
 */
package com.turingtechnologies.materialscrollbar;

public interface ICustomScroller {
    int getDepthForItem(int index);

    int getItemIndexForScroll(float progress);

    int getTotalDepth();
}
