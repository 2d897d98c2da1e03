/* Stand-in for ExoPlayer 2.5's Cue (see ExoPlayer): a subtitle's text. */
package com.google.android.exoplayer2.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
