/* Stand-in for MPAndroidChart (see charts/Chart.java): a vertical axis of a bar chart. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
