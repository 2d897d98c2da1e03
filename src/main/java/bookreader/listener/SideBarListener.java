/*
 * Callbacks BookState sends each time setToolbarOpen changes the toolbar.
 */
package bookreader.listener;

public interface SideBarListener {

    void onSideBarOpened();

    void onSideBarClosed();

}
