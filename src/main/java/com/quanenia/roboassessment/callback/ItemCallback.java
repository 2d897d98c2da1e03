package com.quanenia.roboassessment.callback;

/** Answers the test-series dashboard's product rows. */
public interface ItemCallback {

    void onItemClick(Object item);

    void onItemSelected(Object item, int position);

    void onItemRemoved(Object item, int position);

    void onItemChanged(Object item, int position);
}
