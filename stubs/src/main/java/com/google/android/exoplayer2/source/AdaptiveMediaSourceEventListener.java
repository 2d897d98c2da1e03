/* Stand-in for ExoPlayer 2.5's AdaptiveMediaSourceEventListener (see ExoPlayer): adaptive loads are MediaPlayer's, so it is told nothing. */
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
