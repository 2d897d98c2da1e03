package com.quanenia.roboassessment.callback;

/** A tab or cell was tapped: the object it shows and its position. */
public interface PositionCallback {

    void onPositionClick(Object item, int position);
}
