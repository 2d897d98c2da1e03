/*
 * Listener that a player and its sources call on state, loading, position, speed, timeline, track
 * and load-error events. Each callback only writes one line to the Android log.
 */
package lorritra.logger;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/** Writes what a player and its media sources report to the log (tag "PlayerEventLogger"). */
public class PlayerEventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener {

    private static final String TAG = "PlayerEventLogger";
    /**
     * Indexed by playback state: ExoPlayer's states IDLE to ENDED are 1 to 4, so index 0 only
     * fills the gap. A state outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] STATES = {"?", "IDLE", "BUFFERING", "READY", "ENDED"};

    private final DefaultTrackSelector trackSelector;

    public PlayerEventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // For example, playWhenReady true in state 3 logs "state [true, READY]".
        Log.d(TAG, "state [" + playWhenReady + ", " + STATES[playbackState] + "]");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Speed and pitch are logged as raw floats, where 1.0 means normal.
        Log.d(TAG, "playbackParameters [speed " + playbackParameters.speed + ", pitch " + playbackParameters.pitch + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Only the event is logged, and neither the timeline nor the manifest is read.
        Log.d(TAG, "timelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "tracksChanged");
    }

    @Override
    public void onLoadError(IOException error) {
        // Load errors go out at error level with the exception, so its stack trace reaches the
        // log, while the other events use debug level.
        Log.e(TAG, "loadError", error);
    }
}
