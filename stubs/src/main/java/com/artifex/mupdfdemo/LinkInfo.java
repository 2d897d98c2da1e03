/*
 * Stand-in for MuPDF's LinkInfo: a link annotation on a page, in page coordinates (origin at the
 * top left), leading either to a page of the same document or to a URI.
 */
package com.artifex.mupdfdemo;

import android.graphics.RectF;

public class LinkInfo {
    public final RectF rect;
    /** The target page (0-based), or -1 for a link to a URI. */
    public final int pageNumber;
    public final String uri;

    public LinkInfo(RectF rect, int pageNumber, String uri) {
        this.rect = rect;
        this.pageNumber = pageNumber;
        this.uri = uri;
    }
}
