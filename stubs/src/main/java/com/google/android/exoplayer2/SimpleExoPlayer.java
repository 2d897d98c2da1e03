/*
 * Stand-in for ExoPlayer 2.5's SimpleExoPlayer (see ExoPlayer): a plain player that hands playback
 * on to android.media.MediaPlayer, one MediaPlayer per window of the prepared source. It keeps the
 * library's states (idle, buffering, ready, ended), play/pause, seeking, position and duration (as
 * the media tells MediaPlayer), speed and volume, and shows a side-loaded TTML subtitle file's
 * cues; it decodes nothing and draws no frames itself.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Unlike ExoPlayer, which buffers the next window ahead, the end of a window here releases its
 * MediaPlayer and prepares a new one, so playback goes back to buffering between windows.
 * Listeners are never told of timeline or track changes.
 */
public class SimpleExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    private static final long TIME_UNSET = -9223372036854775807L;

    private final Context context;
    private final String token;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final List<MediaSource> windows = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private int windowIndex;
    private long pendingPositionMs;
    private boolean seeking;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private TextRenderer.Output textOutput;
    private final List<long[]> cueTimes = new ArrayList<>();
    private final List<String> cueTexts = new ArrayList<>();
    private String shownCue = "";
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;
    private MetadataRenderer.Output metadataOutput;

    /** Shows the cue of the moment, and comes back at the next cue's start or end while playing. */
    private final Runnable cueTicker = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            updateCues();
            long position = getCurrentPosition();
            long next = Long.MAX_VALUE;
            for (long[] times : cueTimes) {
                for (long time : times) {
                    if (time > position && time < next) {
                        next = time;
                    }
                }
            }
            if (state == STATE_READY && playWhenReady && next != Long.MAX_VALUE) {
                handler.postDelayed(this, (long) ((next - position) / playbackParameters.speed) + 1);
            }
        }
    };

    SimpleExoPlayer(Context context, String token) {
        this.context = context.getApplicationContext();
        this.token = token;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        // This listener is only stored, as are the video debug listener and the metadata output.
        // ExoPlayer reports decoder and metadata events to them.
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
        metadataOutput = output;
    }

    public void setTextOutput(TextRenderer.Output output) {
        textOutput = output;
    }

    /** Plays source's windows in turn, from the start when resetPosition, else from the last seek. */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        // The resetState argument is ignored here. ExoPlayer uses it to clear the timeline,
        // manifest and track selections.
        windows.clear();
        cueTimes.clear();
        cueTexts.clear();
        collect(source);
        if (resetPosition) {
            windowIndex = 0;
            pendingPositionMs = 0;
        }
        openWindow();
    }

    private void collect(MediaSource source) {
        if (source instanceof ConcatenatingMediaSource) {
            for (MediaSource child : ((ConcatenatingMediaSource) source).mediaSources) {
                collect(child);
            }
        } else if (source instanceof MergingMediaSource) {
            for (MediaSource child : ((MergingMediaSource) source).mediaSources) {
                collect(child);
            }
        } else if (source instanceof SingleSampleMediaSource) {
            SingleSampleMediaSource sample = (SingleSampleMediaSource) source;
            // Only TTML side-loaded samples are read. Other subtitle formats that ExoPlayer's text
            // renderer takes, such as WebVTT and SubRip, are dropped here.
            if ("application/ttml+xml".equals(sample.format.sampleMimeType)) {
                loadSubtitles(sample.uri);
            }
        } else {
            windows.add(source);
        }
    }

    private Uri uriOf(MediaSource source) {
        return source instanceof HlsMediaSource ? ((HlsMediaSource) source).uri : ((ExtractorMediaSource) source).uri;
    }

    private void openWindow() {
        releaseMediaPlayer();
        if (windowIndex >= windows.size()) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        seeking = false;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        setState(STATE_BUFFERING);
        try {
            mediaPlayer.setDataSource(context, uriOf(windows.get(windowIndex)));
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e instanceof IOException ? (IOException) e : new IOException(e));
        }
    }

    private void fail(final IOException error) {
        releaseMediaPlayer();
        setState(STATE_IDLE);
        MediaSource source = windows.get(windowIndex);
        // ExoPlayer calls onPlayerError on its listeners. Here a failure reaches only an
        // ExtractorMediaSource's onLoadError, and nothing at all for an HLS source.
        if (source instanceof ExtractorMediaSource && ((ExtractorMediaSource) source).eventListener != null) {
            final ExtractorMediaSource extractor = (ExtractorMediaSource) source;
            Handler to = extractor.eventHandler != null ? extractor.eventHandler : handler;
            to.post(() -> extractor.eventListener.onLoadError(error));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (pendingPositionMs > 0) {
            seeking = true;
            mp.seekTo((int) pendingPositionMs);
        }
        mp.setVolume(volume, volume);
        applyPlaybackParameters();
        setState(STATE_READY);
        if (playWhenReady) {
            mp.start();
            handler.post(cueTicker);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (windowIndex + 1 < windows.size()) {
            windowIndex++;
            pendingPositionMs = 0;
            openWindow();
        } else {
            setState(STATE_ENDED);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        seeking = false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new IOException("The media could not be played (" + what + ", " + extra + ")"));
        return true;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
                handler.post(cueTicker);
            } else {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        // There is no range check on windowIndex here. ExoPlayer throws
        // IllegalSeekPositionException for an index outside its timeline.
        pendingPositionMs = Math.max(0, positionMs);
        if (windowIndex != this.windowIndex) {
            this.windowIndex = windowIndex;
            if (!windows.isEmpty()) {
                openWindow();
            }
        } else if (isPrepared()) {
            seeking = true;
            mediaPlayer.seekTo((int) pendingPositionMs);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
                if (playWhenReady) {
                    mediaPlayer.start();
                }
            }
        }
        cueTicker.run();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    public void release() {
        handler.removeCallbacks(cueTicker);
        // This player keeps its place and can be prepared again. A released ExoPlayer must not be
        // used again.
        pendingPositionMs = getCurrentPosition();
        releaseMediaPlayer();
        state = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED);
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public long getCurrentPosition() {
        // as the library's: the place never runs past the medium's end, however late the clock looks
        if (!isPrepared() || seeking) {
            return pendingPositionMs;
        }
        long duration = mediaPlayer.getDuration();
        return duration > 0 ? Math.min(mediaPlayer.getCurrentPosition(), duration) : mediaPlayer.getCurrentPosition();
    }

    public boolean isCurrentWindowSeekable() {
        // Any prepared window counts as seekable here. ExoPlayer asks the timeline's window, which
        // can say no, as for some live streams.
        return isPrepared();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setPlaybackParams(PlaybackParams params) {
        params.allowDefaults();
        setPlaybackParameters(new PlaybackParameters(params.getSpeed(), params.getPitch()));
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        applyPlaybackParameters();
        cueTicker.run();
        for (EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    private void applyPlaybackParameters() {
        if (isPrepared()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed)
                    .setPitch(playbackParameters.pitch));
            if (!playWhenReady) {
                // MediaPlayer starts playing when given a speed; the player stays as it was asked.
                mediaPlayer.pause();
            }
        }
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        boolean wasLoading = this.state == STATE_BUFFERING;
        this.state = state;
        for (EventListener listener : listeners) {
            if (wasLoading || state == STATE_BUFFERING) {
                listener.onLoadingChanged(state == STATE_BUFFERING);
            }
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    // ---- side-loaded subtitles (TTML: <p begin=".." end="..">text</p>) ----

    private void loadSubtitles(final Uri uri) {
        new Thread(() -> {
            final List<long[]> times = new ArrayList<>();
            final List<String> texts = new ArrayList<>();
            try (InputStream in = open(uri)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "p".equals(parser.getName())) {
                        long begin = parseTime(parser.getAttributeValue(null, "begin"));
                        long end = parseTime(parser.getAttributeValue(null, "end"));
                        times.add(new long[]{begin, end});
                        texts.add(parser.nextText().trim());
                    }
                }
            } catch (Exception e) {
                times.clear();
                texts.clear();
            }
            handler.post(() -> {
                cueTimes.addAll(times);
                cueTexts.addAll(texts);
                cueTicker.run();
            });
        }).start();
    }

    private static InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return new URL(uri.toString()).openStream();
    }

    /** "hh:mm:ss.fff", "12.5s" or "1500ms" in milliseconds. */
    private static long parseTime(String time) {
        if (time.endsWith("ms")) {
            return (long) Double.parseDouble(time.substring(0, time.length() - 2));
        }
        if (time.endsWith("s")) {
            return (long) (Double.parseDouble(time.substring(0, time.length() - 1)) * 1000);
        }
        double seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (long) (seconds * 1000);
    }

    private void updateCues() {
        long position = getCurrentPosition();
        String text = "";
        for (int i = 0; i < cueTimes.size(); i++) {
            if (position >= cueTimes.get(i)[0] && position < cueTimes.get(i)[1]) {
                text = cueTexts.get(i);
            }
        }
        if (!text.equals(shownCue) && textOutput != null) {
            shownCue = text;
            textOutput.onCues(text.isEmpty() ? Collections.<Cue>emptyList() : Collections.singletonList(new Cue(text)));
        }
    }
}
