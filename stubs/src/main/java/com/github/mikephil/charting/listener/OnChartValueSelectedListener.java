/* Stand-in for MPAndroidChart (see charts/Chart.java): told when a tap picks an entry, or none. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry entry, Highlight highlight);

    void onNothingSelected();
}
