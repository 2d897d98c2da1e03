/* Stand-in for ExoPlayer 2.5's SubtitleView (see ExoPlayer): shows the text of the current cues. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.List;

/**
 * Cues show as plain joined lines without ExoPlayer's styling or placement, and the view hides
 * when there are none.
 */
public final class SubtitleView extends TextView implements TextRenderer.Output {

    public SubtitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
    }

    @Override
    public void onCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            text.append(text.length() == 0 ? "" : "\n").append(cue.text);
        }
        setText(text);
        setVisibility(text.length() == 0 ? GONE : VISIBLE);
    }
}
