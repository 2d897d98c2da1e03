/*
 * No-argument callback that BookState fires on every setState call.
 */
package bookreader.listener;

public interface PlayerStateListener {

    void onPlayerStateChanged();

}
