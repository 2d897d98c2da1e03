/* Stand-in for MPAndroidChart (see charts/Chart.java): the horizontal axis of a bar chart, drawn below it. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private float labelRotationAngle;

    /** Only BOTTOM is called for, and the stand-in always draws the axis there. */
    public void setPosition(XAxisPosition position) {
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }
}
