/* Stand-in for MPAndroidChart (see charts/Chart.java): the slices of a pie chart. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /** The gap left between slices, in degrees of this stand-in's plain drawing. */
    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    // The stand-in draws no highlighted slice.
    public void setSelectionShift(float shift) {
    }
}
