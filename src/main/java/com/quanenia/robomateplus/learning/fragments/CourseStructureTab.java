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

public class CourseStructureTab extends Fragment implements View.OnClickListener,
        PlaybackControlView.VisibilityListener, com.google.android.youtube.player.d_2.a_2,
        PlayerAsyncListener, SyncListener, LayoutCallback, DialogListener, VideoEventListener {
    private static final int CIRCLE_SHAPE = 0;
    private static final int RECTANGLE_SHAPE = 1;
    /**
     * Static, so a single meter is shared by every instance of this fragment.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    CourseActionListener listener;
    TextView emptyIcon;
    TextView chapterText;
    TextView statusView;
    boolean isEnabled;
    boolean isRedirecting = false;
    boolean encrypted;
    DownloadTask downloadTask;
    int retryCount;
    long lastPosition;
    int watchedSeconds = 0;
    int currentHelpStep;
    String ratingValue;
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
    private int mChunksDownloaded;
    HoloCircularProgressBar downloadProgressBar;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private int mDownloadStatus;
    private int mManifest1Size;
    private int mManifest2Size;
    private int mManifest3Size;
    private View mDivider;
    private Dialog mRatingDialog;
    private RelativeLayout mCoinContainer;
    private RelativeLayout mVideoContainer;
    private LinearLayout mVideoDetailContainer;
    private RelativeLayout mFlipCoinContainer;
    private boolean mIsonline;
    private boolean mIsDownloadCompleted = false;
    private boolean mIsResumePlay = false;
    /**
     * Read by asynchronous callbacks to skip UI work once the fragment has been destroyed.
     */
    private boolean mIsDestroyed = false;
    private boolean mIsDownloadstarted = false;
    boolean isOfflineOnly = false;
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
    ArrayList<VNote> noteList;
    boolean isFullscreen;
    String contentUrl, productContentCode, moduleCode, chapterName, contentPath, contentTitle, contentFileName, contentKey, viewCount, contentTypeCode, authToken;
    ScrollView scrollView;
    ContentProviderImpl contentProvider;
    ContentLoadTask contentLoadTask;
    WebView webView;

    private String getThumbnailPath(String pcCode) {
        String extension = ".png";
        String thumbFileName = pcCode + extension;
        // Creates the folder with a ".nomedia" marker so the media scanner does not index the
        // thumbnails. Returns null only when the marker cannot be created. If the folder already
        // exists, it is used as is. Example: pcCode "C1" gives "<external files
        // dir>/PlThumbnail/C1.png".
        File dataDir = new File(this.getActivity().getExternalFilesDir(null),
                "PlThumbnail");
        File thumbDir = new File(dataDir, "");
        if (!thumbDir.exists()) {
            // The mkdirs result is not checked. If the folder could not be made, createNewFile
            // throws and the catch below returns null.
            thumbDir.mkdirs();
            try {
                new File(thumbDir, ".nomedia").createNewFile();

            } catch (Exception ex) {
                Log.i("SAN",
                        "Can't create \".nomedia\" file in application external cache directory");
                return null;
            }
        }
        return thumbDir + File.separator + thumbFileName;
    }

    private void bindViews(View view) {

        titleView = (TextView) view.findViewById(R.id.txtTitle);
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
        // The player must be bound before these calls. setActivity and setFullscreenMode(false)
        // put it in the embedded, non-fullscreen state at start.
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        playerView.setActivity(getActivity());
        playerView.setFullscreenMode(false);
        // The seekbar and fullscreen visibility are set only on mobile user agents or when
        // portrait mode is enabled. Otherwise the player keeps its defaults.
        if (CommonUtils.isMobileUserAgent(getActivity())
                || CommonUtils.isPortraitModeEnabled(getActivity())) {
            playerView.setSeekbarAndFullscreenVisible(true, false);
        }

        headerView = (TextView) view.findViewById(R.id.txtHeader);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.avcontainer_progressbar);
        // SRC_IN repaints the spinner red while keeping its own alpha shape.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        extraText = (TextView) view.findViewById(R.id.online_play_icon);
        offlineIcon = (TextView) view.findViewById(R.id.offline_play_icon);
        offlineActionContainer = (LinearLayout) view.findViewById(R.id.offline_container);
        onlineContainer = (LinearLayout) view.findViewById(R.id.online_container);
        hintLabel = (TextView) view.findViewById(R.id.tv_user_hint);
        errorContainer = (LinearLayout) view.findViewById(R.id.online_offline_icon_container);
        // Online and offline buttons share the same corner radius resource and differ only in
        // their color sets.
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
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // Pages loaded from file URLs may read other file URLs, but universal access from file
        // URLs stays off.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load bypasses the HTTP cache, so content is always fetched from its source.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true); // allow pinch to zoom
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false); // hide the default zoom controls on the page
        webView.setWebChromeClient(new WebChromeClient());
    }

    // Builds a gamification event for the current content and queues it for upload.
    private void queueDataDownload(String functionName, int contentTimeSpent, int sessionTimeSpent, int reviews, String contentCode, boolean isAnimationNeeded) {

        StudyEvent studyEvent = new StudyEvent();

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

        // The next sequence number is the stored value plus one, e.g. a stored 4 gives 5. A
        // missing preference gives 1.
        int eventSeQ = PrefUtils.getInt("pref_key_gamification_event_seq", 0,
                getActivity()) + 1;

        studyEvent.setEventSeq(eventSeQ);

        // Local device time at second precision. A new formatter is made per call because
        // SimpleDateFormat keeps mutable state.
        String mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());

        studyEvent.setCreatedDateTime(mDate);
        studyEvent.setTestScore(contentCode);
        studyEvent.setRating(contentTimeSpent);

        studyEvent.setSessionTimeSpent(0);

        studyEvent.setEventTotalTime(sessionTimeSpent);

        studyEvent.setEventTimeSpent(reviews);

        studyEvent.setSynced(true);

        MTDataDownlaodService.startGamificationUpload(getActivity(), studyEvent);

        // The coin animation runs only when the caller asks for it. The upload is queued either
        // way.
        if (isAnimationNeeded) {
            showCoinAnimation();
        }
        // Clears the watched-seconds counter after every queued event, so the next event starts
        // counting from zero.
        watchedSeconds = 0;
    }

    // Saves a thumbnail of the current video and adds the content to the user's revision list.
    private void addRevisionAndDismiss(final String revisionName, final Dialog dialog) {
        // Extracting a frame and writing the PNG can be slow, so they run off the main thread. The
        // database insert and UI updates run in onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                String path = null;
                Bitmap bmp = null;

                try {

                    if (CommonUtils.isProductOnline(getActivity())) {
                        // An online product without a network leaves bmp null. The revision is
                        // then saved with a null thumbnail path.
                        if (CommonUtils.isNetworkConnected(getActivity())) {
                            bmp = CommonUtils.getVideoFrame(contentUrl);
                        }
                    } else {
                        if (!mIsonline) {
                            // Builds the sidecar thumbnail name from the video name, e.g.
                            // "lesson.mp4" becomes "lesson.jpg". The pattern is a regex, so every
                            // ".mp4" in the name is replaced, not only the suffix.
                            String thumnailName = contentFileName.replaceAll("\\.mp4", "\\.jpg");
                            String sdcardLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
                            String thumbPath = sdcardLocation + File.separator
                                    + CommonUtils.getProductCode(getActivity())
                                    + File.separator + thumnailName;

                            File file = new
                                    File(thumbPath);
                            // A thumbnail already on storage is returned directly, so no frame is
                            // extracted and no PNG copy is written.
                            if (file.exists()) {
                                return thumbPath;

                            } else {
                                String thumbPath2 = sdcardLocation + File.separator
                                        + CommonUtils.getProductCode(getActivity())
                                        + File.separator + contentFileName;
                                // Without a sidecar image, the stored file is first resolved
                                // through the content provider, and the frame is taken from the
                                // path it returns.
                                thumbPath2 = contentProvider
                                        .getPlayableContent(thumbPath2);
                                bmp = CommonUtils.getVideoFrame(thumbPath2);
                            }
                        } else {
                            bmp = CommonUtils.getVideoFrame(contentUrl);
                        }
                    }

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

                // The task can finish after the fragment is detached or destroyed. Touching
                // resources, the database or views then would fail, so everything below is
                // skipped.
                if (getActivity() != null && isAdded() && !mIsDestroyed) {
                    RevisionContent revisionContent = new RevisionContent();
                    String subCode = PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity());
                    revisionContent.setProductContentCode(productContentCode);
                    revisionContent.setRevisionName(revisionName);
                    revisionContent.setSubjectCode(subCode);
                    revisionContent.setModuleCode(moduleCode);
                    revisionContent.setThumbPath(path);

                    String dbName = CommonUtils.getDatabaseName(getActivity());
                    if (DataManager.getInstance(getActivity()).getDatabase(dbName, false)
                            .addRevision(revisionContent, CommonUtils.getUserCode(getActivity()))) {

                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.revision_add_success), Toast.LENGTH_LONG, Gravity.CENTER);
                        isFullscreen = true;
                        playerView.setRevisionState(true, titleView.getText().toString().trim());
                    } else {
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.revision_add_failuer), Toast.LENGTH_LONG, Gravity.CENTER);
                        isFullscreen = false;
                        playerView.setRevisionState(false, titleView.getText().toString().trim());
                    }

                    // The dialog is dismissed and playback resumed whether or not the revision was
                    // stored.
                    dialog.dismiss();

                    if (playerView != null) {
                        playerView.resumePlayback();
                        playerView.showControls();

                    }

                }
            }
        }.execute();

    }

    /**
     * Returns group 1 of the first match found anywhere in the line, or null when nothing matches.
     * The pattern must define at least one capturing group, or group(1) throws.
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

        // index and requestType are passed through to the downloader, and this fragment is the
        // listener for its callbacks.
        ApiManager.getInstance(getActivity()).getDownloader().downloadFile(strings[0], strings[1], path, requestType, index, this);

    }

    private void setFullscreenLayout(int orientation) {
        boolean isFullscreen;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape an open rating dialog is closed and rebuilt at once, so it is recreated
            // after the layout change.
            if (mRatingDialog != null && mRatingDialog.isShowing()) {
                mRatingDialog.dismiss();
                mRatingDialog = null;
                showRatingDialog();
            }
            testContainer.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
            mVideoDetailContainer.setVisibility(View.GONE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Landscape sizes the video container and player to the full display in pixels.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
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
                // In portrait the rating dialog is re-shown after 2000 ms instead of at once. The
                // Handler binds to the calling thread's looper, so this must run on the main
                // thread.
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
            // Portrait restores the fixed container size from dimension resources, converted to
            // whole pixels by truncation.
            params.width = (int) getResources().getDimension(R.dimen.video_container_width);
            params.height = (int) getResources().getDimension(R.dimen.video_container_height);

            mVideoContainer.getLayoutParams().width = params.width;
            mVideoContainer.getLayoutParams().height = params.height;

            playerView.getLayoutParams().width = params.width;
            playerView.getLayoutParams().height = params.height;

            isFullscreen = false;
        }
        playerView.setFullscreenMode(isFullscreen);
        // Video notes are re-applied after every layout switch. A null list is replaced by an
        // empty one so the player never gets null.
        playerView.setVNotes(noteList == null ? new ArrayList<VNote>() : noteList, productContentCode, CommonUtils.getUserCode(getActivity()));

    }

    /**
     * Callback to the host. onAction passes an action type with a view count, and onCodeChanged
     * passes a changed code string.
     */
    public interface CourseActionListener {
        void onAction(int type, String viewCount);

        void onCodeChanged(String string);
    }
}
