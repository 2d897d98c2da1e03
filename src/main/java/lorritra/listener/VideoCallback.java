package lorritra.listener;

/** What a {@link lorritra.lorritra.VideoPlayerView} asks of its host when fullscreen is tapped. */
public interface VideoCallback {

    void onFullScreenToggled(boolean isToggled);

    /** An inline player asks for the fullscreen player at this position, playing or not. */
    void onOpenFullScreen(int position, boolean isPlaying);
}
