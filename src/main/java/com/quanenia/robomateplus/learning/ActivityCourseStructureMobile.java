/*
 * A screen that hosts a video fragment, tracks pending sync work and shows a rewards popup.
 * onCreate binds the views, colors the header from the stored subject color and calls
 * refreshSyncState, which records upload-diff flags and, when online, requests the user's sync
 * settings. The reply arrives in onSyncStart, which starts SyncSettingTask to check download diffs
 * off the main thread. The passive request then updates the pending-count badge, while the request
 * from the sync button opens SynchronizeActivity, whose result triggers another refresh.
 * onActivityResult forwards playback results to the fragment, and request code 1002 shows feature
 * slides.
 */
package com.quanenia.robomateplus.learning;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.quanenia.core.session.ApiManager;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.robomateplus.SynchronizeActivity;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.circularslider.LinkSlideShowDialog;
import com.quanenia.robomateplus.learning.fragments.CourseStructureTab;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.sparkButton.SparkButton;

public class ActivityCourseStructureMobile extends YouTubeBaseActivity implements OnClickListener, SyncListener, CourseStructureTab.CourseActionListener {

    /**
     * Request code for SynchronizeActivity; its result reruns refreshSyncState whatever the
     * resultCode.
     */
    private final int SYNC_ACTIVITY_RESULT = 1001;

    TextView backButton;
    TextView subtitleView, titleView;
    TextView syncText;
    TextView syncCountView;
    /**
     * Static so other code can reach the sync container; onDestroy clears it only while it still
     * refers to this instance's view.
     */
    public static RelativeLayout syncContainer;
    /**
     * Static like syncContainer and cleared the same way in onDestroy.
     */
    public static SparkButton coinButton;


