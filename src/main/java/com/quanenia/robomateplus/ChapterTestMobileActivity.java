/*
 * Shows a chapter's tests in tabs and keeps a pending-sync badge in the action bar up to date.
 * onCreate binds the views, colours the bars from stored preferences and starts two independent
 * flows. In the first, loadTabs reads per-type content flags from the product database and builds
 * one ChapterTestFragment2 tab per enabled type. Each tab selection then runs LoadTestsTask, which
 * queries that type's items and passes them to the fragment at the selected position. In the
 * second, a sync-config request is sent with this activity as SyncListener, and SyncSettingTask
 * either updates the badge or opens SynchronizeActivity, whose result refreshes the badge again.
 */
package com.quanenia.robomateplus;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.DataManager;
import com.quanenia.core.session.ApiManager;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.ContentItem;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.learning.fragments.ChapterTestFragment2;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.PrefUtils;

/**
 * Serves as the click listener for the back button and as the SyncListener that ApiManager's
 * fetchUrl reports to for both sync-setting request types.
 */
public class ChapterTestMobileActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, SyncListener {

    TextView backButton;
    TextView titleView;
    TextView subtitleView;
    TextView syncView;
    TextView syncCountView;
    RelativeLayout syncContainer;

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * The tab position that selectTabAndLoad selects after the tabs are built. It starts at 0 and
     * is updated by selectTab each time the user picks a tab.
     */
    int selectedTabIndex = 0;

    /**
     * Text of the selected tab. It is the single parameter passed to LoadTestsTask, which picks
     * its query by comparing this text with string resources.
     */
    String selectedTabTitle;
    /**
     * Request code used when SyncSettingTask starts SynchronizeActivity. onActivityResult matches
     * on it to refresh the badge.
     */
    private final int SYNC_ACTIVITY_RESULT = 1001;
    TabPagerAdapter adapter;

    /**
     * The one load task being tracked. Before each new load, a running one is cancelled and the
     * field is replaced, so results come from the latest request.
     */
    LoadTestsTask loadTask;

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout. The
     * subtitle keeps its layout text unless a non-empty course name is stored.
     */
    private void initViews() {
        backButton = (TextView) findViewById(R.id.backbutton);
        titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);

        subtitleView = (TextView) findViewById(R.id.subtitle);

        String coursename = PrefUtils.getString(
                "pref_uservo_productvo_coursedisplayname", "", this);
        if (!TextUtils.isEmpty(coursename)) {
            subtitleView.setText(coursename);
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager_chapter_test);
        tabLayout = (TabLayout) findViewById(R.id.tabs_chapter_test);

        String subjectColorCode = PrefUtils.getString(
                "pref_key_course_structure_subject_color",
                "#478fcc", this);
        // Whitespace is stripped before parsing, so a stored " #478fcc " parses as "#478fcc".
        // Color.parseColor throws IllegalArgumentException on an unknown format, and the catch
        // then applies the fixed fallback colour to both bars.
        try {
            tabLayout.setBackgroundColor(Color.parseColor(subjectColorCode.replaceAll("\\s", "")));
            findViewById(R.id.actionbar_container).setBackgroundColor(Color.parseColor(subjectColorCode.replaceAll("\\s", "")));
        } catch (Exception e) {
            tabLayout.setBackgroundColor(Color.parseColor("#478fcc"));
            findViewById(R.id.actionbar_container).setBackgroundColor(Color.parseColor("#478fcc"));


        }
        // With no stored subject name, the title is set to the empty default text.
        titleView
                .setText(PrefUtils
                        .getString("pref_key_course_structure_subject_display_name",
                                "", this));

        CommonUtils.setTextViewStyle(this, backButton, "~", Color.WHITE, 0, -1.0f);
        syncView = (TextView) findViewById(R.id.txt_sync);
        CommonUtils.setTextViewStyle(this, syncView, "S", Color.WHITE, 0, -1.0f);
        syncCountView = (TextView) findViewById(R.id.txt_sync_count);
        syncContainer = (RelativeLayout) findViewById(R.id.sync_container);

