package lorritra.videoview;

import java.util.ArrayList;

import lorritra.model.VNote;

/**
 * What a screen hosting a {@link RoboExoPlayerView} is told by it: taps on the play, vNote,
 * revision and fullscreen controls, the end of playback and the end of a solution clip.
 */
public interface VideoEventListener {

    /** The fullscreen control was tapped; true when the player now asks for fullscreen. */
    void onFullscreenClicked(boolean isFullscreen);

    /** Play or pause was tapped: true when no player was prepared yet and one should start. */
    void onVideoCompleted(boolean isCompleted);

    /** Playback reached its end at lastTime of totalDuration milliseconds. */
    void onPlaybackEnded(long lastTime, long totalDuration);

    /** The revision control was tapped; isAdded tells whether the video is in revision now. */
    void toggleRevision(boolean isAdded, String title);

    /** A vNote was added, changed or deleted (mode) for the content code. */
    void onVnoteUpdated(ArrayList<VNote> vNotes, VNote vNote, boolean isUpdated, String contentCode, String mode);

    /** A solution clip passed its end time; only a screen that plays solutions closes. */
    default void onPlayerClose() {
    }
}
