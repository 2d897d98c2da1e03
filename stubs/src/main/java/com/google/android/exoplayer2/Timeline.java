/* Stand-in for ExoPlayer 2.5's Timeline (see ExoPlayer). */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
