/*
 * Declares the same three callbacks: one object, an anchor and item pair, and loading an image
 * string into an ImageView.
 */
package com.quanenia.robomateplus.listener;

import android.widget.ImageView;

public interface ImageLoaderCallback {

    void onObject(Object object);

    void loadImage(ImageView imageView, String complimentaryImage);

    void onObjectPair(Object anchorView, Object item);
}
