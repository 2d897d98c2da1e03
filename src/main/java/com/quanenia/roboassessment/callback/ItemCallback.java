package com.quanenia.roboassessment.callback;

import com.quanenia.roboassessment.model.ProductDetails;

/** Answers the test-series dashboard's product rows. */
public interface ItemCallback {

    void onItemClick(Object item);

    void onItemSelected(Object item, int position);

    void onItemRemoved(Object item, int position);

    void onItemChanged(Object item, int position);

    /** The row's sample-report link was tapped. */
    void onProductSelected(ProductDetails productDetails);
}
