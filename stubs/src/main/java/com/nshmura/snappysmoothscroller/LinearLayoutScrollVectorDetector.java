/*
 * Stand-in for SnappySmoothScroller's LinearLayoutScrollVectorDetector (the library is not served):
 * asks the list's LinearLayoutManager for the direction of the target position.
 */
package com.nshmura.snappysmoothscroller;

import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;

public class LinearLayoutScrollVectorDetector implements ScrollVectorDetector {

    private final LinearLayoutManager layoutManager;

    public LinearLayoutScrollVectorDetector(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
