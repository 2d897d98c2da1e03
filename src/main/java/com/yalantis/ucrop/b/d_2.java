package com.yalantis.ucrop.b;

import android.graphics.RectF;

/**
 * Holds crop rect, image rect, scale and angle. The RectF references are kept as given, so later
 * changes to them show here.
 */
public class d_2 {

    private RectF mCropRect;
    private RectF mCurrentImageRect;

    private float mCurrentScale, mCurrentAngle;

    public d_2(RectF cropRect, RectF currentImageRect, float currentScale, float currentAngle) {
        mCropRect = cropRect;
        mCurrentImageRect = currentImageRect;
        mCurrentScale = currentScale;
        mCurrentAngle = currentAngle;
    }

    public RectF a() {
        return mCropRect;
    }

    public RectF b() {
        return mCurrentImageRect;
    }

    public float c() {
        return mCurrentScale;
    }

    public float d() {
        return mCurrentAngle;
    }

}
