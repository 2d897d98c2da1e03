package com.quanenia.robomateplus.learning.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.soldevia.security.impl.ContentProviderImpl;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.ContentItem;
import com.quanenia.model.TestPaper;
import com.quanenia.model.UserActivity;
import com.quanenia.response.TokenResponse;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.roboassessment.test.adapter.TestListAdapter;
import com.quanenia.robomateplus.intentservices.MTDataDownlaodService;
import com.quanenia.robomateplus.learning.ActivityCourseStructureMobile;
import com.quanenia.robomateplus.learning.RoboCurriculumActivity;
import com.robomateplus.holyheart.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import lorritra.RoboApplication;
import lorritra.animation.CoinAnimationBuilder;
import lorritra.listener.ConfirmCallback;
import lorritra.customdialog.DialogListener;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.sparkButton.SparkButton;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoEventListener;
import lorritra.videoview.VideoViewActivity;

public class CourseStructureTab extends Fragment implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2, YouTubePlayer.OnInitializedListener, PlayerAsyncListener, SyncListener, LayoutCallback, DialogListener, VideoEventListener {
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    boolean isLoaded = false;

    RecyclerView recyclerView;
    TestListAdapter testAdapter;

    RoboExoPlayerView playerView;

    YouTubePlayerView youTubePlayerView;

    String productContentCode;
    String chapterCode;
    String chapterName;
    String moduleCode, viewCount;
    String contentUrl, contentKey, authToken;
    boolean encrypted;
    CourseActionListener listener;
    private boolean mIsonline;
    int currentHelpStep = 1;
    int pageIndex = 1;
    private RelativeLayout mCoinContainer;
    private RelativeLayout mFlipCoinContainer;
    ImageView coinImage;
    ImageView coinCopyView;
    private boolean mIsDownloadstarted = false;
    DownloadTask downloadTask;
    long lastPosition;
    int counterAf;
    ArrayList<VNote> noteList;
    TextView titleView, dateView, ratingIcon, headerView, hintLabel;
    TextView statusView, durationView, downloadButtonView, downloadingStatusView, chapterText;
    int watchedSeconds = 0;
    ProgressBar progressBar;
    ContentProviderImpl contentProvider;
    LinearLayout contentContainer;
    LinearLayout errorContainer;
    boolean isFullscreen;
    TextView errorView;
    int indexAd;
    ScrollView scrollView;
    Timer elapsedTimer;

    public interface CourseActionListener {
        void onAction(int id, String message);

        void onCodeChanged(String chapterCode);
    }

    private void cancelDownload() {
        // cancel(false) lets a running background step finish but marks the task cancelled. The
        // reference is cleared in every case, so the next sync start builds a new task.
        if (downloadTask != null &&
                downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(false);
        }
        downloadTask = null;
    }

