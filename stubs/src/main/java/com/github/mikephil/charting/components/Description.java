/* Stand-in for MPAndroidChart (see charts/Chart.java): a chart's description text (not drawn here). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
