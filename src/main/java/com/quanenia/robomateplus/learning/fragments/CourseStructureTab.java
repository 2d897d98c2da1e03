package com.quanenia.robomateplus.learning.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.soldevia.security.impl.ContentProviderImpl;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.youtube.player.YouTubePlayerView;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.RevisionContent;
import com.quanenia.model.StudyEvent;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.adapter.TestListAdapter;
import com.quanenia.robomateplus.intentservices.MTDataDownlaodService;
import com.robomateplus.holyheart.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import lorritra.customdialog.DialogListener;
import lorritra.model.VNote;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.HoloCircularProgressBar;
import lorritra.lorritra.PrefUtils;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoEventListener;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.quanenia.callback.SyncItem;
import java.text.DecimalFormat;
import java.util.TimerTask;
import lorritra.RoboApplication;
import lorritra.lorritra.AppScreen.RequestType;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.animation.AccelerateDecelerateInterpolator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.quanenia.model.ContentItem;
import com.quanenia.model.TestPaper;
import com.quanenia.model.UserActivity;
import com.quanenia.response.TokenResponse;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.robomateplus.learning.ActivityCourseStructureMobile;
import com.quanenia.robomateplus.learning.RoboCurriculumActivity;
import java.util.HashMap;
import lorritra.animation.CoinAnimationBuilder;
import lorritra.listener.ConfirmCallback;
import lorritra.sparkButton.SparkButton;
import lorritra.videoview.VideoViewActivity;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import com.soldevia.security.exceptions.LicenseExpiredException;
import com.quanenia.database2.RequestQueueManager;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.PendingIntent;
import android.support.v4.app.TaskStackBuilder;
import com.google.android.exoplayer2.util.Util;
import com.quanenia.response.FileDownloadResponse;
import com.quanenia.robomateplus.LandingPage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.Queue;
import android.support.v7.widget.LinearLayoutManager;
import android.webkit.WebViewClient;

/**
 * The fragment is itself the listener for the player, the API and download services, VideoSDK, the
 * test list adapter and the help dialog. Replies from these different sources therefore meet in
 * shared methods such as onSyncStart and onSyncEnd and are told apart by their request type. Many
 * of those callbacks can arrive after the user has left, which is why they test getActivity(),
 * isAdded() and mIsDestroyed before touching views.
 */