    private void showCoinAnimation() {
        mCoinContainer.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mFlipCoinContainer, "rotationY", 0f, 360f);
        anim.setDuration(1000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // The listener is added after start. It still receives the end callback, which comes 1000
        // ms later.
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                final SparkButton coinButton;
                // The coin target is a static button on whichever curriculum activity matches the
                // user agent.
                if (CommonUtils.isMobileUserAgent(getActivity()))
                    coinButton = ActivityCourseStructureMobile.coinButton;
                else
                    coinButton = RoboCurriculumActivity.coinButton;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playCoinSound();
                    }
                }, 800);

                final SparkButton coin = coinButton;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCoinContainer.setVisibility(View.GONE);
                        coin.setAnimationSpeed(0.8f);
                        coin.playAnimation();
                    }
                }, 2500);

                // Coins fly one after another towards the coin button
                for (int i = 0; i < 8; i++) {
                    new CoinAnimationBuilder().setContext(getActivity())
                            .setSourceView(coinCopyView)
                            .setDelay(400 + i * 100)
                            .setTarget(coinButton)
                            .addListener(new Animator.AnimatorListener() {
                                             @Override
                                             public void onAnimationStart(Animator animator) {
                                                 coinImage.setVisibility(View.GONE);
                                             }

                                             @Override
                                             public void onAnimationEnd(Animator animator) {

                                             }

                                             @Override
                                             public void onAnimationCancel(Animator animator) {

                                             }

                                             @Override
                                             public void onAnimationRepeat(Animator animator) {

                                             }
                                         }
                            )
                            .start();
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onHelpShown() {
    }

    @Override
    public void a(int visibility) {
        // Only GONE pauses. Any other visibility, INVISIBLE included, shows controls and resumes
        // playback.
        if (visibility == View.GONE) {
            playerView.hideControls();
            playerView.pausePlayback();
        } else {
            playerView.showControls();
            playerView.startPlayback();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onPlaybackEnded(long duration, long totalDuration) {
        // Rounds milliseconds to whole seconds, so 4499 ms gives 4 and 4500 ms gives 5. The
        // 5-second minimum below is therefore reached from 4500 ms.
        final int totalSecond = Math.round(duration / 1000f);
        // Percent of the total reached, truncated by long division: 95000 of 100000 ms gives 95,
        // and 90500 gives 90. totalDuration must be nonzero, because long division by zero throws
        // ArithmeticException.
        final int différencier = (int) (duration * 100 / totalDuration);

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dbName = CommonUtils.getProductDbName(getActivity());

        // Clears the resume point kept for fullscreen, so a later fullscreen switch does not
        // resume from the finished position.
        counterAf = 0;
        lastPosition = -1;
        double minSeconds = 5.0f;

        // Playback counts as a view only after a minimum number of seconds
        if (totalSecond >= minSeconds) {

            UserActivity userActivity = new UserActivity();
            userActivity.setUserCode(CommonUtils.getUserCode(getActivity()));
            userActivity.setUserActivityIndividualID(CommonUtils.buildTimestampedName(userActivity.getUserCode(), "ACT-CONTENT-I-ID"));
            userActivity.setAccessDate(simpleDateFormat.format(new Date()));
            String batchCode = "0";
            String centerCode = "0";
            try {
                batchCode = PrefUtils.getString("pref_uservo_productvo_batchcode", "0",
                        getActivity());
                centerCode = PrefUtils.getString("pref_uservo_productvo_centercode", "0",
                        getActivity());
                String userBatchCode = PrefUtils.getString("pref_user_batch_code", "", getActivity());
                // A non-empty user batch code overrides the product batch code. If reading
                // preferences throws, both codes stay "0".
                if (!TextUtils.isEmpty(userBatchCode)) {
                    batchCode = userBatchCode;
                }
            } catch (Exception exception) {
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    exception.printStackTrace();
                }
            }
            userActivity.setCenterCode(centerCode);
            userActivity.setBatchCode(batchCode);
            userActivity.setAccessDuration(String.valueOf(totalSecond));
            userActivity.setProductContentCode(productContentCode);
            userActivity.setProductCode(CommonUtils.getProductCode(getActivity()));

            DataManager.getInstance(getActivity()).getDataHelper(dbName, false).saveUserActivity(userActivity, 0);
            DataManager.getInstance(getActivity()).getDataHelper(dbName, false).saveContentStatus(productContentCode, 0L, 0);

            int viewCount = DataManager.getInstance(getActivity()).
                    getDataHelper(dbName, false).
                    getViewCount(productContentCode, CommonUtils.getUserCode(getActivity()), userActivity.getBatchCode(), userActivity.getCenterCode());
            // Strictly above 90, so exactly 90 percent takes the partial branch. A full view also
            // pauses, rewinds to 0 and reports chapterCode to the listener.
            if (différencier > 90) {
                viewCount++;
                DataManager.getInstance(getActivity()).
                        getDataHelper(dbName, false).
                        updateUserActivity(userActivity, viewCount + "", "");
                playerView.getPlayer().setPlayWhenReady(false);
                playerView.getPlayer().seekTo(0L);
                listener.onCodeChanged(chapterCode);
            } else {
                // A partial view adds nothing while the stored count is 0, and its access duration
                // is blanked. Once one view exists, partial views also increment the count.
                if (viewCount == 0) {
                    userActivity.setAccessDuration("");
                } else {
                    viewCount++;
                }
                DataManager.getInstance(getActivity()).
                        getDataHelper(dbName, false).
                        updateUserActivity(userActivity, viewCount + "", "");
            }
            dateView.setText(String.format(getResources().getString(R.string.video_view_count_label), String.valueOf(viewCount)));

            this.viewCount = String.valueOf(viewCount);

            // Upload is queued only when a network is up and a user code exists. Otherwise the
            // activity stays in the local database only.
            if (CommonUtils.isNetworkConnected(getActivity()) && !CommonUtils.getUserCode(getActivity()).isEmpty()) {
                MTDataDownlaodService.startUserActivityUpload(getActivity(), productContentCode, CommonUtils.getProductCode(getActivity()), CommonUtils.getUserCode(getActivity()));
            }

            // Grouped as (first view and mobile) or portrait mode, so with portrait mode on the
            // flag is set after every counted view.
            if ((viewCount == 1 && CommonUtils.isMobileUserAgent(getActivity()))
                    ||
                    CommonUtils.isPortraitModeEnabled(getActivity()))
                PrefUtils.putBoolean("pref_key_video_completed", true, getActivity());
        }

        // This reads the field, not the local count. When playback was under the minimum it still
        // holds the value from an earlier call.
        if (this.viewCount.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showNextVideo();
                }
            }, 2000);

            int totalDuration1 = Math.round(playerView.getPlayer().getCurrentPosition() / 1000f);
            queueDataDownload("Video", 0, totalDuration1, watchedSeconds, "0", false);
        }


    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Cueing loads the video without playing it. It is skipped on restore so the restored
        // player keeps its state.
        if (!wasRestored) {
            youTubePlayer.cueVideo(moduleCode);
            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity()))
                youTubePlayer.setFullscreen(false);
        }
    }

    @Override
    public void onSyncStart(SyncItem item) {
        AppScreen.RequestType type = item.getRequest();
        switch (type) {
            case APP_DOWNLOAD_MANIFEST:
            case VIDEO_DOWNLOAD_MANIFEST_1:
            case VIDEO_DOWNLOAD_VERIFY:
            case VIDEO_DOWNLOAD_CHUNKS:
                // Download requests start a task only after a download was started here. Each call
                // replaces downloadTask, dropping the reference to any earlier task.
                if (mIsDownloadstarted) {
                    downloadTask = new DownloadTask(type);
                    downloadTask.execute(item);
                }
                break;
            case USER_ACCESS_CONTENT_URL_EXTERNAL:
                try {
                    // The cast assumes this request type always carries a TokenResponse. A
                    // ClassCastException lands in the catch and shows the no-video error in the
                    // player.
                    TokenResponse url = (TokenResponse) item;
                    contentUrl = url.getName();
                    contentKey = url.getName();
                    encrypted = url.getIsHasToken();

                    String authRootUrl = PrefUtils.getString(
                            "pref_api_root_url",
                            getActivity().getResources().
                                    getString(R.string.service_url_root),
                            getActivity()
                    );

                    // The key URL is the configured API root plus the video-key path filled with
                    // productContentCode. It is passed to the player as authToken.
                    authToken = authRootUrl + String.format(
                            getActivity().getResources().
                                    getString(R.string.service_url_get_video_key), productContentCode);

                    Uri uri = Uri.parse(contentUrl);


                    Uri[] uriList = {uri};
                    DataSource.Factory dataSourceFactory = ((RoboApplication) getActivity().getApplication()).buildDataSourceFactory(true, BANDWIDTH_METER);
                    boolean hasExtensions = ((RoboApplication) getActivity().getApplication()).hasExtensions();

                    playerView.setSubTitleUrl(url.getSubTitlePath());
                    // The extension flag is passed as 1 or 0. The final true asks the player to
                    // start on its own once prepared.
                    playerView.preparePlayer(uriList, authToken, encrypted, hasExtensions ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    playerView.showError(getResources().getString(R.string.al_no_video_avl));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewBound(ContentItem item, Boolean isTestStarted, LinearLayout sharedView) {
        PrefUtils.putString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), getActivity());

        String dbName = CommonUtils.getProductDbName(getActivity());

        // Without a test code no screen opens. Otherwise an analytics event is sent in both
        // branches, even when the solution turns out to be unavailable.
        if (!TextUtils.isEmpty(item.getTestCode())) {
            HashMap<String, Object> metaInfo = new HashMap<>();
            metaInfo.put("test_name", item.getProductContentDisplayName());
            if (isTestStarted) {
                metaInfo.put("Action_performed", "test_started");

                pausePlayer();
                resetDownloadState();

                PrefUtils.putBoolean("pref_key_test_soln_viewed", true, getActivity());
                Intent intent = new Intent(getActivity(), TestWelcomeScreen.class);
                intent.putExtra("NoofQuestion", item.getDimension2Value());
                intent.putExtra("TestCategory", item.getTestCategoryName());
                intent.putExtra("ChapterCode", item.getChapterCode());
                intent.putExtra("testDisplayName", item.getProductContentDisplayName());
                intent.putExtra("ContentTypeCode", item.getContentTypeCode());
                intent.putExtra("TestCode", item.getTestCode());
                intent.putExtra("ProductContentCode", item.getProductContentCode());
                // parseInt throws NumberFormatException unless dimension 3 holds a plain integer.
                intent.putExtra("Duration", Integer.parseInt(item.getDimension3Value()));
                intent.putExtra("isTest", isTestStarted);
                intent.putExtra("testTypeCode", item.getContentTypeCode());
                intent.putExtra("isAvSolution", item.getPrimaryFlag());
                intent.putExtra("isTextSolution", item.getSecondaryFlag());
                intent.putExtra("solutionStatus", item.getSolutionStatus());
                intent.putExtra("isquestionChanged", item.getQuestionUpdated());

                // The shared element name "testcontainer" must match the transition name used by
                // the welcome screen layout.
                Pair<View, String> pair = Pair.create((View) sharedView, "testcontainer");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
                startActivity(intent, options.toBundle());
            } else {
                metaInfo.put("Action_performed", "test_solution_viewed");
                metaInfo.put("solution_viewed", "Yes");
                TestPaper paper = DataManager.getInstance(getActivity()).getDataHelper(dbName, false).getTestPaper(item.getTestCode());
                // A solution opens only when the paper exists, has a question code, and the item
                // has a non-empty attempt count. Every other case shows the same toast.
                if (paper != null && !TextUtils.isEmpty(paper.getPaperQuestionCode())) {
                    String paperQuestionCode = paper.getPaperQuestionCode();
                    if (!TextUtils.isEmpty(item.getTestAttemptCount())) {
                        pausePlayer();
                        PrefUtils.putBoolean("pref_key_test_soln_viewed", true, getActivity());
                        Intent intent = new Intent(getActivity(), TestDisplayActivity.class);
                        intent.putExtra("QuestionCode", paperQuestionCode);
                        intent.putExtra("Duration", Integer.parseInt(item.getDimension3Value()));
                        intent.putExtra("TestCode", item.getTestCode());
                        intent.putExtra("ProductContentCode", item.getProductContentCode());
                        intent.putExtra("isTest", isTestStarted);
                        intent.putExtra("testTypeCode", item.getContentTypeCode());
                        intent.putExtra("isAvSolution", item.getPrimaryFlag());
                        intent.putExtra("isTextSolution", item.getSecondaryFlag());
                        intent.putExtra("testDisplayName", item.getProductContentDisplayName());
                        intent.putExtra("solutionStatus", item.getSolutionStatus());
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(getActivity(), getActivity().getString(R.string.al_solution_not_available), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                } else {
                    CommonUtils.showToast(getActivity(), getActivity().getString(R.string.al_solution_not_available), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
            CommonUtils.trackEvent(getActivity(), metaInfo, "Test");
        } else {
            CommonUtils.showToast(getActivity(), getActivity().getString(R.string.al_test_not_available), Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
        }
    }

    public void loadVideo(String ContentKey, boolean shouldAutoStart, long resumePosition, int resumeWindow,
                          ArrayList<VNote> vnoteList, boolean isRevision, long videoStart, long videoend,
                          boolean isOnline, String authkey, String subtitlePath) {
        // Online loads show the spinner and hide the overlay controls and errors until content is
        // ready.
        if (isOnline) {
            playerView.setVisibility(View.VISIBLE);
            playerView.loadingProgressBar.setVisibility(View.VISIBLE);
            playerView.playContainer.setVisibility(View.GONE);
            playerView.stickyNoteContainer.setVisibility(View.GONE);
            playerView.revisionContainer.setVisibility(View.GONE);

            playerView.defaultSpeedText.setVisibility(View.GONE);
            playerView.firstSpeedText.setVisibility(View.GONE);
            playerView.secondSpeedText.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
        }

        VideoSDK.attach(this);
        // The encryption base URL comes from preferences and falls back to the bundled resource.
        String encurl = PrefUtils.getString("pref_video_enc_url",
                getResources().
                        getString(R.string.service_url_video_encryption),
                getActivity());

        VideoSDK.getInstance(getActivity(), "", "", "", "")
                .SetBaseUrl(encurl);

        this.isLoaded = false;
        DataSource.Factory dataSourceFactory = ((RoboApplication) getActivity().getApplication()).buildDataSourceFactory(true, BANDWIDTH_METER);
        boolean hasExtensions = ((RoboApplication) getActivity().getApplication()).hasExtensions();


        playerView.setControllerVisibilityListener(this);
        playerView.setActivity(getActivity());
        playerView.setListener(this);
        playerView.setFullscreenMode(false);
        playerView.setResumeState(resumeWindow, resumePosition, authkey);
        playerView.setIsRevisionVisible(true);
        playerView.setRevisionState(isRevision, titleView.getText().toString().trim());
        playerView.requestFocus();

        this.noteList = vnoteList;
        playerView.setVNotes(noteList, productContentCode, CommonUtils.getUserCode(getActivity()));
        // Both bounds must be nonzero. They are fed to onPlaybackEnded as played and total
        // milliseconds, so a view is recorded before the player is prepared.
        if (videoStart != 0 && videoend != 0) {
            onPlaybackEnded(videoStart, videoend);
        }

        playerView.setSubTitleUrl(subtitlePath);
        // Offline play first looks for basePath/productCode/courseName/courseName.rp. If that file
        // exists, protected playback is used. Otherwise basePath/productCode/moduleCode is
        // resolved through ContentProviderImpl.
        if (isOnline == false) {
            try {
                String basePath = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                String orgPath = basePath + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + CommonUtils.getCourseName(getActivity());
                File file2 = new File(orgPath + File.separator + CommonUtils.getCourseName(getActivity()) + ".rp");

                if (file2.exists()) {
                    playProtectedContent(shouldAutoStart);
                } else {
                    String videoOffLinePath = basePath + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode;

                    contentProvider = new ContentProviderImpl(getActivity());
                    contentProvider.enableReadOnlySupport();
                    contentProvider.setSharedFolderPath("/mnt/sdcard/shared");
                    contentProvider.setSharedFolderConstant("/mnt/sdcard/shared");

                    Uri uri = Uri.parse(contentProvider.getPlayableContent(videoOffLinePath));
                    Uri[] uriList = {uri};
                    playerView.preparePlayer(uriList, "", false, hasExtensions ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, shouldAutoStart);
                }
            } catch (Exception e) {
                // Any failure while resolving offline content is only printed, so the loading
                // state set above stays visible.
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(ContentKey)) {
            Uri uri = Uri.parse(ContentKey);
            Uri[] uriList = {uri};
            playerView.preparePlayer(uriList, authToken, encrypted, hasExtensions ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, shouldAutoStart);
        } else {
            // With no content key, this undoes the loading state shown above, so the user gets the
            // play control back.
            playerView.loadingProgressBar.setVisibility(View.GONE);
            playerView.playContainer.setVisibility(View.VISIBLE);
            playerView.stickyNoteContainer.setVisibility(View.VISIBLE);
            playerView.revisionContainer.setVisibility(View.VISIBLE);
            playerView.defaultSpeedText.setVisibility(View.VISIBLE);
            playerView.firstSpeedText.setVisibility(View.VISIBLE);
            playerView.secondSpeedText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVnoteUpdated(ArrayList<VNote> data, VNote vnote, boolean isInsert, String ContentKey, String vNoteErrorMsg) {
        // Only inserts are handled. The local list is replaced only if the database save succeeds,
        // and upload needs a network.
        if (isInsert) {
            String dbName = CommonUtils.getProductDbName(getActivity());
            if (DataManager.getInstance(getActivity()).getDataHelper(dbName, false).saveVNote(vnote, CommonUtils.getUserCode(getActivity()), vNoteErrorMsg)) {
                noteList = data;
                if (CommonUtils.isNetworkConnected(getActivity()))
                    MTDataSyncService.startVNoteUpload(getActivity(), CommonUtils.getCourseCode(getActivity()), CommonUtils.getUserCode(getActivity()), productContentCode);
            }
        }
    }

    @Override
    public void onFullscreenClicked(boolean isFullScreen) {
        if (isFullScreen) {
            if (null != playerView && null != playerView.getPlayer()) {
                // The resume window and position are read before releasePlayer, because the
                // fullscreen activity resumes from them.
                this.lastPosition = playerView.getPlayer().getResumePosition();
                this.counterAf = playerView.getPlayer().getResumeWindow();
            }
            playerView.releasePlayer();

            Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
            videoIntent.putExtra("path", contentKey);
            videoIntent.putExtra("isLocked", true);
            videoIntent.putExtra("shouldAutoStart", playerView.getPlayer().isPlayWhenReady());
            videoIntent.putExtra("resumeWindow", counterAf);
            videoIntent.putExtra("resumePosition", lastPosition);
            // isFullscreen carries the revision state here. toggleRevision clears it when a
            // revision is removed.
            videoIntent.putExtra("isrevisionadded", isFullscreen);
            videoIntent.putExtra("backEnabled", false);
            videoIntent.putExtra("productContentCode", productContentCode);
            videoIntent.putExtra("title", titleView.getText().toString());
            videoIntent.putExtra("videospeed", playerView.getSelectedVideoSpeed());

            if (!mIsonline) {
                videoIntent.putExtra("isOnline", false);
                videoIntent.putExtra("videoOffOrgPath", moduleCode);
            } else
                videoIntent.putExtra("isOnline", true);

            if (encrypted) {
                videoIntent.putExtra("authtoken", authToken);
                videoIntent.putExtra("isEncrypted", true);
            } else {
                videoIntent.putExtra("authtoken", "");
                videoIntent.putExtra("isEncrypted", false);
            }
            videoIntent.putParcelableArrayListExtra("vnotedata", this.noteList);
            videoIntent.putExtra("isvnotevisible", true);
            videoIntent.putExtra("subtitlepath", playerView.getSubTitleUrl());
            // Started through the activity, so the result for request 1887 is delivered to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(videoIntent, 1887);
        }
    }

    @Override
    public void toggleRevision(boolean isAdded, final String title) {
        if (isAdded) {
            CommonUtils.showYesNoDialog(playerView, getActivity(), getString(R.string.al_remove_title), getString(R.string.al_remove_msg), new ConfirmCallback() {
                @Override
                public void onConfirm(Object data) {
                    String dbName = CommonUtils.getProductDbName(getActivity());
                    DataManager.getInstance(getActivity()).
                            getDataHelper(dbName, false).
                            removeRevision(productContentCode, CommonUtils.getUserCode(getActivity()));

                    isFullscreen = false;
                    playerView.setRevisionState(false, title);
                }

                @Override
                public void onCancel(Object data) {
                    if (playerView != null) {
                        playerView.startPlayback();
                        playerView.showControls();
                    }
                }
            });
        } else {
            showRevisionDialog();
        }
    }


    @Override
    public void onVisibilityChanged(boolean isHelpSkiped) {
        if (isHelpSkiped) {
            PrefUtils.putBoolean("pref_key_is_help_skip_show_curriculum", true, getActivity());
            // Skipping help records the skip and turns off the curriculum help flag if it is still
            // set.
            if (PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, getActivity())) {
                PrefUtils.putBoolean("pref_key_is_help_show_curriculum", false, getActivity());
            }
        }

        // Incremented before the check, so the first call moves from step 1 to step 2. Overlays
        // keep showing until the step passes pageIndex.
        currentHelpStep++;
        if (currentHelpStep != 0 && currentHelpStep <= pageIndex) {
            showHelpOverlay();
            // The step equal to indexAd scrolls to the bottom. Every other step scrolls back to
            // the top.
            if (currentHelpStep == indexAd) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            } else {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }
    }

    @Override
    public void onHelpDismissed() {
        PrefUtils.putBoolean("pref_key_is_help_show_curriculum", false, getActivity());
    }

    @Override
    public void onSyncEnd(final SyncItem item) {
        AppScreen.RequestType requestType = item.getRequest();
        // An empty or missing name means failure. Content URL requests show it in the player, and
        // everything else shows a toast.
        if (item == null || (item.getName() == null || item.getName().equals(""))) {
            if (requestType == AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL) {
                playerView.showError(getResources().getString(R.string.generic_error));
            } else {
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            return;
        }
        // URL and token responses are shown in the player view instead of a toast, and nothing
        // else runs for them.
        if (requestType == AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL ||
                requestType == AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION) {
            playerView.showError(item.getName());
            return;
        }
        CommonUtils.showToast(getActivity(), item.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onHelpToggled(boolean isHelpVisible) {
        // Stored inverted, so visible help means it will not be shown again.
        PrefUtils.putBoolean("pref_key_is_help_show_curriculum", !isHelpVisible, getActivity());
    }
}
