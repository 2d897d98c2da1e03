/*
 * Wraps an ExoPlayer view with a tap overlay that plays and pauses, opens vNote dialogs, toggles
 * revision, speed, mute and fullscreen, and draws one cue mark per vNote along a strip. The host
 * wires it up through setActivity, setListener and setVNotes. preparePlayer then builds a
 * SimpleExoPlayer, attaches this view and a PlayerEventLogger as listeners, and prepares HLS or
 * progressive sources, seeking to the stored resume point first. Player state changes return
 * through onPlayerStateChanged into updatePlayState, which switches the overlay between its
 * playing and paused layouts, while user taps are reported to the VideoEventListener. A
 * Timer-driven WatermarkTask shows the stored user name in the two top corners in turn, at random
 * intervals, and savePlayerState with the resume getters lets the host carry the position across
 * player rebuilds.
 */
package lorritra.videoview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import com.quanenia.session.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import lorritra.logger.PlayerEventLogger;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.VNoteDialog;

/**
 * Player view with an overlay for play/pause, vNote, revision, speed, audio and fullscreen
 * controls, cue marks and a moving watermark. Of the ExoPlayer.EventListener callbacks only onPlayerStateChanged does
 * work.
 */
public class RoboExoPlayerView extends SimpleExoPlayerView implements View.OnClickListener, ExoPlayer.EventListener, VNoteDialog.Listener {

    /**
     * Last watermark delay and corner handed out; getRandomDuration and getRandomPosition compare
     * against them so the same value does not come back twice in a row.
     */
    private int mPreviousDuration;
    private int mPreviousPosition;
    public ImageView thumbImage;
    public TextView playText, watermarkText;
    public TextView fullscreenIcon, audioIcon;
    private Activity mActivity;
    /**
     * Set on the first tap of the play container, so the viewed event is tracked at most once per
     * view instance.
     */
    boolean videoViewed = false;
    /**
     * Mirrors the last setRevisionState argument; the revision click reads revisionIcon's tag, not
     * this flag.
     */
    boolean revisionAdded = false;

    public TextView defaultSpeedText;
    public TextView firstSpeedText;
    public TextView secondSpeedText;
    public LinearLayout speedContainer;
    /**
     * vNoteStarted limits the started event to the first sticky note tap, and vNoteViewed limits
     * the update event to the first onVNoteUpdated call with a non-empty mode.
     */
    boolean vNoteStarted = false;
    boolean vNoteViewed = false;

    /**
     * The current pending task. Each task compares itself to this field when its animation ends,
     * so only the latest chain reschedules. onDetachedFromWindow nulls it, which both stops the
     * chain and lets onAttachedToWindow restart it.
     */
    protected WatermarkTask watermarkTask;
    /**
     * Built fresh in startWatermark: four delays in ms and two corner codes for
     * setWaterMarkPosition.
     */
    protected ArrayList<Integer> watermarkDurations, watermarkPositions;
    protected Timer timer;
    private String mSubTitleUrl;
    private String mTitle;
    private boolean mIsAudioVisible;
    /**
     * Starts true, matching the glyph initViews sets on audioIcon; the audio click flips it and
     * redraws through setAudioState.
     */
    private boolean mIsAudioMute = true;
    /**
     * Kept as text so it can be handed out through getSelectedVideoSpeed and restored through
     * setResumeState before preparePlayer reapplies it.
     */
    private String mSelectedSpeed = AppScreen.PlaybackSpeed.DEFAULT.toString();
    /**
     * These host switches decide whether the show paths bring back the vNote button, the speed
     * row, the controller seekbar and the fullscreen icon.
     */
    private  boolean mIsVNoteVisible = true;
    private boolean mIsSpeedContainer = true;
    private boolean mIsSeekbarVisible = true;
    private boolean mIsFullscreenIconVisible = true;

    /**
     * Read only in updatePlayState, so setIsRevisionVisible takes effect at the next ready state.
     */
    boolean revisionVisible = true;
    /**
     * Once setVideoSolutionMod sets it, it stays true; the chronometer tick listener checks it.
     */
    boolean videoSolutionMode = false;
    /**
     * The current notes in list order; both the cue strip and the nearby-note search in onClick
     * walk it by index.
     */
    ArrayList<VNote> vNotes;
    FrameLayout cueContainer;
    VideoEventListener listener;
    Chronometer chronometer;

    public LinearLayout playContainer,
            stickyNoteContainer, revisionContainer;
    /**
     * Created on the constructing thread; the media sources from buildMediaSource deliver their
     * events to eventLogger through it.
     */
    private Handler mainHandler;
    private DefaultTrackSelector trackSelector;
    /**
     * The volume the new player reported in preparePlayer; unmuting restores this value instead of
     * a fixed level.
     */
    float savedVolume = 0;

    private PlayerEventLogger eventLogger;
    private DataSource.Factory mediaDataSourceFactory;
    private View mVideoContainer;

    /**
     * Resume point used by preparePlayer. resumeWindow starts at 0, so preparePlayer seeks before
     * preparing unless the window was set to -1; for example, setResumeState(-1, 0, speed) makes
     * prepare start from the source's default position.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Sources from the last preparePlayer call; one MediaSource is built per entry.
     */
    Uri[] uris;

    /**
     * Most callbacks and taps call the listener without checking it, so it has to be set before
     * playback or taps begin.
     */
    public void setListener(VideoEventListener listener) {
        this.listener = listener;
    }

    String contentCode;
    private LinearLayout mVNotesIconContainer;

    public TextView stickyNoteIcon;
    public TextView revisionText;
    public TextView revisionIcon;

    public TextView noVideoText;
    public ProgressBar loadingProgressBar;
    Context context;

    /**
     * Every constructor runs these three steps in this order: the overlay views must exist before
     * listeners are bound, and the controls stay disabled until setRevisionState enables them.
     */
    public RoboExoPlayerView(Context context) {
        super(context);
        this.context = context;
        initViews();
        bindClickListeners();
        setControlsEnabled(false);
    }

