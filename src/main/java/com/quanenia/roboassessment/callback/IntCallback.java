package com.quanenia.roboassessment.callback;

/** The OMR sheet's answered index changed. */
public interface IntCallback {

    void onIndexChanged(int index);
}
