/*
 * Holds a snapshot of a crop view's state: crop rectangle, current image bounds, scale and
 * rotation angle, all stored as given.
 */
package com.yalantis.ucrop.b;

import android.graphics.RectF;

public class ImageState {

    /**
     * Both RectF objects are kept by reference, so later changes made by the caller show through
     * the getters.
     */
    private RectF mCropRect;
    private RectF mCurrentImageRect;

    private float mCurrentScale, mCurrentAngle;

    public ImageState(RectF cropRect, RectF currentImageRect, float currentScale, float currentAngle) {
        mCropRect = cropRect;
        mCurrentImageRect = currentImageRect;
        mCurrentScale = currentScale;
        mCurrentAngle = currentAngle;
    }

    public RectF getCropRect() {
        return mCropRect;
    }

    public RectF getCurrentImageRect() {
        return mCurrentImageRect;
    }

    public float getCurrentScale() {
        return mCurrentScale;
    }

    public float getCurrentAngle() {
        return mCurrentAngle;
    }

}
