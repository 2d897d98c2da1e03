package com.quanenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The device's media decoder for Host: it reads a medium's length from the file (an MP4's movie
 * header, an HLS playlist's segment lengths (a master playlist's first variant), a WAV's data size)
 * and prepares MediaPlayer (through Robolectric's ShadowMediaPlayer, which then plays by the device
 * clock) and VideoView with it, and plays a VideoView by that clock. No frame is decoded; an
 * unreadable medium fails to prepare.
 */
final class MediaDevice {

    private final Set<VideoView> prepared = Collections.newSetFromMap(new WeakHashMap<>());
    private final java.util.Map<VideoView, Long> playedUntil = new WeakHashMap<>();

    MediaDevice() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            long length = lengthOf(ReflectionHelpers.getField(source, "dataSource"));
            return length < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) length, 100);
        });
    }

    /** Prepares a VideoView the app gave a video to, as the platform would once it has loaded. */
    void prepare(VideoView view) {
        ShadowVideoView shadow = shadowOf(view);
        String source = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
        if (source == null || prepared.contains(view) || shadow.getOnPreparedListener() == null) {
            return;
        }
        prepared.add(view);
        long length = lengthOf(source);
        if (length < 0) {
            if (shadow.getOnErrorListener() != null) {
                shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        shadow.setDuration((int) length);
        shadow.getOnPreparedListener().onPrepared(null);
    }

    /** A prepared VideoView that plays moves on by the device's clock; at its end it stops and completes. */
    void play(VideoView view) {
        if (!prepared.contains(view) || !view.isPlaying()) {
            playedUntil.remove(view);
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        Long last = playedUntil.put(view, now);
        int at = (int) Math.min(view.getDuration(), view.getCurrentPosition() + (last == null ? 0 : now - last));
        ReflectionHelpers.setField(shadowOf(view), "currentPosition", at);
        if (at == view.getDuration()) {
            view.pause();
            if (shadowOf(view).getOnCompletionListener() != null) {
                shadowOf(view).getOnCompletionListener().onCompletion(null);
            }
        }
    }

    /** The medium's length in milliseconds, or -1 when it cannot be read. */
    static long lengthOf(String source) {
        byte[] bytes;
        try (InputStream in = open(source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            bytes = out.toByteArray();
        } catch (IOException e) {
            return -1;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (text.startsWith("#EXTM3U")) {
            double seconds = 0;
            String[] lines = text.split("\n");
            for (int i = 0; i + 1 < lines.length; i++) {
                // A master playlist: the device plays its first variant.
                if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                    return lengthOf(source.substring(0, source.lastIndexOf('/') + 1) + lines[i + 1].trim());
                }
            }
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (!line.isBlank() && !line.startsWith("#")) {
                    // The device loads each segment: one it cannot open fails the medium.
                    try (InputStream segment = open(source.substring(0, source.lastIndexOf('/') + 1) + line.trim())) {
                        segment.read();
                    } catch (IOException e) {
                        return -1;
                    }
                }
            }
            return (long) (seconds * 1000);
        }
        if (text.startsWith("RIFF") && bytes.length >= 44) {
            // A WAV file: its data chunk's size over the format's bytes per second
            ByteBuffer wav = ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            return wav.getInt(40) * 1000L / wav.getInt(28);
        }
        return movieLength(ByteBuffer.wrap(bytes), 0, bytes.length);
    }

    private static InputStream open(String source) throws IOException {
        // A sound the app bundles (MediaPlayer.create with a raw resource)
        String bundled = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        return source.startsWith(bundled)
                ? RuntimeEnvironment.getApplication().getResources().openRawResource(Integer.parseInt(source.substring(bundled.length())))
                : source.contains("://") && !source.startsWith("file:")
                ? new URL(source).openStream() : new FileInputStream(source.replaceFirst("^file://", ""));
    }

    /** Walks MP4 boxes from start to end, into moov, for the movie header's duration. */
    private static long movieLength(ByteBuffer mp4, int start, int end) {
        for (int at = start; at + 8 <= end; ) {
            int size = mp4.getInt(at);
            String type = new String(new byte[]{mp4.get(at + 4), mp4.get(at + 5), mp4.get(at + 6), mp4.get(at + 7)},
                    StandardCharsets.ISO_8859_1);
            if (size < 8) {
                return -1;
            }
            if (type.equals("moov")) {
                return movieLength(mp4, at + 8, at + size);
            }
            if (type.equals("mvhd")) {
                boolean v1 = mp4.get(at + 8) == 1;
                long timescale = v1 ? mp4.getInt(at + 28) & 0xffffffffL : mp4.getInt(at + 20) & 0xffffffffL;
                long duration = v1 ? mp4.getLong(at + 32) : mp4.getInt(at + 24) & 0xffffffffL;
                return duration * 1000 / timescale;
            }
            at += size;
        }
        return -1;
    }
}
