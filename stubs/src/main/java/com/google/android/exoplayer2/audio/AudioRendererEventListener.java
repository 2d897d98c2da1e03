/* Stand-in for ExoPlayer 2.5's AudioRendererEventListener (see ExoPlayer): there is no audio renderer to report. */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
