/*
 * Stand-in for the YouTube Android Player API: the player and its callbacks, with the members the
 * app calls. No player is ever handed out here (see YouTubePlayerView).
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
