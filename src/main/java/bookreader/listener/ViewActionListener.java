/*
 * Pair of callbacks for a view being hidden or shown.
 */
package bookreader.listener;

public interface ViewActionListener {

    void onViewHidden();

    void onViewShown();

}
