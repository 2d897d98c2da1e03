/*
 * Stand-in for SnappySmoothScroller's SnapType (com.nshmura:snappysmoothscroller is not served):
 * where a smooth scroll leaves its target item in the list.
 */
package com.nshmura.snappysmoothscroller;

public enum SnapType {
    START, END, CENTER
}
