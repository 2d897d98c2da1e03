/* Stand-in for ExoPlayer 2.5's DefaultTrackSelector (see ExoPlayer): MediaPlayer picks the tracks. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