        // Gives the pending-count badge an oval background in the performance header colour.
        syncCountView.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.performance_header_color), 0, 0));

        CommonUtils.setPressableBackground(this, syncContainer, 0, R.color.transparent_bg,
                R.color.action_bar_button_pressed, R.color.transparent_bg,
                R.color.transparent_bg);
        // Without a network connection only a toast is shown. Otherwise the progress dialog opened
        // here is dismissed by onSyncEnd or by SyncSettingTask.onPostExecute for the ACTIONBAR
        // request type.
        syncContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkConnected(ChapterTestMobileActivity.this)) {
                    CommonUtils.showProgressDialog(getString(R.string.please_wait), ChapterTestMobileActivity.this);

                    // The URL is the stored API root, or the resource default, followed by the
                    // sync-config path resource filled with user code and product code.
                    // refreshSyncCount builds the same URL.
                    String requesturl = PrefUtils.getString("pref_api_root_url",
                            getResources().getString(R.string.service_url_root), ChapterTestMobileActivity.this)
                            + String.format(
                            getResources().getString(
                                    R.string.service_url_user_sync_config),
                            CommonUtils.getUserCode(ChapterTestMobileActivity.this),
                            CommonUtils.getProductCode(ChapterTestMobileActivity.this));
                    // The ACTIONBAR request type is what makes onSyncStart and SyncSettingTask end
                    // by opening SynchronizeActivity instead of only updating the badge.
                    ApiManager.getInstance(ChapterTestMobileActivity.this).getService().fetchUrl(requesturl, AppScreen.RequestType.USER_GET_SYNC_SETTING_ACTIONBAR, ChapterTestMobileActivity.this);
                } else {
                    CommonUtils.showToast(ChapterTestMobileActivity.this, getResources().getString(R.string.al_no_internet_msg), 1, Gravity.CENTER);
                }
            }
        });
    }

    /**
     * First marks upload-diff preferences from the local content status flags. Then, when online,
     * it requests the sync config, and the badge is updated later in SyncSettingTask. When
     * offline, it sets the badge directly from the locally counted pending items.
     */
    private void refreshSyncCount() {

        DataSyncManager objSync = new DataSyncManager();

        ArrayList<Boolean> flags = objSync.getContentStatusList(this);
        // The flags are positional: 0 activity, 1 test, 2 lecture, 3 notes. A list of
        // four or fewer entries skips the marking.
        if (flags.size() > 3) {
            boolean activityflag = flags.get(0);
            boolean testflag = flags.get(1);
            boolean lectureflag = flags.get(2);
            boolean noteflag = flags.get(3);

            // Keys are scoped by user and product, so user "U1" with product "P1" writes 1 to
            // "U1_P1_pref_key_activity_upload_diff". A false flag writes nothing, so an earlier 1
            // is never reset here.
            if (activityflag)
                PrefUtils.putInt(String
                        .format("%1$s_%2$s_pref_key_activity_upload_diff",
                                CommonUtils.getUserCode(this),
                                CommonUtils.getProductCode(this)), 1, this);
            if (testflag)
                PrefUtils.putInt(String
                                .format("%1$s_%2$s_pref_key_test_score_upload_diff",
                                        CommonUtils.getUserCode(this),
                                        CommonUtils.getProductCode(this)), 1,
                        this);
            if (lectureflag)
                PrefUtils.putInt(String
                                .format("%1$s_%2$s_pref_key_lecture_upload_diff",
                                        CommonUtils.getUserCode(this),
                                        CommonUtils.getProductCode(this)), 1,
                        this);

            if (noteflag)
                PrefUtils.putInt(String
                                .format("%1$s_%2$s_pref_key_activity_upload_diff",
                                        CommonUtils.getUserCode(this),
                                        CommonUtils.getProductCode(this)), 1,
                        this);

        }

        if (CommonUtils.isNetworkConnected(this)) {
            String requesturl = PrefUtils.getString("pref_api_root_url",
                    getResources().getString(R.string.service_url_root), ChapterTestMobileActivity.this)
                    + String.format(
                    getResources().getString(
                            R.string.service_url_user_sync_config),
                    CommonUtils.getUserCode(this), CommonUtils
                            .getProductCode(this));
            // USER_GET_SYNC_SETTING leads onSyncStart to run a SyncSettingTask that refreshes the
            // badge once download diffs are checked.
            ApiManager.getInstance(this).getService().fetchUrl(
                    requesturl, AppScreen.RequestType.USER_GET_SYNC_SETTING, this);
        } else {
            // The badge is hidden when the pending count is zero or below. Otherwise it shows the
            // number, for example "3".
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
     * Reads the content flags on a background thread and builds the tabs on the main thread in
     * onPostExecute. Tab-dependent work, including the first test load, starts only after that.
     */
    private void loadTabs() {

        new AsyncTask() {


            @Override
            protected void onPreExecute() {


            }

            // The chapter code comes from preferences and defaults to an empty string. The flags
            // come from the product database named by CommonUtils.getProductDbName.
            protected ArrayList<Boolean> loadTabFlags(Void... params) {
                String dbNameParent = CommonUtils.getProductDbName(ChapterTestMobileActivity.this);

                String selectedChapterCode = PrefUtils.getString("pref_key_selected_chapter_code", "", ChapterTestMobileActivity.this);
                return DataManager.getInstance(ChapterTestMobileActivity.this).openDatabase(dbNameParent, false).getChapterContentTypeFlags(selectedChapterCode);

            }

            protected void showTabs(ArrayList<Boolean> results) {
                // Tabs appear only when the list has at least three entries and at least one of
                // the first three is true. Otherwise the pager and tabs are hidden and the no-data
                // view is shown.
                if (results.size() > 2 && (results.get(0) || results.get(1) || results.get(2))) {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                    adapter = new TabPagerAdapter(getSupportFragmentManager());

                    // Subscription types other than PRIMIUM and PRIMIUMPLUS get up to three tabs.
                    // Those two types never get the lecture-tests tab, even when flag 1 is true.
                    // Tab positions shift with the flags: for a non-premium user with flags
                    // [false, true, true], lecture tests sit at position 0 and chapter tests at
                    // position 1.
                    if (!CommonUtils.getSubscriptionType(ChapterTestMobileActivity.this).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString()) && !CommonUtils.getSubscriptionType(ChapterTestMobileActivity.this).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUMPLUS.toString())) {
                        if (results.get(0))
                            adapter.addFragment(new ChapterTestFragment2(),
                                    getResources().getString(R.string.module_tests));
                        if (results.get(1))
                            adapter.addFragment(new ChapterTestFragment2(),
                                    getResources().getString(R.string.lecture_tests));
                        if (results.get(2))
                            adapter.addFragment(new ChapterTestFragment2(),
                                    getResources().getString(R.string.chapter_tests));
                    } else {
                        if (results.get(0))
                            adapter.addFragment(new ChapterTestFragment2(),
                                    getResources().getString(R.string.module_tests));
                        if (results.get(2))
                            adapter.addFragment(new ChapterTestFragment2(),
                                    getResources().getString(R.string.chapter_tests));
                    }

                    // The adapter must hold all fragments before it is attached.
                    // setupWithViewPager then creates one tab per page, using getPageTitle as the
                    // tab text.
                    viewPager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(viewPager);

                    // Tags are set only on the tabs created here. selectTab ignores any tab whose
                    // tag is null.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab ttab = tabLayout.getTabAt(i);
                        ttab.setTag(i);
                    }

                    // Starts the first load directly for the tab at selectedTabIndex, because no
                    // listener is attached yet to react to the initial selection.
                    selectTabAndLoad();
                } else {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);

                }

            }

            @Override
            protected Object doInBackground(Object[] params) {
                // execute is called with new Void[0], so the runtime array really is a Void[] and
                // the cast succeeds.
                return loadTabFlags((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The unchecked cast holds because loadTabFlags returns the flag list from the
                // database call.
                showTabs((ArrayList<Boolean>) result);

            }
        }.execute(new Void[0]);

    }

    private void bindBackListener() {
        // The activity's own onClick finishes the screen when the back button is clicked.
        backButton.setOnClickListener(this);
    }

    /**
     * Portrait when the device reports a mobile user agent or portrait mode is enabled, landscape
     * otherwise. The status bar colour is set only on Lollipop and later, with the same whitespace
     * stripping and fallback as initViews.
     */
    private void configureWindow() {
        if (CommonUtils.isMobileUserAgent(this)
                || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        Window window = this.getWindow();

        String subjectColorCode = PrefUtils.getString(
                "pref_key_course_structure_subject_color",
                "#478fcc", this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status must be cleared, and system bar backgrounds enabled, for
            // setStatusBarColor to have a visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


            try {
                window.setStatusBarColor(Color.parseColor(subjectColorCode.replaceAll("\\s", "")));
            } catch (Exception e) {
                window.setStatusBarColor(Color.parseColor("#478fcc"));
            }

        }
    }

    /**
     * Does nothing until tabs exist. It selects the stored index, restyles the tab strip fonts,
     * replaces any running load with a new one for that tab, and only then attaches the selection
     * listener. The select call here therefore never reaches selectTab, and the load for this tab
     * runs exactly once from here.
     */
    private void selectTabAndLoad() {
        if (tabLayout != null && tabLayout.getTabCount() > 0) {


            TabLayout.Tab tab = tabLayout.getTabAt(selectedTabIndex);

            tab.select();
            // The TabLayout's first child is the strip holding the tab views. applyFontsToGroup
            // receives the selected index so it can style that tab.
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            if (vg != null) {
                CommonUtils.applyFontsToGroup(ChapterTestMobileActivity.this,
                        vg, true, selectedTabIndex);
            }
            // The tab text doubles as the key LoadTestsTask uses to choose its query.
            selectedTabTitle = tab.getText().toString();

            if (loadTask != null) {
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // A task cancelled with cancel(true) gets onCancelled instead of
                    // onPostExecute. Its dialog would stay open without this dismissal.
                    loadTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                loadTask = null;
            }

            loadTask = new LoadTestsTask();
            loadTask.execute(selectedTabTitle);

            tabLayout
                    .setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        // The first event on tab 0 loads it once, then a listener without this handling takes over
                        @Override
                        public void onTabReselected(TabLayout.Tab ttab) {
                            if (ttab.getPosition() == 0) {
                                selectTab(ttab);
                                // The replacement listener has an empty onTabReselected. After the
                                // first reselection of tab 0, reselecting any tab no longer
                                // reloads, while selecting a different tab still does.
                                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {
                                    }

                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        selectTab(tab);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            selectTab(tab);
                        }

                        // Follows the same sequence as selectTabAndLoad: record the position,
                        // restyle the fonts, cancel and dismiss any running load, then start a new
                        // load for the tab's text.
                        private void selectTab(TabLayout.Tab tab) {
                            if (tab.getTag() != null) {
                                selectedTabIndex = tab.getPosition();

                                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
                                if (vg != null) {
                                    CommonUtils.applyFontsToGroup(ChapterTestMobileActivity.this,
                                            vg, true, selectedTabIndex);
                                }
                                selectedTabTitle = tab.getText().toString();

                                if (loadTask != null) {
                                    if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                                        loadTask.cancel(true);
                                        CommonUtils.dismissProgressDialog();
                                    }
                                    loadTask = null;
                                }
                                loadTask = new LoadTestsTask();
                                loadTask.execute(selectedTabTitle);

                            }
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSyncStart(SyncItem item) {
        // Both sync-setting request types run a SyncSettingTask built with the request type. The
        // item's name becomes the first parameter that checkDownloadDiffs reads. Other request
        // types are ignored.
        switch (item.getRequest()) {
            case USER_GET_SYNC_SETTING:
            case USER_GET_SYNC_SETTING_ACTIONBAR:
                new SyncSettingTask(item.getRequest()).execute(item.getName());
                break;
            default:
                break;
        }
    }

    @Override
    public void onSyncEnd(SyncItem item) {

        // Only the ACTIONBAR request closes the dialog opened by the sync container click here.
        // Then any non-empty item name is shown as a toast.
        switch (item.getRequest()) {
            case USER_GET_SYNC_SETTING_ACTIONBAR:
                CommonUtils.dismissProgressDialog();
                break;
        }
        if (item != null && item.getName() != null
                && !item.getName().equals("")) {
            CommonUtils.showToast(this, item.getName(), 0, Gravity.CENTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The badge is refreshed for this request code whatever resultCode SynchronizeActivity
        // returns.
        if (requestCode == SYNC_ACTIVITY_RESULT) {
            refreshSyncCount();
        }
    }

    @Override
    public void onClick(View clickedView) {
        // The back button is the only view registered with this listener, so any other view is
        // ignored.
        if (clickedView == backButton) {
            finish();
        }
    }

    /**
     * When the resource flag enables it, the crash handler is installed before anything else runs.
     * The views must exist before configureWindow and the listeners, and loadTabs and
     * refreshSyncCount both finish asynchronously, in no fixed order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(R.layout.chapter_test_mobile_activity);
        initViews();
        configureWindow();
        bindBackListener();
        loadTabs();

        refreshSyncCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isToRefresh = PrefUtils.getBoolean(
                "pref_key_refresh_screen", false, this);
        // The flag is reset before any work, so one request from elsewhere causes exactly one
        // refresh. Because it defaults to false, the onResume that follows onCreate does not load
        // a second time.
        if (isToRefresh) {
            PrefUtils.putBoolean("pref_key_refresh_screen", false, this);

            refreshSyncCount();
            if (tabLayout != null && tabLayout.getTabCount() > 0) {
                // Reloads whichever tab is currently selected, using its text as the load key,
                // without going through the listener.
                final String tab_title =
                        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText()
                                .toString();
                if (loadTask != null) {
                    if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        loadTask.cancel(true);
                        CommonUtils.dismissProgressDialog();
                    }
                    loadTask = null;
                }
                loadTask = new LoadTestsTask();
                loadTask.execute(tab_title);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Shows a progress dialog, queries the product database for the tab's items in the background,
     * then hands the list to the fragment at the selected tab position.
     */
    public class LoadTestsTask extends AsyncTask<String, Void, Object> {

        String tabTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), ChapterTestMobileActivity.this);
        }

        /**
         * Center and batch codes default to "0". A non-empty user batch code overrides the product
         * batch code: product "B7" with user "" gives "B7", and user "B9" gives "B9". If reading
         * preferences throws, the values read so far are kept.
         */
        protected Object loadTestList(String... params) {

            tabTitle = params[0];
            String dbName = CommonUtils.getProductDbName(ChapterTestMobileActivity.this);
            String chapterCode = PrefUtils.getString("pref_key_selected_chapter_code", "", ChapterTestMobileActivity.this);
            String centercode = "0";
            String batchcode = "0";
            ArrayList<ContentItem> contentList = new ArrayList<>();

            try {
                batchcode = PrefUtils.getString("pref_uservo_productvo_batchcode", "0", ChapterTestMobileActivity.this);
                centercode = PrefUtils.getString("pref_uservo_productvo_centercode", "0", ChapterTestMobileActivity.this);

                String userBatchCode = PrefUtils.getString("pref_user_batch_code", "", ChapterTestMobileActivity.this);
                batchcode = !TextUtils.isEmpty(userBatchCode) ? userBatchCode : batchcode;

            } catch (Exception e) {
                if (getResources().getBoolean(R.bool.is_debug_enabled))
                    e.printStackTrace();
            }
            // The query is chosen by comparing the title with the three tab string resources. A
            // title that matches none returns the empty list created above.
            if (tabTitle.equals(getResources().getString(R.string.module_tests))) {

                contentList = DataManager.getInstance(ChapterTestMobileActivity.this)
                        .openDatabase(dbName, false)
                        .getContentItems(chapterCode, "02",
                                CommonUtils.getProductCode(ChapterTestMobileActivity.this),
                                CommonUtils.getUserCode(ChapterTestMobileActivity.this),
                                centercode, batchcode);

            } else if (tabTitle.equals(getResources().getString(R.string.lecture_tests))) {

                contentList = DataManager.getInstance(ChapterTestMobileActivity.this)
                        .openDatabase(dbName, false)
                        .getContentItems(chapterCode, "'04'", CommonUtils.getProductCode(ChapterTestMobileActivity.this),
                                CommonUtils.getUserCode(ChapterTestMobileActivity.this), centercode, batchcode);

                // Lecture test items whose category is "subjective" (compared case-insensitively)
                // and that have at least one stored answer sheet for this user get an attempt
                // count of "1".
                if ((contentList != null) && (contentList.size() > 0)) {
                    for (ContentItem item : contentList) {
                        if ((item.getTestCategoryName() != null) && item.getTestCategoryName().equalsIgnoreCase("subjective")) {
                            ArrayList<AnswerSheet> sheets = DataManager.getInstance(ChapterTestMobileActivity.this).openDatabase(dbName, false).getAnswerSheets(item.getTestCode(), item.getProductContentCode(),
                                    CommonUtils.getUserCode(ChapterTestMobileActivity.this));

                            if ((sheets != null) && (sheets.size() > 0)) {
                                item.setTestAttemptCount("1");
                            }

                        }
                    }
                }

            } else if (tabTitle.equals(getResources().getString(R.string.chapter_tests))) {
                contentList = DataManager.getInstance(ChapterTestMobileActivity.this)
                        .openDatabase(dbName, false)
                        .getContentItems(chapterCode, "'05','06'",
                                CommonUtils.getProductCode(ChapterTestMobileActivity.this),
                                CommonUtils.getUserCode(ChapterTestMobileActivity.this),
                                centercode, batchcode);

                if ((contentList != null) && (contentList.size() > 0)) {
                    for (ContentItem item : contentList) {
                        if ((item.getTestCategoryName() != null) && item.getTestCategoryName().equalsIgnoreCase("subjective")) {
                            ArrayList<AnswerSheet> sheets = DataManager.getInstance(ChapterTestMobileActivity.this).openDatabase(dbName, false).getAnswerSheets(item.getTestCode(), item.getProductContentCode(),
                                    CommonUtils.getUserCode(ChapterTestMobileActivity.this));

                            // For chapter tests, a subjective item with answer sheets also gets
                            // content status "R" as well as the attempt count.
                            if ((sheets != null) && (sheets.size() > 0)) {
                                item.setContentStatus("R");
                                item.setTestAttemptCount("1");
                            }

                        }
                    }
                }
            }
            return contentList;
        }

        @Override
        protected Object doInBackground(String... params) {
            return loadTestList(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();
            try {
                // The list goes to the fragment stored at the currently selected position. A wrong
                // adapter or fragment type, or a null adapter, raises an exception that is caught
                // and printed.
                ArrayList<ContentItem> contentList = (ArrayList<ContentItem>) result;
                Object currentFragment = ((TabPagerAdapter) viewPager.getAdapter()).getItem(tabLayout.getSelectedTabPosition());
                ((ChapterTestFragment2) currentFragment).showTests(contentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs after a sync-config response. The request type, fixed at construction, decides whether
     * the result updates the badge or opens the synchronize screen.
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
         * Both request types call checkDownloadDiffs the same way, using the item name received
         * from onSyncStart. The method always returns null, and onPostExecute relies only on the
         * request type.
         */
        protected Object fetchSyncSettings(String... params) {

            switch (action) {
                case USER_GET_SYNC_SETTING:

                    DataSyncManager objSync = new DataSyncManager();
                    objSync.checkDownloadDiffs(params[0], ChapterTestMobileActivity.this);
                    break;
                case USER_GET_SYNC_SETTING_ACTIONBAR:

                    DataSyncManager objSyncActionbar = new DataSyncManager();
                    objSyncActionbar
                            .checkDownloadDiffs(params[0],
                                    ChapterTestMobileActivity.this);
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchSyncSettings(params);

        }

        @Override
        protected void onPostExecute(Object result) {

            // The ACTIONBAR path closes the dialog opened by the sync container click and opens
            // SynchronizeActivity for a result. The plain path redraws the badge from the pending
            // count, which is hidden at zero.
            switch (action) {
                case USER_GET_SYNC_SETTING_ACTIONBAR:
                    CommonUtils.dismissProgressDialog();
                    Intent syncIntent = new Intent(
                            ChapterTestMobileActivity.this,
                            SynchronizeActivity.class);
                    startActivityForResult(syncIntent, SYNC_ACTIVITY_RESULT);
                    break;

                case USER_GET_SYNC_SETTING:

                    if (CommonUtils.getPendingSyncCount(ChapterTestMobileActivity.this) > 0) {
                        syncCountView.setVisibility(View.VISIBLE);
                        syncCountView.setText(String.valueOf(CommonUtils
                                .getPendingSyncCount(ChapterTestMobileActivity.this)));
                    } else {
                        syncCountView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment extends together, so
     * position i maps to both. getItem returns the stored instance, not a new fragment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
