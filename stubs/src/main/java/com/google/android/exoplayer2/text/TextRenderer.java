/* Stand-in for ExoPlayer 2.5's TextRenderer (see ExoPlayer): where the subtitles of the moment go. */
package com.google.android.exoplayer2.text;

import java.util.List;

public final class TextRenderer {

    private TextRenderer() {
    }

    public interface Output {
        void onCues(List<Cue> cues);
    }
}
