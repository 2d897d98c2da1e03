/* Stand-in for ExoPlayer 2.5's TrackGroupArray (see ExoPlayer). */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
