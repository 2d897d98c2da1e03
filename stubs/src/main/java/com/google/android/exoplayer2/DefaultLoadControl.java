/* Stand-in for ExoPlayer 2.5's DefaultLoadControl (see ExoPlayer): buffering is MediaPlayer's. */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
