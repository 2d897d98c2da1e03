/*
 * Adds nothing to ViewPager's page-change callbacks.
 */
package com.quanenia.robomateplus.circularslider;

import android.support.v4.view.ViewPager;

public interface SlidePageListener extends ViewPager.OnPageChangeListener {

}