    /**
     * Each true flag stores 1 under a key built from the user and product codes; for example, user
     * U1 and product P2 give "U1_P2_pref_key_lecture_upload_diff". Flags 0 and 3 both write the
     * activity key.
     */
    private void refreshSyncState() {

        ArrayList<Boolean> flags = new DataSyncManager().getContentStatusList(ActivityCourseStructureMobile.this);

        // A list of three or fewer flags skips the flag step, which guards the four get calls
        // below.
        if (flags.size() > 3) {

            boolean isActivity = flags.get(0);
            boolean isTestScoreDiff = flags.get(1);
            boolean isLectureDiff = flags.get(2);
            boolean isActivityDiff = flags.get(3);

            if (isActivity) {
                PrefUtils.setPrefInt(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(ActivityCourseStructureMobile.this), CommonUtils.getProductCode(this)), 1, this);
            }
            if (isTestScoreDiff) {
                PrefUtils.setPrefInt(String.format("%1$s_%2$s_pref_key_test_score_upload_diff", CommonUtils.getUserCode(ActivityCourseStructureMobile.this), CommonUtils.getProductCode(this)), 1, this);
            }
            if (isLectureDiff) {
                PrefUtils.setPrefInt(String.format("%1$s_%2$s_pref_key_lecture_upload_diff", CommonUtils.getUserCode(ActivityCourseStructureMobile.this), CommonUtils.getProductCode(this)), 1, this);
            }
            if (isActivityDiff) {
                PrefUtils.setPrefInt(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(ActivityCourseStructureMobile.this), CommonUtils.getProductCode(this)), 1, this);
            }
        }

        // When online, the badge is left to SyncSettingTask once the sync settings arrive; when
        // offline, it is set here from the stored pending count.
        if (CommonUtils.isNetworkConnected(ActivityCourseStructureMobile.this)) {

            // The URL is the stored API root, falling back to the resource default, plus the
            // sync-config path formatted with the user code and then the product code.
            String userSyncSettingUrl = PrefUtils.getPrefString("pref_api_root_url",
                    getResources().getString(R.string.service_url_root), ActivityCourseStructureMobile.this)
                    + String.format(getResources().getString(R.string.service_url_user_sync_config), CommonUtils
                    .getUserCode(ActivityCourseStructureMobile.this), CommonUtils
                    .getProductCode(ActivityCourseStructureMobile.this));

            // USER_GET_SYNC_SETTING marks this as the background refresh, so onPostExecute updates
            // the badge and does not open the sync screen.
            ApiManager.getInstance(ActivityCourseStructureMobile.this).getClient().fetchUrl(userSyncSettingUrl,
                    AppScreen.RequestType.USER_GET_SYNC_SETTING, ActivityCourseStructureMobile.this);
        } else {

            // A count of zero hides the badge.
            if (CommonUtils.getPendingSyncCount(this) > 0) {
                syncCountView.setVisibility(View.VISIBLE);
                syncCountView.setText(String.valueOf(CommonUtils
                        .getPendingSyncCount(this)));
            } else {
                syncCountView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Must run after setContentView and before bindClicks and refreshSyncState, which use the
     * views found here.
     */
    private void initViews() {

        backButton = (TextView) findViewById(R.id.backbutton);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        syncText = (TextView) findViewById(R.id.txt_sync);
        coinButton = (SparkButton) findViewById(R.id.img_coin_container);
        // The title and subtitle come from stored preferences and are empty when unset.
        titleView.setText(PrefUtils.getPrefString("pref_key_selected_chapter_display_name", "", ActivityCourseStructureMobile.this));
        subtitleView.setText(PrefUtils.getPrefString("pref_key_course_structure_subject_display_name", "", ActivityCourseStructureMobile.this));

        CommonUtils.setTextViewStyle(this, backButton, "~", -1, 0
                , -1f);
        CommonUtils.setTextViewStyle(this, syncText, "S", getResources().getColor(R.color.white), 0
                , -1f);

        syncCountView = (TextView) findViewById(R.id.txt_sync_count);
        syncContainer = (RelativeLayout) findViewById(R.id.sync_container);

        // The count badge gets an oval background in the header color.
        syncCountView.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_header_color), 0, 0));
        CommonUtils.setPressableBackground(this, syncContainer, 0, R.color.transparent_bg, R.color.back_button_pressed_blue, R.color.transparent_bg, R.color.transparent_bg);

        syncContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog shown here is closed in onSyncEnd or in
                // SyncSettingTask.onPostExecute for the ACTIONBAR request.
                if (CommonUtils.isNetworkConnected(ActivityCourseStructureMobile.this)) {
                    CommonUtils.showProgressDialog(getString(R.string.please_wait), ActivityCourseStructureMobile.this);
                    String userSyncSettingUrl = PrefUtils.getPrefString("pref_api_root_url",
                            getResources().getString(R.string.service_url_root), ActivityCourseStructureMobile.this)
                            + String.format(getResources().getString(R.string.service_url_user_sync_config), CommonUtils
                            .getUserCode(ActivityCourseStructureMobile.this), CommonUtils
                            .getProductCode(ActivityCourseStructureMobile.this));

                    // The ACTIONBAR type makes the task open SynchronizeActivity after the
                    // download diffs are checked.
                    ApiManager.getInstance(ActivityCourseStructureMobile.this).getClient().fetchUrl(userSyncSettingUrl,
                            AppScreen.RequestType.USER_GET_SYNC_SETTING_ACTIONBAR, ActivityCourseStructureMobile.this);
                } else {
                    CommonUtils.showToast(ActivityCourseStructureMobile.this, getResources().getString(R.string.al_no_internet_msg),
                            Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        });

    }

    private void setupTitles() {
        CommonUtils.setTypeface2(this, subtitleView, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, titleView, getString(R.string.opensans_regular_2));

    }

    /**
     * Must run after setContentView, since it colors top_container.
     */
    private void applyStatusBarColor() {
        Window window = getWindow();

        // In non-debug builds FLAG_SECURE blocks screenshots and screen recording of this window.
        if (!getResources().getBoolean(R.bool.is_debug_enabled)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Keeps the screen on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Whitespace is stripped before parsing, so " #478f cc" parses as "#478fcc"; a value
        // Color.parseColor rejects falls back to that same default.
        String color = PrefUtils.getPrefString("pref_key_course_structure_subject_color", "#478fcc", this);
        // setStatusBarColor exists from API 21, and it only takes effect once translucent status
        // is cleared and system bar backgrounds are drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                window.setStatusBarColor(Color.parseColor(color.replaceAll("\\s", "")));
            } catch (Exception e) {
                window.setStatusBarColor(Color.parseColor("#478fcc"));
            }
        }
        // The header bar uses the same color and fallback on every API level.
        try {
            findViewById(R.id.top_container).setBackgroundColor(Color.parseColor(color.replaceAll("\\s", "")));
        } catch (Exception e) {
            findViewById(R.id.top_container).setBackgroundColor(Color.parseColor("#478fcc"));
        }

    }

    private void bindClicks() {
        backButton.setOnClickListener(this);
        coinButton.setOnClickListener(this);
    }

    /**
     * Opens a dialog with a WebView that loads the reward page for the current user and product
     * codes, passed as the uc and pd query parameters with type=m.
     */
    private void showRewardPopup() {

        final Dialog statDialog = CommonUtils.showStatDialog(this, R.layout.gamification_popup,
                (ViewGroup) this.getWindow().getDecorView()
                        .getRootView());

        RelativeLayout actLayout = (RelativeLayout) statDialog.findViewById(R.id.gamification_pop_container);
        float corners[] = {12, 12, 12, 12, 12, 12, 12, 12};
        // Eight radii, one x/y pair per corner, round all four corners by 12.
        actLayout.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, corners, 1, Color.WHITE));

        WebView x_webView = (WebView) statDialog.findViewById(R.id.webview);

        WebSettings webSetting = x_webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);

        x_webView.setFocusable(true);
        x_webView.setFocusableInTouchMode(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(false);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.getJavaScriptCanOpenWindowsAutomatically();
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        x_webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        x_webView.setScrollbarFadingEnabled(false);
        webSetting.setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link navigation inside the WebView and does not hand it to a
        // browser.
        x_webView.setWebViewClient(new WebViewClient());

        String tokenUrl = "https://rewards.example/Student/RewardPoint?uc=" + CommonUtils.getUserCode(this) + "&pd=" + CommonUtils.getProductCode(this) + "&type=m";
        Log.d("san", tokenUrl);
        // A load failure is only logged, and the dialog stays open.
        try {
            x_webView.loadUrl(tokenUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAction(int code, String name) {
    }

    /**
     * Both sync-setting request types pass the item's name to SyncSettingTask; other request types
     * are ignored.
     */
    @Override
    public void onSyncStart(SyncItem syncItem) {
        AppScreen.RequestType requestType = syncItem.getRequest();
        switch (requestType) {
            case USER_GET_SYNC_SETTING:
            case USER_GET_SYNC_SETTING_ACTIONBAR:
                new SyncSettingTask(requestType).execute(syncItem.getName());
                break;
        }
    }

    @Override
    public void onCodeChanged(String barcode) {

    }

    /**
     * Only the ACTIONBAR request dismisses the progress dialog here, since the passive request
     * never shows one.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        AppScreen.RequestType requestType = syncItem.getRequest();
        switch (requestType) {

            case USER_GET_SYNC_SETTING_ACTIONBAR:
                CommonUtils.dismissProgressDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1887 is the player's request code; a RESULT_OK reply must carry extras, whose playback
        // state and notes are unpacked below and passed to the video fragment.
        if (requestCode == 1887) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                boolean isResume = bundle.getBoolean("isResumeVideo");
                long resumePosition = bundle.getLong("resumePosition");
                int resumeWindow = bundle.getInt("resumeWindow");
                String file = bundle.getString("url");
                boolean isRevisionAdded = bundle.getBoolean("isRevisionAdded");
                long currentStatus = bundle.getLong("currentStatus");
                long totalDuration = bundle.getLong("totalDuration");
                boolean isVideoOnline = bundle.getBoolean("isOnline");
                String videospeed = bundle.getString("videospeed");
                String subtitlepath = bundle.getString("subtitlepath");
                android.content.Intent intentRecieved = data;
                ArrayList videoNotes = intentRecieved.getExtras()
                        .getParcelableArrayList("vnotedata");


                // The fragment is looked up by its layout id, and if it is absent the playback
                // state is dropped.
                CourseStructureTab fragment = ((CourseStructureTab) getFragmentManager()
                        .findFragmentById(R.id.course_video_fragment));
                if (fragment != null)
                    fragment.loadVideo(file, isResume, resumePosition, resumeWindow, videoNotes, isRevisionAdded, currentStatus, totalDuration, isVideoOnline, videospeed, subtitlepath);
            }
        } else if (requestCode == SYNC_ACTIVITY_RESULT) {
            // Returning from SynchronizeActivity recomputes the flags, and then the badge, through
            // refreshSyncState.
            refreshSyncState();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in initViews.
        if (view == this.backButton) {
            finish();
        } else if (view == this.coinButton) {
            showRewardPopup();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the header bar, and any other orientation shows it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.top_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.top_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler replaces the process-wide default handler for uncaught exceptions, not
        // just this activity's.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setContentView(R.layout.activity_course_structure_mobile);

        // Order matters: views are found first, then listeners, fonts and colors are applied, and
        // refreshSyncState runs last because it may write the badge.
        initViews();
        bindClicks();
        setupTitles();
        applyStatusBarColor();
        refreshSyncState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull
    int[] grantResults) {
        // Only request code 1002 is handled here, and other codes go to the superclass.
        if (requestCode != 1002) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // The dialog is built only on the last iteration, so it appears once per result
                // however many permissions were asked and whether or not they were granted; with
                // three permissions it shows at i = 2.
                if (i == permissions.length - 1) {
                    String[] contents = getResources().getStringArray(R.array.feature_list_messages);
                    final LinkSlideShowDialog dialog = new LinkSlideShowDialog(this, R.style.CustomDialogTheme);
                    dialog.showSlides(contents, 5);
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Each static is cleared only if it still points at this instance's view, so a newer
        // instance that has already replaced it keeps its own.
        if (coinButton == findViewById(R.id.img_coin_container)) {
            coinButton = null;
        }
        if (syncContainer == findViewById(R.id.sync_container)) {
            syncContainer = null;
        }
        super.onDestroy();
    }

    /**
     * Runs checkDownloadDiffs on a background thread for one request type, then acts on the main
     * thread according to that type.
     */
    public class SyncSettingTask extends AsyncTask<String, Void, Object> {
        AppScreen.RequestType action;

        public SyncSettingTask(AppScreen.RequestType action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null for every action, and onPostExecute ignores the result.
         */
        protected Object runSyncRequest(String... params) {
            Object o = null;
            switch (action) {
                case USER_GET_SYNC_SETTING:
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    DataSyncManager dataSyncManager = new DataSyncManager();
                    // params[0] is the sync item's name passed from onSyncStart, so execute needs
                    // at least one argument.
                    dataSyncManager.checkDownloadDiffs(params[0], ActivityCourseStructureMobile.this);
                    break;
            }

            return o;
        }

        @Override
        protected Object doInBackground(String... params) {
            return runSyncRequest(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            switch (action) {
                // The sync-button path closes the progress dialog and opens SynchronizeActivity,
                // expecting its result under SYNC_ACTIVITY_RESULT.
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    CommonUtils.dismissProgressDialog();
                    Intent intent = new Intent(ActivityCourseStructureMobile.this, SynchronizeActivity.class);
                    startActivityForResult(intent, SYNC_ACTIVITY_RESULT);
                    break;
                // The passive path only refreshes the pending-count badge.
                case USER_GET_SYNC_SETTING:
                    if (CommonUtils.getPendingSyncCount(ActivityCourseStructureMobile.this) > 0) {
                        syncCountView.setVisibility(View.VISIBLE);
                        syncCountView.setText(String.valueOf(CommonUtils
                                .getPendingSyncCount(ActivityCourseStructureMobile.this)));
                    } else {
                        syncCountView.setVisibility(View.GONE);
                    }
                    break;

            }


        }
    }
}
