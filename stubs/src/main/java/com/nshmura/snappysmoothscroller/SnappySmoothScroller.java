/*
 * Stand-in for SnappySmoothScroller (com.nshmura:snappysmoothscroller is not served): a
 * LinearSmoothScroller that scrolls to the builder's position and leaves that item at the start,
 * the end or the centre of the list, as the builder's SnapType says.
 */
package com.nshmura.snappysmoothscroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

public class SnappySmoothScroller extends LinearSmoothScroller {

    private final SnapType snapType;
    private final ScrollVectorDetector scrollVectorDetector;

    SnappySmoothScroller(Context context, int position, SnapType snapType, ScrollVectorDetector detector) {
        super(context);
        this.snapType = snapType;
        this.scrollVectorDetector = detector;
        setTargetPosition(position);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return scrollVectorDetector == null ? null : scrollVectorDetector.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        switch (snapType) {
            case END:
                return boxEnd - viewEnd;
            case CENTER:
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            default:
                return boxStart - viewStart;
        }
    }

    public static class Builder {
        private int position;
        private SnapType snapType = SnapType.START;
        private ScrollVectorDetector scrollVectorDetector;

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setSnapType(SnapType snapType) {
            this.snapType = snapType;
            return this;
        }

        public Builder setScrollVectorDetector(ScrollVectorDetector scrollVectorDetector) {
            this.scrollVectorDetector = scrollVectorDetector;
            return this;
        }

        public SnappySmoothScroller build(Context context) {
            return new SnappySmoothScroller(context, position, snapType, scrollVectorDetector);
        }
    }
}
