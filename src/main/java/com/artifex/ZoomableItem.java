package com.artifex;

import com.artifex.core.LinkInfo;

/**
 * A view placed over a book page for one page item; it may follow the page's zoom.
 */
public interface ZoomableItem {

    LinkInfo getData();

    void setData(LinkInfo data);

    boolean isZoomable();

    void setZoomable(boolean zoomable);

    void setZoomScale(float zoomScale, boolean isZoomEnabled);
}
