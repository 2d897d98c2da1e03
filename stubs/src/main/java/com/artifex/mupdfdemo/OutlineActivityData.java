/*
 * Stand-in for MuPDF's OutlineActivityData: the open document's outline and the position the
 * outline list was scrolled to, kept between screens.
 */
package com.artifex.mupdfdemo;

public class OutlineActivityData {
    public Object[] items;
    public int position;
    private static OutlineActivityData singleton;

    public static void set(OutlineActivityData data) {
        singleton = data;
    }

    public static OutlineActivityData get() {
        if (singleton == null) singleton = new OutlineActivityData();
        return singleton;
    }
}
