/*
 * Builds a video player panel around a VideoPlayer, with a controller bar, a seek bar, time
 * labels, a close button and a full-screen button. A caller invokes startPlayback, which stores
 * the source and flags and starts a background thread. That thread sends message 100 to the
 * handler, which sets the source on the player, seeks or starts it depending on inline mode, and
 * starts the progress refresh. updateProgress reposts itself every 500 ms while the video plays
 * and hides the controllers once 5 s pass without user action. CURRENT_POSITION holds the saved
 * playback position and is shared by pause, seeking, completion and full-screen hand-off. The
 * casts to MTVideoPlayer require the hosting context to be that activity.
 */
package lorritra.lorritra;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.quanenia.session.AppResources;

import lorritra.listener.GestureTapListener;
import lorritra.listener.VideoCallback;

@SuppressWarnings("deprecation")
public class VideoPlayerView extends RelativeLayout implements
		OnCompletionListener, OnErrorListener, OnInfoListener, OnClickListener,
		OnTouchListener, OnSeekBarChangeListener {
	/**
	 * Delay in milliseconds between progress refreshes, and before the spinner is hidden after
	 * setup.
	 */
	private static final int REFRESH_DURATION = 500;
	private Context mContext = null;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private TextView mTvMessage = null;
	private ProgressBar mProgessBar = null;
	private RelativeLayout mControllerPanel = null;
	private RelativeLayout mContainer = null;
	private boolean mIsfullScreen = false;
	private Button mPlayPause = null;
	private Button mClose = null;
	private Button mFullScreen = null;
	private SeekBar mSeekBar = null;
	private TextView mVideoTimeProgress = null;
	private VideoPlayer mVideoPlayer = null;
	private TextView mTotalTime = null;
	/**
	 * Elapsed-realtime of the last user action; 0 means there has been none yet, so updateProgress
	 * skips auto-hiding.
	 */
	private long mLastActionTime = 0;
	/**
	 * Fallback length in milliseconds, used while the player reports a duration of -1.
	 */
	private int mTotalDuration = -1;
	/**
	 * Milliseconds of inactivity after which updateProgress hides the controllers.
	 */
	private int mDefaultTimeOut = 5000;
	private int SHOW_PROGRESS = 0;
	float scaleStartSpan = 1.0f;
	float scaleSpan = 1.0f;
	/**
	 * Saved position in milliseconds; -1 means there is no saved position to restore.
	 */
	private int CURRENT_POSITION = -1;
	private String mVideoUrl, mVideoPath;
	private Boolean mIsInline;
	private Boolean mIsPlaying;
	private Boolean mIsOnline;
	private ScaleGestureDetector _mScaleDetector;
	private VideoCallback _callback;

	/**
	 * mIsInline is assigned before initViews because initViews reads it to size the container.
	 */
	public VideoPlayerView(Context context, boolean inline, int totalDuration) {
		super(context);
		mContext = context;
		mIsInline = inline;
		mTotalDuration = totalDuration;
		this.initViews();
	}

	/**
	 * Runs after the views are found, because it registers listeners on them.
	 */
	private void initListeners() {
		mIsTap = false;
		if (mIsInline)
			mIsfullScreen = true;
		else
			mIsfullScreen = false;
		mClose.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mSeekBar.setProgress(0);
		mSeekBar.setOnSeekBarChangeListener(this);
		getVideoPlayer().setOnCompletionListener(this);
		getVideoPlayer().setOnErrorListener(this);
		getVideoPlayer().setOnInfoListener(this);
		// The pinch detector only receives events once the handler installs this view as its own
		// touch listener.
		this._mScaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleListener());
	}
	
	

	/**
	 * Decides the pinch direction by comparing the finger span at the start and at the end. For
	 * example, a span that goes from 200 to 350 calls applyFullScreen(true), one that goes from
	 * 350 to 200 calls applyFullScreen(false), and an equal span changes nothing.
	 */
	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleSpan = detector.getCurrentSpan();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			scaleStartSpan = detector.getCurrentSpan();
			scaleSpan = detector.getCurrentSpan();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			scaleSpan = detector.getCurrentSpan();
			if (scaleStartSpan > scaleSpan)
				applyFullScreen(false);
			else if (scaleStartSpan < scaleSpan)
				applyFullScreen(true);
		}
	}

	/**
	 * Updates the button label and flag first, then asks the host activity to redo its layout and
	 * screen mode so it sees the new flag.
	 */
	private void applyFullScreen(boolean is_fullscreen) {
		if (is_fullscreen) {
			mFullScreen.setText("(");
			mIsfullScreen = true;
		} else {
			mFullScreen.setText(")");
			mIsfullScreen = false;
		}

		((MTVideoPlayer) mContext).refreshLayout();
		((MTVideoPlayer) mContext).applyScreenMode();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(AppResources.LayoutRes.mediaplayercomponents, this);

		mContainer = ((RelativeLayout) findViewById(AppResources.IdRes.videoPlayArea));

		// In inline mode the container is limited to the minimized-height dimension and centered
		// instead of filling its parent.
		if (mIsInline) {
			LayoutParams contParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(
							AppResources.DimenRes.link_video_minimize_height));
			contParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			mContainer.setLayoutParams(contParams);

		}

		mProgessBar = (ProgressBar) findViewById(AppResources.IdRes.progressbar);
		mVideoPlayer = (VideoPlayer) findViewById(AppResources.IdRes.videoview);
		mTvMessage = (TextView) findViewById(AppResources.IdRes.tv_mediaplayer_message);
		mControllerPanel = (RelativeLayout) findViewById(AppResources.IdRes.controllayout);
		mPlayPause = (Button) findViewById(AppResources.IdRes.playPause);
		CommonUtils
				.setTextViewStyle(mContext, mPlayPause, "L", mContext.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1f);
		mPlayPause
				.setAllCaps(false);

		mClose = (Button) findViewById(AppResources.IdRes.btnclose);
		CommonUtils.setTextViewStyle(mContext, mClose, "x", mContext.getResources().getColor(AppResources.ColorRes.play_button_color),
				Color.parseColor("#99000000"), -1f);
		mClose.setAllCaps(false);

		mFullScreen = (Button) findViewById(AppResources.IdRes.fullscreen);
		CommonUtils.setTextViewStyle(mContext, mFullScreen, ")", mContext.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1f);
		mFullScreen.setAllCaps(false);

		mSeekBar = (SeekBar) findViewById(AppResources.IdRes.seekbarcontrol);
		mVideoTimeProgress = (TextView) findViewById(AppResources.IdRes.videotimeprogress);
		mTotalTime = (TextView) findViewById(AppResources.IdRes.totaltime);

		// The player stays hidden until the handler shows it, and the controller panel and close
		// button stay hidden until the first tap.
		mVideoPlayer.setVisibility(View.GONE);
		mControllerPanel.setVisibility(View.INVISIBLE);
		mClose.setVisibility(View.INVISIBLE);

		this.initListeners();
		getVideoPlayer().setOnTapUpListener(tapup);
	}

	private Runnable runnable;

	/**
	 * mIsTap records whether the controllers are currently shown: when it is false this shows them
	 * and sets it true. The action time is also recorded, so the auto-hide countdown starts from
	 * the tap.
	 */
	private void toggleControllers() {
		mLastActionTime = SystemClock.elapsedRealtime();
		mControllerPanel.setVisibility(mIsTap ? View.INVISIBLE : View.VISIBLE);
		mClose.setVisibility(mIsTap ? View.INVISIBLE : View.VISIBLE);
		mIsTap = !mIsTap;
	}

	private void updateProgress() {
		// When a saved position exists but the player still reports 0, the saved position is shown
		// instead, so the bar does not jump back while a seek is pending.
		if (CURRENT_POSITION != -1
				&& getVideoPlayer().getCurrentPosition() == 0) {
			mSeekBar.setMax(getVideoPlayer().getDuration() == -1 ? mTotalDuration
					: getVideoPlayer().getDuration());
			mSeekBar.setProgress(CURRENT_POSITION);
			mVideoTimeProgress.setText(""
					+ formatTime(CURRENT_POSITION));
		} else {
			mSeekBar.setMax(getVideoPlayer().getDuration());
			mSeekBar.setProgress(getVideoPlayer().getCurrentPosition());
			mVideoTimeProgress.setText(""
					+ formatTime(getVideoPlayer().getCurrentPosition()));
		}
		mTotalTime
				.setText(""
						+ formatTime(getVideoPlayer().getDuration() == -1 ? mTotalDuration
								: getVideoPlayer().getDuration()));

		// Resetting mIsTap after the auto-hide makes the next tap show the controllers again.
		if (mLastActionTime > 0) {
			long currenttime = SystemClock.elapsedRealtime();
			if ((currenttime - mLastActionTime) > mDefaultTimeOut) {
				mControllerPanel.setVisibility(View.INVISIBLE);
				mClose.setVisibility(View.INVISIBLE);
				mIsTap = false;
			}
		}

		// A new runnable is built on each call and continues the loop only while the video plays,
		// so pausing ends the chain. togglePlayPause reposts the last runnable to restart it.
		runnable = new Runnable() {
			public void run() {
				if (getVideoPlayer().isPlaying())
					updateProgress();
			}
		};
		handler.postDelayed(runnable, REFRESH_DURATION);
	}

	/**
	 * Treats the value as milliseconds. For example, 3725000 gives hour 1, remainder 125000, 2
	 * minutes and 5 seconds, which prints "01:02:05". The value 65000 prints "01:05", since the
	 * hour field is left out when it is 0.
	 */
	public String formatTime(long seconds) {
		StringBuffer text = new StringBuffer();
		
		long timestamp = seconds;
		int divider = 1000;
		int hour = (int) (timestamp / 3600000);
		timestamp = timestamp % 3600000;

		int minutes = (int) (timestamp / (60 * divider));

		int seconds_ = (int) (timestamp % (60 * divider));
		seconds_ = (int) (seconds_ / divider);

		if (hour > 0) {
			text.append(String.format("%02d", hour));
			text.append(":");
		}

		text.append(String.format("%02d", minutes)).append(":")
				.append(String.format("%02d", seconds_)).toString();

		return text.toString();
	}

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that builds this
	 * view, and message 100 is handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// A local file is made readable by all users, not only its owner, before it is
				// handed to the player.
				if(!mIsOnline)
				{
					File ff = new File(mVideoPath);
					ff.setReadable(true, false);
				}

				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(mVideoPath);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				} finally {
					try {
						retriever.release();
					} catch (RuntimeException | java.io.IOException ex) {
					}
				}

				if (videoWidth <= 0 || videoHeight <= 0)
					((MTVideoPlayer) mContext).refreshLayout();
				getVideoPlayer().setVisibility(View.VISIBLE);
				getVideoPlayer().requestFocus();

				mLastActionTime = SystemClock.elapsedRealtime();
				// An online source is parsed as a URI, while a local source is passed as a file
				// path.
				if (mIsOnline)
					getVideoPlayer().setVideoURI(Uri.parse(mVideoPath));
				else
					getVideoPlayer().setVideoPath(mVideoPath);

				// Inline playback resumes from the saved position and starts only if it was
				// playing. The seek bar maximum comes from the caller's duration, because the
				// player may not know the duration yet.
				if (mIsInline) {// inline playback
					getVideoPlayer()
							.seekTo(CURRENT_POSITION);
					if (mIsPlaying) {
						getVideoPlayer().start();
					} else {
						mPlayPause
								.setText("L");
					}
					mSeekBar.setMax(mTotalDuration);
					mFullScreen.setText("(");
				} else { // video view
					getVideoPlayer().seekTo(0);
					getVideoPlayer().start();
					mFullScreen.setText(")");
					mSeekBar.setMax(getVideoPlayer().getDuration());
				}

				// For a stream, progress starts only once the player is prepared. A local file
				// starts right away. In both cases the spinner is removed and the background
				// cleared one refresh interval later.
				if (mIsOnline) {
					getVideoPlayer().setOnPreparedListener(
							new OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									updateProgress();
									postDelayed(new Runnable() {
												public void run() {
													getProgreesbar()
															.setVisibility(
																	View.GONE);
													getVideoPlayer()
															.setBackgroundColor(
																	Color.TRANSPARENT);
													if (mIsPlaying) {
														mPlayPause
																.setText("k");
													}
												}
											}, REFRESH_DURATION);
								}
							});
				} else {
					updateProgress();
					postDelayed(new Runnable() {
								public void run() {
									getProgreesbar().setVisibility(View.GONE);
									getVideoPlayer().setBackgroundColor(
											Color.TRANSPARENT);
								}
							}, REFRESH_DURATION);
				}

				// The touch and full-screen listeners are attached only now, so pinch and the
				// full-screen button do nothing before playback setup.
				setOnTouchListener(VideoPlayerView.this);
				mFullScreen.setOnClickListener(VideoPlayerView.this);
				break;
			}
		}
	};

	/**
	 * Must run before the handler processes message 100, because the handler unboxes mIsOnline,
	 * mIsInline and mIsPlaying. The black background and spinner stay until the handler's delayed
	 * runnable clears them.
	 */
	public void startPlayback(String url, Boolean online, Boolean inline,
			int position, Boolean play, Boolean isFullScreen) {
		mIsOnline = online;
		mIsInline = inline;
		mIsPlaying = play;
		CURRENT_POSITION = position;

		getVideoPlayer().setBackgroundColor(Color.BLACK);
		getProgreesbar().setVisibility(View.VISIBLE);

		// For a stream only mVideoUrl is set here; the thread then copies it into mVideoPath,
		// which the handler reads in both cases.
		if (mIsOnline)
			mVideoUrl = url;
		else
			mVideoPath = url;

		new Thread(thread).start();
	}

	private boolean mIsTap = false;
	private GestureTapListener tapup = new GestureTapListener() {

		@Override
		public void onTapUp(MotionEvent e) {
			toggleControllers();
		}
	};

	// Resolves the playback source, then lets the handler set up the player.
	private Thread thread = new Thread() {
		public void run() {
			try {
				if (!mIsOnline) {
					File file = new File(mVideoPath);
				} else {
					mVideoPath = mVideoUrl;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Setup is handed back to the handler's thread, so the player and views are touched
			// there and not on this background thread.
			handler.sendEmptyMessage(100);
		}
	};

	/**
	 * Pausing saves the current position, and resuming seeks back to it. With reset_black true the
	 * player is left transparent at full alpha; with false it is dimmed to dark gray at half
	 * alpha.
	 */
	public void togglePlayPause(boolean reset_black) {

		if (getVideoPlayer().isPlaying()) {
			getVideoPlayer().pause();

			CURRENT_POSITION = getVideoPlayer().getCurrentPosition();
			mPlayPause.setText("L");
			;
		} else {
			getVideoPlayer().start();
			if (getVideoPlayer().getCurrentPosition() != -1)
				getVideoPlayer().seekTo(CURRENT_POSITION);
			// Restarts the progress loop, which stops by itself while paused.
			handler.postDelayed(runnable, REFRESH_DURATION);
			mPlayPause.setText("k");
		}

		getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
		getVideoPlayer().setAlpha(1.0f);
		if (!reset_black) {
			getVideoPlayer().setBackgroundColor(Color.DKGRAY);
			getVideoPlayer().setAlpha(0.5f);
		}
	}

	public boolean isFullScreen() {
		return mIsfullScreen;
	}

	public RelativeLayout getContainer() {
		return mContainer;
	}

	public ProgressBar getProgreesbar() {
		return mProgessBar;
	}

	public TextView getTextView() {
		mTvMessage.setTextColor(Color.WHITE);
		return mTvMessage;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public VideoPlayer getVideoPlayer() {
		return mVideoPlayer;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The close button finishes the host activity.
		if (id == AppResources.IdRes.btnclose) {
			((MTVideoPlayer) mContext).finish();
		} else if (id == AppResources.IdRes.fullscreen) {
			mLastActionTime = SystemClock.elapsedRealtime();
			// In inline mode both branches hand the position and playing state to the callback and
			// return without changing local state. Otherwise the flag flips only when a callback
			// is set, and the callback is then told about the toggle.
			if (!mIsfullScreen) {
				if (mIsInline) {
					_callback.onOpenFullScreen(CURRENT_POSITION, mIsPlaying);
					return;
				} else {
					if (_callback != null) {
						mFullScreen.setText("(");
						mIsfullScreen = true;
					} else
						return;
				}
			} else {
				if (mIsInline) {
					_callback.onOpenFullScreen(CURRENT_POSITION, mIsPlaying);
					return;
				} else {
					if (_callback != null) {
						mFullScreen.setText(")");
						mIsfullScreen = false;
					} else
						return;
				}
			}
			_callback.onFullScreenToggled(true);
		} else if (id == AppResources.IdRes.playPause) {
			// Recording the action time restarts the auto-hide countdown.
			mLastActionTime = SystemClock.elapsedRealtime();
			togglePlayPause(true);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (getVideoPlayer() != null) {
			getVideoPlayer().seekTo(0);
			getVideoPlayer().pause();
			// Clearing the saved position stops updateProgress from showing the old position after
			// the rewind to 0.
			CURRENT_POSITION = -1;
		}
		mPlayPause.setText("L");
		;
		mSeekBar.setProgress(0);
		mVideoTimeProgress.setText("" + formatTime(0));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// A stream failure is shown in the message view in place of the spinner, while a local
		// failure is shown as a toast.
		mContainer.setBackgroundColor(Color.TRANSPARENT);
		getVideoPlayer().stopPlayback();
		if (mIsOnline) {
			getProgreesbar().setVisibility(View.GONE);
			getTextView().setVisibility(View.VISIBLE);
			getTextView().setText(
					getResources().getString(
							AppResources.StringResourceIds.alert_player_initialisation_error));
		} else
			Toast.makeText(
					getContext(),
					getResources()
							.getString(
									AppResources.StringResourceIds.alert_player_initialisation_error),
					Toast.LENGTH_LONG).show();

		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// The spinner is shown while the player buffers and hidden when buffering ends; other info
		// codes are ignored.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			getProgreesbar().setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			getProgreesbar().setVisibility(View.GONE);
			break;
		}
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek the player; progress set by updateProgress is ignored here,
		// which avoids a loop of seeks.
		if (fromUser) {
			CURRENT_POSITION = progress;
			getVideoPlayer().seekTo(progress);
			mSeekBar.setProgress(progress);
			mVideoTimeProgress.setText(""
					+ formatTime(getVideoPlayer().getCurrentPosition()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Finishing a drag counts as user activity for the auto-hide timer.
		mLastActionTime = SystemClock.elapsedRealtime();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to the pinch detector and is consumed.
		_mScaleDetector.onTouchEvent(event);
		return true;
	}

	public void setCallback(VideoCallback callback) {
		_callback = callback;
	}

	/**
	 * Lets the host sync the label and flag without triggering the layout calls that
	 * applyFullScreen makes.
	 */
	public void setFullScreenIcon(boolean full) {
		if (full) {
			mFullScreen.setText("(");
			mIsfullScreen = true;
		} else {
			mFullScreen.setText(")");
			mIsfullScreen = false;
		}
	}

	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		// The label is refreshed on each layout change so it always matches mIsfullScreen.
		mFullScreen.setText(mIsfullScreen ? "(" : ")");
		super.setLayoutParams(params);
	};
}
