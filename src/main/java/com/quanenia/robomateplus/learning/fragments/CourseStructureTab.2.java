package com.quanenia.robomateplus.learning.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.soldevia.security.impl.ContentProviderImpl;
import com.google.android.exoplayer2.j.k;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.robomateplus.holyheart.R;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import lorritra.RoboApplication;
import lorritra.customdialog.DialogListener;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.HoloCircularProgressBar;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoEventListener;

/**
 * Fragment for a single course content item: it plays the video, shows and sends the user's
 * rating, offers offline saving and adds revisions. It passes itself as the listener for the
 * content URL request.
 */
public class CourseStructureTab extends Fragment implements View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.c_2, com.google.android.youtube.player.d_2.a_2, PlayerAsyncListener,
        SyncListener, LayoutCallback, DialogListener, VideoEventListener {

    /**
     * One shared instance goes to both buildDataSourceFactory and preparePlayer, so each player
     * setup gets the same meter in both places.
     */
    private static final k BANDWIDTH_METER = new k();
    String contentTypeCode;
    boolean encrypted;
    TextView ratingIcon, ratingText, emptyIcon, extraText, offlineIcon, errorView;
    LinearLayout errorContainer, statusContainer, offlineActionContainer;
    //Player View
    RoboExoPlayerView playerView;
    TextView titleView;
    Timer elapsedTimer;
    TextView chapterText, dateView, statusView, txtActualDuration, downloadButtonView, downloadingStatusView, hintLabel,
            downloadLabel;
    RelativeLayout previewLayout, downloadLayout;
    ProgressBar progressBar;
    HoloCircularProgressBar downloadProgressBar;
    private int mChunksDownloaded;
    private int mDownloadStatus;
    private int mManifest1Size;
    private int mManifest2Size;
    private int mManifest3Size;
    RecyclerView recyclerView;
    ContentProviderImpl contentProvider;
    String productContentCode;
    String extraData;
    String moduleCode;
    String contentKey;
    String authToken;
    private boolean mIsResumePlay = false;
    private boolean mIsDestroyed = false;
    private boolean mIsDownloadstarted = false;
    /**
     * Increased once per second by the timer from startElapsedTimer, on the timer's own thread.
     */
    int watchedSeconds = 0;

    private void showRating(final int rating) {

        // The rate event is queued only when the rating text is still hidden, that is, the first
        // time a rating is shown in this view. Later changes skip the queue but are still saved
        // and sent below.
        if (ratingText.getVisibility() == View.GONE) {
            queueDataDownload("Rate", rating, 0, 0, "0", false);
        }
        hintLabel.setVisibility(View.GONE);
        ratingText.setVisibility(View.VISIBLE);
        ratingIcon.setVisibility(View.VISIBLE);
        // "#.0" always gives one decimal place. A rating of 3 shows as "3.0".
        DecimalFormat format = new DecimalFormat("#.0");
        ratingText.setText(format.format((float) rating).toString());
        ratingText.setTextColor(getResources().getColor(R.color.rating_fill_color));
        ratingText.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.rating_fill_color), 1));
        ratingText.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.my_rate_container).setBackground(CommonUtils.createOvalDrawable(Color.WHITE, Color.WHITE, 1));
        getActivity().findViewById(R.id.my_rate_container).setVisibility(View.VISIBLE);

        ratingIcon.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.rating_fill_color), Color.TRANSPARENT, 0));
        // Only ratings 1 to 5 have a glyph. Any other value keeps the previous icon but is still
        // stored and sent.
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
        ratingIcon.setTag(rating);
        final String dbName = CommonUtils.getProductDbName(getActivity());
        // Records which content this rating belongs to. The callbacks below compare against it and
        // drop results if the user has since rated different content.
        PrefUtils.putString("pref_product_content_code_for_rating", productContentCode, getActivity());
        // The rating is written to the local database before the network send, so it is kept even
        // if the request fails.
        DataManager.getInstance(getActivity()).getDbHelper(dbName, false).saveContentRating(CommonUtils.getProductCode(getActivity()), productContentCode, String.valueOf(rating), CommonUtils.getUserCode(getActivity()));
        ApiManager.getInstance(getActivity()).getApiService().sendContentRating(CommonUtils.getUserCode(getActivity()), productContentCode, "" + rating, RequestType.USER_SEND_CONTENT_RATING_DETAILS,
                new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncItem) {
                        // Touch the database and views only while the fragment is attached and not
                        // destroyed, and only when the last rated content is still this one.
                        if (getActivity() != null && isAdded() && !mIsDestroyed && PrefUtils.getString("pref_product_content_code_for_rating", "", getActivity()).equalsIgnoreCase(productContentCode)) {
                            DataManager.getInstance(getActivity()).getDbHelper(dbName, false).updateSyncFlag("StudentContentActivitySummaryDetails", "ProductContentCode", productContentCode, "isRatingSync");
                        }
                        ApiManager.getInstance(getActivity()).getApiService().getContentRating(productContentCode, "", RequestType.USER_CONTENT_RATING_DETAILS_WITH_PRODUCT_CONTENT_CODE, new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncItem) {
                                if (getActivity() != null && isAdded() && !mIsDestroyed && PrefUtils.getString("pref_product_content_code_for_rating", "", getActivity()).equalsIgnoreCase(productContentCode)) {

                                    // The name of the returned sync item is the server's rating
                                    // value. It is stored locally and replaces the displayed text.
                                    String listItem[] = {productContentCode, syncItem.getName()};
                                    ArrayList<String[]> listItems = new ArrayList<>();
                                    listItems.add(listItem);
                                    DataManager.getInstance(getActivity()).getDbHelper(dbName, false).saveContentRatings(listItems);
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
                            ApiManager.getInstance(getActivity()).getApiService().getContentRating(productContentCode, "", RequestType.USER_CONTENT_RATING_DETAILS_WITH_PRODUCT_CONTENT_CODE, new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncItem) {
                                    if (getActivity() != null && isAdded() && !mIsDestroyed) {
                                        String listItem[] = {productContentCode, syncItem.getName()};
                                        ArrayList<String[]> listItems = new ArrayList<>();
                                        listItems.add(listItem);
                                        DataManager.getInstance(getActivity()).getDbHelper(dbName, false).saveContentRatings(listItems);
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
     * isTempPlay counts this play against the saved-video limit, but only when the offline copy is
     * used.
     */
    private void playContent(boolean isTempPlay) {

        playerView.setVisibility(View.VISIBLE);
        playerView.playerContainer.setVisibility(View.VISIBLE);
        playerView.loadingOverlay.setVisibility(View.GONE);
        playerView.errorOverlay.setVisibility(View.GONE);
        playerView.replayOverlay.setVisibility(View.GONE);
        playerView.lockOverlay.setVisibility(View.GONE);
        playerView.nextOverlay.setVisibility(View.GONE);
        playerView.previewOverlay.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        // Type "09" is streamed straight from moduleCode used as a URL. It needs a network
        // connection and never uses the offline copy.
        if (contentTypeCode.equalsIgnoreCase("09")) {
            // Streamed directly from the module URL
            if (CommonUtils.isNetworkConnected(getActivity())) {

                contentKey = moduleCode;

                Uri[] videoUris = new Uri[1];

                videoUris[0] = Uri.parse(contentKey);

                com.google.android.exoplayer2.j.f_2.a_2 dataSourceFactory =
                        ((RoboApplication) getActivity().getApplication())
                                .buildDataSourceFactory(true, BANDWIDTH_METER);
                boolean buttonReq = true;
                // hasExtensions() is passed to the player as 1 or 0.
                playerView.preparePlayer(videoUris, authToken, encrypted, ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, buttonReq);

            } else {
                playerView.showError(getResources().getString(R.string.al_no_internet_msg));
            }
        } else {

            // Layout: <external files dir>/<product code>/<subject code>/<content
            // code>/manifest(format=m3u8-aapl). For example, product P1, subject S2 and content C3
            // give .../P1/S2/C3/manifest(format=m3u8-aapl).
            String locationPath = getActivity().getExternalFilesDir(null) + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator
                    + PrefUtils.getString("pref_key_course_structure_subject_code", "", getActivity()) + File.separator + productContentCode + File.separator + "manifest(format=m3u8-aapl)";

            File file = new File(locationPath);
            // Both checks must pass. A manifest left by a partial download (status 1) goes to the
            // server branch instead.
            if (file.exists() && mDownloadStatus == 2) {// Saved offline copy
                if (isTempPlay) {
                    // This count is compared against the saved-video limit in
                    // updateDownloadButton.
                    PrefUtils.putInt("pref_config_saved_video_count", PrefUtils.getInt("pref_config_saved_video_count", 0, getActivity()) + 1, getActivity());
                }

                contentKey = locationPath;
                Uri[] videoUris = new Uri[1];
                videoUris[0] = Uri.parse(contentKey);
                com.google.android.exoplayer2.j.f_2.a_2 dataSourceFactory =
                        ((RoboApplication) getActivity().getApplication())
                                .buildDataSourceFactory(true, BANDWIDTH_METER);
                boolean buttonReq = true;
                playerView.preparePlayer(videoUris, authToken, encrypted, ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, buttonReq);

            } else {
                // Fetch the content URL from the server
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    // The playable URL comes back through this fragment's sync callbacks, not
                    // through a return value.
                    ApiManager.getInstance(getActivity()).getApiService().getContentAccessUrl(moduleCode, productContentCode, RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, this);
                } else {
                    playerView.showError(getResources().getString(R.string.al_no_internet_msg));
                }
            }
        }
    }

    private void playProtectedContent(boolean isTempPlay) {

        // Kept in a field because the SDK reports playback asynchronously, after this method has
        // returned.
        mIsResumePlay = isTempPlay;

        String courseStructureSdCardLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());
        // The SDK gets a folder built from the course name, while the content key below is built
        // from moduleCode. Both sit under the same sdcard location and product code.
        String courseStructureFolderPath =
                courseStructureSdCardLocation + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + CommonUtils.getCourseName(getActivity());


        playerView.setVisibility(View.VISIBLE);
        // Player controls stay off while the SDK handles this content.
        playerView.setControllerEnabled(false);

        errorView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        String decryptedContentKey = courseStructureSdCardLocation + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode;
        if (getResources().getBoolean(R.bool.is_debug_enabled))
            Log.d("SAN after Decryption", (decryptedContentKey));

        try {
            VideoSDK videoSDK = VideoSDK.getInstance(getActivity(), courseStructureFolderPath, CommonUtils.getProductCode(getActivity()), CommonUtils.getUserProductCode(getActivity()), CommonUtils.getAppPackageName(getActivity()));
            videoSDK.PlayContent(decryptedContentKey);
        } catch (Exception e) {

            // "EDBI003" is handled by sending UnblockRequest(2, "") instead of showing the error.
            // Any other failure, or a failed unblock, shows its message, or "Unknown error" when
            // the message is null.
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

    private void showRevisionDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_revision_popup);
        // Touching outside does not close the dialog. Only the two buttons do, and cancelling
        // resumes playback and shows the controls.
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

            // getDrawable with a theme argument exists only from API 21. Older versions use the
            // single-argument overload.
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
        // Starts with the current content title, so the user can accept it as is.
        txtEditText.setText(titleView.getText().toString());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (playerView != null) {
                    playerView.resumePlayback();
                    playerView.showControls();
                }
            }
        });

        btnAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty title is refused with a toast and the dialog stays open.
                if (!TextUtils.isEmpty(txtEditText.getText().toString())) {
                    // Before the revision is added, any download started from this screen is
                    // cancelled and the download button is reset.
                    resetDownloadState();
                    progressBar.setVisibility(View.VISIBLE);
                    addRevisionAndDismiss(txtEditText.getText().toString(), dialog);
                } else {
                    CommonUtils.showToast(CourseStructureTab.this.getActivity(), getString(R.string.revision_title_add_message), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        });
    }

    /**
     * mDownloadStatus: 1 shows resume, 2 shows saved and disables the button, and any other value
     * shows a fresh "save offline" with progress 0.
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
            // A completed save cannot be started again from this button.
            downloadLayout.setEnabled(false);
        } else {
            downloadProgressBar.setProgress(0);
            CommonUtils.setTextViewStyle(getActivity(), downloadButtonView, "D", getResources().getColor(R.color.offline_color), 0, -1);
            downloadButtonView.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.video_download_start_color), 1));
            downloadLabel.setText(getResources().getString(R.string.save_offline));
            downloadLayout.setEnabled(true);
        }

        // The limit comes from preferences and falls back to the resource integer. With a limit of
        // 5, the error appears once the saved play count reaches 5, not 6.
        int maxSavedShownCount = PrefUtils.getInt("pref_config_saved_video_total_count",
                getResources().getInteger(R.integer.saved_video_view_played_count_without_login), getActivity());
        int savedCount = PrefUtils.getInt("pref_config_saved_video_count", 0, getActivity());


        if (savedCount >= maxSavedShownCount) {
            playerView.showError(getResources().getString(R.string.saved_video_offline_view_limit_reached));
        }
    }

    /**
     * Failures from the content provider are thrown to the caller as its SecurityException.
     */
    private void playDecryptedContent() throws com.soldevia.security.exceptions.SecurityException {

        String courseStructureSdCardLocation = PrefUtils.getString("pref_key_sdcard_location", "", getActivity());


        playerView.setVisibility(View.VISIBLE);
        playerView.setControllerEnabled(false);

        errorView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        contentProvider = new ContentProviderImpl(getActivity());
        contentProvider.enableReadOnlySupport();
        // The provider's shared folder is fixed to /mnt/sdcard/shared, not taken from the stored
        // sdcard location.
        contentProvider.setSharedFolderPath("/mnt/sdcard/shared");
        contentProvider.setSharedFolderConstant("/mnt/sdcard/shared");
        String decryptedContentKey = courseStructureSdCardLocation + File.separator + CommonUtils.getProductCode(getActivity()) + File.separator + moduleCode;
        // The provider replaces the stored path with a playable one, and only that result is kept
        // in contentKey and played.
        decryptedContentKey = contentProvider.getPlayableContent(decryptedContentKey);
        this.contentKey = decryptedContentKey;
        if (getResources().getBoolean(R.bool.is_debug_enabled))
            Log.d("SAN after Decryption", (decryptedContentKey));

        Uri[] videoUris = new Uri[1];

        videoUris[0] = Uri.parse(contentKey);


        com.google.android.exoplayer2.j.f_2.a_2 dataSourceFactory =
                ((RoboApplication) getActivity().getApplication())
                        .buildDataSourceFactory(true, BANDWIDTH_METER);
        // No auth token, encryption flag or button is passed, because the provider's output is
        // played as plain content.
        playerView.preparePlayer(videoUris, "", false, ((RoboApplication) getActivity().getApplication()).hasExtensions() ? 1 : 0, dataSourceFactory, BANDWIDTH_METER, false);
    }

    private void setClickListeners() {
        downloadLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        offlineActionContainer.setOnClickListener(this);
        statusContainer.setOnClickListener(this);
    }

    private void initIcons() {

        CommonUtils.setTextViewStyle(getActivity(), emptyIcon, "ß", getResources().getColor(R.color.no_data_icon_color), 0, getResources().getDimension(R.dimen.empty_image_size));
        CommonUtils.setTextViewStyle(getActivity(), extraText, "§", getResources().getColor(R.color.online_color), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), offlineIcon, "v", getResources().getColor(R.color.offline_color), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), downloadButtonView, "D", getResources().getColor(R.color.offline_color), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), hintLabel, "ĩ", getResources().getColor(R.color.offline_color), 0, -1);
        downloadButtonView.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.video_download_start_color), 1));
        hintLabel.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, getResources().getColor(R.color.offline_color), 1));
        // Sensor rotation is allowed on mobile user agents or when portrait mode is enabled.
        // Otherwise the activity's orientation is left unchanged.
        if (CommonUtils.isMobileUserAgent(getActivity()) || CommonUtils.isPortraitModeEnabled(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    // Counts elapsed seconds while the timer runs
    private void startElapsedTimer() {
        elapsedTimer = new Timer();
        // The first tick runs at delay 0, so the counter reads 1 at once and 11 after ten seconds.
        // Fixed rate means late ticks are caught up rather than skipped.
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                watchedSeconds++;
            }
        }, 0, 1000);
    }

    private void resetDownloadState() {
        // Does nothing unless a download was started. Calling it again after a reset returns at
        // once, because the flag is cleared here.
        if (mIsDownloadstarted) {
            mChunksDownloaded = 0;
            mManifest1Size = 0;
            mManifest2Size = 0;
            mManifest3Size = 0;
            mIsDownloadstarted = false;
            // Counters and the flag are cleared before the cancel and the button redraw.
            cancelDownload();
            updateDownloadButton();
        }
    }

}
