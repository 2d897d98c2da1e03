/* Stand-in for ExoPlayer 2.5's VideoRendererEventListener (see ExoPlayer): no frames are drawn, so there is nothing to report. */
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
