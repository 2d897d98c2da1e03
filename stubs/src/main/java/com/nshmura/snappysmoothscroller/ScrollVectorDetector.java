/*
 * Stand-in for SnappySmoothScroller's ScrollVectorDetector (the library is not served): tells the
 * scroller in which direction its target position lies.
 */
package com.nshmura.snappysmoothscroller;

import android.graphics.PointF;

public interface ScrollVectorDetector {
    PointF computeScrollVectorForPosition(int targetPosition);
}