    public RoboExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindClickListeners();
        setControlsEnabled(false);

    }

    public RoboExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        bindClickListeners();
        setControlsEnabled(false);
    }

    /**
     * Maps speed text to an enum value: "1", "1.25" and "1.5" give DEFAULT, MEDIUM and FAST, and
     * any other text gives null. Null text throws.
     */
    private AppScreen.PlaybackSpeed parseSpeed(String speedText) {
        if (speedText.equals("1")) {
            return AppScreen.PlaybackSpeed.DEFAULT;
        } else if (speedText.equals("1.25")) {
            return AppScreen.PlaybackSpeed.MEDIUM;
        } else if (speedText.equals("1.5")) {
            return AppScreen.PlaybackSpeed.FAST;
        } else {
            return null;
        }
    }

    /**
     * Only these five views are toggled. The speed texts stay clickable and show their own toasts
     * when there is no player.
     */
    private void setControlsEnabled(boolean isVideoLoaded) {
        playContainer.setEnabled(isVideoLoaded);
        stickyNoteContainer.setEnabled(isVideoLoaded);
        revisionContainer.setEnabled(isVideoLoaded);
        fullscreenIcon.setEnabled(isVideoLoaded);
        audioIcon.setEnabled(isVideoLoaded);
    }

    /**
     * Shuffles the delays and takes the first one, unless it equals the previous pick, in which
     * case it takes the second. Because the four delays differ, two consecutive runs never get the
     * same delay; for example, after 45000 a shuffle to [45000, 180000, 90000, 135000] returns
     * 180000.
     */
    private int getRandomDuration() {

        Collections.shuffle(watermarkDurations);
        if (mPreviousDuration == watermarkDurations.get(0))
            mPreviousDuration = watermarkDurations.get(1);
        else
            mPreviousDuration = watermarkDurations.get(0);

        return mPreviousDuration;
    }

    /**
     * Does not shuffle; it flips between the first two entries. With positions [0, 1] and
     * mPreviousPosition starting at 0, successive calls return 1, 0, 1 and so on.
     */
    private int getRandomPosition() {

        if (mPreviousPosition == watermarkPositions.get(0))
            mPreviousPosition = watermarkPositions.get(1);
        else
            mPreviousPosition = watermarkPositions.get(0);

        return mPreviousPosition;

    }

    /**
     * All overlay buttons share this view's onClick, which tells them apart by identity.
     */
    private void bindClickListeners() {
        playContainer.setOnClickListener(this);
        stickyNoteContainer.setOnClickListener(this);
        revisionContainer.setOnClickListener(this);

        fullscreenIcon.setOnClickListener(this);
        defaultSpeedText.setOnClickListener(this);
        firstSpeedText.setOnClickListener(this);
        secondSpeedText.setOnClickListener(this);
        audioIcon.setOnClickListener(this);

    }

    /**
     * Inflates the overlay into a match-parent child of this view and caches its widgets in
     * fields. All later code reads these fields and relies on this having run, which every
     * constructor ensures.
     */
    private void initViews() {

        mVideoContainer = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(AppResources.LayoutRes.vnotes_icon_container, null);

        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mVideoContainer, videoContainerParams);
        mVNotesIconContainer = (LinearLayout) mVideoContainer.findViewById(AppResources.IdRes.icon_container);


        fullscreenIcon = (TextView) mVideoContainer.findViewById(AppResources.IdRes.vcv_img_fullscreen);
        fullscreenIcon.setVisibility(View.GONE);
        // Looked up on this view rather than on mVideoContainer; the search still reaches it
        // because the overlay was added as a child just above.
        audioIcon = (TextView) findViewById(AppResources.IdRes.vcv_img_audio);
        playIcon = (TextView) mVideoContainer.findViewById(AppResources.IdRes.vnotes_play_icon);
        stickyNoteIcon = (TextView) mVideoContainer.findViewById(AppResources.IdRes.vnotes_stickynote_icon);
        revisionIcon = (TextView) mVideoContainer.findViewById(AppResources.IdRes.vnotes_revision_list);

        CommonUtils.setTextViewStyle(context, revisionIcon, "ż",
                context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        // Tag 0 marks the state with no revision added; setRevisionState switches it between 0 and
        // 1, and the revision click reads it.
        revisionIcon.setTag(0);

        revisionText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.vnotes_revision_text);

        CommonUtils.setTextViewStyle(context, fullscreenIcon, ")",
                context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        CommonUtils.setTextViewStyle(context, audioIcon, "£",
                context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        videoLimitText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.tv_video_limit);
        CommonUtils.setTextViewStyle(context, playIcon, "Q",
                context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);

        CommonUtils.setTextViewStyle(context, stickyNoteIcon, "ž",
                context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);

        revisionText.setText(getResources().getString(AppResources.StringResourceIds.add_revision));
        playText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.vnotes_play_text);
        watermarkText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.tv_watermark);
        cueContainer = (FrameLayout) mVideoContainer.findViewById(AppResources.IdRes.vNotesCueConatiner);

        playContainer = (LinearLayout) mVideoContainer.findViewById(AppResources.IdRes.play_container);
        stickyNoteContainer = (LinearLayout) mVideoContainer.findViewById(AppResources.IdRes.stickynote_container);
        revisionContainer = (LinearLayout) mVideoContainer.findViewById(AppResources.IdRes.revision_container);


        noVideoText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.no_video_avl);
        loadingProgressBar = (ProgressBar) mVideoContainer.findViewById(AppResources.IdRes.video_loading_progressbar);


        // The chronometer sits inside the sticky note container, so the search starts there.
        chronometer = (Chronometer) stickyNoteContainer.findViewById(AppResources.IdRes.chronometer);
        mainHandler = new Handler();

        speedContainer = (LinearLayout) mVideoContainer.findViewById(AppResources.IdRes.video_speed_container);
        defaultSpeedText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.default_speed_tv);
        firstSpeedText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.first_speed_tv);
        secondSpeedText = (TextView) mVideoContainer.findViewById(AppResources.IdRes.second_speed_tv);
        thumbImage = (ImageView) mVideoContainer.findViewById(AppResources.IdRes.thumbImage);
    }

    /**
     * Positions the cue marks after the next layout pass, once the strip's width is known. The
     * listener removes itself first, so each call lays out only once, and it rebuilds every mark
     * from vNotes, so repeated calls do not pile up duplicates.
     */
    private void layoutCuePoints() {

        cueContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cueContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int w = cueContainer.getWidth();
                cueContainer.removeAllViews();
                if (vNotes != null) {
                    for (int i = 0; i < vNotes.size(); i++) {
                        // One mark per note, tagged with the note id and recoloured when the note
                        // is revised.
                        final TextView vNotesMark = new TextView(context);
                        vNotesMark.setTag(vNotes.get(i).getId());

                        final int finalI = i;
                        vNotesMark.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A tap on a mark pauses playback, hides the overlay and
                                // controller, then opens the dialog on that note together with the
                                // full list; the dialog reports back through onVNoteUpdated.
                                if (getPlayer() != null && getPlayer().getPlayWhenReady()) {
                                    getPlayer().setPlayWhenReady(false);
                                    showPlayIcon();
                                }
                                hideControls();
                                hideController();

                                VNoteDialog dialog = new VNoteDialog(context, AppResources.StyleRes.CustomDialogTheme);
                                dialog.showVNote(vNotes.get(finalI), vNotes, RoboExoPlayerView.this);
                                dialog.show();


                            }
                        });
                        CommonUtils.setTextViewStyle(context, vNotesMark, "Ë", Color.parseColor("#f9f17d"),
                                0, context.getResources().getDimension(AppResources.DimenRes.vnotes_cure_points_size));
                        if (vNotes.get(i).isRevised()) {
                            vNotesMark.setTextColor(Color.parseColor("#de5c57"));
                        }
                        // place the mark at the note's relative position along the container width
                        Double position = vNotes.get(i).getPositionRatio() * w;
                        Integer left = position == null ? null : Integer.valueOf((int) Math.round(position.doubleValue()));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // For example, a ratio of 0.25 on an 800 px strip gives 200.0, which
                        // rounds to a left margin of 200.
                        params.leftMargin = left;
                        cueContainer.addView(vNotesMark, params);
                        cueContainer.requestLayout();
                    }
                }
            }
        });
    }

    TextView videoLimitText;
    public TextView playIcon;

    /**
     * Animates both axes together from their current scale up to 1.5 over 500 ms; the single
     * reverse repeat brings them back over another 500 ms.
     */
    private void pulseVideoLimit() {

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(videoLimitText, "scaleX", 1.5f);
        scaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleXAnim.setRepeatCount(1);
        scaleXAnim.setDuration(500);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(videoLimitText, "scaleY", 1.5f);
        scaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnim.setRepeatCount(1);
        scaleYAnim.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim);
        set.start();

    }

    /**
     * Method to set the position of the water mark
     */

    private void setWaterMarkPosition(int position) {

        // Cases 0 to 3 pin the text to a corner with 10 px margins, while 4 and 5 only align it
        // left or right with a start or end margin. Any other value leaves the params with no rule
        // and no margin. startWatermark only supplies 0 and 1, the two top corners.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (position) {
            case 0:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 1:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 3:
                params.setMargins(10, 10, 10, 10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 4:
                params.setMarginStart(10);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case 5:
                params.setMarginEnd(10);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;

        }

        watermarkText.setLayoutParams(params);

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Takes effect only if called before preparePlayer, which seeks to this point and reapplies
     * selectedSpeed.
     */
    public void setResumeState(int resumeWindow, long resumePosition, String selectedSpeed) {
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
        this.mSelectedSpeed = selectedSpeed;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters ignored) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    /**
     * Runs on the Timer thread and hands all view work to the UI thread through mActivity, so
     * setActivity must have been called before startWatermark.
     */
    class WatermarkTask extends TimerTask {

        @Override
        public void run() {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // start the animation
                    final Animation animation = AnimationUtils.loadAnimation(mActivity, AppResources.AnimRes.video_watermak_anim);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // A new WatermarkTask runs once after a fresh random pause from the
                            // end of each animation. The text is visible only while the animation
                            // runs.
                            timer.purge();
                            // Because position picks alternate, consecutive appearances switch
                            // between the two top corners.
                            setWaterMarkPosition(getRandomPosition());
                            watermarkText.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Only the task that is still current schedules a successor. A task
                            // left over from an earlier startWatermark, or from before a detach,
                            // therefore neither starts a second chain nor schedules on a cancelled
                            // timer.
                            if (watermarkTask == WatermarkTask.this) {
                                watermarkTask = new WatermarkTask();
                                timer.schedule(watermarkTask, getRandomDuration());
                            }
                            watermarkText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The animation resource decides how long the text stays visible, and the next
                    // delay is counted from its end.
                    watermarkText.startAnimation(animation);

                }
            });
        }
    }

    /**
     * Shows the message and pulses it once; nothing in this view hides it again.
     */
    public void showVideoLimit(String message) {

        videoLimitText.setVisibility(VISIBLE);
        videoLimitText.setText(message);
        pulseVideoLimit();
    }

    /**
     * Replaces the note list and redraws the cue marks. contentCode is attached to analytics
     * events and to new notes, and vNotesId seeds the ids of notes created from the sticky note
     * button.
     */
    public void setVNotes(ArrayList<VNote> notes, String contentCode, String vNotesId) {
        this.vNotesId = vNotesId;
        this.vNotes = notes;
        this.contentCode = contentCode;
        layoutCuePoints();
    }

    String vNotesId;

    /**
     * VNoteDialog calls this. The first update with a non-empty mode is tracked as a vNote event
     * with that mode as its status. The method then adopts the dialog's list, redraws the cues,
     * brings back the overlay and forwards everything to the listener.
     */
    @Override
    public void onVNoteUpdated(ArrayList<VNote> vNotes, VNote vNote, boolean isAdded, String mode) {

        if (!vNoteViewed && !mode.isEmpty()) {
            vNoteViewed = true;
            HashMap<String, Object> eventDetails = new HashMap<String, Object>();
            eventDetails.put("Action_performed", "vnote");
            eventDetails.put("status", mode);
            eventDetails.put("ProductCode", CommonUtils.getProductCode(context));
            if (!TextUtils.isEmpty(contentCode)) {
                eventDetails.put("ProductContentCode", contentCode);
            }
            CommonUtils.trackEvent(context, eventDetails, "Content_View");
        }
        this.vNotes = vNotes;
        layoutCuePoints();

        if (mIsSeekbarVisible) {
            showController();
        }
        showControls();
        listener.onVnoteUpdated(vNotes, vNote, isAdded, contentCode, mode);
    }

    /**
     * Applies the given playback speed (API 23 and above) and highlights the matching speed button.
     *
     * @param speedType the speed to apply
     * @param isVisible when true, the controls are hidden afterwards
     */

    public void setPlaybackSpeed(AppScreen.PlaybackSpeed speedType, boolean isVisible) {

        // Below API 23 the call changes nothing, neither mSelectedSpeed nor the buttons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // This enum text is what gets stored and later passed to parseSpeed by preparePlayer.
            mSelectedSpeed = speedType.toString();
            PlaybackParams param = new PlaybackParams();
            switch (speedType) {
                case DEFAULT:
                    param.setSpeed(1);
                    defaultSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_selected));
                    firstSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_unselected));
                    secondSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_unselected));
                    defaultSpeedText.setTextColor(Color.BLACK);
                    firstSpeedText.setTextColor(Color.WHITE);
                    secondSpeedText.setTextColor(Color.WHITE);
                    break;
                case MEDIUM:
                    defaultSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_unselected));
                    firstSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_selected));
                    secondSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_unselected));
                    defaultSpeedText.setTextColor(Color.WHITE);
                    firstSpeedText.setTextColor(Color.BLACK);
                    secondSpeedText.setTextColor(Color.WHITE);
                    param.setSpeed(1.25f);
                    break;
                case FAST:
                    defaultSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_unselected));
                    firstSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_unselected));
                    secondSpeedText.setBackground(getResources().getDrawable(AppResources.DrawableRes.circle_videospeed_selected));
                    defaultSpeedText.setTextColor(Color.WHITE);
                    firstSpeedText.setTextColor(Color.WHITE);
                    secondSpeedText.setTextColor(Color.BLACK);
                    param.setSpeed(1.5f);
                    break;
            }
            // Without a player, only the stored speed and the button colours change; the speed
            // reaches the player when preparePlayer calls this again.
            if (getPlayer() != null) {
                getPlayer().setPlaybackParams(param);
            }

            if (isVisible) {
                hideControls();
                hideController();
            }

        }
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {
    }


    /**
     * ExoPlayer reports state 4 when playback has ended and 3 when it is ready. An end while
     * play-when-ready is set sends position and duration to the listener, and every ready state
     * redraws the overlay for playing or paused.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady && playbackState == 4) {
            listener.onPlaybackEnded(getPlayer().getCurrentPosition(), getPlayer().getDuration());
        }

        if (playbackState == 3) {
            updatePlayState(playWhenReady);
        }

    }

    /**
     * Also enables the controls, so this is the call that makes the overlay usable after
     * construction. The icon tag becomes 1 when a revision is added and 0 otherwise, which the
     * revision click reads.
     */
    public void setRevisionState(boolean isRevisionAdded, String title) {
        revisionAdded = isRevisionAdded;
        mTitle = title;
        setControlsEnabled(true);

        Log.d("SAN", "mIsRevisionAdded-->" + revisionAdded);
        if (revisionAdded) {
            revisionText.setText(getResources().getString(AppResources.StringResourceIds.remove_revision));
            CommonUtils.setTextViewStyle(context, revisionIcon, "ƌ",
                    context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
            revisionIcon.setTag(1);
        } else {
            revisionText.setText(getResources().getString(AppResources.StringResourceIds.add_revision));
            CommonUtils.setTextViewStyle(context, revisionIcon, "ż",
                    context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
            revisionIcon.setTag(0);

        }

    }

    /**
     * Hides the icon entirely when it should not be visible; otherwise it picks the glyph for the
     * muted or unmuted state. Only the icon changes here, never the player volume.
     */
    public void setAudioState(boolean isAudioVisible, boolean isAudioMute) {
        mIsAudioMute = isAudioMute;
        mIsAudioVisible = isAudioVisible;
        audioIcon.setVisibility(mIsAudioVisible ? VISIBLE : GONE);

        if (mIsAudioVisible) {

            if (mIsAudioMute) {
                CommonUtils.setTextViewStyle(context, audioIcon, "£",
                        context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);

            } else {
                CommonUtils.setTextViewStyle(context, audioIcon, "¬",
                        context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);

            }
        }
    }

    /**
     * Picks the source from ExoPlayer's inferred content type, taken from the uri, or from the
     * override extension with a dot in front when one is given. HLS (2) is merged with a TTML
     * subtitle track when mSubTitleUrl is set, other progressive media (3) goes through the
     * default extractors, and every other type throws IllegalStateException.
     */
    public MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case 2:
                if (TextUtils.isEmpty(mSubTitleUrl)) {
                    return new com.google.android.exoplayer2.source.hls.HlsMediaSource(uri,
                            mediaDataSourceFactory, mainHandler, eventLogger);
                } else {

                    MediaSource videoSource = new com.google.android.exoplayer2.source.hls.HlsMediaSource(uri,
                            mediaDataSourceFactory, mainHandler, eventLogger);
                    Format textFormat = Format.createTextSampleFormat(null, "application/ttml+xml", null,
                            -1, -1, null, null);
                    // The duration is C.TIME_UNSET, so the subtitle sample carries no known
                    // duration.
                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource(Uri.parse(mSubTitleUrl),
                            mediaDataSourceFactory, textFormat, -9223372036854775807L);
                    MediaSource sourceWithTitle = new com.google.android.exoplayer2.source.MergingMediaSource(videoSource, subtitleSource);
                    return sourceWithTitle;
                }
            case 3:
                return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, mediaDataSourceFactory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }

        }
    }

    /**
     * Builds a fresh player for the given uris, attaches listeners, reapplies the speed and resume
     * state, then prepares it. mActivity must be set first, because the permission check uses it.
     */
    public void preparePlayer(Uri[] uri, String videoUrl, boolean isInFullScreenMode, int extensionRendererMode, DataSource.Factory mediaDataSourceFactory, com.google.android.exoplayer2.upstream.BandwidthMeter bandwidthMeter,
                               boolean autoPlay) {

        // The old player is released without savePlayerState, which would overwrite the resume
        // point set for this video with the old video's.
        if (getPlayer() != null) {
            getPlayer().release();
        }

        this.mediaDataSourceFactory = mediaDataSourceFactory;
        this.uris = uri;
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory
                = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
        // A new track selector is built on each call, and it adapts video tracks to the measured
        // bandwidth.
        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        SimpleExoPlayer player =
                com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(context, "", trackSelector, new com.google.android.exoplayer2.DefaultLoadControl(), null,
                        extensionRendererMode);

        // In fullscreen mode, the player just built is released and another is built with videoUrl
        // passed where the first build passed an empty string.
        if (isInFullScreenMode) {
            player.release();
            player =
                    com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(context, videoUrl, trackSelector, new com.google.android.exoplayer2.DefaultLoadControl(), null,
                            extensionRendererMode);
        }
        // Autoplay hides the thumbnail at once; otherwise its visibility is left as it is.
        if (autoPlay == true) {
            thumbImage.setVisibility(GONE);
        }

        // This view listens for state changes, while the logger receives the same player events
        // plus audio, video and metadata debug output.
        player.addListener(this);
        eventLogger = new PlayerEventLogger(trackSelector);
        player.addListener((ExoPlayer.EventListener) eventLogger);
        player.setAudioDebugListener((com.google.android.exoplayer2.audio.AudioRendererEventListener) eventLogger);
        player.setVideoDebugListener((com.google.android.exoplayer2.video.VideoRendererEventListener) eventLogger);
        player.setMetadataOutput((com.google.android.exoplayer2.metadata.MetadataRenderer.Output) eventLogger);
        setPlayer(player);
        // Remembered before any mute so the audio toggle can restore it.
        savedVolume = player.getVolume();

        setPlaybackSpeed(parseSpeed(mSelectedSpeed), false);

        player.setPlayWhenReady(autoPlay);
        // When this returns true, the method returns before building any source, so the player is
        // left unprepared.
        boolean needsAssetReload = Util.maybeRequestReadExternalStoragePermission(mActivity, uris);
        if (needsAssetReload) {
            return;

        } else {
            MediaSource[] mediaSources1 = new MediaSource[uris.length];
            for (int i = 0; i < uris.length; i++) {

                mediaSources1[i] = buildMediaSource(uris[i], "");

            }
            // A single uri is used directly. Two or more are wrapped in one ConcatenatingMediaSource in array order.
            MediaSource mediaSource = mediaSources1.length == 1 ? mediaSources1[0]
                    : new com.google.android.exoplayer2.source.ConcatenatingMediaSource(mediaSources1);
            // Seeking before prepare makes playback start at the saved point, and prepare keeps
            // that position because resetPosition is false. With resumeWindow at -1, prepare
            // resets to the default position instead.
            boolean haveResumePosition = resumeWindow != -1;
            if (haveResumePosition) {
                getPlayer().seekTo(resumeWindow, resumePosition);
            }
            getPlayer().prepare(mediaSource, !haveResumePosition, false);

        }

    }

    /**
     * Replaces the overlay with white error text and hides the cues and speed row. The fullscreen
     * icon stays, enabled, only when the host allows it.
     */
    public void showError(String message) {
        mVNotesIconContainer.setVisibility(GONE);
        loadingProgressBar.setVisibility(GONE);
        noVideoText.setText(message);
        noVideoText.setTextColor(Color.WHITE);
        noVideoText.setVisibility(VISIBLE);

        speedContainer.setVisibility(GONE);
        if (mIsFullscreenIconVisible) {
            fullscreenIcon.setVisibility(VISIBLE);
            fullscreenIcon.setEnabled(true);
            setFullscreenVisibility(VISIBLE);
        } else {
            fullscreenIcon.setVisibility(GONE);
            setFullscreenVisibility(GONE);
        }

        cueContainer.setVisibility(INVISIBLE);
    }

    /**
     * Called on every ready state. Both branches first restore the loaded layout. Playing then
     * hides the icon row, speed row, cues and controller and shows the pause glyph, while paused
     * shows them, subject to the host flags, with the play glyph. In both cases the fullscreen
     * icon follows mIsFullscreenIconVisible.
     */
    public void updatePlayState(boolean playWhenReady) {

        boolean isPlayVideo = playWhenReady;
        Log.d("SAN", "isPlayVideo-->" + isPlayVideo);
        loadingProgressBar.setVisibility(GONE);
        playContainer.setVisibility(VISIBLE);
        if (mIsVNoteVisible) {
            stickyNoteContainer.setVisibility(VISIBLE);
        }
        if (revisionVisible) {
            revisionContainer.setVisibility(VISIBLE);
        }
        noVideoText.setVisibility(GONE);

        defaultSpeedText.setVisibility(VISIBLE);
        firstSpeedText.setVisibility(VISIBLE);
        secondSpeedText.setVisibility(VISIBLE);

        if (isPlayVideo) {
            mVNotesIconContainer.setVisibility(GONE);
            speedContainer.setVisibility(GONE);
            hideControls();
            hideController();
            showPauseIcon();
            if (mIsFullscreenIconVisible) {
                fullscreenIcon.setVisibility(VISIBLE);
                setFullscreenVisibility(VISIBLE);
            } else {
                fullscreenIcon.setVisibility(GONE);
                setFullscreenVisibility(GONE);
            }
            cueContainer.setVisibility(INVISIBLE);

        } else {
            mVNotesIconContainer.setVisibility(VISIBLE);
            if (mIsSpeedContainer) {
                speedContainer.setVisibility(VISIBLE);
            }
            showControls();
            if (mIsSeekbarVisible) {
                showController();
            }
            showPlayIcon();
            if (mIsFullscreenIconVisible) {
                fullscreenIcon.setVisibility(VISIBLE);
                setFullscreenVisibility(VISIBLE);
            } else {
                fullscreenIcon.setVisibility(GONE);
                setFullscreenVisibility(GONE);
            }
            cueContainer.setVisibility(VISIBLE);
        }

    }

    /**
     * Turning the seekbar off calls hideController() now. Later show paths also skip showController() while the flag is off.
     */
    public void setSeekbarAndFullscreenVisible(boolean isSeekBarVisible, boolean isFullScreenVisible) {
        mIsSeekbarVisible = isSeekBarVisible;
        mIsFullscreenIconVisible = isFullScreenVisible;
        if (!mIsSeekbarVisible) {
            hideController();
        }

        fullscreenIcon.setVisibility(mIsFullscreenIconVisible ? VISIBLE : GONE);
        setFullscreenVisibility(mIsFullscreenIconVisible ? VISIBLE : GONE);

    }

    /**
     * State is saved before release() so getResumeWindow and getResumePosition still hold the point
     * reached. The method does nothing when there is no player.
     */
    public void releasePlayer() {
        if (getPlayer() != null) {
            savePlayerState();
            getPlayer().release();
            trackSelector = null;
            eventLogger = null;
        }
    }

    /**
     * Records the window and position. A window that is not seekable stores C.TIME_UNSET instead,
     * and negative positions are clamped to 0.
     */
    public void savePlayerState() {
        if (getPlayer() != null) {
            resumeWindow = getPlayer().getCurrentWindowIndex();
            resumePosition = getPlayer().isCurrentWindowSeekable() ? Math.max(0, getPlayer().getCurrentPosition())
                    : -9223372036854775807L;
        }
    }

    /**
     * The glyph and label show the action a tap will take: play while paused, pause while playing.
     */
    public void showPlayIcon() {
        CommonUtils.setTextViewStyle(context, playIcon, "Q",
                context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        playText.setText(context.getResources().getString(AppResources.StringResourceIds.play));
    }

    public void showPauseIcon() {
        CommonUtils.setTextViewStyle(context, playIcon, "k",
                context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        playText.setText(context.getResources().getString(AppResources.StringResourceIds.pause));
    }

    /**
     * Holds what savePlayerState or releasePlayer last recorded, or otherwise the value from
     * setResumeState.
     */
    public long getResumePosition() {
        return resumePosition;
    }

    public int getResumeWindow() {
        return resumeWindow;
    }

    public String getSelectedVideoSpeed() {
        return mSelectedSpeed;
    }

    public String getSubTitleUrl() {
        return mSubTitleUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Does nothing until initViews has set mVNotesIconContainer, which the constructors ensure.
     */
    public void hideControls() {
        if (getResources().getBoolean(AppResources.BoolRes.is_debug_enabled)) {
            Log.d("SAN", "hideControls");
        }
        if (mVNotesIconContainer != null) {
            mVNotesIconContainer.setVisibility(INVISIBLE);
            speedContainer.setVisibility(GONE);
            fullscreenIcon.setVisibility(GONE);
            cueContainer.setVisibility(INVISIBLE);
            if (getPlayer() != null) {
                // The bottom container is looked up only when a player exists, and its background
                // is made transparent.
                findViewById(AppResources.IdRes.bottom_vnote_container).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * The inverse of hideControls, honouring mIsFullscreenIconVisible and mIsSpeedContainer;
     * callers show the controller seekbar separately.
     */
    public void showControls() {
        if (getResources().getBoolean(AppResources.BoolRes.is_debug_enabled)) {
            Log.d("SAN", "showControls");
        }

        if (mVNotesIconContainer != null) {
            mVNotesIconContainer.setVisibility(VISIBLE);

            if (mIsFullscreenIconVisible) {
                fullscreenIcon.setVisibility(VISIBLE);
                setFullscreenVisibility(VISIBLE);
            }
            if (getPlayer() != null) {
                if (findViewById(AppResources.IdRes.bottom_vnote_container) != null) {
                    findViewById(AppResources.IdRes.bottom_vnote_container).setBackgroundColor(Color.TRANSPARENT);
                }
            }

            cueContainer.setBackgroundColor(Color.TRANSPARENT);
            cueContainer.setVisibility(VISIBLE);

            if (mIsSpeedContainer) {
                speedContainer.setVisibility(VISIBLE);
            }
        }
    }

    /** Puts the student's name back over the video, as after a dialog or when the controls show. */
    public void showWatermark() {
        watermarkText.setVisibility(VISIBLE);
    }

    /** Takes the name off the video until the timer's next turn or showWatermark. */
    public void hideWatermark() {
        watermarkText.clearAnimation();
        watermarkText.setVisibility(GONE);
    }

    /**
     * Fills the watermark with the stored user name, or with the stored email when the name is
     * empty, and starts a new timer chain after cancelling any previous timer. When both prefs are
     * empty, the text is left as it was.
     */
    public void startWatermark() {

        String studentName = PrefUtils.getPref("pref_key_user_name", "", context);
        if (TextUtils.isEmpty(studentName)) {

            studentName = PrefUtils.getPref("pref_key_udefault_email_id", "", context);

        }
        if (!TextUtils.isEmpty(studentName)) {

            watermarkText.setText(studentName);
        }

        watermarkText.setTextColor(Color.parseColor("#f2f2f2"));
        getResources().getBoolean(AppResources.BoolRes.is_debug_enabled);
        if (timer != null) {
            timer.cancel();
        }
        watermarkTask = new WatermarkTask();
        // use a timer whose task schedules the next run itself after a random delay
        timer = new Timer();
        // The lists are rebuilt on every start, so a restart from onAttachedToWindow begins from
        // the same choices.
        watermarkDurations = new ArrayList<>(4);
        watermarkDurations.add(135000);
        watermarkDurations.add(45000);
        watermarkDurations.add(180000);
        watermarkDurations.add(90000);


        watermarkPositions = new ArrayList<>(2);
        watermarkPositions.add(0);
        watermarkPositions.add(1);

        // The first run comes 2000 ms after start. Each later run follows the previous animation
        // by one of 45000, 90000, 135000 or 180000 ms.
        timer.schedule(watermarkTask, 2000);

    }

    /**
     * Dispatches by the identity of the tapped view.
     */
    @Override
    public void onClick(View v) {

        if (v == playContainer) {
            if (!videoViewed) {
                videoViewed = true;
                HashMap<String, Object> eventDetails = new HashMap<String, Object>();
                eventDetails.put("Action_performed", "AV_video");
                eventDetails.put("status", "viewed");
                eventDetails.put("ProductCode", CommonUtils.getProductCode(context));
                if (!TextUtils.isEmpty(contentCode)) {
                    eventDetails.put("ProductContentCode", contentCode);
                }
                CommonUtils.trackEvent(context, eventDetails, "Content_View");
            }
            // With a player, a tap toggles playWhenReady, switches the overlay and glyph to match,
            // and sends onVideoCompleted(false). Without a player, it hides the thumbnail and
            // sends onVideoCompleted(true), leaving the loading to the listener.
            if (getPlayer() != null) {
                if (getPlayer().getPlayWhenReady()) {
                    getPlayer().setPlayWhenReady(false);
                    showControls();
                    if (mIsSeekbarVisible) {
                        showController();
                    }
                    showPlayIcon();
                } else {
                    hideControls();
                    hideController();
                    getPlayer().setPlayWhenReady(true);
                    showPauseIcon();
                }
                listener.onVideoCompleted(false);
            } else if (listener != null) {

                thumbImage.setVisibility(GONE);
                listener.onVideoCompleted(true);
            }

        } else if (v == stickyNoteContainer) {
            if (!vNoteStarted) {
                vNoteStarted = true;
                HashMap<String, Object> eventDetails = new HashMap<String, Object>();
                eventDetails.put("Action_performed", "vnote");
                eventDetails.put("status", "started");
                eventDetails.put("ProductCode", CommonUtils.getProductCode(context));
                if (!TextUtils.isEmpty(contentCode)) {
                    eventDetails.put("ProductContentCode", contentCode);
                }
                CommonUtils.trackEvent(context, eventDetails, "Content_View");

            }
            if (getPlayer() != null) {
                if (getPlayer().getPlayWhenReady()) {
                    getPlayer().setPlayWhenReady(false);
                    showPlayIcon();
                }
                hideControls();
                hideController();
                // Looks for an existing note within the configured interval on either side of the
                // current position, in milliseconds. For example, at 60000 with an interval of
                // 5000, a note at 57000 is reused and one at 66000 is not.
                int minInterval = PrefUtils.getPref("pref_vnotes_minimum_position", context.getResources().getInteger(AppResources.IntegerRes.vnotes_minimum_position), context);
                long upperLimit = getPlayer().getCurrentPosition() + (long) minInterval;
                long lowerLimit = getPlayer().getCurrentPosition() - (long) minInterval;

                // reuse an existing note lying within the minimum interval around the current position
                int currentNodeIndex = -1;
                if (vNotes != null && vNotes.size() > 0) {
                    for (int i = 0; i < vNotes.size(); i++) {
                        // The first note in list order that falls in range wins.
                        if (vNotes.get(i).getTimestamp() >= lowerLimit && vNotes.get(i).getTimestamp() <= upperLimit) {
                            currentNodeIndex = i;
                            break;
                        }
                    }
                }
                VNoteDialog dialog = new VNoteDialog(context, AppResources.StyleRes.CustomDialogTheme);
                VNote vNote = null;
                // With no nearby note, a new one is built at the current position, with the ratio
                // the cue strip uses; for example, 30000 of 120000 gives 0.25. It is not added to
                // vNotes here, since the dialog receives the note and the list separately.
                if (currentNodeIndex == -1) {
                    vNote = new VNote();
                    vNote.setId(CommonUtils.buildTimestampedName(vNotesId, "VNOTES_ID"));
                    vNote.setTimestamp(getPlayer().getCurrentPosition());
                    vNote.setDuration(getPlayer().getDuration());
                    vNote.setContentCode(contentCode);
                    vNote.setRevised(false);
                    vNote.setPositionRatio((double) getPlayer().getCurrentPosition() / getPlayer().getDuration());
                } else {
                    vNote = vNotes.get(currentNodeIndex);
                }
                dialog.showVNote(vNote, this.vNotes, this);
                dialog.show();


            } else {
                CommonUtils.showToast(context, context.getResources().getString(AppResources.StringResourceIds.vnote_can_not_add),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        } else if (v == revisionContainer) {
            if (getPlayer() != null) {
                if (getPlayer().getPlayWhenReady()) {
                    getPlayer().setPlayWhenReady(false);
                    showPlayIcon();
                }
                hideControls();
                hideController();
            }
            // Tag 1, set by setRevisionState after an add, tells the listener which way to toggle.
            // The overlay is hidden first only when there is a player, but the listener is called
            // either way.
            listener.toggleRevision((CommonUtils.isEqualToOne((Integer) revisionIcon.getTag())), mTitle);

        } else if (v == fullscreenIcon) {
            if (getPlayer() != null) {

                // Saving first lets the host read the resume point during the switch. The flag
                // flips here, but the icon glyph changes only through setFullscreenMode.
                savePlayerState();
                if (isInFullScreenMdoe) {
                    isInFullScreenMdoe = false;
                    listener.onFullscreenClicked(false);
                } else {
                    isInFullScreenMdoe = true;
                    listener.onFullscreenClicked(true);
                }
            }
        } else if (v == audioIcon) {

            if (getPlayer() != null) {
                // Unmuting restores the volume saved in preparePlayer and muting sets 0;
                // setAudioState then redraws the glyph.
                if (mIsAudioMute) {
                    getPlayer().setVolume(savedVolume);
                    mIsAudioMute = false;
                    setAudioState(mIsAudioVisible, mIsAudioMute);
                } else {
                    getPlayer().setVolume(0.0f);
                    mIsAudioMute = true;
                    setAudioState(mIsAudioVisible, mIsAudioMute);
                }
            }
        } else if (v == defaultSpeedText) {
            // The three speed buttons share this pattern: below API 23 they only show a toast, and
            // with a player each one applies its speed and hides the overlay.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                CommonUtils.showToast(context, context.getResources().getString(AppResources.StringResourceIds.video_speed_feature_not_supported),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }

            if (getPlayer() != null) {

                setPlaybackSpeed(AppScreen.PlaybackSpeed.DEFAULT, true);

            } else {
                CommonUtils.showToast(context, context.getResources().getString(AppResources.StringResourceIds.video_can_not_increase_speed),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else if (v == firstSpeedText) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                CommonUtils.showToast(context, context.getResources().getString(AppResources.StringResourceIds.video_speed_feature_not_supported),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }

            if (getPlayer() != null) {
                setPlaybackSpeed(AppScreen.PlaybackSpeed.MEDIUM, true);

            } else {
                CommonUtils.showToast(context, context.getResources().getString(AppResources.StringResourceIds.video_can_not_increase_speed),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else if (v == secondSpeedText) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                CommonUtils.showToast(context, context.getResources().getString(AppResources.StringResourceIds.video_speed_feature_not_supported),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }

            if (getPlayer() != null) {
                setPlaybackSpeed(AppScreen.PlaybackSpeed.FAST, true);

            } else {
                CommonUtils.showToast(context, context.getResources().getString(AppResources.StringResourceIds.video_can_not_increase_speed),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        }

    }

    /**
     * Swallows every touch while the loading indicator shows. Otherwise the base class handles the
     * event, and ACTION_DOWN is claimed only when a player exists, so the rest of the gesture
     * comes here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // touches are consumed while the loading indicator is shown
        if (loadingProgressBar.getVisibility() == VISIBLE) {
            return true;
        }
        super.onTouchEvent(ev);
        return getPlayer() != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN;

    }

    /**
     * Needed by the watermark task and by preparePlayer's permission check.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * A timer without a current task means a detach stopped the chain, so re-attaching starts a
     * new one. A view that never called startWatermark is left alone.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer != null && watermarkTask == null) {
            startWatermark();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops pending runs, and nulling the task stops an animation still running
        // from rescheduling; it also marks the chain for restart on the next attach.
        if (timer != null) {
            timer.cancel();
            watermarkTask = null;
        }
        super.onDetachedFromWindow();
    }

    public void setSubTitleUrl(String subTitleUrl) {
        mSubTitleUrl = subTitleUrl;
    }

    /**
     * Each chronometer tick while the position is past switchToSolution calls onPlayerClose, and
     * every later tick calls it again, since the flag is not cleared here. Ticks arrive only while
     * the chronometer runs.
     */
    public void setVideoSolutionMod(long switchToSolution) {

        this.videoSolutionMode = true;
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {

                if (videoSolutionMode) {
                    if (getPlayer().getCurrentPosition() > switchToSolution) {
                        listener.onPlayerClose();
                    }
                }

            }
        });

    }


    /**
     * Shows the thumbnail, loaded with Glide from the path, or the bundled placeholder when the
     * path is empty.
     */
    public void setVideoTumbnail(String path) {
        thumbImage.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(path)) {
            com.bumptech.glide.Glide.with(context).load(path).into(thumbImage);

        } else {
            thumbImage.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.video_thumbnail));

        }


    }


    /**
     * Sets the flag that the fullscreen click toggles, together with the matching icon glyph.
     */
    public void setFullscreenMode(boolean isInFullScreenMdoe) {
        this.isInFullScreenMdoe = isInFullScreenMdoe;
        if (this.isInFullScreenMdoe) {
            CommonUtils.setTextViewStyle(context, fullscreenIcon, "(",
                    context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        } else {
            CommonUtils.setTextViewStyle(context, fullscreenIcon, ")",
                    context.getResources().getColor(AppResources.ColorRes.play_button_color), 0, -1);
        }
    }

    private boolean isInFullScreenMdoe = false;

    public void setIsRevisionVisible(boolean isTrue) {
        this.revisionVisible = isTrue;
    }

    /**
     * Applies the visibility at once, unlike the revision and vNote flags, which wait for the next
     * updatePlayState.
     */
    public void setIsSpeedContainerVisible(boolean isVisible) {
        this.mIsSpeedContainer = isVisible;
        speedContainer.setVisibility(mIsSpeedContainer ? VISIBLE : GONE);
    }

    /**
     * Read only by updatePlayState.
     */
    public void setIsVnoteVisible(boolean isVNoteVisible) {
        this.mIsVNoteVisible = isVNoteVisible;
    }
}
