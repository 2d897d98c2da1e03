/*
 * Stand-in for ExoPlayer 2.5's SimpleExoPlayerView (see ExoPlayer): a black frame with the
 * subtitles and the playback controls at its foot. No video frames are drawn.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The player's cues go to the subtitle view and the player itself goes to the controller, which a
 * touch-down shows or hides while a player is set.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private final PlaybackControlView controller;
    private final SubtitleView subtitleView;
    private SimpleExoPlayer player;
    private int resizeMode;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        ((LayoutParams) subtitleView.getLayoutParams()).bottomMargin = (int) (56 * getResources().getDisplayMetrics().density);
        controller = new PlaybackControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null) {
            player.setTextOutput(subtitleView);
        }
        controller.setPlayer(player);
    }

    public void showController() {
        if (player != null) {
            controller.show();
        }
    }

    public void hideController() {
        controller.hide();
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setResizeMode(int resizeMode) {
        // The mode is only stored here. ExoPlayer's view fits or crops the video with it.
        this.resizeMode = resizeMode;
    }

    /** Keeps (VISIBLE) or gives up (GONE) the room at the controls' end where the host puts its fullscreen button. */
    public void setFullscreenVisibility(int visibility) {
        controller.fullscreenSpace.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