public class CourseStructureTab extends Fragment implements View.OnClickListener,
        PlaybackControlView.VisibilityListener, YouTubePlayer.OnInitializedListener,
        PlayerAsyncListener, SyncListener, LayoutCallback, DialogListener, VideoEventListener {
    private static final int CIRCLE_SHAPE = 0;
    private static final int RECTANGLE_SHAPE = 1;
    /**
     * Static, so every instance of this fragment shares one meter. Each player preparation hands
     * the same instance both to buildDataSourceFactory and to preparePlayer.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Host activity, cast in onAttach(Activity) and set to null in onDestroy and onDetach.
     * onAction receives a download status value and the chapter code. onCodeChanged receives the
     * chapter code after a video is watched past 90 percent.
     */
    CourseActionListener listener;
    TextView emptyIcon;
    TextView chapterText;
    TextView statusView;
    /**
     * isEnabled and isRedirecting are shared with the WebViewClient built in displayCourseContent.
     * Together they decide whether a finished page load closes the progress dialog or only ends a
     * redirect.
     */
    boolean isEnabled = true;
    boolean isRedirecting = false;
    /**
     * Taken from the server's token flag for the content URL. It is passed with authToken to
     * preparePlayer and, as isEncrypted, to VideoViewActivity.
     */
    boolean encrypted;
    /**
     * Newest DownloadTask started by onSyncStart. cancelDownload stops only this one. Earlier
     * tasks in the chain stop acting because they check mIsDownloadstarted before their background
     * work and again in onPostExecute.
     */
    DownloadTask downloadTask;
    int retryCount;
    /**
     * Playback position in milliseconds, saved in onPause and onStop and passed back to loadVideo
     * by onResume. onPlaybackEnded sets it to -1, and onFullscreenClicked overwrites it with the
     * player's resume position.
     */
    long lastPosition;
    /**
     * Seconds counted by the elapsedTimer thread while playback runs. queueDataDownload,
     * onActivityCreated and onResume reset it to 0. Video events send it as the event's time
     * spent.
     */
    int watchedSeconds = 0;
    /**
     * Number of the help hint currently shown. resolveHelpSteps resets it to 1 and onHelpNext
     * increments it. showHelpOverlay compares it with the step numbers declared further down.
     */
    int currentHelpStep = 1;
    /**
     * Rating text shown for the content. displayCourseContent falls back to a default string
     * resource when the item has no rating.
     */
    String ratingValue;
    /**
     * Background timer that drives watchedSeconds. onClick and onVideoCompleted cancel it and set
     * it to null when counting must stop.
     */
    Timer elapsedTimer;
    LinearLayout testContainer;
    RelativeLayout previewLayout;
    LinearLayout offlineActionContainer;
    RelativeLayout downloadLayout;
    TextView downloadButtonView;
    TextView downloadingStatusView;
    RelativeLayout htmlContainer;
    LinearLayout onlineContainer;
    LinearLayout errorContainer;
    YouTubePlayerView youTubePlayerView;
    RoboExoPlayerView playerView;
    TextView downloadLabel;
    TextView titleView;
    TextView durationView;
    TextView dateView;
    TextView ratingIcon;
    TextView ratingText;
    TextView extraText;
    TextView offlineIcon;
    TextView sampleRateView;
    boolean isFirstLaunch = true;
    /**
     * Count of segments that finished downloading across all stream playlists. It is reset to 0
     * when a download starts or is reset, and compared with the sum of the three manifest sizes to
     * decide when to verify.
     */
    private int mChunksDownloaded;
    HoloCircularProgressBar downloadProgressBar;
    /**
     * Created lazily by DownloadTask.ensureNotificationBuilder in the master manifest step. Later
     * steps reuse the same builder and post to notification id 1, so progress, completion and
     * failure messages replace one another.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Download state read from the content item. updateDownloadButton shows the resume style for
     * 1, the saved style for 2 and the start style for anything else. playContent plays the local
     * playlist only when this is 2.
     */
    private int mDownloadStatus;
    /**
     * Segment counts of the first, second and third stream playlists, in the order their responses
     * arrive; 0 means not yet known. The progress estimate and the completion check in
     * DownloadTask both read all three.
     */
    private int mManifest1Size;
    private int mManifest2Size;
    private int mManifest3Size;
    private View mDivider;
    /**
     * Kept so setFullscreenLayout can dismiss an open rating dialog on rotation and build a new
     * one. The new dialog picks the layout for the new orientation.
     */
    private Dialog mRatingDialog;
    private RelativeLayout mCoinContainer;
    private RelativeLayout mVideoContainer;
    private LinearLayout mVideoDetailContainer;
    private RelativeLayout mFlipCoinContainer;
    /**
     * True when the current video comes from the network rather than the device.
     * onFullscreenClicked passes it on and, when false, adds moduleCode as the offline path.
     * addRevisionAndDismiss uses it to choose where to grab a thumbnail frame.
     */
    private boolean mIsonline;
    /**
     * Guards the verify step so it is queued only once, even if more segment tasks finish after
     * the counter reaches the total.
     */
    private boolean mIsDownloadCompleted = false;
    /**
     * Auto-start choice saved by playProtectedContent. playVideoFile reads it later, after
     * VideoSDK has resolved the content into a playable path.
     */
    private boolean mIsResumePlay = false;
    /**
     * Set in onDestroy and onDetach. Async callbacks test it together with getActivity() and
     * isAdded() before touching views or the database.
     */
    private boolean mIsDestroyed = false;
    /**
     * True while a save-offline run is active. It is set when the server allows the download and
     * cleared by resetDownloadState, onDestroy and onDetach. onSyncStart starts new DownloadTask
     * steps only while it is set, and each task checks it again before and after its background
     * work.
     */
    private boolean mIsDownloadstarted = false;
    /**
     * Read from item.isAvChanged(). When set, displayCourseContent hides the player and shows an
     * explanatory message with the offline button instead of playing straight away.
     */
    boolean isOfflineOnly = false;
    /**
     * pageIndex is the number of the last help step as computed by resolveHelpSteps. onHelpNext
     * shows further hints only while currentHelpStep has not passed it.
     */
    int pageIndex = 1;
    int pageCount = 1;
    TestListAdapter testAdapter;
    TextView hintLabel;
    ProgressBar progressBar;
    ImageView coinImage;
    ImageView coinCopyView;
    RecyclerView recyclerView;
    TextView headerView;
    int contentSeconds, sessionSeconds, reviewSeconds, totalSeconds;
    int resumeWindow;
    /**
     * VNotes of the current video, loaded from the first content item. After onVnoteUpdated saves
     * a note, the player's list replaces it. It is passed to the player, to setFullscreenLayout
     * and to VideoViewActivity.
     */
    ArrayList<VNote> noteList;
    /**
     * Holds whether the current content is in the user's revision list. It is set from
     * item.isRevisionAdded(), set to true or false by addRevisionAndDismiss, and cleared when a
     * revision is deleted. It is passed as the revision state to loadVideo and as isrevisionadded
     * to VideoViewActivity.
     */
    boolean isFullscreen;
    /**
     * moduleCode holds the first item's content file URL or relative path. contentKey holds the
     * path or URL last handed to the player. contentUrl and authToken hold the server's stream URL
     * and the key URL built for it.
     */
    String contentUrl, productContentCode, moduleCode, chapterName, contentPath, contentTitle, contentFileName, contentKey, viewCount, contentTypeCode, authToken;
    ScrollView scrollView;
    /**
     * Created by playDecryptedContent and by the offline branch of loadVideo.
     * addRevisionAndDismiss resolves the offline video path through it, so one of those must have
     * run before an offline thumbnail can be made.
     */
    ContentProviderImpl contentProvider;
    ContentLoadTask contentLoadTask;
    WebView webView;

    /**
     * Returns <external files dir>/PlThumbnail/<pcCode>.png, creating the folder and a .nomedia
     * marker the first time. Example: pcCode C7 gives .../PlThumbnail/C7.png. The result is null
     * only when the marker cannot be created; once the folder exists, no checks are made.
     */
    private String getThumbnailPath(String pcCode) {
        String extension = ".png";
        String thumbFileName = pcCode + extension;
        File dataDir = new File(this.getActivity().getExternalFilesDir(null),
                "PlThumbnail");
        File thumbDir = new File(dataDir, "");
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
            try {
                // A .nomedia file tells the platform's media scanner not to index the folder,
                // which keeps saved thumbnails out of gallery apps.
                new File(thumbDir, ".nomedia").createNewFile();

            } catch (Exception ex) {
                Log.i("SAN",
                        "Can't create \".nomedia\" file in application external cache directory");
                return null;
            }
        }
        return thumbDir + File.separator + thumbFileName;
    }

    /**
     * Looks up every view from the inflated layout and gives the player its first settings.
     * onCreateView calls it, so these fields are set before onActivityCreated and every later
     * method. Some fields share a view id, so a change made through one of them shows through the
     * other.
     */
    private void bindViews(View view) {

        titleView = (TextView) view.findViewById(R.id.txtTitle);
        // The download notifications are titled with the same title view.
        txt_VideoTitle = titleView;
        durationView = (TextView) view.findViewById(R.id.txtDuration);
        dateView = (TextView) view.findViewById(R.id.txtView);
        mDivider = view.findViewById(R.id.divider);
        mVideoDetailContainer = (LinearLayout) view.findViewById(R.id.video_detail_container);
        mVideoContainer = (RelativeLayout) view.findViewById(R.id.fragmentVideo);
        scrollView = (ScrollView) view.findViewById(R.id.coursestructure_sr);
        ratingIcon = (TextView) view.findViewById(R.id.txtMyRating);
        ratingText = (TextView) view.findViewById(R.id.txtOverallRating);
        emptyIcon = (TextView) view.findViewById(R.id.img_empty);
        chapterText = (TextView) view.findViewById(R.id.txt_no_module);
        statusView = (TextView) view.findViewById(R.id.coursestructurenodatatv);
        testContainer = (LinearLayout) view.findViewById(R.id.testlist_container);
        playerView = (RoboExoPlayerView) view.findViewById(R.id.player_view);
        // The player reports controller show and hide to onVisibilityChange, which mirrors the
        // change on the overlay controls and the watermark.
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        playerView.setActivity(getActivity());
        playerView.setFullscreenMode(false);
        // Only on phone user agents, or with portrait mode enabled, does the player's seek bar and
        // fullscreen setting change from the layout's default.
        if (CommonUtils.isMobileUserAgent(getActivity())
                || CommonUtils.isPortraitModeEnabled(getActivity())) {
            playerView.setSeekbarAndFullscreenVisible(true, false);
        }

        headerView = (TextView) view.findViewById(R.id.txtHeader);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.avcontainer_progressbar);
        // SRC_IN keeps the spinner's shape and alpha but paints it red.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        extraText = (TextView) view.findViewById(R.id.online_play_icon);
        offlineIcon = (TextView) view.findViewById(R.id.offline_play_icon);
        offlineActionContainer = (LinearLayout) view.findViewById(R.id.offline_container);
        onlineContainer = (LinearLayout) view.findViewById(R.id.online_container);
        hintLabel = (TextView) view.findViewById(R.id.tv_user_hint);
        errorContainer = (LinearLayout) view.findViewById(R.id.online_offline_icon_container);
        // Both play buttons get rounded backgrounds with their own pressed and normal colours and
        // the same corner radius resource.
        CommonUtils.setRoundedBackground(getActivity(),
                onlineContainer,
                1,
                R.color.transparent_bg,
                R.color.online_pressed_color,
                R.color.online_color,
                R.color.online_color,
                getResources().getInteger(R.integer.video_play_online_radius));
        CommonUtils.setRoundedBackground(getActivity(),
                offlineActionContainer,
                1,
                R.color.transparent_bg,
                R.color.offline_pressed_color,
                R.color.offline_color,
                R.color.offline_color,
                getResources().getInteger(R.integer.video_play_online_radius));

        sampleRateView = (TextView) view.findViewById(R.id.txtSampleRate);
        downloadButtonView = (TextView) view.findViewById(R.id.txtDownloadIcon);
        downloadingStatusView = (TextView) view.findViewById(R.id.tv_progress);
        downloadLabel = (TextView) view.findViewById(R.id.txtDownload);
        previewLayout = (RelativeLayout) view.findViewById(R.id.RatingContainer);
        downloadLayout = (RelativeLayout) view.findViewById(R.id.downloadContainer);
        downloadProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.video_download_status);
        youTubePlayerView = (YouTubePlayerView) view.findViewById(R.id.youtube_view);
        htmlContainer = (RelativeLayout) view.findViewById(R.id.html_container);
        webView = (WebView) view.findViewById(R.id.courseStructurewebview);
        mCoinContainer = (RelativeLayout) view.findViewById(R.id.coin_container);
        coinImage = (ImageView) view.findViewById(R.id.coin);
        coinCopyView = (ImageView) view.findViewById(R.id.coinCopy);
        mFlipCoinContainer = (RelativeLayout) view.findViewById(R.id.container_flip);
        // These fields reuse view ids bound above. The three containers all point to the online
        // play button, viewCountView is dateView's view, and txt_DownloadPercent is
        // downloadingStatusView's view.
        errorView = (TextView) view.findViewById(R.id.txt_video_error);
        onlineActionContainer = (LinearLayout) view.findViewById(R.id.online_container);
        statusContainer = (LinearLayout) view.findViewById(R.id.online_container);
        extraContainer = (LinearLayout) view.findViewById(R.id.online_container);
        viewCountView = (TextView) view.findViewById(R.id.txtView);
        txt_DownloadPercent = (TextView) view.findViewById(R.id.tv_progress);
    }

    /**
     * Sets up the WebView that shows type 11 content: JavaScript, DOM storage and database on, the
     * HTTP cache bypassed with LOAD_NO_CACHE, file and content URLs readable, and pinch zoom
     * without on-screen zoom buttons. displayCourseContent calls it each time, before installing
     * its WebViewClient and loading the page.
     */
    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load go to the network, so an updated page is never served
        // from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true); // allow pinch to zoom
        settings.setDisplayZoomControls(false); // hide the default zoom controls on the page
        webView.setWebChromeClient(new WebChromeClient());
    }

    // Builds a gamification event for the current content and queues it for upload.
    private void queueDataDownload(String functionName, int contentTimeSpent, int sessionTimeSpent, int reviews, String contentCode, boolean isAnimationNeeded) {

        // The field mapping does not follow the parameter names. contentCode goes to setTestScore,
        // contentTimeSpent to setRating, sessionTimeSpent to setEventTotalTime and reviews to
        // setEventTimeSpent; session time spent is always 0. Example: showRating(4) sends a Rate
        // event with rating 4 and zero times. onPause sends a Video event with the duration in
        // seconds as the total time and watchedSeconds as the time spent.
        StudyEvent studyEvent = new StudyEvent();

        // Chapter and subject codes come from preferences, not from the loaded content item. They
        // therefore describe whatever chapter and subject were last selected.
        String chapterCode = PrefUtils.getString("pref_key_selected_chapter_code", "",
                getActivity());
        String subjectCode = PrefUtils.getString("pref_key_course_structure_subject_code", "",
                getActivity());

        studyEvent.setUserCode(CommonUtils.getUserCode(getActivity()));
        studyEvent.setProductCode(CommonUtils.getProductCode(getActivity()));
        studyEvent.setSubjectCode(subjectCode);
        studyEvent.setChapterCode(chapterCode);
        studyEvent.setModuleCode(moduleCode);
        studyEvent.setProductContentCode(productContentCode);
        studyEvent.setSessionID(PrefUtils.getString("pref_key_gamification_session", "",
                getActivity()));

        studyEvent.setEventName(functionName);

        // The event sequence is the stored counter plus one, so it starts at 1 when nothing is
        // stored. This method only reads the counter.
        int eventSeQ = PrefUtils.getInt("pref_key_gamification_event_seq", 0,
                getActivity()) + 1;

        studyEvent.setEventSeq(eventSeQ);

        // Timestamp in the device's default time zone and locale, formatted as yyyy-MM-dd
        // HH:mm:ss.
        String mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());

        studyEvent.setCreatedDateTime(mDate);
        studyEvent.setTestScore(contentCode);
        studyEvent.setRating(contentTimeSpent);

        studyEvent.setSessionTimeSpent(0);

        studyEvent.setEventTotalTime(sessionTimeSpent);

        studyEvent.setEventTimeSpent(reviews);

        studyEvent.setSynced(true);

        // The event is passed to the upload service. The coin animation, when requested, starts
        // right after without waiting for the upload.
        MTDataDownlaodService.startGamificationUpload(getActivity(), studyEvent);

        if (isAnimationNeeded) {
            showCoinAnimation();
        }
        // Resetting the counter after each event keeps the next event from reporting the same
        // seconds again.
        watchedSeconds = 0;
    }

    // Saves a thumbnail of the current video and adds the content to the user's revision list.
    private void addRevisionAndDismiss(final String revisionName, final Dialog dialog) {
        // The thumbnail grab runs on an AsyncTask because fetching a video frame and writing a PNG
        // may touch the network or storage. The revision row itself is saved in onPostExecute on
        // the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Frame sources are tried in this order. For an online product, a frame is taken
                // from contentUrl when connected. For an offline product playing from the device,
                // an existing .jpg beside the video is used, else a frame of the resolved local
                // video. For an offline product playing online, a frame is taken from contentUrl.
                // Any Throwable is printed, and the path so far is returned; it is null unless a
                // PNG was saved.
                String path = null;
                Bitmap bmp = null;

                try {

                    if (CommonUtils.isProductOnline(getActivity())) {
                        if (CommonUtils.isNetworkConnected(getActivity())) {
                            bmp = CommonUtils.retrieveVideoFrame(contentUrl);
                        }
                    } else {
                        if (!mIsonline) {
                            // Example: lecture.mp4 becomes lecture.jpg under <sdcard
                            // location>/<product code>. In the replacement string \.jpg, the
                            // backslash escapes the dot, which yields a literal .jpg.
                            String thumnailName = contentFileName.replaceAll("\\.mp4", "\\.jpg");
                            String sdcardLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                            String thumbPath = sdcardLocation + File.separator
                                    + CommonUtils.getProductCode(getActivity())
                                    + File.separator + thumnailName;

                            File file = new
                                    File(thumbPath);
                            if (file.exists()) {
                                // An existing thumbnail is used as is, and no PNG copy is made.
                                return thumbPath;

                            } else {
                                String videoPath = sdcardLocation + File.separator
                                        + CommonUtils.getProductCode(getActivity())
                                        + File.separator + contentFileName;
                                // getPlayableContent turns the stored path into something the
                                // frame retriever can open. Without a contentProvider, the
                                // NullPointerException is caught below and no thumbnail is saved.
                                videoPath = contentProvider
                                        .getPlayableContent(videoPath);
                                bmp = CommonUtils.retrieveVideoFrame(videoPath);
                            }
                        } else {
                            bmp = CommonUtils.retrieveVideoFrame(contentUrl);
                        }
                    }

                    // The grabbed frame is written as <productContentCode>.png in the thumbnail
                    // folder, and that path is stored with the revision.
                    if (bmp != null) {
                        path = getThumbnailPath(productContentCode);
                        CommonUtils.saveBitmapAsPng(bmp, path);
                        return path;
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);

                // The fragment may have been detached while the frame was being grabbed. In that
                // case nothing is saved and the dialog stays as it was.
                if (getActivity() != null && isAdded() && !mIsDestroyed) {
                    RevisionContent revisionContent = new RevisionContent();
                    String subCode = PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity());
                    revisionContent.setProductContentCode(productContentCode);
                    revisionContent.setRevisionName(revisionName);
                    revisionContent.setSubjectCode(subCode);
                    revisionContent.setModuleCode(moduleCode);
                    revisionContent.setThumbPath(path);

                    String dbName = CommonUtils.getProductDbName(getActivity());
                    // A successful saveRevision turns the player's revision button on and sets the
                    // revision flag. A failure shows a failure toast and clears the flag. Either
                    // way the dialog closes and playback resumes with the controls shown.
                    if (DataManager.getInstance(getActivity()).getDatabase(dbName, false)
                            .saveRevision(revisionContent, CommonUtils.getUserCode(getActivity()))) {

                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.revision_add_success), Toast.LENGTH_LONG, Gravity.CENTER);
                        isFullscreen = true;
                        playerView.setRevisionState(true, titleView.getText().toString().trim());
                    } else {
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.revision_add_failuer), Toast.LENGTH_LONG, Gravity.CENTER);
                        isFullscreen = false;
                        playerView.setRevisionState(false, titleView.getText().toString().trim());
                    }

                    dialog.dismiss();

                    if (playerView != null) {
                        playerView.getPlayer().setPlayWhenReady(true);
                        playerView.showControls();

                    }

                }
            }
        }.execute();

    }

    /**
     * Returns capture group 1 of the first match anywhere in the line, or null when there is none.
     * Example: with REGEX_URI, the line #EXT-X-KEY:METHOD=AES-128,URI="k/enc.key" yields
     * k/enc.key.
     */
    private String matchGroup(String line, Pattern pattern) {
        Matcher m = pattern.matcher(line);
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }

    }

    // strings[0] is the source, strings[1] the file name under the content folder.
    private void downloadFile(String[] strings, int index, AppScreen.RequestType requestType) {
        String path = CommonUtils.getProductCode(getActivity()) + File.separator
                + PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity()) + File.separator
                + productContentCode + File.separator + strings[1];

        ApiManager.getInstance(getActivity()).getDownloader().downloadFileWithRetries(strings[0], strings[1], path, requestType, index, this);

    }

    /**
     * Resizes the video area for a new orientation. Landscape hides the test list, divider and
     * detail text and stretches the player to the display size; portrait restores them and uses
     * the dimension resources. An open rating dialog is closed and rebuilt to match the
     * orientation, at once in landscape and after 2000 ms in portrait.
     */
    private void setFullscreenLayout(int orientation) {
        boolean isFullscreen;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mRatingDialog != null && mRatingDialog.isShowing()) {
                mRatingDialog.dismiss();
                mRatingDialog = null;
                showRatingDialog();
            }
            testContainer.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mVideoDetailContainer.setVisibility(View.GONE);
            // The default display's metrics give the pixel width and height used for the
            // full-screen player.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // params is the same LayoutParams object the container holds. Setting its fields
            // therefore changes the container on its next layout without calling setLayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoContainer.getLayoutParams();
            params.width = displaymetrics.widthPixels;
            params.height = displaymetrics.heightPixels;
            mVideoContainer.getLayoutParams().width = params.width;
            playerView.getLayoutParams().height = params.height;
            playerView.getLayoutParams().width = params.width;
            playerView.getLayoutParams().height = params.height;
            isFullscreen = true;

        } else {

            if (mRatingDialog != null && mRatingDialog.isShowing()) {
                mRatingDialog.dismiss();
                mRatingDialog = null;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRatingDialog();

                    }
                }, 2000);
            }
            testContainer.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            mVideoDetailContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVideoContainer.getLayoutParams();
            params.width = (int) getResources().getDimension(R.dimen.video_container_width);
            params.height = (int) getResources().getDimension(R.dimen.video_container_height);

            mVideoContainer.getLayoutParams().width = params.width;
            mVideoContainer.getLayoutParams().height = params.height;

            playerView.getLayoutParams().width = params.width;
            playerView.getLayoutParams().height = params.height;

            isFullscreen = false;
        }
        // This local isFullscreen shadows the field of the same name, so the revision flag held in
        // the field is left unchanged.
        playerView.setFullscreenMode(isFullscreen);
        // VNotes are handed to the player again after resizing, with an empty list when none are
        // loaded.
        playerView.setVNotes(noteList == null ? new ArrayList<VNote>() : noteList, productContentCode, CommonUtils.getUserCode(getActivity()));

    }

    /**
     * The host activity must implement this, as onAttach(Activity) enforces. onAction is called
     * with a download status value (0, 1 or 2 in this class) and the chapter code, even though its
     * second parameter is named viewCount. onCodeChanged is called with the chapter code once a
     * video is watched past 90 percent.
     */
    public interface CourseActionListener {
        void onAction(int type, String viewCount);

        void onCodeChanged(String string);
}
    TextView errorView;
    LinearLayout statusContainer;
    TextView txtActualDuration;
    String extraData;

    /**
     * Records a rating of 1 to 5. The first rating, while the overall rating text is still hidden,
     * also sends a Rate event. The rating views are then shown, the value is saved locally and
     * sent to the server, and the overall rating is fetched again. Example: rating 3 shows as 3.0
     * through the #.0 format. Other values are still saved and sent but leave the icon glyph
     * unchanged.
     */
    private void showRating(final int rating) {

        if (ratingText.getVisibility() == View.GONE) {
            queueDataDownload("Rate", rating, 0, 0, "0", false);
        }
        hintLabel.setVisibility(View.GONE);
        ratingText.setVisibility(View.VISIBLE);
        ratingIcon.setVisibility(View.VISIBLE);
        DecimalFormat format = new DecimalFormat("#.0");
        ratingText.setText(format.format((float) rating).toString());
        ratingText.setTextColor(getResources().getColor(R.color.rating_fill_color));
        ratingText.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.rating_fill_color), 1));
        ratingText.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.my_rate_container).setBackground(CommonUtils.createOvalDrawable(Color.WHITE, Color.WHITE, 1));
        getActivity().findViewById(R.id.my_rate_container).setVisibility(View.VISIBLE);

        ratingIcon.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, 0));
        if (rating==1) {
            CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "Ğ", getResources().getColor(R.color.rating_fill_color), 0, -1);
        } else if (rating==2) {
            CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "Ģ", getResources().getColor(R.color.rating_fill_color), 0, -1);
        } else if(rating==3) {
            CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "ĭ", getResources().getColor(R.color.rating_fill_color), 0, -1);
        }else if(rating==4) {
            CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "ī", getResources().getColor(R.color.rating_fill_color), 0, -1);
        }else if(rating==5){
            CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "Ĩ", getResources().getColor(R.color.rating_fill_color), 0, -1);
        }
        // The tag holds an Integer here. showRatingDialog reads it back through toString() to
        // preselect this option.
        ratingIcon.setTag(rating);
        final String dbName = CommonUtils.getProductDbName(getActivity());
        // The content code is stored before the requests so that each callback below can check it
        // still equals productContentCode. A reply that arrives after another content was rated
        // then leaves the views alone.
        PrefUtils.putString("pref_product_content_code_for_rating", productContentCode, getActivity());
        DataManager.getInstance(getActivity()).getDbHelper(dbName, false).saveContentRating(CommonUtils.getProductCode(getActivity()), productContentCode, String.valueOf(rating), CommonUtils.getUserCode(getActivity()));
        // Whatever the outcome of rateContent, submitContentRating is called next to fetch the
        // overall rating. Only the onSyncStart branch first marks the local rating row as synced.
        ApiManager.getInstance(getActivity()).getApiService().rateContent(CommonUtils.getUserCode(getActivity()), productContentCode, "" + rating, RequestType.USER_SEND_CONTENT_RATING_DETAILS,
                new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncItem) {
                        if (getActivity() != null && isAdded() && !mIsDestroyed && PrefUtils.getString("pref_product_content_code_for_rating", "", getActivity()).equalsIgnoreCase(productContentCode)) {
                            DataManager.getInstance(getActivity()).getDbHelper(dbName, false).markSynced("StudentContentActivitySummaryDetails", "ProductContentCode", productContentCode, "isRatingSync");
                        }
                        ApiManager.getInstance(getActivity()).getApiService().submitContentRating(productContentCode, "", RequestType.USER_CONTENT_RATING_DETAILS_WITH_PRODUCT_CONTENT_CODE, new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncItem) {
                                if (getActivity() != null && isAdded() && !mIsDestroyed && PrefUtils.getString("pref_product_content_code_for_rating", "", getActivity()).equalsIgnoreCase(productContentCode)) {

                                    // The reply's name is taken as the new overall rating. It is
                                    // written to the local ratings table and shown in ratingText.
                                    String listItem[] = {productContentCode, syncItem.getName()};
                                    ArrayList<String[]> listItems = new ArrayList<>();
                                    listItems.add(listItem);
                                    DataManager.getInstance(getActivity()).getDbHelper(dbName, false).updateContentRatings(listItems);
                                    ratingText.setText(syncItem.getName());
                                    ratingText.setTextColor(getResources().getColor(R.color.rating_fill_color));
                                }
                            }

                            @Override
                            public void onSyncEnd(SyncItem syncItem) {
                                if (getActivity() != null && isAdded() && !mIsDestroyed && PrefUtils.getString("pref_product_content_code_for_rating", "", getActivity()).equalsIgnoreCase(productContentCode)) {
                                    ratingText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSyncEnd(SyncItem syncItem) {
                        if (getActivity() != null && isAdded() && !mIsDestroyed && PrefUtils.getString("pref_product_content_code_for_rating", "", getActivity()).equalsIgnoreCase(productContentCode)) {
                            ApiManager.getInstance(getActivity()).getApiService().submitContentRating(productContentCode, "", RequestType.USER_CONTENT_RATING_DETAILS_WITH_PRODUCT_CONTENT_CODE, new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncItem) {
                                    if (getActivity() != null && isAdded() && !mIsDestroyed) {
                                        String listItem[] = {productContentCode, syncItem.getName()};
                                        ArrayList<String[]> listItems = new ArrayList<>();
                                        listItems.add(listItem);
                                        DataManager.getInstance(getActivity()).getDbHelper(dbName, false).updateContentRatings(listItems);
                                        ratingText.setText(syncItem.getName());
                                        ratingText.setTextColor(getResources().getColor(R.color.rating_fill_color));
                                    }
                                }

                                @Override
                                public void onSyncEnd(SyncItem syncItem) {
                                    if (getActivity() != null && isAdded() && !mIsDestroyed && PrefUtils.getString("pref_product_content_code_for_rating", "", getActivity()).equalsIgnoreCase(productContentCode)) {
                                        ratingText.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                });
        return;
    }

    /**
     * Starts playback from the network or from a saved copy. Type 09 streams moduleCode itself.
     * Other types play the downloaded playlist when it exists and mDownloadStatus is 2. Otherwise
     * checkContentAccess asks the server for a URL, whose reply reaches onSyncStart as
     * USER_ACCESS_CONTENT_URL_EXTERNAL. With no network, either remote path shows the no-internet
     * message in the player.
     */
    private void playContent(boolean isTempPlay) {

        // The overlay is reset so only the play control shows while a source is being prepared or
        // requested.
        playerView.setVisibility(View.VISIBLE);
        playerView.playContainer.setVisibility(View.VISIBLE);
        playerView.loadingProgressBar.setVisibility(View.GONE);
        playerView.noVideoText.setVisibility(View.GONE);
        playerView.thumbImage.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        if (contentTypeCode.equalsIgnoreCase("09")) {
            // Streamed directly from the module URL
            if (CommonUtils.isNetworkConnected(getActivity())) {

                contentKey = moduleCode;

                Uri[] videoUris = new Uri[1];

                videoUris[0] = Uri.parse(contentKey);

                com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory =
                        ((RoboApplication) getActivity().getApplication())
                                .buildDataSourceFactory(true, BANDWIDTH_METER);
                boolean buttonReq = true;
                playerView.preparePlayer(videoUris, authToken, encrypted, ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, buttonReq);

            } else {
                playerView.showError(getResources().getString(R.string.al_no_internet_msg));
            }
        } else {

            // Example: product P1, subject S1 and content C1 give <external files
            // dir>/P1/S1/C1/manifest(format=m3u8-aapl). This uses the same product/subject/content
            // folder layout that downloadFile builds.
            String locationPath = getActivity().getExternalFilesDir(null) + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator
                    + PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity()) + File.separator + productContentCode + File.separator + "manifest(format=m3u8-aapl)";

            File file = new File(locationPath);
            if (file.exists() && mDownloadStatus == 2) {// Saved offline copy
                if (isTempPlay) {
                    // A temporary play of the saved copy adds one to the saved-video counter,
                    // which updateDownloadButton compares with the configured limit.
                    PrefUtils.putInt("pref_config_saved_video_count", PrefUtils.getInt("pref_config_saved_video_count", 0, getActivity()) + 1, getActivity());
                }

                contentKey = locationPath;
                Uri[] videoUris = new Uri[1];
                videoUris[0] = Uri.parse(contentKey);
                com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory =
                        ((RoboApplication) getActivity().getApplication())
                                .buildDataSourceFactory(true, BANDWIDTH_METER);
                boolean buttonReq = true;
                playerView.preparePlayer(videoUris, authToken, encrypted, ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, buttonReq);

            } else {
                // Fetch the content URL from the server
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    // Passing this fragment as the listener routes the reply to its own
                    // onSyncStart or onSyncEnd.
                    ApiManager.getInstance(getActivity()).getApiService().checkContentAccess(moduleCode, productContentCode, RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, this);
                } else {
                    playerView.showError(getResources().getString(R.string.al_no_internet_msg));
                }
            }
        }
    }

    /**
     * Plays content from a course folder that holds a .rp file, through VideoSDK instead of
     * preparing the player directly. VideoSDK gets the course folder and identity codes and is
     * asked to play <sdcard>/<product>/<moduleCode>. The resulting path comes back through
     * playVideoFile, which auto-starts according to mIsResumePlay. Meanwhile the player stays
     * visible with its controls hidden.
     */
    private void playProtectedContent(boolean isTempPlay) {

        // Stored here because playVideoFile runs later and has no other way to know whether to
        // auto-start.
        mIsResumePlay = isTempPlay;

        String courseStructureSdCardLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
        String courseStructureFolderPath =
                courseStructureSdCardLocation + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + CommonUtils.getCourseName(getActivity());


        playerView.setVisibility(View.VISIBLE);
        playerView.hideControls();

        errorView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        String decryptedContentKey = courseStructureSdCardLocation + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode;
        if (getResources().getBoolean(R.bool.is_debug_enabled))
            Log.d("SAN after Decryption", (decryptedContentKey));

        try {
            VideoSDK videoSDK = VideoSDK.getInstance(getActivity(), courseStructureFolderPath, CommonUtils.getProductCode(getActivity()), CommonUtils.getUserProductCode(getActivity()), CommonUtils.getAppPackageName(getActivity()));
            videoSDK.PlayContent(decryptedContentKey);
        } catch (Exception e) {

            // An exception whose message contains EDBI003 leads to UnblockRequest(2, "") instead
            // of an error. Any other failure, or a failure of that request, shows its message, or
            // Unknown error, in the player.
            if (e.getMessage() != null && e.getMessage().contains("EDBI003")) {
                try {
                    VideoSDK videoSDK = VideoSDK.getInstance(getActivity(), courseStructureFolderPath, CommonUtils.getProductCode(getActivity()), CommonUtils.getUserProductCode(getActivity()), CommonUtils.getAppPackageName(getActivity()));
                    videoSDK.UnblockRequest(2, "");
                } catch (Exception e1) {
                    playerView.showError(e1.getMessage() != null ? e1.getMessage() : "Unknown error");
                }
            } else {
                playerView.showError(e.getMessage() != null ? e.getMessage() : "Unknown error");
            }
        }


    }

    /**
     * Opens the add-revision popup, prefilled with the video title. Cancel closes it and resumes
     * playback. Add with a non-empty name stops any running save-offline download, shows the
     * spinner and hands the name to addRevisionAndDismiss, which closes the dialog when the save
     * finishes. An empty name only shows a toast.
     */
    private void showRevisionDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_revision_popup);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
        dialog.show();

        final LinearLayout revisionContainer = (LinearLayout) dialog.findViewById(R.id.revision_container);
        final TextView icon = (TextView) dialog.findViewById(R.id.add_revision_icon);
        final Button btnAddFilter = (Button) dialog.findViewById(R.id.btnAddRevision);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelRevision);
        final EditText txtEditText = (EditText) dialog.findViewById(R.id.edtAdd);
        CommonUtils.disableCopyPaste(txtEditText, getActivity());
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.revision_progressbar);
        if (CommonUtils.isMobileUserAgent(getActivity())) {

            // The getDrawable overload with a theme argument exists from API 21; older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile, null));
            } else {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
            }
        }
        revisionContainer.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.WHITE));
        txtEditText.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{0, 0, 0, 0, 0, 0, 0, 0}, 1, Color.GRAY));
        CommonUtils.setTextViewStyle(getActivity(), icon, "ż", getResources().getColor(R.color.revision_list_text), 0, getResources().getDimension(R.dimen.add_revision_icon_size));
        btnAddFilter.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.rating_fill_color), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, getResources().getColor(R.color.rating_fill_color)));
        btnCancel.setBackground(CommonUtils.createRoundedDrawable(Color.TRANSPARENT, new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, getResources().getColor(R.color.rating_fill_color)));
        // The edit field starts with the current title, so Add works without typing.
        txtEditText.setText(titleView.getText().toString());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (playerView != null) {
                    playerView.getPlayer().setPlayWhenReady(true);
                    playerView.showControls();
                }
            }
        });

        btnAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(txtEditText.getText().toString())) {
                    resetDownloadState();
                    progressBar.setVisibility(View.VISIBLE);
                    addRevisionAndDismiss(txtEditText.getText().toString(), dialog);
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.revision_title_add_message), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        });
    }

    /**
     * Redraws the save-offline control from mDownloadStatus. 1 shows the resume style and label; 2
     * shows the saved style with the control disabled. Any other value shows a reset progress ring
     * and the save label with the control enabled. It then shows the limit message in the player
     * once the saved-play count reaches the configured maximum.
     */
    private void updateDownloadButton() {
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloadButtonView.setVisibility(View.VISIBLE);
        downloadingStatusView.setVisibility(View.GONE);
        if (mDownloadStatus == 1) {
            CommonUtils.setTextViewStyle(getActivity(), downloadButtonView, "Ƣ", getResources().getColor(R.color.white), 0, -1);
            downloadButtonView.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.video_download_resume_color), getResources().getColor(R.color.video_download_resume_color), 1));
            downloadLabel.setText(getResources().getString(R.string.resume_download));
            downloadLayout.setEnabled(true);
            downloadProgressBar.setVisibility(View.GONE);
        } else if (mDownloadStatus == 2) {//Completed
            CommonUtils.setTextViewStyle(getActivity(), downloadButtonView, "Ơ", getResources().getColor(R.color.white), 0, -1);
            downloadButtonView.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.video_download_compeleted_color), getResources().getColor(R.color.video_download_compeleted_color), 1));
            downloadLabel.setText(getResources().getString(R.string.saved));
            downloadProgressBar.setVisibility(View.GONE);
            downloadLayout.setEnabled(false);
        } else {
            downloadProgressBar.setProgress(0);
            CommonUtils.setTextViewStyle(getActivity(), downloadButtonView, "D", getResources().getColor(R.color.offline_color), 0, -1);
            downloadButtonView.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.video_download_start_color), 1));
            downloadLabel.setText(getResources().getString(R.string.save_offline));
            downloadLayout.setEnabled(true);
        }

        // The maximum defaults to an integer resource when no value is stored. Example: a limit of
        // 3 with 3 saved plays shows the message; 2 saved plays do not.
        int maxSavedShownCount = PrefUtils.getInt("pref_config_saved_video_total_count",
                getResources().getInteger(R.integer.saved_video_view_played_count_without_login), getActivity());
        int savedCount = PrefUtils.getInt("pref_config_saved_video_count", 0, getActivity());


        if (savedCount >= maxSavedShownCount) {
            playerView.showError(getResources().getString(R.string.saved_video_offline_view_limit_reached));
        }
    }

    /**
     * Plays an on-device file through a new ContentProviderImpl. getPlayableContent turns
     * <sdcard>/<product>/<moduleCode> into a playable location, which is kept in contentKey and
     * prepared without token, encryption or auto-start. Security exceptions, including an expired
     * licence, reach the caller, which maps them to player messages.
     */
    private void playDecryptedContent() throws com.soldevia.security.exceptions.SecurityException {

        String courseStructureSdCardLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());


        playerView.setVisibility(View.VISIBLE);
        playerView.hideControls();

        errorView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        // The provider replaces the field each time, so addRevisionAndDismiss later resolves paths
        // with the provider of the latest offline play.
        contentProvider = new ContentProviderImpl(getActivity());
        contentProvider.enableReadOnlySupport();
        contentProvider.setSharedFolderPath("/mnt/sdcard/shared");
        contentProvider.setSharedFolderConstant("/mnt/sdcard/shared");
        String decryptedContentKey = courseStructureSdCardLocation + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode;
        decryptedContentKey = contentProvider.getPlayableContent(decryptedContentKey);
        // contentKey keeps the resolved location so that onFullscreenClicked can pass the same
        // source to VideoViewActivity.
        this.contentKey = decryptedContentKey;
        if (getResources().getBoolean(R.bool.is_debug_enabled))
            Log.d("SAN after Decryption", (decryptedContentKey));

        Uri[] videoUris = new Uri[1];

        videoUris[0] = Uri.parse(contentKey);


        com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory =
                ((RoboApplication) getActivity().getApplication())
                        .buildDataSourceFactory(true, BANDWIDTH_METER);
        playerView.preparePlayer(videoUris, "", false, ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, false);
    }

    /**
     * Routes taps on the download area, rating area, offline button and online button to onClick,
     * which tells them apart by view identity. statusContainer is bound to the online button's
     * view.
     */
    private void setClickListeners() {
        downloadLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        offlineActionContainer.setOnClickListener(this);
        statusContainer.setOnClickListener(this);
    }

    /**
     * Draws the glyph icons and outlined circles for the empty state, play buttons, download
     * button and hint label. On phones, or with portrait mode enabled, the activity then follows
     * the sensor orientation.
     */
    private void initIcons() {

        CommonUtils.setTextViewStyle(getActivity(), emptyIcon, "ß", getResources().getColor(R.color.no_data_icon_color), 0, getResources().getDimension(R.dimen.empty_image_size));
        CommonUtils.setTextViewStyle(getActivity(), extraText, "§", getResources().getColor(R.color.online_color), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), offlineIcon, "v", getResources().getColor(R.color.offline_color), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), downloadButtonView, "D", getResources().getColor(R.color.offline_color), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), hintLabel, "ĩ", getResources().getColor(R.color.offline_color), 0, -1);
        downloadButtonView.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.video_download_start_color), 1));
        hintLabel.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.offline_color), 1));
        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    // Counts elapsed seconds while the timer runs
    private void startElapsedTimer() {
        // Cancelling an existing timer first keeps a single counter running; with two timers, each
        // tick would add two seconds.
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        elapsedTimer = new Timer();
        // Runs on the Timer's own thread with no initial delay and a 1000 ms period, so the count
        // rises at once and then every second.
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                watchedSeconds++;
            }
        }, 0, 1000);
    }

    /**
     * Stops a running save-offline download. It clears the segment and manifest counters and the
     * started flag, cancels the newest DownloadTask and redraws the button; it does nothing when
     * no download is running. mDownloadStatus keeps the value set when the download began, so the
     * button then offers to resume.
     */
    private void resetDownloadState() {
        if (mIsDownloadstarted) {
            mChunksDownloaded = 0;
            mManifest1Size = 0;
            mManifest2Size = 0;
            mManifest3Size = 0;
            // Clearing the flag before cancelling makes any DownloadTask that is still finishing
            // skip its remaining work.
            mIsDownloadstarted = false;
            cancelDownload();
            updateDownloadButton();
        }
    }

    LinearLayout llRoot;
    TextView nodeTitle;

    /**
     * Shows the five-option rating popup, or a toast when offline, using the layout for the
     * current orientation. The option matching ratingIcon's tag is highlighted and the options
     * below it are disabled. Tapping an option highlights it, resets the others, starts a bounce
     * animation whose end closes the dialog, and calls showRating with a value from 1 to 5.
     */
    private void showRatingDialog() {

        if (!lorritra.lorritra.CommonUtils.isNetworkConnected(getActivity())) {
            // The toast length 1 and gravity 17 are the values of Toast.LENGTH_LONG and
            // Gravity.CENTER.
            lorritra.lorritra.CommonUtils
                    .showToast(getActivity(),
                            "To rate this video lecture, please connect to internet."
                            , 1,
                            17);
        } else {
            mRatingDialog = new Dialog(getActivity(),
                    R.style.Theme_Dialog_Translucent);
            mRatingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Portrait uses the mobile layout; every other orientation uses the regular popup.
            if (getActivity()
                    .getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRatingDialog
                        .setContentView(R.layout.rating_popup_mobile);
            } else {
                mRatingDialog
                        .setContentView(R.layout.rating_popup);
            }

            mRatingDialog.setCanceledOnTouchOutside(false);
            mRatingDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            mRatingDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(
                            android.R.color.transparent)));
            mRatingDialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
            mRatingDialog.show();

            LinearLayout llRatingContainer = (LinearLayout) mRatingDialog.findViewById(R.id.RatingPopup),
                    ratDidntHelp = (LinearLayout) mRatingDialog.findViewById(R.id.DidntHelpContainer),
                    ratCanBeBetter = (LinearLayout) mRatingDialog.findViewById(R.id.CanbeBetterContainer),
                    ratGood = (LinearLayout) mRatingDialog.findViewById(R.id.GoodContainer),
                    ratVeryGood = (LinearLayout) mRatingDialog.findViewById(R.id.VeryGoodContainer),
                    ratIamLovingIt = (LinearLayout) mRatingDialog.findViewById(R.id.IamLovingItContainer);
            TextView txtRatingTitle = (TextView) mRatingDialog.findViewById(R.id.txtPopupTitle),
                    txtRatingDidntHelpIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconDidntHelp),
                    txtRatingDidntHelp = (TextView) mRatingDialog.findViewById(R.id.txtDidntHelp),
                    txtRatingCanBeBetterIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconCanbeBetter),
                    txtRatingCanBeBetter = (TextView) mRatingDialog.findViewById(R.id.txtCanbeBetter),
                    txtRatingGoodIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconGood),
                    txtRatingGood = (TextView) mRatingDialog.findViewById(R.id.txtGood),
                    txtRatingVeryGoodIcon = (TextView) mRatingDialog.findViewById(R.id.txtIconVeryGood),
                    txtRatingVeryGood = (TextView) mRatingDialog.findViewById(R.id.txtVeryGood),
                    txtRatingIamloveIt = (TextView) mRatingDialog.findViewById(R.id.txtIconIamLovingIt),
                    txtRatingIamloving = (TextView) mRatingDialog.findViewById(R.id.txtIamLovingIt);

            Button btnRate = (Button) mRatingDialog.findViewById(R.id.btnRate),
                    btnCancelRate = (Button) mRatingDialog.findViewById(R.id.btnRateCancel);

            lorritra.lorritra.CommonUtils
                    .setTextViewStyle(getActivity(),
                            txtRatingDidntHelpIcon,
                            "\u011d", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setTextViewStyle(getActivity(),
                            txtRatingCanBeBetterIcon,
                            "\u011f", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setTextViewStyle(getActivity(),
                            txtRatingGoodIcon,
                            "\u0127", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setTextViewStyle(getActivity(),
                            txtRatingVeryGoodIcon,
                            "\u012c", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setTextViewStyle(getActivity(),
                            txtRatingIamloveIt,
                            "\u0129", Color.BLACK, 0,
                            getResources().getDimension(R.dimen.rating_icon_size));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), txtRatingTitle,
                            getString(R.string.opensans_bold_3));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), txtRatingDidntHelp,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), txtRatingCanBeBetter,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), txtRatingGood,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), txtRatingVeryGood,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), txtRatingIamloving,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), btnRate,
                            getString(R.string.opensans_regular_2));
            lorritra.lorritra.CommonUtils
                    .setTypeface2(getActivity(), btnCancelRate,
                            getString(R.string.opensans_regular_2));

            llRatingContainer.setBackground(lorritra.lorritra.CommonUtils
                    .createRoundedDrawable(Color.WHITE,
                            new float[]{8, 8, 8, 8, 8,
                                    8, 8, 8},
                            2, Color.WHITE));

            btnRate.setBackground(lorritra.lorritra.CommonUtils
                    .createRoundedDrawable(getResources().getColor(R.color.rating_fill_color),
                            new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                            2, getResources().getColor(
                                    R.color.rating_fill_color)));
            btnRate.setTextColor(Color.WHITE);
            btnCancelRate.setBackground(lorritra.lorritra.CommonUtils
                    .createRoundedDrawable(getResources()
                                    .getColor(R.color.transparent_bg),
                            new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                            2, getResources().getColor(
                                    R.color.rating_fill_color)));
            btnCancelRate.setTextColor(getResources().getColor(
                    R.color.rating_fill_color));
            // The rate button is hidden, so choosing an option records the rating directly.
            btnRate.setVisibility(View.GONE);

            // Set Rating pre selected
            if (Integer.parseInt(ratingIcon.getTag().toString()) == 1) {//Didn't help
                // Tag 1 marks the highlighted option and 0 marks the others; the click handlers
                // below use the same marking.
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(1);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(0);


                txtRatingDidntHelpIcon.setBackground(lorritra.lorritra.CommonUtils
                        .createOvalDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setTextViewStyle(getActivity(),
                                txtRatingDidntHelpIcon,
                                "\u011e",
                                getResources().getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));

            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 2) {// Can be better
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(1);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(0);

                // With the lower options disabled, a rating of 2 can only be kept or raised from
                // this dialog.
                ratDidntHelp.setEnabled(false);
                txtRatingCanBeBetterIcon.setBackground(lorritra.lorritra.CommonUtils
                        .createOvalDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setTextViewStyle(getActivity(),
                                txtRatingCanBeBetterIcon,
                                "\u0122",
                                getResources()
                                        .getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 3) { // Good
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(1);
                txtRatingVeryGoodIcon.setTag(0);

                ratDidntHelp.setEnabled(false);
                ratCanBeBetter.setEnabled(false);
                txtRatingGoodIcon.setBackground(lorritra.lorritra.CommonUtils
                        .createOvalDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setTextViewStyle(getActivity(),
                                txtRatingGoodIcon,
                                "\u012d",
                                getResources().getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 4) { // Very Good
                txtRatingIamloveIt.setTag(0);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(1);

                ratDidntHelp.setEnabled(false);
                ratCanBeBetter.setEnabled(false);
                ratGood.setEnabled(false);
                txtRatingVeryGoodIcon.setBackground(lorritra.lorritra.CommonUtils
                        .createOvalDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setTextViewStyle(getActivity(),
                                txtRatingVeryGoodIcon,
                                "\u012b",
                                getResources()
                                        .getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            } else if (Integer.parseInt(ratingIcon.getTag().toString()) == 5) { // Loving it
                txtRatingIamloveIt.setTag(1);
                txtRatingDidntHelpIcon.setTag(0);
                txtRatingCanBeBetterIcon.setTag(0);
                txtRatingGoodIcon.setTag(0);
                txtRatingVeryGoodIcon.setTag(0);

                ratDidntHelp.setEnabled(false);
                ratCanBeBetter.setEnabled(false);
                ratGood.setEnabled(false);
                ratVeryGood.setEnabled(false);
                txtRatingIamloveIt.setBackground(lorritra.lorritra.CommonUtils
                        .createOvalDrawable(getResources().getColor(R.color.rating_fill_color),
                                0, 0));
                lorritra.lorritra.CommonUtils
                        .setTextViewStyle(getActivity(),
                                txtRatingIamloveIt,
                                "\u0128",
                                getResources()
                                        .getColor(R.color.rating_fill_color),
                                0,
                                getResources().getDimension(R.dimen.rating_icon_size));
            }


            // The rate button, when shown, closes the dialog and records the top rating of 5.
            btnRate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnRate.setBackground(lorritra.lorritra.CommonUtils
                            .createRoundedDrawable(getResources()
                                            .getColor(
                                                    R.color.rating_fill_color),
                                    new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                                    2, getResources()
                                            .getColor(R.color.rating_fill_color)
                            ));
                    btnRate.setTextColor(Color.WHITE);
                    if (mRatingDialog.isShowing()) {
                        mRatingDialog.dismiss();
                    }
                    showRating(5);//Loved it
                }
            });
            btnCancelRate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRatingDialog.dismiss();
                }
            });

            // One animation instance is shared by all five options, and its end closes the dialog.
            // The rating itself is recorded synchronously in the click handler, before the
            // animation finishes.
            final Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.overshoot);
            myAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mRatingDialog.isShowing()) {
                        mRatingDialog.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Highlights option 1 and restores the default glyph, black icon and grey label of the
            // other four, clearing their tags. It then records rating 1. The handlers that follow
            // repeat this pattern for ratings 2 to 5.
            ratDidntHelp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingDidntHelpIcon.setTag(1);
                    txtRatingDidntHelpIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .createOvalDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingDidntHelpIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011e",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources()
                                            .getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(getResources()
                            .getColor(R.color.rating_fill_color));
                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    showRating(1);//Didn't help
                }
            });
            // Rating 2: the same highlight and reset, with this option filled and the four others
            // restored.
            ratCanBeBetter.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingCanBeBetterIcon.setTag(1);
                    txtRatingCanBeBetterIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .createOvalDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingCanBeBetterIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u0122",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(getResources()
                            .getColor(R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);


                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    showRating(2);//Can be better
                }
            });
            // Rating 3: this option is filled, the rest are restored to black icons and grey
            // labels, and their tags are cleared.
            ratGood.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingGoodIcon.setTag(1);
                    txtRatingGoodIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .createOvalDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingGoodIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u012d",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(getResources().getColor(
                            R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);


                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    showRating(3);//Good
                }
            });

            // Rating 4: the same highlight and reset, ending with showRating(4).
            ratVeryGood.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingVeryGoodIcon.setTag(1);
                    txtRatingVeryGoodIcon
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .createOvalDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingVeryGoodIcon.startAnimation(myAnim);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012b",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(getResources().getColor(
                            R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK, 0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0129",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(Color.GRAY);
                    txtRatingIamloveIt.setTag(0);
                    txtRatingIamloveIt.setBackground(null);

                    showRating(4);//Very Good
                }
            });

            // Rating 5, the highest: the other four options are restored before showRating runs.
            ratIamLovingIt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtRatingIamloveIt.setTag(1);
                    txtRatingIamloveIt
                            .setBackground(lorritra.lorritra.CommonUtils
                                    .createOvalDrawable(getResources()
                                                    .getColor(
                                                            R.color.rating_fill_color),
                                            0, 0));
                    txtRatingIamloveIt.startAnimation(myAnim);
                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingIamloveIt,
                                    "\u0128",
                                    getResources()
                                            .getColor(R.color.rating_fill_color),
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingIamloving.setTextColor(getResources().getColor(
                            R.color.rating_fill_color));

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingDidntHelpIcon,
                                    "\u011d",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingDidntHelp.setTextColor(Color.GRAY);
                    txtRatingDidntHelpIcon.setBackground(null);
                    txtRatingDidntHelpIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingCanBeBetterIcon,
                                    "\u011f",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingCanBeBetter.setTextColor(Color.GRAY);
                    txtRatingCanBeBetterIcon.setBackground(null);
                    txtRatingCanBeBetterIcon.setTag(0);

                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingGoodIcon,
                                    "\u0127",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingGood.setTextColor(Color.GRAY);
                    txtRatingGoodIcon.setBackground(null);
                    txtRatingGoodIcon.setTag(0);
                    lorritra.lorritra.CommonUtils
                            .setTextViewStyle(getActivity(),
                                    txtRatingVeryGoodIcon,
                                    "\u012c",
                                    Color.BLACK,
                                    0,
                                    getResources().getDimension(R.dimen.rating_icon_size));
                    txtRatingVeryGood.setTextColor(Color.GRAY);
                    txtRatingVeryGoodIcon.setTag(0);
                    txtRatingVeryGoodIcon.setBackground(null);
                    showRating(5);//Loved It
                }
            });
        }
    }
    /**
     * Set to true in onPause and onStop, and to false on creation and in loadVideo. onResume
     * rebuilds the player only when it is true, that is, after a pause or stop.
     */
    boolean isLoaded = false;
    String chapterCode;
    /**
     * Player resume window captured for the fullscreen hand-off; onPlaybackEnded resets it to 0.
     */
    int counterAf;
    LinearLayout contentContainer;
    int indexAd;

    /**
     * cancel(false) does not interrupt a running background step, but onPostExecute is then
     * skipped. The field is cleared in every case.
     */
    private void cancelDownload() {
        if (downloadTask != null &&
                downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(false);
        }
        downloadTask = null;
    }

    /**
     * Plays the reward sequence. The coin container flips 360 degrees about the Y axis in one
     * second. When that ends, a sound plays after 800 ms, and eight coin copies fly to the host's
     * coin button starting at 400 ms, 100 ms apart. At 2500 ms the container hides and the coin
     * button plays its own animation.
     */
    private void showCoinAnimation() {
        mCoinContainer.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(mFlipCoinContainer, "rotationY", 0f, 360f);
        anim.setDuration(1000);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                final SparkButton coinButton;
                // The target button is a static field of the host activity: the phone activity's
                // button on mobile user agents, the curriculum activity's otherwise.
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
                    // Example: coin 0 starts after 400 ms and coin 7 after 1100 ms. When a copy
                    // starts, the original coin image is hidden so only the flying copies show.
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

    public void onHelpShown() {
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Only GONE hides the overlay and the watermark, as in VideoViewActivity. The play state
        // stays: RoboExoPlayerView hides the controller on play and shows it on pause, so a
        // pause here would start a show/play/hide/pause loop.
        if (visibility == View.GONE) {
            playerView.hideControls();
            playerView.hideWatermark();
        } else {
            playerView.showControls();
            playerView.showWatermark();
        }
    }

    public void onSelectionChanged(int position, int previousPosition) {
    }

    /**
     * Player callback for the end of playback, also called by loadVideo with a non-zero start and
     * end; both values are in milliseconds. A play of at least 5 seconds is logged as a user
     * activity, the resume position is cleared and the view count updated. Above 90 percent
     * watched, the count rises, the player rewinds and pauses, and the host gets the chapter code.
     */
    @Override
    public void onPlaybackEnded(long duration, long totalDuration) {
        // Rounds to the nearest second: 4600 ms gives 5 and passes the five-second check, while
        // 4400 ms gives 4 and does not.
        final int totalSecond = Math.round(duration / 1000f);
        // Computed in long arithmetic before the int cast. Example: 50000 of 60000 ms gives 83,
        // below the 90 percent mark.
        final int watchedPercent = (int) (duration * 100 / totalDuration);

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dbName = CommonUtils.getProductDbName(getActivity());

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
                // Batch and center codes default to 0. A non-empty user batch code replaces the
                // product batch code.
                batchCode = PrefUtils.getString("pref_uservo_productvo_batchcode", "0",
                        getActivity());
                centerCode = PrefUtils.getString("pref_uservo_productvo_centercode", "0",
                        getActivity());
                String userBatchCode = PrefUtils.getString("pref_user_batch_code", "", getActivity());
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

            // Logging a qualifying play also resets the stored resume position to the start, in
            // window 0.
            DataManager.getInstance(getActivity()).getDataHelper(dbName, false).saveUserActivity(userActivity, 0);
            DataManager.getInstance(getActivity()).getDataHelper(dbName, false).saveVideoResumePosition(productContentCode, 0L, 0);

            // This is the access count stored for this user, batch and center, before the current
            // play is added.
            int viewCount = DataManager.getInstance(getActivity()).
                    getDataHelper(dbName, false).
                    getContentAccessCount(productContentCode, CommonUtils.getUserCode(getActivity()), userActivity.getBatchCode(), userActivity.getCenterCode());
            if (watchedPercent > 90) {
                viewCount++;
                DataManager.getInstance(getActivity()).
                        getDataHelper(dbName, false).
                        updateUserActivity(userActivity, viewCount + "", "");
                playerView.getPlayer().setPlayWhenReady(false);
                playerView.getPlayer().seekTo(0L);
                listener.onCodeChanged(chapterCode);
            } else {
                // Below 90 percent, a first view (stored count 0) is saved with an empty duration
                // and the count stays at 0. When earlier views exist, the count still rises by
                // one. Example: a stored count of 2 becomes 3.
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

            // The upload is queued only when connected and when a user code is present; otherwise
            // the activity stays in the local table.
            if (CommonUtils.isNetworkConnected(getActivity()) && !CommonUtils.getUserCode(getActivity()).isEmpty()) {
                MTDataDownlaodService.startUserActivityUpload(getActivity(), productContentCode, CommonUtils.getProductCode(getActivity()), CommonUtils.getUserCode(getActivity()));
            }

            // The completed flag is set on the first view on phones, or on any qualifying view
            // when portrait mode is enabled.
            if ((viewCount == 1 && CommonUtils.isMobileUserAgent(getActivity()))
                    ||
                    CommonUtils.isPortraitModeEnabled(getActivity()))
                PrefUtils.putBoolean("pref_key_video_completed", true, getActivity());
        }

        // This check also runs for plays shorter than five seconds and uses the count last stored
        // in the field. On a first view, the coin animation follows after 2000 ms, and a Video
        // event reports the current position in seconds along with the counted seconds.
        if (this.viewCount.equals("1")) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    showCoinAnimation();
                }
            }, 2000);

            int positionSeconds = Math.round(playerView.getPlayer().getCurrentPosition() / 1000f);
            queueDataDownload("Video", 0, positionSeconds, watchedSeconds, "0", false);
        }


    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
    }

    /**
     * On a fresh initialization the YouTube player cues, without starting, the video whose id is
     * moduleCode. A restored player keeps its state.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        if (!wasRestored) {
            youTubePlayer.cueVideo(moduleCode);
            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity()))
                youTubePlayer.setFullscreen(false);
        }
    }

    /**
     * Receives replies for requests sent with this fragment as listener. Download-chain steps
     * start a new DownloadTask only while a download is running, and the field then points to the
     * newest step. A content-URL reply is a TokenResponse: its name becomes the stream URL, its
     * token flag sets encrypted, and it is prepared with a key URL built from the API root.
     */
    @Override
    public void onSyncStart(SyncItem item) {
        AppScreen.RequestType type = item.getRequest();
        switch (type) {
            case APP_DOWNLOAD_MANIFEST:
            case VIDEO_DOWNLOAD_MANIFEST_1:
            case VIDEO_DOWNLOAD_VERIFY:
            case VIDEO_DOWNLOAD_CHUNKS:
                if (mIsDownloadstarted) {
                    // DownloadTask.onPostExecute also calls this method directly to queue each
                    // segment and the final verify step.
                    downloadTask = new DownloadTask(type);
                    downloadTask.execute(item);
                }
                break;
            case USER_ACCESS_CONTENT_URL_EXTERNAL:
                try {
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

                    // The key URL is the API root preference, with a resource default, followed by
                    // the key path resource formatted with productContentCode.
                    authToken = authRootUrl + String.format(
                            getActivity().getResources().
                                    getString(R.string.service_url_get_video_key), productContentCode);

                    Uri uri = Uri.parse(contentUrl);


                    Uri[] uriList = {uri};
                    DataSource.Factory dataSourceFactory = ((RoboApplication) getActivity().getApplication()).buildDataSourceFactory(true, BANDWIDTH_METER);
                    boolean hasExtensions = ((RoboApplication) getActivity().getApplication()).hasExtensions();

                    // The subtitle URL is set before preparation so it is in place for the new
                    // source.
                    playerView.setSubTitleUrl(url.getSubTitlePath());
                    playerView.preparePlayer(uriList, authToken, encrypted, hasExtensions ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A cast failure or any other error in this branch shows the no-video message
                    // in the player.
                    playerView.showError(getResources().getString(R.string.al_no_video_avl));
                }
                break;
            default:
                break;
        }
    }

    /**
     * LayoutCallback for a test row; a row without a test code only shows a toast. With
     * isTestStarted, the player is paused, any save-offline download is stopped, and
     * TestWelcomeScreen opens with a shared-element transition on sharedView. Otherwise the stored
     * paper opens TestDisplayActivity, but only when the paper has a question code and the row has
     * an attempt count. Every path with a test code ends with a tracked Test event.
     */
    @Override
    public void onViewBound(ContentItem item, Boolean isTestStarted, LinearLayout sharedView) {
        // The test mode preference is reset to NORMAL before any screen opens.
        PrefUtils.putString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), getActivity());

        String dbName = CommonUtils.getProductDbName(getActivity());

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
                // Duration is the row's dimension-3 value parsed as an int; a non-numeric value
                // throws NumberFormatException.
                intent.putExtra("Duration", Integer.parseInt(item.getDimension3Value()));
                intent.putExtra("isTest", isTestStarted);
                intent.putExtra("testTypeCode", item.getContentTypeCode());
                intent.putExtra("isAvSolution", item.getPrimaryFlag());
                intent.putExtra("isTextSolution", item.getSecondaryFlag());
                intent.putExtra("solutionStatus", item.getSolutionStatus());
                intent.putExtra("isquestionChanged", item.getQuestionUpdated());

                // The transition name testcontainer ties sharedView to the view with the same name
                // in the opened screen.
                Pair<View, String> pair = Pair.create((View) sharedView, "testcontainer");
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
                startActivity(intent, options.toBundle());
            } else {
                metaInfo.put("Action_performed", "test_solution_viewed");
                metaInfo.put("solution_viewed", "Yes");
                // The solution path needs the test paper stored locally. Without one, or without a
                // question code, the not-available toast shows.
                TestPaper paper = DataManager.getInstance(getActivity()).getDataHelper(dbName, false).getTestPaper(item.getTestCode());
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

    /**
     * Rebuilds the player, mainly from onResume after a pause or stop. It registers with VideoSDK
     * and restores the resume window and position, revision state, VNotes and subtitle. It then
     * picks a source: offline content goes through VideoSDK when the course .rp file exists and
     * through ContentProviderImpl otherwise. Online content plays from ContentKey with the stored
     * token. An empty online key just shows the controls again without preparing anything.
     */
    public void loadVideo(String ContentKey, boolean shouldAutoStart, long resumePosition, int resumeWindow,
                          ArrayList<VNote> vnoteList, boolean isRevision, long videoStart, long videoend,
                          boolean isOnline, String authkey, String subtitlePath) {
        // For online content, a loading state hides the play, note, revision and speed controls
        // until preparation. The last branch below shows them again when there is nothing to
        // prepare.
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

        // Registers this fragment, a PlayerAsyncListener, with VideoSDK and sets the encryption
        // base URL from a preference with a resource default. Both are done before any offline
        // play below needs them.
        VideoSDK.attach(this);
        String encurl = PrefUtils.getString("pref_video_enc_url",
                getResources().
                        getString(R.string.service_url_video_encryption),
                getActivity());

        VideoSDK.getInstance(getActivity(), "", "", "", "")
                .SetBaseUrl(encurl);

        // Cleared here and set again by onPause or onStop.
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
        // When both values are non-zero, the end-of-playback bookkeeping is replayed through
        // onPlaybackEnded. onResume passes 0 for both, so it never does this.
        if (videoStart != 0 && videoend != 0) {
            onPlaybackEnded(videoStart, videoend);
        }

        playerView.setSubTitleUrl(subtitlePath);
        if (isOnline == false) {
            try {
                String basePath = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                String orgPath = basePath + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + CommonUtils.getCourseName(getActivity());
                // Example: course name CS under product P1 gives <sdcard>/P1/CS/CS.rp.
                File protectedFile = new File(orgPath + File.separator + CommonUtils.getCourseName(getActivity()) + ".rp");

                if (protectedFile.exists()) {
                    playProtectedContent(shouldAutoStart);
                } else {
                    String videoOffLinePath = basePath + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode;

                    // A new provider resolves the offline path and, as in playDecryptedContent,
                    // replaces the contentProvider field.
                    contentProvider = new ContentProviderImpl(getActivity());
                    contentProvider.enableReadOnlySupport();
                    contentProvider.setSharedFolderPath("/mnt/sdcard/shared");
                    contentProvider.setSharedFolderConstant("/mnt/sdcard/shared");

                    Uri uri = Uri.parse(contentProvider.getPlayableContent(videoOffLinePath));
                    Uri[] uriList = {uri};
                    playerView.preparePlayer(uriList, "", false, hasExtensions ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, shouldAutoStart);
                }
            } catch (Exception e) {
                // Any failure while resolving offline content is printed and shown in the player.
                e.printStackTrace();
                playerView.showError(e.getMessage() != null ? e.getMessage() : "Unknown error");
            }
        } else if (!TextUtils.isEmpty(ContentKey)) {
            Uri uri = Uri.parse(ContentKey);
            Uri[] uriList = {uri};
            playerView.preparePlayer(uriList, authToken, encrypted, hasExtensions ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, shouldAutoStart);
        } else {
            playerView.loadingProgressBar.setVisibility(View.GONE);
            playerView.playContainer.setVisibility(View.VISIBLE);
            playerView.stickyNoteContainer.setVisibility(View.VISIBLE);
            playerView.revisionContainer.setVisibility(View.VISIBLE);
            playerView.defaultSpeedText.setVisibility(View.VISIBLE);
            playerView.firstSpeedText.setVisibility(View.VISIBLE);
            playerView.secondSpeedText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles inserts only. The note is saved locally; on success, the player's full list replaces
     * noteList and, when connected, an upload for this content starts. Updates with isInsert false
     * are ignored here.
     */
    @Override
    public void onVnoteUpdated(ArrayList<VNote> data, VNote vnote, boolean isInsert, String ContentKey, String vNoteErrorMsg) {
        if (isInsert) {
            String dbName = CommonUtils.getProductDbName(getActivity());
            if (DataManager.getInstance(getActivity()).getDataHelper(dbName, false).saveVNote(vnote, CommonUtils.getUserCode(getActivity()), vNoteErrorMsg)) {
                noteList = data;
                if (CommonUtils.isNetworkConnected(getActivity()))
                    MTDataSyncService.startVNoteUpload(getActivity(), CommonUtils.getCourseCode(getActivity()), CommonUtils.getUserCode(getActivity()), productContentCode);
            }
        }
    }

    /**
     * Hands playback to VideoViewActivity. It records the resume position, window and play state,
     * releases this player, and passes the source, token, revision flag, VNotes, subtitle and
     * speed. Offline content also passes moduleCode as videoOffOrgPath. The host activity starts
     * it with request code 1887, so the result arrives in the activity rather than in this
     * fragment.
     */
    @Override
    public void onFullscreenClicked(boolean isFullScreen) {
        if (isFullScreen) {
            boolean shouldAutoStart = false;
            // Without a player, the stored position and window are sent and the video does not
            // auto-start.
            if (null != playerView && null != playerView.getPlayer()) {
                this.lastPosition = playerView.getResumePosition();
                this.counterAf = playerView.getResumeWindow();
                shouldAutoStart = playerView.getPlayer().getPlayWhenReady();
            }
            playerView.releasePlayer();

            Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
            videoIntent.putExtra("path", contentKey);
            videoIntent.putExtra("isLocked", true);
            videoIntent.putExtra("shouldAutoStart", shouldAutoStart);
            videoIntent.putExtra("resumeWindow", counterAf);
            videoIntent.putExtra("resumePosition", lastPosition);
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
            getActivity().startActivityForResult(videoIntent, 1887);
        }
    }

    /**
     * Revision button handler. When the content is already added, a yes/no dialog confirms
     * removal: Yes deletes the local revision and turns the button off, No resumes playback.
     * Otherwise the add dialog opens.
     */
    @Override
    public void toggleRevision(boolean isAdded, final String title) {
        if (isAdded) {
            CommonUtils.showYesNoDialog(playerView, getActivity(), getString(R.string.al_remove_title), getString(R.string.al_remove_msg), new ConfirmCallback() {
                @Override
                public void onPositiveClick(Object data) {
                    String dbName = CommonUtils.getProductDbName(getActivity());
                    DataManager.getInstance(getActivity()).
                            getDataHelper(dbName, false).
                            deleteRevision(productContentCode, CommonUtils.getUserCode(getActivity()));

                    isFullscreen = false;
                    playerView.setRevisionState(false, title);
                }

                @Override
                public void onNegativeClick(Object data) {
                    if (playerView != null) {
                        playerView.getPlayer().setPlayWhenReady(true);
                        playerView.showControls();
                    }
                }
            });
        } else {
            showRevisionDialog();
        }
    }


    /**
     * Advances the help walkthrough. Skipping stores a skip flag and turns off the show-help
     * preference. The next hint shows only while the step number is at most pageIndex. Example:
     * with pageIndex 2, steps 1 and 2 show and step 3 shows nothing.
     */
    @Override
    public void onHelpNext(boolean isHelpSkiped) {
        if (isHelpSkiped) {
            PrefUtils.putBoolean("pref_key_is_help_skip_show_curriculum", true, getActivity());
            if (PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, getActivity())) {
                PrefUtils.putBoolean("pref_key_is_help_show_curriculum", false, getActivity());
            }
        }

        currentHelpStep++;
        if (currentHelpStep != 0 && currentHelpStep <= pageIndex) {
            showHelpOverlay();
            // The step equal to testHelpStep scrolls to the bottom. Every other step scrolls back
            // to the top.
            if (currentHelpStep == testHelpStep) {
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

    /**
     * Receives replies that carry a message rather than data. An empty reply shows a generic
     * error; content-URL and token-generation messages appear inside the player; any other message
     * becomes a toast.
     */
    @Override
    public void onSyncEnd(final SyncItem item) {
        AppScreen.RequestType requestType = item.getRequest();
        if (item == null || (item.getName() == null || item.getName().equals(""))) {
            if (requestType == AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL) {
                playerView.showError(getResources().getString(R.string.generic_error));
            } else {
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            return;
        }
        if (requestType == AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL ||
                requestType == AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION) {
            playerView.showError(item.getName());
            return;
        }
        CommonUtils.showToast(getActivity(), item.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * Stores the inverse of the flag, so a help overlay the user has seen is not shown
     * automatically again.
     */
    public void onHelpToggled(boolean isHelpVisible) {
        PrefUtils.putBoolean("pref_key_is_help_show_curriculum", !isHelpVisible, getActivity());
    }
    LinearLayout onlineActionContainer;
    ContentLoadTask controlListener;

    /**
     * Step numbers assigned by resolveHelpSteps. A value of 0 marks a step that is not part of the
     * current walkthrough; it never matches, because steps start at 1.
     */
    int ratingHelpStep, playHelpStep, vnoteHelpStep, revisionHelpStep, speedHelpStep, testHelpStep;
    int lastWindowIndex;


    /**
     * Chooses the screen from the selected module code preference. An empty value shows the
     * no-module state. A value containing lock shows the lock state, with the second
     * underscore-separated part as the title. Any other value resets the download counters,
     * registers with VideoSDK and starts ContentLoadTask. Example: lock_Algebra shows "Algebra".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initIcons();
        watchedSeconds = 0;
        isLoaded = false;

        // The scroll view starts at the top on every creation.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        String value = PrefUtils.getString("pref_key_selected_module_code", "", getActivity());
        if (value.isEmpty()) {
            scrollView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            chapterText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (value.contains("lock")) {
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
            // The attachment check keeps the database and VideoSDK setup from running for a
            // fragment that is already gone.
            if (getActivity() != null && isAdded() && !mIsDestroyed) {

                mChunksDownloaded = 0;
                mManifest1Size = 0;
                mManifest2Size = 0;
                mManifest3Size = 0;

                mIsDownloadCompleted = false;
                mIsDestroyed = false;

                VideoSDK.attach(this);
                VideoSDK.getInstance(getActivity(), "", "", "", "").SetBaseUrl(
                        PrefUtils.getString("pref_video_enc_url", getResources().getString(R.string.service_url_video_encryption), getActivity()));

                // Keeping the reference lets onDestroy and onDetach cancel the task;
                // displayCourseContent clears it when done.
                controlListener = new ContentLoadTask();
                controlListener.execute(new Void[0]);
            }
        }

    }

    /**
     * The Activity overload casts the host to CourseActionListener. A host that does not implement
     * it fails with ClassCastException at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (CourseActionListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoCompletedListner");
        }
    }

    /**
     * Each call creates a new, already prepared player for the coin sound and releases it in its
     * completion listener. Overlapping sounds therefore each hold their own player until they end.
     */
    public void playCoinSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), R.raw.coinfalling);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }

    /**
     * Dispatches by view identity. The rating area stops the watch timer, sends a Video event for
     * a first view watched over 5 seconds, pauses, and opens the rating dialog. The offline button
     * plays the device copy and maps security exceptions to messages. The online button plays from
     * the network. The download area starts a confirmed save-offline run, or offers to abort one
     * in progress.
     */
    @Override
    public void onClick(View view) {
        if (view == previewLayout) {

            if (playerView != null && playerView.getPlayer() != null) {

                if (elapsedTimer != null) {
                    elapsedTimer.cancel();
                    elapsedTimer = null;
                    Log.d("Video spent time :", String.valueOf(watchedSeconds));
                }

                // viewCount 0 means no view of this content has been recorded yet, so only then is
                // watch time reported from here. The reported total is the duration in seconds.
                if (viewCount.equals("0") && watchedSeconds > 5) {
                    queueDataDownload("Video", 0,
                            Math.round((float) playerView.getPlayer().getDuration() / 1000F), watchedSeconds,
                            "0", false);
                }
            }
            pausePlayer();
            showRatingDialog();

        } else if (view == offlineActionContainer) {
            // mIsonline is set before playing, so the fullscreen and thumbnail code know the
            // source is the device.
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
            mIsonline = true;
            playContent(false);
        } else if (view == downloadLayout) {

            // Starting needs a connection and the user's confirmation. The server is then sent
            // status 1 for this content and must allow the download before anything is fetched.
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
                            public void onPositiveClick(Object data) {

                                String id = CommonUtils.getUserCode(getActivity());
                                ApiManager.getInstance(getActivity()).getService().updateContentDownloadStatus(id, productContentCode, 1,
                                        AppScreen.RequestType.USER_VIDEO_DOWNLOAD_STATUS, new SyncListener() {
                                            @Override
                                            public void onSyncStart(SyncItem item) {
                                                // The reply name carries JSON with isSuccess,
                                                // AllowDownload and an optional Message. A missing
                                                // field, unparsable text or an empty name falls
                                                // through to the unable-to-download toast. A refusal
                                                // shows the server's message, or that same default.
                                                String value = item.getName();
                                                if (!TextUtils.isEmpty(value)) {
                                                    try {
                                                        JSONObject object = new JSONObject(value);
                                                        boolean isSuccess = object.getBoolean("isSuccess");
                                                        boolean allowDownload = object.getBoolean("AllowDownload");

                                                        String message = object.has("Message") ? object.getString("Message")
                                                                : getResources().getString(R.string.message_unable_to_download_video);

                                                        if (isSuccess && allowDownload) {

                                                            // Only a download that is resumed (1) or not yet started (0) is (re)started
                                                            if (mDownloadStatus == 1
                                                                    || mDownloadStatus == 0) {


                                                                // The status key is put twice; the later value,
                                                                // started or resume, replaces completed.
                                                                HashMap<String, Object> map = new HashMap<String, Object>();
                                                                map.put("Action_performed", "video_downloaded");
                                                                map.put("status", "completed");
                                                                map.put("course_name", CommonUtils.getProductName(getActivity()));
                                                                map.put("subject_name", PrefUtils.getString("pref_key_course_structure_subject_display_name", "", getActivity()));
                                                                map.put("status", mDownloadStatus == 0 ? "started" : "resume");
                                                                CommonUtils.trackEvent(getActivity(), map,
                                                                        "Content_View");

                                                                // Counters are cleared and the started flag set
                                                                // before the manifest request, so DownloadTask
                                                                // accepts the replies that follow.
                                                                mChunksDownloaded = 0;
                                                                mManifest1Size = 0;
                                                                mManifest2Size = 0;
                                                                mManifest3Size = 0;
                                                                mIsDownloadstarted = true;
                                                                mDownloadStatus = 1;

                                                                PrefUtils.putBoolean("pref_key_video_state_changed", true,
                                                                        getActivity());

                                                                // The preference key is per chapter: chapter CH1
                                                                // stores the status under CH1_pref_key_video_state.
                                                                PrefUtils.putInt(String.format("%1$s_pref_key_video_state", chapterCode), mDownloadStatus,
                                                                        getActivity());

                                                                listener.onAction(1, chapterCode);

                                                                downloadButtonView.setVisibility(View.INVISIBLE);
                                                                downloadingStatusView.setVisibility(View.VISIBLE);
                                                                downloadProgressBar.setVisibility(View.VISIBLE);
                                                                // Posting with a 0 ms delay runs the ring reset from
                                                                // the message queue, after this handler returns.
                                                                downloadProgressBar.postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        downloadProgressBar.setProgress(0.0F);
                                                                    }
                                                                }, 0L);
                                                                downloadLabel.setText(getResources().getString(R.string.saving_offline));

                                                                // Without a known source URL, the content URL is
                                                                // fetched first; with one, the master playlist is
                                                                // requested at once.
                                                                if (TextUtils.isEmpty(contentKey)) {
                                                                    ApiManager.getInstance(getActivity()).getService()
                                                                            .checkContentAccess(moduleCode, productContentCode,
                                                                                    AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, new SyncListener() {
                                                                                        @Override
                                                                                        public void onSyncStart(SyncItem item) {
                                                                                            // The check is case-insensitive: a source name
                                                                                            // containing .mp4 is not downloaded. The status
                                                                                            // returns to 0, the host is told, and the button is
                                                                                            // redrawn.
                                                                                            TokenResponse tokenResponse = (TokenResponse) item;
                                                                                            if (tokenResponse.getName().toLowerCase().contains(".mp4")) {
                                                                                                mDownloadStatus = 0;
                                                                                                listener.onAction(0, chapterCode);
                                                                                                CommonUtils.showToast(getActivity(),
                                                                                                        getResources().getString(R.string.video_not_available_for_download),
                                                                                                        Toast.LENGTH_SHORT, Gravity.CENTER);
                                                                                                updateDownloadButton();
                                                                                                return;
                                                                                            }
                                                                                            contentUrl = tokenResponse.getName();
                                                                                            contentKey = tokenResponse.getName();
                                                                                            encrypted = tokenResponse.getIsHasToken();
                                                                                            authToken = PrefUtils.getString(
                                                                                                    "pref_api_root_url",
                                                                                                    getActivity().getResources()
                                                                                                            .getString(R.string.service_url_root),
                                                                                                    getActivity())
                                                                                                    + String.format(
                                                                                                    getActivity().getResources().getString(
                                                                                                            R.string.service_url_get_video_key),
                                                                                                    productContentCode);

                                                                                            String subPath = CommonUtils
                                                                                                    .getProductCode(getActivity())
                                                                                                    + File.separator
                                                                                                    + PrefUtils.getString(
                                                                                                    "pref_key_course_structure_subject_code",
                                                                                                    "", getActivity())
                                                                                                    + File.separator + productContentCode;
                                                                                            // Master playlist request. The reply reaches this
                                                                                            // fragment's onSyncStart as APP_DOWNLOAD_MANIFEST,
                                                                                            // which starts the DownloadTask chain.
                                                                                            ApiManager
                                                                                                    .getInstance(getActivity())
                                                                                                    .getService()
                                                                                                    .downloadFile(contentKey,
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
                                                                                            // Any reply here redraws the button from the status,
                                                                                            // which is still 1 from the start above, so it shows
                                                                                            // the resume option.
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
                                                                            .downloadFile(contentKey, authToken, subPath,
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
                                                // Replies to the status request only show a toast;
                                                // the download state is left unchanged.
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
                            public void onNegativeClick(Object data) {

                            }

                        });
            } else {
                // While a download runs, tapping the area asks whether to abort, and confirming
                // calls resetDownloadState.
                CommonUtils.showYesNoDialog(downloadLayout, getActivity(),
                        getResources().getString(R.string.download_confirmation_title),
                        getResources().getString(R.string.abort_download_desc), new ConfirmCallback() {
                            @Override
                            public void onPositiveClick(Object data) {
                                resetDownloadState();
                            }

                            @Override
                            public void onNegativeClick(Object data) {

                            }
                        });
            }
        }
    }

    /**
     * An orientation change resizes the player only with portrait mode enabled or a monthly
     * subscription; otherwise the layout is left as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (CommonUtils.isPortraitModeEnabled(getActivity()) || CommonUtils.isMonthlySubscription(getActivity())) {
            Log.d("SAN", "CourseStructureTab-->" + newConfig.orientation);
            setFullscreenLayout(newConfig.orientation);
        }

    }

    /**
     * Inflates without attaching to container, since the fragment manager adds the view itself,
     * then binds all fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_structure_tab, container, false);
        bindViews(view);
        return view;
    }

    /**
     * super.onAttach(Context) calls onAttach(Activity) when the host is an activity, and that
     * overload does the listener cast.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Marks the fragment destroyed so pending callbacks skip their view work, stops the download
     * chain and the content loader, and drops the host listener. onDetach repeats these steps, so
     * whichever runs second finds nothing left to cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
        mIsDownloadstarted = false;
        listener = null;
        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
            Log.i("SAN", "CourseStructre_OnDestroy");
        }
        // cancel(false) lets a running query finish, but its onPostExecute, and so
        // displayCourseContent, is skipped.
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

    /**
     * Saves the position and window to the database for the next load, and sends a Video event for
     * a first view watched over 5 seconds. It then releases the player and cancels pending
     * content-URL requests. isLoaded tells onResume to rebuild the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        isLoaded = true;

        if (playerView != null && playerView.getPlayer() != null) {
            lastPosition = playerView.getPlayer().getCurrentPosition();
            lastWindowIndex = playerView.getPlayer().getCurrentWindowIndex();

            String productCode = CommonUtils.getProductDbName(getActivity());
            DataManager.getInstance(getActivity()).getDatabase(productCode, false)
                    .saveVideoResumePosition(productContentCode, lastPosition, lastWindowIndex);

            if (viewCount.equals("0") && watchedSeconds > 5) {
                queueDataDownload("Video", 0,
                        Math.round((float) playerView.getPlayer().getDuration() / 1000F), watchedSeconds,
                        "0", false);

            }

            playerView.releasePlayer();
        }
        // Requests are tagged with the request type's name, so this cancels only pending
        // content-URL lookups; a late reply then cannot prepare the released player.
        RequestQueueManager.getInstance(getActivity()).cancelAll(AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL.toString());
    }

    /**
     * Uses the player's play label to track watch time: when playText shows the play string the
     * timer is cancelled, otherwise it starts. With isCompleted, the timer restarts. Unless the
     * product is offline with the content folder present, playContent then runs as a temporary
     * play, which counts a saved-copy play.
     */
    @Override
    public void onVideoCompleted(boolean isCompleted) {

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

        if (isCompleted) {

            startElapsedTimer();
            // An offline product with the local folder present returns here without calling
            // playContent.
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

    /**
     * Pauses without releasing, so the position and buffer stay, and the player shows its play
     * icon.
     */
    public void pausePlayer() {

        if (playerView != null && playerView.getPlayer() != null) {

            playerView.getPlayer().setPlayWhenReady(false);
            playerView.showPlayIcon();
        }
    }

    // Assigns the order of the help hints depending on which views are shown
    public void resolveHelpSteps() {
        // Example: a visible video and test list give rating 1, play 2, vnote 3, revision 4, speed
        // 5, test 6 and pageIndex 6. No video but a test list gives rating 1, test 2 and pageIndex
        // 2. Neither leaves rating as the only step, step 1.
        currentHelpStep = 1;
        ratingHelpStep = 1;
        pageIndex = 1;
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

            testHelpStep = 2;
            pageIndex = 2;
            playHelpStep = 0;
            vnoteHelpStep = 0;
            revisionHelpStep = 0;
            speedHelpStep = 0;
        }

    }

    /**
     * Picks the target view and texts for currentHelpStep by comparing it with the step numbers in
     * a fixed order: play, vnote, revision, speed, rating, test. The step equal to pageIndex gets
     * the got-it button and passes a false show-again flag to the dialog. The speed and test hints
     * use hintSide 1; the rest use 0.
     */
    public void showHelpOverlay() {

        boolean isHelpForOverlay = PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, getActivity());

        ViewGroup target = null;
        String hintTitle = "", hintMessage = "", nextText = getResources().getString(R.string.next);
        boolean isLastStep = false;
        int hintSide = 0;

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
            if (currentHelpStep == pageIndex) {
                nextText = getResources().getString(R.string.gotit);
                isLastStep = true;
                isHelpForOverlay = false;
            }
            hintSide = 1;

        } else if (currentHelpStep == ratingHelpStep) {

            target = previewLayout;

            hintTitle = getResources().getString(R.string.rating);
            hintMessage = getResources().getString(R.string.rating_desc);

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

        // The dialog gets this fragment as its listener, so its buttons come back through
        // onHelpNext and onHelpDismissed. The skip preference is passed along as the last
        // argument.
        CommonUtils.showCustomDialog(getActivity(), target, hintTitle, nextText, hintMessage, isLastStep, isHelpForOverlay, hintSide,
                this, PrefUtils.getBoolean("pref_key_is_help_skip_show_curriculum", false, getActivity()));
    }
    LinearLayout layoutContainer;
    TextView txt_VideoTitle;
    TextView txt_Header;
    TextView txt_Subheader;
    TextView txt_Detail;
    TextView txt_Caption;
    TextView txt_Footer;
    TextView txt_DownloadPercent;
    String contentName;
    String contentType;

    /**
     * When pref_key_test_done is set, it is cleared and the test list is reloaded for content type
     * 02, with its first entry marked R. Then, if the fragment was paused or stopped, loadVideo
     * rebuilds the player from the saved position and window without auto-start.
     */
    @Override
    public void onResume() {
        super.onResume();
        watchedSeconds = 0;
        if (PrefUtils.getBoolean("pref_key_test_done", false, getActivity())) {
            PrefUtils.putBoolean("pref_key_test_done", false, getActivity());
            if (testAdapter != null) {
                String mDbName = CommonUtils.getProductDbName(getActivity());
                ArrayList<ContentItem> arrListTest = null;
                DataManager mDataManager = DataManager.getInstance(getActivity());
                arrListTest = mDataManager.openDatabase(mDbName, false)
                        .getModuleContents(PrefUtils.getString("pref_key_selected_module_code", "", getActivity()), "02", CommonUtils.getUserCode(getActivity()));
                if (arrListTest != null && arrListTest.size() > 0) {
                    arrListTest.get(0).setContentStatus("R");
                    testAdapter.setItems(arrListTest);
                    testAdapter.notifyDataSetChanged();
                }
            }
        }
        if (isLoaded) {
            loadVideo(contentUrl, false, lastPosition, lastWindowIndex, noteList, isFullscreen, 0L, 0L, mIsonline, playerView.getSelectedVideoSpeed(), playerView.getSubTitleUrl());
        }
    }


    /**
     * Repeats the position save of onPause, even when no player exists; in that case the last
     * stored position is written again. It then releases the player and cancels pending
     * content-URL requests.
     */
    @Override
    public void onStop() {
        super.onStop();
        isLoaded = true;
        if (playerView != null && playerView.getPlayer() != null) {
            lastPosition = playerView.getPlayer().getCurrentPosition();
            lastWindowIndex = playerView.getPlayer().getCurrentWindowIndex();
        }
        String mDbName = CommonUtils.getProductDbName(getActivity());
        DataManager mDataManager = DataManager.getInstance(getActivity());
        mDataManager.openDatabase(mDbName, false).saveVideoResumePosition(productContentCode, lastPosition, lastWindowIndex);
        playerView.releasePlayer();

        RequestQueueManager.getInstance(getActivity()).cancelAll(AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL.toString());
    }

    @Override
    public void onSuccess(String json) {

    }

    /**
     * PlayerAsyncListener callback that receives a playable path from VideoSDK. It prepares the
     * player without token or encryption and auto-starts according to mIsResumePlay.
     */
    @Override
    public void playVideoFile(String contentKey) {
        this.contentKey = contentKey;
        playerView.preparePlayer(
                new Uri[]{Uri.parse(this.contentKey)},
                "",
                false,
                ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0,
                ((RoboApplication) getActivity().getApplication()).buildDataSourceFactory(true, BANDWIDTH_METER),
                BANDWIDTH_METER,
                mIsResumePlay);
    }


    /**
     * One step of the save-offline chain, chosen by manifestType. APP_DOWNLOAD_MANIFEST saves the
     * master playlist and lists its stream playlists. VIDEO_DOWNLOAD_MANIFEST_1 saves a stream
     * playlist with its key rewritten and lists its segments. VIDEO_DOWNLOAD_CHUNKS fetches one
     * segment and publishes progress. VIDEO_DOWNLOAD_VERIFY marks the content downloaded.
     * onPostExecute turns each result into the next requests.
     */
    public class DownloadTask extends AsyncTask<SyncItem, Float, Object> {

        /**
         * Captures the text between the quotes of a URI="..." attribute, stopping lazily at the
         * first closing quote.
         */
        private final Pattern REGEX_URI = Pattern.compile("URI=\"(.+?)\"");
        AppScreen.RequestType manifestType;

        public DownloadTask(AppScreen.RequestType requestType) {
            manifestType = requestType;
        }

        @Override
        protected Object doInBackground(SyncItem... params) {
            return downloadInBackground(params);
        }

        /**
         * Reads the playlist bytes into trimmed non-blank lines, then collects URLs with
         * collectSegments against a base derived from contentKey. The base is contentKey up to its
         * last slash; for a stream playlist it also adds the stream name from the response
         * description and a separator. Example: contentKey .../v/master.m3u8 and description 720
         * give .../v/720/. Returns null when the playlist is empty or reading fails.
         */
        private Object parseManifest(FileDownloadResponse resVideoDownload, boolean fileWrite, String keyFilePath, String tempFilePath) {
            ByteArrayInputStream bais = new ByteArrayInputStream(resVideoDownload.getFileBytes());
            BufferedReader in = new BufferedReader(new InputStreamReader(bais));
            String url = "";
            Queue<String> extraLines = new LinkedList<>();
            String line = null;
            Object downloadData = null;
            try {
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    // All lines are read up front, so LineReader later serves them from the queue
                    // and finds the reader already at its end.
                    extraLines.add(line);
                }
                if (extraLines.size() > 0) {
                    try {
                        if (manifestType == AppScreen.RequestType.VIDEO_DOWNLOAD_MANIFEST_1) {
                            url = contentKey.substring(0, contentKey.lastIndexOf("/") + 1) + resVideoDownload.getDescription() + File.separator;
                            downloadData = collectSegments(new LineReader(extraLines, in), url, resVideoDownload.getDescription(), fileWrite, keyFilePath, tempFilePath);
                        } else {
                            url = contentKey.substring(0, contentKey.lastIndexOf("/") + 1);
                            downloadData = collectSegments(new LineReader(extraLines, in), url, "", fileWrite, keyFilePath, tempFilePath);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // an unreadable manifest yields no download data
            } finally {
                // The reader is closed quietly in every case; the in-memory stream holds no other
                // resource.
                Util.closeQuietly(in);
            }
            return downloadData;
        }

        // Collects stream and segment URLs from an HLS playlist; when writing, a copy is saved whose
        // key URI points to the local key file, and it replaces the manifest once the key is fetched.
        private ArrayList<String[]> collectSegments(LineReader lineReader, String requestUrl, String streamName, boolean fileWrite, String keyFilePath, String tempFilePath) throws IOException {
            // Each entry is {absolute URL, stream name, segment file name}, and stream entries
            // leave the file name empty. Example: with base .../v/, the tag
            // #EXT-X-STREAM-INF:BANDWIDTH=800000 followed by 720/index.m3u8 gives
            // {.../v/720/index.m3u8, 720, ""}.
            ArrayList<String[]> arrPair = new ArrayList<>();
            String line = "";
            String keyUri = "";
            String manifestLine = "";
            BufferedWriter bufferedWriter = null;
            // The copy is written to the temporary file line by line, keeping each tag together
            // with the URI line that follows it.
            if (fileWrite) {
                new File(tempFilePath).createNewFile();
                bufferedWriter = new BufferedWriter(new FileWriter(new File(tempFilePath)));
            }
            try {
                while (lineReader.hasNext()) {
                    manifestLine = lineReader.next();
                    if (manifestLine.startsWith("#EXT-X-STREAM-INF")) {
                        line = lineReader.next();
                        manifestLine += "\n" + line;
                        // The stream name is the URI text before its first slash. A URI with no
                        // slash makes substring throw; the catch below prints it, and the loop
                        // ends with the entries collected so far.
                        streamName = line.substring(0, line.indexOf("/"));
                        arrPair.add(new String[]{requestUrl + line, streamName, ""});
                    } else if (manifestLine.startsWith("#EXT-X-I-FRAME-STREAM-INF")) {
                        // I-frame playlists carry their URI inside the tag, so it is read through
                        // REGEX_URI instead of from the next line.
                        line = matchGroup(manifestLine, REGEX_URI);
                        streamName = line.substring(0, line.indexOf("/"));
                        arrPair.add(new String[]{requestUrl + line, streamName, ""});
                    } else if (manifestLine.startsWith("#EXTINF")) {
                        // Segment entries take the current streamName, which is the name passed in
                        // until a stream tag changes it.
                        line = lineReader.next();
                        manifestLine += "\n" + line;
                        arrPair.add(new String[]{requestUrl + line, streamName, line});
                    } else if (manifestLine.startsWith("#EXT-X-KEY")) {
                        keyUri = matchGroup(manifestLine, REGEX_URI);
                        // In the written copy, the key URI becomes <productContentCode in lower
                        // case>.key, the name under which the key download below saves the key.
                        // Example: C1 gives c1.key.
                        manifestLine = manifestLine.replace(keyUri, productContentCode.toLowerCase() + ".key");
                    }
                    if (fileWrite) {
                        bufferedWriter.write(manifestLine + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                    }
                }
            }
            // The key is fetched into the playlist's folder only when a copy was written and a key
            // tag was seen. On any response other than fail, the saved playlist is deleted and the
            // copy renamed over it, so the kept playlist points to the local key.
            if (fileWrite && !keyUri.isEmpty()) {
                requestUrl = tempFilePath.substring(0, tempFilePath.lastIndexOf("/") + 1);
                String response = CommonUtils.downloadFile(authToken, productContentCode.toLowerCase() + ".key", requestUrl);
                if (!response.equals("fail")) {
                    File mManifestFile = new File(keyFilePath);
                    mManifestFile.delete();
                    new File(tempFilePath).renameTo(mManifestFile);
                }
            }
            return arrPair;
        }

        /**
         * Compares canonical paths, so .. segments and symbolic links are resolved before checking
         * that target lies strictly below baseDir. Example: base /a/b and target /a/b/../c/x give
         * /a/c/x and false. The separator suffix also keeps /a/bc from matching /a/b.
         */
        private boolean isInsideDirectory(File baseDir, File target) throws IOException {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        }

        /**
         * Only updates the shared builder; the text appears when a later call posts the
         * notification.
         */
        private void showInProgressNotification() {
            mBuilder.setContentTitle(txt_VideoTitle.getText().toString())
                    .setContentText("Download in progress")
                    .setSmallIcon(R.mipmap.ic_launcher_robomate);
        }

        /**
         * Posts progress as notification 1. A value of 0 is skipped; 1 to 99 show a determinate
         * bar and n/100; 100 or more switch to an indeterminate bar with a verifying message.
         * Exceptions are printed, so a notification failure does not stop the download.
         */
        private void updateProgressNotification(int progress) {
            if (progress == 0) {
                return;
            }
            try {
                mBuilder.setProgress(100, progress, false);
                if (progress < 100) {
                    mBuilder.setContentText("Download in progress " + progress + "/100");
                } else {
                    mBuilder.setProgress(0, 0, true);
                    mBuilder.setContentText("Verifying Download.");
                }

                mNotifyManager.notify(1, mBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces notification 1 with a finished or interrupted message, and a tap target that
         * opens the app's launch activity with LandingPage's parent stack. Success also tracks a
         * download-completed event. It is called with false from the background catch block and
         * with true after verification.
         */
        private void showCompletionNotification(boolean success) {
            if (success) {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_robomate)
                        .setContentTitle(txt_VideoTitle.getText().toString())
                        .setContentText("Download Completed.").setProgress(0, 0, false);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("Action_performed", "video_downloaded");
                hashMap.put("status", "completed");
                hashMap.put("course_name", CommonUtils.getProductName(getActivity()));
                hashMap.put("subject_name", PrefUtils.getString("pref_key_course_structure_subject_display_name", "", getActivity()));
                CommonUtils.trackEvent(getActivity(), hashMap, "Content_View");
            } else {
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_robomate)
                        .setContentTitle(txt_VideoTitle.getText().toString())
                        .setContentText("Download Intrrupted/Aborted.").setProgress(0, 0, false);
            }
            Intent intentLanding = getActivity().getPackageManager().getLaunchIntentForPackage(
                    getActivity().getPackageName());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
            stackBuilder.addParentStack(LandingPage.class);
            stackBuilder.addNextIntent(intentLanding);
            PendingIntent resultLandingPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultLandingPendingIntent);
            mNotifyManager.notify(1, mBuilder.build());
        }

        /**
         * Creates the manager and builder once. They live in fragment fields, so later steps and
         * later downloads reuse them.
         */
        private void ensureNotificationBuilder() {
            if (mNotifyManager == null)
                mNotifyManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
            if (mBuilder == null)
                mBuilder = new NotificationCompat.Builder(getActivity());
        }

        /**
         * Posts the started notification with an indeterminate bar; onPreExecute calls it for the
         * master step only.
         */
        private void showStartedNotification() {

            mBuilder.setSmallIcon(R.mipmap.ic_launcher_robomate)
                    .setContentTitle(txt_VideoTitle.getText().toString())
                    .setContentText("Started");
            mBuilder.setProgress(0, 0, true);
            Intent intentLanding = getActivity().getPackageManager().getLaunchIntentForPackage(
                    getActivity().getPackageName());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
            stackBuilder.addParentStack(LandingPage.class);
            stackBuilder.addNextIntent(intentLanding);
            PendingIntent resultLandingPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultLandingPendingIntent);
            mNotifyManager.notify(1, mBuilder.build());
        }


        // Returns the buffered lines first, then the reader's remaining non-blank lines, trimmed.
        private class LineReader {
            private final BufferedReader reader;
            private final Queue<String> extraLines;
            /**
             * next holds a line fetched by hasNext but not yet returned, so repeated hasNext calls
             * do not skip lines.
             */
            private String next;

            public LineReader(Queue<String> extraLines, BufferedReader reader) {
                this.extraLines = extraLines;
                this.reader = reader;
            }

            /**
             * At end of input, next is left null and false is returned; next() then returns null.
             */
            public boolean hasNext() throws IOException {
                if (next != null) {
                    return true;
                } else if (!extraLines.isEmpty()) {
                    next = extraLines.poll();
                    return true;
                } else {
                    while ((next = reader.readLine()) != null) {
                        next = next.trim();
                        if (!next.isEmpty()) {
                            break;
                        }
                    }
                    return next != null;
                }
            }

            public String next() throws IOException {
                String result = null;
                if (hasNext()) {
                    result = next;
                    next = null;
                }
                return result;
            }
}

        protected Object downloadInBackground(SyncItem... params) {
            Object downloadData = null;
            FileDownloadResponse resVideoDownload = null;
            try {
                if (mIsDownloadstarted) {
                    String mDbName = CommonUtils.getProductDbName(getActivity());
                    DataManager mDataManager;

                    String line = "";
                    switch (manifestType) {
                        case APP_DOWNLOAD_MANIFEST:
                            showInProgressNotification();
                            resVideoDownload = (FileDownloadResponse) params[0];
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "resVideoDownload.getFileName()" + resVideoDownload.getFileName());
                            }
                            line = getActivity().getExternalFilesDir(null) + File.separator + resVideoDownload.getName() + File.separator + resVideoDownload.getFileName();
                            mDataManager = DataManager.getInstance(getActivity());
                            // The master step records download state 1 in the database before the
                            // playlist is parsed.
                            mDataManager.openDatabase(mDbName, false).updateDownloadState(productContentCode, 1);
                            CommonUtils.writeFile(new String(resVideoDownload.getFileBytes()), line, true);
                            // The master copy is parsed without writing, so only the stream
                            // playlists get the rewritten key copy.
                            downloadData = parseManifest(resVideoDownload, false, "", "");
                            if (downloadData != null) {
                                return downloadData;
                            }
                            break;
                        case VIDEO_DOWNLOAD_MANIFEST_1:
                            resVideoDownload = (FileDownloadResponse) params[0];
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "resVideoDownload.getFileName()" + resVideoDownload.getFileName());
                            }
                            line = getActivity().getExternalFilesDir(null) + File.separator + resVideoDownload.getName() + File.separator + resVideoDownload.getFileName();
                            // temp.txt in the same folder receives the rewritten copy before it
                            // replaces the saved playlist.
                            String tempFilePath = getActivity().getExternalFilesDir(null) + File.separator + resVideoDownload.getName() + File.separator + "temp.txt";
                            CommonUtils.writeFile(new String(resVideoDownload.getFileBytes()), line, true);
                            downloadData = parseManifest(resVideoDownload, true, line, tempFilePath);
                            if (downloadData != null) {
                                return downloadData;
                            }
                            break;
                        case VIDEO_DOWNLOAD_CHUNKS:
                            resVideoDownload = (FileDownloadResponse) params[0];
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "resVideoDownload.getFileName()" + resVideoDownload.getFileName());
                            }
                            String contentDir = getActivity().getExternalFilesDir(null) + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity()) + File.separator + productContentCode + File.separator;
                            line = contentDir + resVideoDownload.getDescription() + File.separator;
                            // A segment path whose canonical form leaves
                            // <external>/<product>/<subject>/<content>/ throws here. The catch
                            // below turns this into a cancelled task and an interrupted
                            // notification.
                            if (!isInsideDirectory(new File(contentDir), new File(line + resVideoDownload.getFileName()))) {
                                throw new IOException("Segment path outside content directory");
                            }
                            if (!new File(line + resVideoDownload.getFileName()).exists()) {
                                CommonUtils.downloadFileWithToken(resVideoDownload.getName(), resVideoDownload.getFileName(), line, "");
                            }
                            // This estimates progress before all sizes are known. With one size,
                            // the total is guessed as three times it; with two, as the first plus
                            // twice the second; with three, as their exact sum. Example: sizes 100
                            // and 120 with 150 finished give 150 / 340 ≈ 0.44.
                            if (mManifest1Size != 0 && mManifest2Size == 0 && mManifest3Size == 0) {
                                int totalChunks = mManifest1Size * 3;
                                publishProgress((float) mChunksDownloaded / totalChunks);
                            }
                            if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size == 0) {
                                int totalChunks = mManifest1Size + (mManifest2Size * 2);
                                publishProgress((float) mChunksDownloaded / totalChunks);
                            }
                            if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size != 0) {
                                int totalChunks = mManifest1Size + mManifest2Size + mManifest3Size;
                                publishProgress((float) mChunksDownloaded / totalChunks);
                            }
                            break;
                        // The verify step only records state 2 in the database; the status field
                        // and views change in onPostExecute.
                        case VIDEO_DOWNLOAD_VERIFY:
                            mDataManager = DataManager.getInstance(getActivity());
                            mDataManager.openDatabase(mDbName, false).updateDownloadState(productContentCode, 2);
                            break;
                        default:
                            downloadData = null;
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                cancel(true);
                showCompletionNotification(false);
            }
            return downloadData;
        }

        @Override
        protected void onProgressUpdate(final Float... values) {
            super.onProgressUpdate(values);
            if (getActivity() != null && isAdded() && !mIsDestroyed && mIsDownloadstarted) {
                downloadProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && isAdded() && !mIsDestroyed) {
                            updateProgressNotification((int) (values[0] * 100.0F));
                            txt_DownloadPercent.setText((int) (values[0] * 100.0F) + "%");
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("VDL", "onProgressUpdate-->" + String.valueOf(values[0]));
                            }
                            downloadProgressBar.setProgress(values[0]);
                        }
                    }
                }, 0L);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (getActivity() != null && isAdded() && !mIsDestroyed) {
                if(!mIsDownloadstarted){
                    return;
                }
                switch (manifestType) {
                    case APP_DOWNLOAD_MANIFEST:
                        // Each stream playlist is saved under its stream name, element 1 of the
                        // entry, in the content folder.
                        ArrayList<String[]> appChunks = (ArrayList<String[]>) o;
                        for (int i = 1; i <= appChunks.size(); i++) {
                            downloadFile(appChunks.get(i - 1),
                                    i,RequestType.VIDEO_DOWNLOAD_MANIFEST_1);
                        }

                        break;
                    case VIDEO_DOWNLOAD_MANIFEST_1:
                        ArrayList<String[]> chunks = (ArrayList<String[]>) o;

                        // each manifest response fills the first manifest size still unset
                        if (mManifest1Size == 0)
                            mManifest1Size = chunks.size();
                        else if (mManifest1Size != 0 && mManifest2Size == 0)
                            mManifest2Size = chunks.size();
                        else if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size ==
                                0)
                            mManifest3Size = chunks.size();

                        for (int i = 0; i < chunks.size(); i++) {
                            // Each segment becomes a synthetic VIDEO_DOWNLOAD_CHUNKS response,
                            // with the URL as message, the segment name as file name, the stream
                            // name as request id and a 1-based code.
                            FileDownloadResponse chunk = new FileDownloadResponse();
                            chunk.setResult(RequestType.VIDEO_DOWNLOAD_CHUNKS);
                            chunk.setMessage(chunks.get(i)[0]);
                            chunk.setFileName(chunks.get(i)[2]);
                            chunk.setRequestId(chunks.get(i)[1]);
                            chunk.setCode(i + 1);
                            onSyncStart(chunk);
                        }

                        break;
                    case VIDEO_DOWNLOAD_CHUNKS:


                        // Example: sizes 100, 120 and 150 queue verify exactly when the 370th
                        // segment finishes. A fourth stream playlist would not be counted in any
                        // size.
                        mChunksDownloaded++;

                        if (getResources().getBoolean(R.bool.is_debug_enabled))
                            Log.d("SAN", "mChunksRemaining-->" + mChunksDownloaded);

                        int size=mManifest1Size+mManifest2Size+mManifest3Size;

                        if (mManifest1Size != 0 && mManifest2Size != 0 && mManifest3Size != 0  && size==mChunksDownloaded
                                &&
                                !mIsDownloadCompleted) {
                            mIsDownloadCompleted = true;
                            FileDownloadResponse verify = new FileDownloadResponse();
                            verify.setResult(RequestType.VIDEO_DOWNLOAD_VERIFY);
                            verify.setMessage("");
                            verify.setFileName("");
                            verify.setRequestId("");
                            verify.setCode(0);
                            onSyncStart(verify);
                        }
                        break;

                    case VIDEO_DOWNLOAD_VERIFY:
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string
                                .msg_download_complete), Toast.LENGTH_SHORT, Gravity.CENTER);
                        mDownloadStatus = 2;
                        PrefUtils.putBoolean(
                                "pref_key_video_state_changed", true, getActivity());
                        PrefUtils.putInt(
                                String.format("%1$s_pref_key_video_state", chapterCode), mDownloadStatus,
                                getActivity());
                        // The host is told status 2 with the chapter code, and the preferences
                        // record both the new state and that it changed.
                        listener.onAction(mDownloadStatus, chapterCode);
                        updateDownloadButton();
                        showCompletionNotification(true);

                        // Reporting status 2 uses this fragment as the listener, so its reply ends
                        // up in onSyncStart or onSyncEnd like other requests.
                        if (CommonUtils.isNetworkConnected(getActivity())) {
                            String studentCode = CommonUtils.getUserCode(getActivity());
                            ApiManager.getInstance(getActivity()).getApiClient().updateContentDownloadStatus(studentCode, productContentCode, 2, RequestType.USER_VIDEO_DOWNLOAD_STATUS, CourseStructureTab
                                    .this);
                        }

                        break;


                }

            }
        }

        /**
         * Only the master step creates the notification objects and posts the started
         * notification, so that step must come first in each chain.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (manifestType == RequestType.APP_DOWNLOAD_MANIFEST) {
                ensureNotificationBuilder();
                showStartedNotification();
            }
        }
}
    LinearLayout containerLayout;

    /**
     * Loads the selected module's contents off the main thread and builds the screen when done. It
     * extends the raw AsyncTask type, so doInBackground(Object[]) forwards to the Void... method
     * and onPostExecute casts the result back.
     */
    public class ContentLoadTask extends AsyncTask {
        boolean hasSecondaryTitle = false;

        /**
         * Reads the module's content type codes and groups items. Type 11 or 12 ends the scan; for
         * 11 the first item gets its file URL, and hasSecondaryTitle is set when one exists. Types
         * 01, 09 and 10 each add a list, and 02 sets the test list. Unless hasSecondaryTitle is
         * set, the list from 12 or 02 is appended last. Example: codes 01, 02 give [videos,
         * tests]; code 12 alone gives [tests]; 11 with a file URL gives [web item].
         */
        protected ArrayList<ArrayList<ContentItem>> doInBackground(Void... params) {

            String dbname = CommonUtils.getProductDbName(getActivity());
            String[] strArrContentTypeCode = DataManager.getInstance(getActivity())
                    .getDatabase(dbname, false).getContentTypeCodes(
                            PrefUtils.getString("pref_key_selected_module_code", "", getActivity()));

            ArrayList<ArrayList<ContentItem>> arrAssesmentList = new ArrayList<>();
            ArrayList<ContentItem> arr = new ArrayList<>();

            if (strArrContentTypeCode.length > 0) {
                for (int i = 0; i < strArrContentTypeCode.length; i++) {
                    Log.d("SAN", "strArrContentTypeCode[" + i + "]--->" + strArrContentTypeCode[i]);
                    if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("11")) {
                        ArrayList<ContentItem> moduleContents = DataManager.getInstance(getActivity())
                                .getDatabase(dbname, false)
                                .getModuleContents(PrefUtils.getString("pref_key_selected_module_code",
                                        "", getActivity()),
                                        strArrContentTypeCode[i], CommonUtils.getUserCode(getActivity()));
                        {
                            // Only the first item's file URL is looked up, so the type 11 list
                            // needs at least one item.
                            String contentFileUrl = DataManager.getInstance(getActivity())
                                    .getDatabase(dbname, false)
                                    .getContentFileUrl(moduleContents.get(0).getProductContentCode());

                            if (!TextUtils.isEmpty(contentFileUrl)) {
                                moduleContents.get(0).setProductContentFileUrl(contentFileUrl);
                                hasSecondaryTitle = true;
                            }

                            arrAssesmentList.add(moduleContents);

                        }
                        break;


                    } else if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("12")) {

                        arr = DataManager.getInstance(getActivity())
                                .getDatabase(dbname, false)
                                .getModuleContents(PrefUtils.getString("pref_key_selected_module_code",
                                        "", getActivity()),
                                        strArrContentTypeCode[i], CommonUtils.getUserCode(getActivity()));

                        break;

                    }
                    else

                        if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("01") ||
                            strArrContentTypeCode[i]
                                    .equalsIgnoreCase("09")
                            ||
                                strArrContentTypeCode[i]
                            .equalsIgnoreCase("10")

                            ) {
                        arrAssesmentList.add(
                                DataManager.getInstance(getActivity())
                                        .getDatabase(dbname, false)
                                        .getModuleContents(PrefUtils.getString("pref_key_selected_module_code",
                                                "", getActivity()),
                                                strArrContentTypeCode[i], CommonUtils.getUserCode
                                                        (getActivity())));
                    } else if (strArrContentTypeCode[i]
                            .equalsIgnoreCase("02")) {

                        arr = DataManager.getInstance(getActivity())
                                .getDatabase(dbname, false)
                                .getModuleContents(PrefUtils
                                                .getString("pref_key_selected_module_code",
                                                        "", getActivity()),
                                        strArrContentTypeCode[i], CommonUtils.getUserCode(getActivity
                                        ()));

                    }

                }

                // hasSecondaryTitle is a field of the task, so it starts false for each new
                // ContentLoadTask.
                if (!hasSecondaryTitle) {
                    arrAssesmentList.add(arr);
                }

                return arrAssesmentList;
            } else {
                return arrAssesmentList;
            }
        }


        /**
         * Runs on the main thread with the loaded lists. View work happens only while the fragment
         * is attached; the help steps after it are resolved in every case.
         */
        protected void displayCourseContent(final ArrayList<ArrayList<ContentItem>> skillArray) {
            if (getActivity() != null && isAdded() && !mIsDestroyed) {
                progressBar.setVisibility(View.GONE);
                // A one-element result holds a single content list for type "11" (web page) or
                // "12" (test). An empty result shows the empty state. Any other length is read as
                // index 0 = content, index 1 = tests, so it must have at least two lists.
                if (skillArray.size() == 1) {
                    ArrayList<ContentItem> items = skillArray.get(0);
                    if (items.get(0).getContentTypeCode().equals("11")) {
                        // Type 11 shows the web container instead of the video layout.
                        configureWebView(webView);
                        htmlContainer.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                        statusView.setVisibility(View.GONE);
                        dateView.setVisibility(View.GONE);
                        emptyIcon.setVisibility(View.GONE);
                        boolean isMobile = CommonUtils.isMobileUserAgent(getActivity());
                        if (!TextUtils.isEmpty(items.get(0).getProductContentFileUrl())) {
                            // A progress dialog shows when a page starts and closes when it
                            // finishes, unless that finish ends a redirect. A link loaded while a
                            // page is still loading sets isRedirecting, so the next finish only
                            // clears the flag and the dialog stays until the following finish.
                            // Every link opens in this WebView, because shouldOverrideUrlLoading
                            // loads it itself and returns true.
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {

                                    if (!isRedirecting)
                                        isEnabled = true;

                                    if (isEnabled && !isRedirecting)
                                        CommonUtils.dismissProgressDialog();
                                    else
                                        isRedirecting = false;
                                }

                                @Override
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                    isEnabled = false;
                                    CommonUtils.showProgressDialog("Please wait..", getActivity());

                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (!isEnabled)
                                        isRedirecting = true;
                                    isEnabled = false;
                                    view.loadUrl(url);

                                    return true;
                                }
                            });
                            // With hasSecondaryTitle, buildHtmlPage wraps the URL from the
                            // database into a generated page, which is loaded as HTML with no base
                            // URL. Otherwise the URL is loaded directly.
                            if (hasSecondaryTitle)
                                webView.loadDataWithBaseURL(null, CommonUtils.buildHtmlPage(items.get(0).getProductContentFileUrl(), isMobile, getActivity()), "text/html", "UTF-8", null);
                            else
                                webView.loadUrl(items.get(0).getProductContentFileUrl());
                        } else {
                            scrollView.setVisibility(View.GONE);
                            statusView.setVisibility(View.VISIBLE);
                            dateView.setVisibility(View.VISIBLE);
                            emptyIcon.setVisibility(View.VISIBLE);
                        }
                    } else if (items.get(0).getContentTypeCode().equals("12")) {
                        // A module whose only list is type 12 opens the test screen at once. The
                        // host finishes after the test starts on phones or in portrait mode, and
                        // always when there is no test code.
                        PrefUtils.putString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), getActivity());
                        CommonUtils.getProductDbName(getActivity());
                        if (!TextUtils.isEmpty(items.get(0).getTestCode())) {

                            HashMap<String, Object> learningValue = new HashMap<>();
                            learningValue.put("test_name", items.get(0).getProductContentDisplayName());
                            learningValue.put("Action_performed", "test_started");
                            PrefUtils.putBoolean("pref_key_test_soln_viewed", true, getActivity());
                            Intent intent = new Intent(getActivity(), TestWelcomeScreen.class);
                            intent.putExtra("NoofQuestion", items.get(0).getDimension2Value());
                            intent.putExtra("TestCategory", items.get(0).getTestCategoryName());
                            intent.putExtra("ChapterCode", items.get(0).getChapterCode());
                            intent.putExtra("testDisplayName", items.get(0).getProductContentDisplayName());
                            intent.putExtra("ContentTypeCode", items.get(0).getContentTypeCode());
                            intent.putExtra("TestCode", items.get(0).getTestCode());
                            intent.putExtra("ProductContentCode", items.get(0).getProductContentCode());
                            intent.putExtra("Duration", Integer.parseInt(items.get(0).getDimension3Value()));
                            intent.putExtra("isTest", true);
                            intent.putExtra("testTypeCode", items.get(0).getContentTypeCode());
                            intent.putExtra("isAvSolution", items.get(0).getPrimaryFlag());
                            intent.putExtra("isTextSolution", items.get(0).getSecondaryFlag());
                            intent.putExtra("solutionStatus", items.get(0).getSolutionStatus());
                            intent.putExtra("isquestionChanged", items.get(0).getQuestionUpdated());

                            startActivity(intent);
                            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity()))
                                getActivity().finish();
                            CommonUtils.trackEvent(getActivity(), learningValue, "Test");
                        } else {
                            CommonUtils.showToast(getActivity(), getActivity().getString(R.string.al_test_not_available), Toast.LENGTH_SHORT, 1);
                            getActivity().finish();
                        }
                    } else {
                        scrollView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        dateView.setVisibility(View.VISIBLE);
                        emptyIcon.setVisibility(View.VISIBLE);
                    }
                } else if (skillArray.isEmpty()) {
                    scrollView.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);
                    emptyIcon.setVisibility(View.VISIBLE);
                } else {
                    // With two or more lists, index 0 holds the videos and index 1 the tests; only
                    // the first video is shown.
                    ArrayList<ContentItem> items = skillArray.get(0);
                    ArrayList<ContentItem> tests = skillArray.get(1);

                    if (items.size() > 0) {
                        contentTypeCode = items.get(0).getContentTypeCode();
                        scrollView.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                        dateView.setVisibility(View.GONE);
                        emptyIcon.setVisibility(View.GONE);
                        ContentItem item = items.get(0);
                        titleView.setText(item.getProductContentDisplayName());
                        if (TextUtils.isEmpty(item.getDimension2Value()))
                            durationView.setVisibility(View.GONE);
                        else {
                            durationView.setVisibility(View.VISIBLE);
                            // Shown on two lines on phones or in portrait mode, and with a |
                            // separator otherwise: <dim2>: <value> <unit> | <dim3>: <value>
                            // <unit>.
                            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity()))
                                durationView.setText(item.getDimension2() + ": " + item.getDimension2Value() + " " + item.getDimension2Unit() + "\n" + item.getDimension3() + ": " + item.getDimension3Value() + " " + item.getDimension3Unit());
                            else
                                durationView.setText(item.getDimension2() + ": " + item.getDimension2Value() + " " + item.getDimension2Unit() + " | " + item.getDimension3() + ": " + item.getDimension3Value() + " " + item.getDimension3Unit());

                        }
                        // The view count defaults to 0 and drives first-view reporting in onClick,
                        // onPause and onPlaybackEnded.
                        viewCount = "0";
                        if (!TextUtils.isEmpty(item.getAccessCount()))
                            viewCount = item.getAccessCount();
                        viewCountView.setText(String.format(getResources().getString(R.string.video_view_count_label), viewCount));
                        // ratingValue falls back to a default string, but the rating views show
                        // only when the item has its own rating. Otherwise the tag is -1, which
                        // matches no option in showRatingDialog.
                        ratingValue = item.getRating();
                        if (TextUtils.isEmpty(ratingValue))
                            ratingValue = getResources().getString(R.string.default_content_tating);

                        if (!TextUtils.isEmpty(item.getRating())) {
                            hintLabel.setVisibility(View.GONE);
                            ratingText.setVisibility(View.VISIBLE);
                            ratingIcon.setVisibility(View.VISIBLE);
                            ratingText.setText(ratingValue);
                            ratingText.setTextColor(getResources().getColor(R.color.rating_fill_color));
                            ratingText.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.rating_fill_color), 2));
                            getActivity().findViewById(R.id.my_rate_container).setBackground(CommonUtils.createOvalDrawable(Color.WHITE, Color.WHITE, 1));
                            getActivity().findViewById(R.id.my_rate_container).setVisibility(View.VISIBLE);

                            // The tag holds the rating as a String here and as an Integer after
                            // showRating; showRatingDialog parses either through toString().
                            ratingIcon.setTag(item.getRating());
                            ratingIcon.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, 2));
                            if (item.getRating().equalsIgnoreCase("1")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u011e", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getRating().equalsIgnoreCase("2")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u0122", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getRating().equalsIgnoreCase("3")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u012d", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getRating().equalsIgnoreCase("4")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u012b", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            } else if (item.getRating().equalsIgnoreCase("5")) {
                                CommonUtils.setTextViewStyle(getActivity(), ratingIcon, "\u0128", getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, -1.0f);
                            }

                        } else {
                            ratingIcon.setTag(-1);
                            ratingText.setVisibility(View.GONE);
                        }

                        setClickListeners();

                        // These fields identify the content for every later database write,
                        // request and download.
                        productContentCode = item.getProductContentCode();
                        moduleCode = item.getProductContentFileUrl();
                        isOfflineOnly = item.isAvChanged();
                        chapterCode = item.getChapterCode();
                        // The revision flag, stored in the field named isFullscreen, is taken from
                        // the item.
                        isFullscreen = item.isRevisionAdded();
                        contentTypeCode = item.getContentTypeCode();
                        playerView.setRevisionState(item.isRevisionAdded(), titleView.getText().toString());
                        playerView.setResumeState(item.getVideoPlayedResumeWindow(), item.getVideoPlayedResumePosition(), playerView.getSelectedVideoSpeed().toString());


                        playerView.updatePlayState(false);

                        playerView.setListener(CourseStructureTab.this);

                        noteList = items.get(0).getVNotesList();
                        // The item's download status decides the save-offline button's state and
                        // whether playContent uses the local copy.
                        mDownloadStatus = item.getVidDownloadStatus();
                        if (noteList == null)
                            playerView.setVNotes(new ArrayList<VNote>(), productContentCode, CommonUtils.getUserCode(getActivity()));
                        else
                            playerView.setVNotes(noteList, productContentCode, CommonUtils.getUserCode(getActivity()));

                        try {
                            // Type 09 is set up for online play with the save button visible. When
                            // the validityfilter preference equals v, the stored free-view count
                            // for this user and product decides between the expired message and
                            // the remaining-views label.
                            if (contentTypeCode.equalsIgnoreCase("09")) {

                                playerView.updatePlayState(false);
                                downloadLayout.setVisibility(View.VISIBLE);
                                mIsonline = true;
                                if (PrefUtils.getString("validityfilter", "D", getActivity()).equalsIgnoreCase("v")) {
                                    int viewCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_video_view_count", CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity());
                                    if (viewCount < 1) {

                                        playerView.showError(getResources().getString(R.string.free_video_expired_popup_message));
                                        playerView.showVideoLimit(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));


                                    } else {
                                        playerView.showVideoLimit(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));
                                    }
                                }
                            } else if (contentTypeCode.equalsIgnoreCase("10")) {
                                // Type 10 swaps in the YouTube view, and onInitializationSuccess
                                // cues moduleCode as the video id.
                                playerView.setVisibility(View.GONE);
                                youTubePlayerView.setVisibility(View.VISIBLE);
                                youTubePlayerView.initialize(getResources().getString(R.string.youtube_developer_key), CourseStructureTab.this);
                            } else {
                                // An online product plays through playContent after the same
                                // free-view check.
                                if (CommonUtils.isProductOnline(getActivity())) {
                                    playerView.updatePlayState(false);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                    mIsonline = true;
                                    if (PrefUtils.getString("validityfilter", "D", getActivity()).equalsIgnoreCase("v")) {
                                        int viewCount = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_video_view_count", CommonUtils.getUserCode(getActivity()), CommonUtils.getProductCode(getActivity())), 0, getActivity());
                                        if (viewCount < 1) {

                                            playerView.showError(getResources().getString(R.string.free_video_expired_popup_message));
                                            playerView.showVideoLimit(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));


                                        } else {
                                            playerView.showVideoLimit(String.format(getResources().getString(R.string.free_video_remaining_message_inner), String.valueOf(viewCount)));
                                        }
                                    }

                                    playContent(false);
                                } else {
                                    // For an offline product, the folder
                                    // <sdcard>/<product>/<moduleCode> decides. If it is present
                                    // and isOfflineOnly is not set, the video plays from the
                                    // device: through VideoSDK when the course .rp file exists,
                                    // through ContentProviderImpl otherwise. If it is present and
                                    // isOfflineOnly is set, the player is hidden and a message
                                    // shows with the offline button and the online container. If
                                    // it is absent, online playback starts; with isOfflineOnly,
                                    // the player is then hidden and a different message shows with
                                    // only the offline button.
                                    String path = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                                    File folder = new File(path + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode);
                                    if (getResources().getBoolean(R.bool.is_debug_enabled))
                                        Log.d("SAN Before Decryption", folder.getAbsolutePath());
                                    if (folder.exists()) {
                                        downloadLayout.setVisibility(View.GONE);
                                        if (isOfflineOnly) {
                                            playerView.setVisibility(View.GONE);
                                            errorView.setText(getResources().getString(R.string.video_is_available_in_online__offline_mode));
                                            errorView.setVisibility(View.VISIBLE);
                                            offlineActionContainer.setVisibility(View.VISIBLE);
                                            extraContainer.setVisibility(View.VISIBLE);
                                        } else {
                                            mIsonline = false;
                                            String courseFolder = path + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + CommonUtils.getCourseName(getActivity());


                                            path = courseFolder + File.separator + CommonUtils.getCourseName(getActivity()) + ".rp";
                                            File file = new File(path);
                                            if (file.exists())
                                                playProtectedContent(false);
                                            else
                                                playDecryptedContent();
                                        }

                                    } else {
                                        mIsonline = true;
                                        playerView.updatePlayState(false);
                                        downloadLayout.setVisibility(View.VISIBLE);
                                        playContent(false);
                                        if (isOfflineOnly) {
                                            playerView.setVisibility(View.GONE);
                                            errorView.setText(getResources().getString(R.string.video_is_available_in_online_mode_only));
                                            errorView.setVisibility(View.VISIBLE);
                                            offlineActionContainer.setVisibility(View.VISIBLE);
                                            extraContainer.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (LicenseExpiredException e) {
                            // Licence and security exceptions become player messages; other
                            // exceptions are printed only in debug builds.
                            e.printStackTrace();
                            playerView.showError(getResources().getString(R.string.al_content_expired));
                        } catch (com.soldevia.security.exceptions.SecurityException e) {
                            e.printStackTrace();
                            playerView.showError(getResources().getString(R.string.al_content_migration_not_done));
                        } catch (Exception ex) {
                            if (getResources().getBoolean(R.bool.is_debug_enabled))
                                ex.printStackTrace();
                        }


                        // The test list runs vertically on phones or in portrait mode and
                        // horizontally otherwise.
                        recyclerView.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager;


                        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
                            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        } else {
                            linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                        }
                        recyclerView.setLayoutManager(linearLayoutManager);
                        if (tests.size() > 0) {
                            // contentPath, chapterName and contentTitle take the first test's
                            // content code, content type code and test code.
                            contentPath = tests.get(0).getProductContentCode();
                            chapterName = tests.get(0).getContentTypeCode();
                            contentTitle = tests.get(0).getTestCode();
                            // The first test is marked R when the video has a positive access
                            // count, the same marking onResume applies after a test finishes.
                            if (!TextUtils.isEmpty(items.get(0).getAccessCount()) && CommonUtils.parseIntSafe(items.get(0).getAccessCount()) > 0)
                                tests.get(0).setContentStatus("R");
                            testAdapter = new TestListAdapter(getActivity(), CourseStructureTab.this);
                            testAdapter.setItems(tests);
                            recyclerView.setAdapter(testAdapter);
                            testAdapter.notifyDataSetChanged();


                            headerView.setText("Test (" + tests.size() + ")");
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                    testContainer.getLayoutParams();

                            // In the vertical layout, nested scrolling is off inside the
                            // ScrollView, so the container is sized to fit every row plus 20 px
                            // per row. Example: 3 rows of 100 px give 3 × 100 + 3 × 20 = 360 px.
                            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
                                int extraPading = testAdapter.getItemCount() * 20;
                                params.height = (int) getResources().getDimension(R.dimen.test_list_Height) * testAdapter.getItemCount() + extraPading;
                                recyclerView.setNestedScrollingEnabled(false);

                            } else
                                params.height = (int) getResources().getDimension(R.dimen.test_container_height);
                            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            testContainer.setLayoutParams(params);
                        } else {
                            headerView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        scrollView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        dateView.setVisibility(View.VISIBLE);
                        emptyIcon.setVisibility(View.VISIBLE);
                    }
                }
                // The finished task is dropped so onDestroy and onDetach have nothing to cancel.
                controlListener = null;
            }
            // The help overlay appears automatically only on phones or in portrait mode, and only
            // while the show-help preference is still true.
            resolveHelpSteps();
            if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
                if (PrefUtils.getBoolean("pref_key_is_help_show_curriculum", true, getActivity())) {
                    showHelpOverlay();
                }
            }


        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays until displayCourseContent hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The raw-type override receives Object[]. The cast to Void[] works because execute is
            // called with a Void[].
            return doInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object arrayList) {
            //Display course structure
            displayCourseContent((ArrayList) arrayList);
        }
}
    /**
     * Shares dateView's view id, so both names update the same text.
     */
    TextView viewCountView;
    int indexAa, indexAb, indexAc, indexY, indexZ;
    LinearLayout extraContainer;
}
