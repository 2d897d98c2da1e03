/* Stand-in for ExoPlayer 2.5's TrackSelectionArray (see ExoPlayer). */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
