package lorritra.listener;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A page of the performance screen that works with the screen's sliding chart panel.
 */
public interface PanelLayoutListener {

    void configurePanel(SlidingUpPanelLayout panelLayout);
}
