/*
 * Keeps one shared player, from getInstance, whose MediaPlayer is replaced each time with() is
 * called. The set methods then bind the dialog's views. with() must come first, because setSeekBar
 * and setTotalTimeView read the duration when they are called. Once play is tapped, mTick reposts
 * itself every 500 ms on the main looper to move the seek bar and the run time, until release()
 * removes it and frees the player.
 */
package media.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Plays one audio file of a book page with the controls of its dialog: play, pause, a seek bar and
 * the run and total times.
 */
public class AudioPlayer {

    /**
     * One instance is shared by every caller, so a new with() on it drops whatever file was loaded
     * before.
     */
    private static AudioPlayer instance;
    private MediaPlayer mPlayer;
    private SeekBar mSeekBar;
    private TextView mRunTime;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The tick ends itself once mPlayer is null, so it runs only while a file is loaded.
            if (mPlayer != null) {
                if (mSeekBar != null) mSeekBar.setProgress(mPlayer.getCurrentPosition());
                if (mRunTime != null) mRunTime.setText(time(mPlayer.getCurrentPosition()));
                mHandler.postDelayed(this, 500);
            }
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) instance = new AudioPlayer();
        return instance;
    }

    public AudioPlayer with(Context context, Uri uri) {
        // Releasing first stops the pending tick and frees the old MediaPlayer before the new file
        // loads. MediaPlayer.create returns null when the file cannot be prepared, which is why
        // each handler checks mPlayer.
        release();
        mPlayer = MediaPlayer.create(context, uri);
        return this;
    }

    public AudioPlayer setPlayButton(View play) {
        play.setOnClickListener(v -> {
            if (mPlayer != null) {
                mPlayer.start();
                mHandler.post(mTick);
            }
        });
        return this;
    }

    public AudioPlayer setPauseButton(View pause) {
        pause.setOnClickListener(v -> {
            if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
        });
        return this;
    }

    public AudioPlayer setSeekBar(SeekBar seekBar) {
        mSeekBar = seekBar;
        // The seek bar's max is in milliseconds, the same unit as getCurrentPosition, so a
        // progress value maps straight to seekTo.
        if (mPlayer != null) seekBar.setMax(mPlayer.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // fromUser keeps the tick's own setProgress calls from seeking the player back to
                // where it already is.
                if (fromUser && mPlayer != null) mPlayer.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        return this;
    }

    public AudioPlayer setRunTimeView(TextView runTime) {
        mRunTime = runTime;
        runTime.setText(time(0));
        return this;
    }

    public AudioPlayer setTotalTimeView(TextView totalTime) {
        totalTime.setText(time(mPlayer == null ? 0 : mPlayer.getDuration()));
        return this;
    }

    public void release() {
        mHandler.removeCallbacks(mTick);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private static String time(int millis) {
        // Negative input is clamped to 0. The minutes do not wrap at the hour: 125400 ms gives
        // "02:05", and 3725000 ms gives "62:05".
        int s = Math.max(0, millis) / 1000;
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }
}
