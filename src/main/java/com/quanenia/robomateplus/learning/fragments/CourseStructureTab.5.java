package com.quanenia.robomateplus.learning.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevia.security.exceptions.LicenseExpiredException;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.database2.RequestQueueManager;
import com.quanenia.response.TokenResponse;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.robomateplus.holyheart.R;
import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import lorritra.listener.ConfirmCallback;
import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.HoloCircularProgressBar;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseStructureTab extends Fragment implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2, com.google.android.youtube.player.d_2.a_2, PlayerAsyncListener,
        SyncListener, LayoutCallback, DialogListener, VideoEventListener {

    TextView hintLabel;
    TextView statusView;
    TextView chapterText;
    TextView emptyIcon;
    TextView dateView;
    TextView durationView;
    TextView titleView;
    TextView headerView;

    RelativeLayout previewLayout;

    HoloCircularProgressBar downloadProgressBar;

    RelativeLayout downloadLayout;
    TextView downloadButtonView;
    TextView downloadingStatusView;
    TextView downloadLabel;

    String viewCount;

    LinearLayout offlineActionContainer;
    LinearLayout onlineActionContainer;
    ProgressBar progressBar;

    String productContentCode, chapterCode, moduleCode, contentUrl, contentKey, authToken;
    boolean isLoaded = false;
    RoboExoPlayerView playerView;
    ContentLoadTask controlListener;
    CourseActionListener listener;
    int currentHelpStep = 1;

    int ratingHelpStep, playHelpStep, vnoteHelpStep, revisionHelpStep, speedHelpStep, testHelpStep, pageIndex = 1;
    private int mChunksDownloaded;
    private int mManifest1Size;
    private int mManifest2Size;
    private int mManifest3Size;
    private int mDownloadStatus;

    RecyclerView recyclerView;

    private boolean mIsDownloadCompleted = false;
    private boolean mIsDestroyed = false;
    private boolean mIsonline;
    private boolean mIsDownloadstarted = false;

    boolean encrypted;

    DownloadTask downloadTask;
    long lastPosition;
    int lastWindowIndex;
    Timer elapsedTimer;


    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        initIcons();
        watchedSeconds = 0;
        isLoaded = false;

        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // The stored module code decides the screen. An empty value shows the empty state. A value
        // containing "lock" shows the lock state. Any other value starts loading the content.
        String value = PrefUtils.getString("pref_key_selected_module_code", "", getActivity());
        if (value.isEmpty()) {
            scrollView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            chapterText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (value.contains("lock")) {
            // The locked value must contain at least one "_". The part after the first "_" is the
            // title shown in quotes. For example, "lock_Algebra" shows "Algebra" in quotes.
            String[] titleLabels = value.split("_");
            scrollView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            chapterText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            CommonUtils.setTextViewStyle(getActivity(), emptyIcon, "l", getResources().getColor(R.color.no_data_icon_color), 0,
                    getResources().getDimension(R.dimen.lock_image_size));
            chapterText.setText("\"" + titleLabels[1] + "\"");
            statusView.setText(getResources().getString(R.string.chapter_lock_message));

        } else {
            // Loading starts only while the fragment is attached and has not been torn down.
            // onDestroy and onDetach set mIsDestroyed, which closes this path.
            if (getActivity() != null && isAdded() && !mIsDestroyed) {

                // Download counters are cleared so progress from an earlier chapter does not carry
                // into this one.
                mChunksDownloaded = 0;
                mManifest1Size = 0;
                mManifest2Size = 0;
                mManifest3Size = 0;

                mIsDownloadCompleted = false;
                mIsDestroyed = false;

                VideoSDK.attach(this);
                // The base URL comes from preferences. It falls back to the bundled resource when
                // no preference is stored.
                VideoSDK.getInstance(getActivity(), "", "", "", "").SetBaseUrl(
                        PrefUtils.getString("pref_video_enc_url", getResources().getString(R.string.service_url_video_encryption), getActivity()));

                // The task is kept in a field so onDestroy and onDetach can cancel it if it has
                // not finished.
                controlListener = new ContentLoadTask();
                controlListener.execute();
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any failure here is rethrown as a ClassCastException, so a host activity that does
            // not implement CourseActionListener fails at attach time.
            listener = (CourseActionListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoCompletedListner");
        }
    }

    /**
     * This count is reset to 0 in onActivityCreated. It is read when a first view is reported, and
     * only counts above 5 are reported.
     */
    int watchedSeconds = 0;

    public void playCoinSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.coinfalling);
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }

    @Override
    public void onClick(View view) {
        if (view == previewLayout) {

            if (playerView != null && playerView.getPlayer() != null) {

                // The timer is stopped before reporting so watchedSeconds cannot change while the
                // report is built.
                if (elapsedTimer != null) {
                    elapsedTimer.cancel();
                    elapsedTimer = null;
                    Log.d("Video spent time :", String.valueOf(watchedSeconds));
                }

                // A view is reported only when viewCount is "0" and more than 5 seconds were
                // watched. The third argument is the player value divided by 1000 and rounded half
                // up. For example, 90500 becomes 91 and 90499 becomes 90.
                if (viewCount.equals("0") && watchedSeconds > 5) {
                    queueDataDownload("Video", 0,
                            Math.round((float) playerView.getPlayer().g() / 1000F), watchedSeconds,
                            "0", false);
                }
            }
            // The player is paused before the rating dialog opens, whether or not a report was
            // sent.
            pausePlayer();
            showRatingDialog();

        } else if (view == offlineActionContainer) {
            mIsonline = false;
            try {
                playDecryptedContent();
            } catch (LicenseExpiredException e) {
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
                playerView.showError(getResources().getString(R.string.al_content_expired));
            } catch (com.soldevia.security.exceptions.SecurityException e) {
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
                playerView.showError(getResources().getString(R.string.al_content_migration_not_done));
            } catch (Exception e) {
                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
            }
        } else if (view == onlineActionContainer) {
            // Online playback always starts with false. The completion path passes true instead.
            mIsonline = true;
            playContent(false);
        } else if (view == downloadLayout) {

            // The same view toggles behaviour: it starts a download when none is running and asks
            // to abort one that is running. The network check applies only to starting.
            if (!mIsDownloadstarted) {
                if (!CommonUtils.isNetworkConnected(getActivity())) {

                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_SHORT,
                            Gravity.CENTER);
                    return;
                }
                CommonUtils.showYesNoDialog(downloadLayout, getActivity(),
                        getResources().getString(R.string.download_confirmation_title),
                        getResources().getString(R.string.download_confirmation_desc), new ConfirmCallback() {
                            @Override
                            public void onConfirm(Object data) {

                                String id = CommonUtils.getUserCode(getActivity());
                                // The server answers with JSON carried in the item's name. The
                                // download proceeds only when both "isSuccess" and "AllowDownload"
                                // are true.
                                ApiManager.getInstance(getActivity()).getService().requestVideoDownloadStatus(id, productContentCode, 1,
                                        AppScreen.RequestType.USER_VIDEO_DOWNLOAD_STATUS, new SyncListener() {
                                            @Override
                                            public void onSyncStart(SyncItem item) {
                                                String value = item.getName();
                                                if (!TextUtils.isEmpty(value)) {
                                                    try {
                                                        JSONObject object = new JSONObject(value);
                                                        boolean isSuccess = object.getBoolean("isSuccess");
                                                        boolean allowDownload = object.getBoolean("AllowDownload");

                                                        // "Message" is optional. When it is missing, the
                                                        // generic cannot-download text is shown.
                                                        String message = object.has("Message") ? object.getString("Message")
                                                                : getResources().getString(R.string.message_unable_to_download_video);

                                                        if (isSuccess && allowDownload) {

                                                            // Only a download that is resumed (1) or not yet started (0) is (re)started
                                                            if (mDownloadStatus == 1
                                                                    || mDownloadStatus == 0) {


                                                                // The second put of "status" replaces the first, so
                                                                // the event carries "started" for status 0 and
                                                                // "resume" for status 1.
                                                                HashMap<String, Object> map = new HashMap<String, Object>();
                                                                map.put("Action_performed", "video_downloaded");
                                                                map.put("status", "completed");
                                                                map.put("course_name", CommonUtils.getProductName(getActivity()));
                                                                map.put("subject_name", PrefUtils.getString("pref_key_course_structure_subject_display_name", "", getActivity()));
                                                                map.put("status", mDownloadStatus == 0 ? "started" : "resume");
                                                                CommonUtils.trackEvent(getActivity(), map,
                                                                        "Content_View");

                                                                // Counters are cleared before the manifest request
                                                                // so progress is counted from zero.
                                                                mChunksDownloaded = 0;
                                                                mManifest1Size = 0;
                                                                mManifest2Size = 0;
                                                                mManifest3Size = 0;
                                                                mIsDownloadstarted = true;
                                                                // Status 1 marks a running download. It is saved
                                                                // under a per-chapter key; for chapterCode "C12" the
                                                                // key is "C12_pref_key_video_state".
                                                                mDownloadStatus = 1;

                                                                // This flag records that some chapter's download
                                                                // state changed.
                                                                PrefUtils.putBoolean("pref_key_video_state_changed", true,
                                                                        getActivity());

                                                                PrefUtils.putInt(String.format("%1$s_pref_key_video_state", chapterCode), mDownloadStatus,
                                                                        getActivity());

                                                                // The host is told the chapter moved to state 1. It
                                                                // is told state 0 if the download is later refused.
                                                                listener.onAction(1, chapterCode);

                                                                downloadButtonView.setVisibility(View.INVISIBLE);
                                                                downloadingStatusView.setVisibility(View.VISIBLE);
                                                                downloadProgressBar.setVisibility(View.VISIBLE);
                                                                // The reset is posted so it runs on a later pass of
                                                                // the UI loop, after the visibility change above.
                                                                downloadProgressBar.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        downloadProgressBar.setProgress(0.0F);
                                                                    }
                                                                }, 0L);
                                                                downloadLabel.setText(getResources().getString(R.string.saving_offline));

                                                                // Without a content key, the content URL is fetched
                                                                // first and the manifest download follows from its
                                                                // response. With a key, the manifest is requested
                                                                // directly.
                                                                if (TextUtils.isEmpty(contentKey)) {
                                                                    ApiManager.getInstance(getActivity()).getService()
                                                                            .requestContentUrl(moduleCode, productContentCode,
                                                                                    AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, new SyncListener() {
                                                                                        @Override
                                                                                        public void onSyncStart(SyncItem item) {
                                                                                            TokenResponse tokenResponse = (TokenResponse) item;
                                                                                            // A URL ending in ".mp4" cannot be downloaded. The
                                                                                            // state goes back to 0, the host is notified, and
                                                                                            // the button is restored.
                                                                                            if (tokenResponse.getName().toLowerCase().contains(".mp4")) {
                                                                                                mDownloadStatus = 0;
                                                                                                listener.onAction(0, chapterCode);
                                                                                                CommonUtils.showToast(getActivity(),
                                                                                                        getResources().getString(R.string.video_not_available_for_download),
                                                                                                        Toast.LENGTH_SHORT, Gravity.CENTER);
                                                                                                updateDownloadButton();
                                                                                                return;
                                                                                            }
                                                                                            // The returned name is used as both the URL and the
                                                                                            // key.
                                                                                            contentUrl = tokenResponse.getName();
                                                                                            contentKey = tokenResponse.getName();
                                                                                            encrypted = tokenResponse.getIsHasToken();
                                                                                            // Despite its name, this holds a URL: the API root
                                                                                            // followed by the video-key path formatted with
                                                                                            // productContentCode.
                                                                                            authToken = PrefUtils.getString(
                                                                                                    "pref_api_root_url",
                                                                                                    getActivity().getResources()
                                                                                                            .getString(R.string.service_url_root),
                                                                                                    getActivity())
                                                                                                    + String.format(
                                                                                                    getActivity().getResources().getString(
                                                                                                            R.string.service_url_get_video_key),
                                                                                                    productContentCode);

                                                                                            // The storage sub-path is
                                                                                            // productCode/subjectCode/productContentCode, for
                                                                                            // example "P1/S2/PC3". The same path is built in the
                                                                                            // else branch, and the two must stay in step.
                                                                                            String subPath = CommonUtils
                                                                                                    .getProductCode(getActivity())
                                                                                                    + File.separator
                                                                                                    + PrefUtils.getString(
                                                                                                    "pref_key_course_structure_subject_code",
                                                                                                    "", getActivity())
                                                                                                    + File.separator + productContentCode;
                                                                                            // This fragment is passed as the listener, so
                                                                                            // manifest results arrive in its own SyncListener
                                                                                            // methods.
                                                                                            ApiManager
                                                                                                    .getInstance(getActivity())
                                                                                                    .getService()
                                                                                                    .downloadManifest(contentKey,
                                                                                                            authToken,
                                                                                                            subPath,
                                                                                                            AppScreen.RequestType.APP_DOWNLOAD_MANIFEST,
                                                                                                            CourseStructureTab.this);
                                                                                        }

                                                                                        @Override
                                                                                        public void onSyncEnd(SyncItem item) {
                                                                                            AppScreen.RequestType requestType = item
                                                                                                    .getRequest();
                                                                                            if (item == null
                                                                                                    || item.getName() == null
                                                                                                    || item.getName().equals("")) {
                                                                                                CommonUtils
                                                                                                        .showToast(
                                                                                                                getActivity(),
                                                                                                                getResources()
                                                                                                                        .getString(
                                                                                                                                R.string.generic_error),
                                                                                                                Toast.LENGTH_SHORT,
                                                                                                                Gravity.CENTER);
                                                                                            } else {
                                                                                                // A failed content-URL request shows its message on
                                                                                                // the player. Any other request shows its message as
                                                                                                // a toast.
                                                                                                switch (requestType) {
                                                                                                    case USER_ACCESS_CONTENT_URL_EXTERNAL:
                                                                                                        item.getCode();
                                                                                                        playerView.showError(item.getName());
                                                                                                        break;
                                                                                                    default:
                                                                                                        CommonUtils.showToast(getActivity(),
                                                                                                                item.getName(),
                                                                                                                Toast.LENGTH_SHORT,
                                                                                                                Gravity.CENTER);
                                                                                                        break;
                                                                                                }
                                                                                            }
                                                                                            // The button is refreshed on every end result, error
                                                                                            // or not.
                                                                                            updateDownloadButton();
                                                                                        }
                                                                                    });
                                                                } else {
                                                                    String subPath = CommonUtils.getProductCode(getActivity())
                                                                            + File.separator
                                                                            + PrefUtils.getString(
                                                                            "pref_key_course_structure_subject_code",
                                                                            "", getActivity()) + File.separator + productContentCode;
                                                                    ApiManager
                                                                            .getInstance(getActivity())
                                                                            .getService()
                                                                            .downloadManifest(contentKey, authToken, subPath,
                                                                                    AppScreen.RequestType.APP_DOWNLOAD_MANIFEST,
                                                                                    CourseStructureTab.this);
                                                                }
                                                            }
                                                        } else {
                                                            CommonUtils.showToast(
                                                                    getActivity(),
                                                                    message,
                                                                    Toast.LENGTH_SHORT, Gravity.CENTER);
                                                        }
                                                        // A handled response returns here. The generic toast
                                                        // below appears only for an empty response or JSON
                                                        // that fails to parse, including missing keys.
                                                        return;

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                CommonUtils.showToast(getActivity(),
                                                        getResources().getString(R.string.message_unable_to_download_video),
                                                        Toast.LENGTH_SHORT, Gravity.CENTER);

                                            }

                                            @Override
                                            public void onSyncEnd(SyncItem item) {
                                                // An empty end result shows the generic
                                                // cannot-download text. Otherwise the server's text
                                                // is shown.
                                                if (item == null || item.getName() == null || item.getName().equals("")) {
                                                    CommonUtils
                                                            .showToast(
                                                                    getActivity(),
                                                                    getResources().getString(R.string.message_unable_to_download_video),
                                                                    Toast.LENGTH_SHORT, Gravity.CENTER);
                                                } else {
                                                    CommonUtils.showToast(getActivity(),
                                                            item.getName(),
                                                            Toast.LENGTH_SHORT, Gravity.CENTER);
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onCancel(Object data) {

                            }

                        });
            } else {
                CommonUtils.showYesNoDialog(downloadLayout, getActivity(),
                        getResources().getString(R.string.download_confirmation_title),
                        getResources().getString(R.string.abort_download_desc), new ConfirmCallback() {
                            @Override
                            public void onConfirm(Object data) {
                                // Confirming the abort hands all cleanup to resetDownloadState.
                                resetDownloadState();
                            }

                            @Override
                            public void onCancel(Object data) {

                            }
                        });
            }
        }
    }

    ScrollView scrollView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout switches with orientation only when rotation is enabled or the subscription
        // is monthly.
        if (CommonUtils.isRotationEnabled(getActivity()) || CommonUtils.isMonthlySubscription(getActivity())) {
            Log.d("SAN", "CourseStructureTab-->" + newConfig.orientation);
            setFullscreenLayout(newConfig.orientation);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_structure_tab, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Calling super keeps the Activity overload running on platforms that route through this
     * method. That overload is where listener is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This flag blocks a later onActivityCreated from starting a new load.
        mIsDestroyed = true;
        mIsDownloadstarted = false;
        listener = null;
        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
            Log.i("SAN", "CourseStructre_OnDestroy");
        }
        // cancel(false) lets a running background step finish instead of interrupting it. It only
        // marks the task as cancelled.
        if (controlListener != null && controlListener.getStatus() != AsyncTask.Status.FINISHED) {
            controlListener.cancel(false);
        }
        controlListener = null;
        cancelDownload();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsDestroyed = true;
        mIsDownloadstarted = false;
        listener = null;
        if (controlListener != null && controlListener.getStatus() != AsyncTask.Status.FINISHED) {
            controlListener.cancel(false);

        }
        controlListener = null;
        cancelDownload();
    }

    @Override
    public void onError(String value) {
        progressBar.setVisibility(View.GONE);
        playerView.showError(value);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isLoaded is set here and cleared in onActivityCreated.
        isLoaded = true;

        // Position and window index are saved to the product database before releasePlayer, while
        // the player still holds them.
        if (playerView != null && playerView.getPlayer() != null) {
            lastPosition = playerView.getPlayer().h();
            lastWindowIndex = playerView.getPlayer().f();

            String productCode = CommonUtils.getProductDbName(getActivity());
            DataManager.getInstance(getActivity()).getDatabase(productCode, false)
                    .saveVideoPosition(productContentCode, lastPosition, lastWindowIndex);

            playerView.releasePlayer();

            if (viewCount.equals("0") && watchedSeconds > 5) {
                queueDataDownload("Video", 0,
                        Math.round((float) playerView.getPlayer().g() / 1000F), watchedSeconds,
                        "0", false);

            }
        }
        // Pending content-URL requests are cancelled by their tag so their responses do not arrive
        // while the fragment is paused.
        RequestQueueManager.getInstance(getActivity()).cancelAll(AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL.toString());
    }

    @Override
    public void onVideoCompleted(boolean isCompleted) {

        // The timer runs only while the control shows something other than the play label. When
        // the control reads "play", the timer is stopped.
        if (playerView != null && playerView.getPlayer() != null) {
            if (playerView.playText.getText().equals(getResources().getString(R.string.play))) {
                if (elapsedTimer != null) {
                    elapsedTimer.cancel();
                    elapsedTimer = null;
                    Log.d("Video spent time :", String.valueOf(watchedSeconds));
                }
            } else {
                startElapsedTimer();
            }
        }

        // On completion, an offline product whose module folder already exists on the storage
        // location does not replay. For example, location "/x", product "P1" and module "M5" give
        // the folder "/x/P1/M5".
        if (isCompleted) {

            startElapsedTimer();
            if (!CommonUtils.isProductOnline(getActivity())) {
                String value = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                File directory = new File(value + File.separator + CommonUtils.getProductCode(getActivity())
                        + File.separator + moduleCode);
                if (directory.exists()) {

                    return;
                }
            }
            playContent(isCompleted);
        }
    }

    public void pausePlayer() {

        // Both checks are needed because the player can be absent before loading and after
        // release.
        if (playerView != null && playerView.getPlayer() != null) {

            playerView.getPlayer().a(false);
            // The play icon is shown so the control matches the paused state.
            playerView.showPlayIcon();
        }
    }

    // Assigns the order of the help hints depending on which views are shown
    public void resolveHelpSteps() {
        // Steps are numbered from 1, and pageIndex ends up as the number of the last step.
        currentHelpStep = 1;
        ratingHelpStep = 1;
        pageIndex = 1;
        // With a video, rating is step 1, the player controls are steps 2 to 5, and tests are step
        // 6 when the test list is shown.
        if (playerView.noVideoText.getVisibility() == View.GONE) {
            playHelpStep = 2;
            vnoteHelpStep = 3;
            revisionHelpStep = 4;
            speedHelpStep = 5;
            pageIndex = 5;
            if (recyclerView.getVisibility() == View.VISIBLE) {
                testHelpStep = 6;
                pageIndex = 6;
            }
        } else if (recyclerView.getVisibility() == View.VISIBLE) {

            // Without a video, only rating and tests remain. The player steps are set to 0 so they
            // never match a step numbered from 1.
            testHelpStep = 2;
            pageIndex = 2;
            playHelpStep = 0;
            vnoteHelpStep = 0;
            revisionHelpStep = 0;
            speedHelpStep = 0;
        }

    }

    public void showHelpOverlay() {

        // On the last step this flag is cleared, so the dialog is told not to show the overlay
        // again.
        boolean isHelpForOverlay = PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, getActivity());

        ViewGroup target = null;
        String hintTitle = "", hintMessage = "", nextText = getResources().getString(R.string.next);
        boolean isLastStep = false;
        int hintSide = 0;

        // This chain is ordered. When two step fields hold the same number, the earlier branch
        // wins. When no branch matches, target stays null.
        if (currentHelpStep == playHelpStep) {

            target = playerView.playContainer;
            hintTitle = getResources().getString(R.string.play);
            hintMessage = getResources().getString(R.string.video_play_desc);
        } else if (currentHelpStep == vnoteHelpStep) {

            target = playerView.stickyNoteContainer;
            hintTitle = getResources().getString(R.string.vnote);
            hintMessage = getResources().getString(R.string.vnote_desc);
        } else if (currentHelpStep == revisionHelpStep) {

            target = playerView.revisionContainer;
            hintTitle = getResources().getString(R.string.revision);
            hintMessage = getResources().getString(R.string.revision_desc);
        } else if (currentHelpStep == speedHelpStep) {

            target = playerView.speedContainer;
            hintTitle = getResources().getString(R.string.help_video_speed_title);
            hintMessage = getResources().getString(R.string.help_video_speed_desc);
            // A step is the last one only when its number equals pageIndex. The last step gets the
            // "got it" label and ends the overlay.
            if (currentHelpStep == pageIndex) {
                nextText = getResources().getString(R.string.gotit);
                isLastStep = true;
                isHelpForOverlay = false;
            }
            // The speed and test hints use side 1. The others keep side 0.
            hintSide = 1;

        } else if (currentHelpStep == ratingHelpStep) {

            target = previewLayout;

            hintTitle = getResources().getString(R.string.rating);
            hintMessage = getResources().getString(R.string.rating_desc);

            // Rating is the last step only when pageIndex is 1, which means neither the video
            // controls nor the test list is shown.
            if (currentHelpStep == pageIndex) {
                nextText = getResources().getString(R.string.gotit);
                isLastStep = true;
                isHelpForOverlay = false;
            }
        } else if (currentHelpStep == testHelpStep) {

            target = this.recyclerView;
            hintTitle = getResources().getString(R.string.test_tile);
            hintMessage = getResources().getString(R.string.test_tile_desc);
            if (currentHelpStep == pageIndex) {
                nextText = getResources().getString(R.string.gotit);
                isLastStep = true;
                isHelpForOverlay = false;
            }

            hintSide = 1;

        }

        CommonUtils.showCustomDialog(getActivity(), target, hintTitle, nextText, hintMessage, isLastStep, isHelpForOverlay, hintSide,
                this, PrefUtils.getBoolean("pref_key_is_help_skip_show_curriculum", false, getActivity()));
    }

    public interface CourseActionListener {

        /**
         * type is 1 when a chapter's download starts and 0 when it is refused. The second argument
         * is the chapter code.
         */
        void onAction(int type, String bundle);

        void onCodeChanged(String code);
    }

}
