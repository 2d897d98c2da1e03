/*
 * Stand-in for MaterialScrollBar's ICustomAdapter (the library is not served): an adapter that
 * names its elements for a CustomIndicator.
 */
package com.turingtechnologies.materialscrollbar;

public interface ICustomAdapter {
    String getCustomStringForElement(int element);
}
