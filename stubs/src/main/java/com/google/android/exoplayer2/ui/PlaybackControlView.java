/*
 * Stand-in for ExoPlayer 2.5's PlaybackControlView (see ExoPlayer): the position, a seek bar that
 * seeks the player, and the duration. Play and pause are the app's own overlay controls.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.Locale;

/**
 * Unlike ExoPlayer's control view, this one has no skip, rewind or fast-forward buttons and never
 * hides itself after a timeout. It stays shown until hide() or a touch on the player view.
 */
public class PlaybackControlView extends LinearLayout implements ExoPlayer.EventListener, SeekBar.OnSeekBarChangeListener {

    /** Told when the controls are shown (VISIBLE) or hidden (GONE). */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final TextView position;
    private final SeekBar timeBar;
    private final TextView duration;
    final View fullscreenSpace;
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public PlaybackControlView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x66000000);
        position = time(context);
        timeBar = new SeekBar(context);
        timeBar.setContentDescription("seek");
        timeBar.setOnSeekBarChangeListener(this);
        duration = time(context);
        fullscreenSpace = new View(context);
        addView(position);
        addView(timeBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(duration);
        addView(fullscreenSpace, new LayoutParams((int) (48 * getResources().getDisplayMetrics().density), 1));
        setVisibility(GONE);
    }

    private static TextView time(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(12, 0, 12, 0);
        return text;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        updateProgress();
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        updateProgress();
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            removeCallbacks(updateProgress);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void updateProgress() {
        removeCallbacks(updateProgress);
        long now = player == null ? 0 : player.getCurrentPosition();
        long length = player == null || player.getDuration() < 0 ? 0 : player.getDuration();
        position.setText(format(now));
        duration.setText(format(length));
        timeBar.setMax((int) length);
        timeBar.setProgress((int) now);
        if (isVisible() && player != null && player.getPlaybackState() == ExoPlayer.STATE_READY && player.getPlayWhenReady()) {
            postDelayed(updateProgress, 1000);
        }
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        return seconds >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player != null) {
            // This seeks on each move of the bar while it is dragged, where ExoPlayer's time bar
            // seeks once the scrub stops.
            player.seekTo(progress);
            updateProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateProgress();
    }

    @Override
    public void onPositionDiscontinuity() {
        updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }
}
