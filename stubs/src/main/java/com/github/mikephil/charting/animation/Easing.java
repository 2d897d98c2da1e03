/* Stand-in for MPAndroidChart (see charts/Chart.java): the easing curves of the chart animations. */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutExpo
    }
}
