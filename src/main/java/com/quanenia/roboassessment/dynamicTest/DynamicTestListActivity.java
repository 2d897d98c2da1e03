/*
 * Shows a product's tests grouped by subject in swipeable tabs, and lets the user narrow them with
 * a filter dialog and removable filter chips. Tile data arrives in one of two ways. Online,
 * fetchTestTiles reports back through onSyncStart and onSyncEnd; offline, the local store is read
 * at once. In both cases TileLoader saves the payload, reads the subjects and hands them to
 * populateTabs. Each tab carries its subject code, and every tab change, chip close or dialog
 * confirm restarts a TestListLoader with the shared filterString and the date range kept in
 * preferences. The help overlay steps through one or two screens counted by helpStep.
 */
package com.quanenia.roboassessment.dynamicTest;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.crash.AssessmentResponseParser;
import com.quanenia.roboassessment.dynamicTest.fragments.DynamicTestListFragment;
import com.quanenia.callback.LocalStore;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Subject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Acts as its own click handler, as the sync listener for tile requests and as the help dialog
 * listener, so every callback below is wired by passing this.
 */
public class DynamicTestListActivity extends AppCompatActivity implements View.OnClickListener, SyncListener, DialogListener {
    /**
     * Help step numbers, both 0 until initViews sets them. The standalone build makes browse step
     * 1 and filter step 2. Otherwise only filter is set, to 1, and helpStep starts at 1 and only
     * grows or is reset to 1, so the browse branch of showHelp is never matched there.
     */
    private int HELP_BROWSE_COURSE;
    private int HELP_FILTER;
    TextView filterText, durationText, durationIconText, allCloseText, attemptedCloseText, unattemptedCloseText, objectiveCloseText, subjectiveCloseText, titleText, backButton, helpButton, browseSeriesButton, browseSeriesText;
    TextView testNameTitle, totalQuestionsTitle, maxMarksTitle, attemptsTitle, viewSolutionTitle, viewTitle, detailTitle, emailTitle, downloadTitle, reportTitle;
    /**
     * Chip rows shown above the list in the wide layout, one per filter token group; btnShow
     * decides which are visible and each close icon hides its own row.
     */
    LinearLayout durationFilterLayout, allFilterLayout, attemptedFilterLayout, unattemptedFilterLayout, objectiveFilterLayout, subjectiveFilterLayout;
    HorizontalScrollView filterScrollView;
    // filterString holds the concatenated FilterType tokens currently applied
    String fromDate, toDate, filterString;
    /**
     * Parser that TileLoader uses to write the fetched tile payload into local storage before the
     * subjects are read back.
     */
    AssessmentResponseParser testModel;
    /**
     * Taken from the launching intent; productType is reduced to the single letter c or p before
     * it goes to the tile request.
     */
    String productCode, productType;
    /**
     * Holds the selected tab's tag, which populateTabs sets to the subject code; TestListLoader
     * reads it on its background thread.
     */
    String subjectName;
    ViewPager testViewPager;
    TabLayout subjectTabLayout;
    /**
     * Dates are stored in preferences and shown as dd-MM-yyyy; apiDateFormat is only used when
     * TestListLoader converts them for the database query.
     */
    final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    FloatingActionButton filterFab;
    /**
     * At most one list load is kept. Every restart cancels a running one first, and a new instance
     * is built each time because an AsyncTask can be executed only once.
     */
    TestListLoader testLoader;
    /**
     * Kept across repopulation of the tabs, so reloading the tiles reselects the tab the user was
     * on instead of the first one.
     */
    int selectedTabIndex = 0;
    TestPagerAdapter pagerAdapter;
    /**
     * One-based index of the help step on screen, compared with HELP_BROWSE_COURSE and
     * HELP_FILTER.
     */
    int helpStep;

    /**
     * Starts with the ALL token so that the first list load, run from setupTabListener, asks for
     * every test.
     */
    public DynamicTestListActivity() {
        filterString = AppScreen.FilterType.ALL.toString();
        helpStep = 1;
    }

    /**
     * Rebuilds the pager from scratch with one fragment per subject, titled by the subject name
     * with each underscore shown as a space. With an empty list the tab strip is hidden, the
     * no-data text is shown and no test list is loaded.
     */
    private void populateTabs(ArrayList<Subject> subjectArrayList) {
        if (subjectArrayList.size() > 0) {
            pagerAdapter = new TestPagerAdapter(getSupportFragmentManager());
            DynamicTestListFragment testListFragment;
            String subjectName;
            for (int i = 0; i < subjectArrayList.size(); i++) {
                if (subjectArrayList.get(i).getSubjectName().contains("_")) {
                    subjectName = subjectArrayList.get(i).getSubjectName().replace("_", " ");
                } else {
                    subjectName = subjectArrayList.get(i).getSubjectName();
                }
                testListFragment = new DynamicTestListFragment();
                pagerAdapter.addFragment(testListFragment, subjectName);
            }

            // Tags are set only after setupWithViewPager, because that call creates the tabs from
            // the adapter's titles.
            testViewPager.setAdapter(pagerAdapter);
            subjectTabLayout.setupWithViewPager(testViewPager);

            // each tab carries its subject code as tag
            for (int i = 0; i < subjectArrayList.size(); i++) {
                subjectTabLayout.getTabAt(i).setTag(subjectArrayList.get(i).getSubjectCode());
            }


            // Fonts go on the tab views inside the strip's first child; setupTabListener calls the
            // same helper again with the selected index once a tab is chosen.
            ViewGroup viewGroup = (ViewGroup) subjectTabLayout.getChildAt(0);
            if (viewGroup != null) {

                CommonUtils.applyFontsToGroup(DynamicTestListActivity.this, viewGroup, false, 0);

            }

            // Must come after the adapter and tags are in place, since it selects a tab and reads
            // its tag to start the first list load.
            setupTabListener();
        } else {
            subjectTabLayout.setVisibility(View.GONE);
            TextView txtNoDataAvailable = (TextView) findViewById(R.id.txt_no_data_available);
            txtNoDataAvailable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the intent extras, binds every view, clears any stored date range and starts the tile
     * fetch. It then sets the help step numbers and shows help unless it has been turned off.
     * onCreate runs the font, icon and click setup after this, so those steps depend on the views
     * bound here.
     */
    private void initViews() {
        testModel = new AssessmentResponseParser();
        String browseSeriesText = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            productCode = bundle.getString("productCode");
            browseSeriesText = bundle.getString("testSeriesName");
            productType = bundle.getString("type");
            // Course in any letter case maps to c and every other type to p.
            productType = productType.equalsIgnoreCase("course") ? "c" : "p";
        }

        backButton = (TextView) findViewById(R.id.dynamic_backbutton);
        titleText = (TextView) findViewById(R.id.txt_dynamic);
        titleText.setText(browseSeriesText);

        filterFab = (FloatingActionButton) findViewById(R.id.dynamic_filter_fab);

        testViewPager = (ViewPager) findViewById(R.id.viewpager_dynamic_test);
        subjectTabLayout = (TabLayout) findViewById(R.id.tabs_subjects_dynamic_test);

        filterScrollView = (HorizontalScrollView) findViewById(R.id.filter_container);

        durationFilterLayout = (LinearLayout) findViewById(R.id.filter_duration);
        filterText = (TextView) findViewById(R.id.txt_filter);
        durationText = (TextView) findViewById(R.id.txt_filter_duration);
        durationIconText = (TextView) findViewById(R.id.txt_filter_duration_icon);

        allFilterLayout = (LinearLayout) findViewById(R.id.filter_all);
        allCloseText = (TextView) findViewById(R.id.txt_filter_all_close);

        attemptedFilterLayout = (LinearLayout) findViewById(R.id.filter_attempted);
        attemptedCloseText = (TextView) findViewById(R.id.txt_filter_attempted_close);

        unattemptedFilterLayout = (LinearLayout) findViewById(R.id.filter_unattempted);
        unattemptedCloseText = (TextView) findViewById(R.id.txt_filter_unattempted_close);

        objectiveFilterLayout = (LinearLayout) findViewById(R.id.filter_objective);
        objectiveCloseText = (TextView) findViewById(R.id.txt_filter_objective_close);

        subjectiveFilterLayout = (LinearLayout) findViewById(R.id.filter_subjective);
        subjectiveCloseText = (TextView) findViewById(R.id.txt_filter_subjective_close);

        helpButton = (TextView) findViewById(R.id.txt_help);
        browseSeriesButton = (TextView) findViewById(R.id.txt_browse_test_series);
        // The field and the local string share a name, so this. selects the TextView field while
        // the local still holds the series title used below.
        this.browseSeriesText = (TextView) findViewById(R.id.txt_browse_test_series_text);

        testNameTitle = (TextView) findViewById(R.id.tv_test_name_title);
        totalQuestionsTitle = (TextView) findViewById(R.id.tv_total_question_title);
        maxMarksTitle = (TextView) findViewById(R.id.tv_max_marks_title);
        attemptsTitle = (TextView) findViewById(R.id.tv_attempts_title);
        viewSolutionTitle = (TextView) findViewById(R.id.tv_view_solution_title);
        viewTitle = (TextView) findViewById(R.id.tv_view_title);
        detailTitle = (TextView) findViewById(R.id.tv_detail_title);
        emailTitle = (TextView) findViewById(R.id.tv_email_title);
        downloadTitle = (TextView) findViewById(R.id.tv_download_title);
        reportTitle = (TextView) findViewById(R.id.tv_report_title);


        // Clearing both stored dates means a fresh screen does not reuse a range from an earlier
        // visit; TestListLoader reads these keys on every load.
        PrefUtils.putString("pref_dynamic_from_date", "", DynamicTestListActivity.this);
        PrefUtils.putString("pref_dynamic_to_date", "", DynamicTestListActivity.this);

        durationFilterLayout.setVisibility(View.GONE);

        // Online, the tile request reports back through onSyncStart or onSyncEnd, which both run
        // TileLoader. Offline, TileLoader runs at once with an empty payload before reading
        // subjects from the local store.
        if (CommonUtils.isNetworkConnected(DynamicTestListActivity.this)) {
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), DynamicTestListActivity.this);
            // The stored key is looked up per user and product, for example user code u1 and
            // product p9 give u1_p9_dynamic_test_tile_key. It is sent with the request, and an
            // empty string is sent when nothing is stored.
            final String preKey = PrefUtils.getString(String.format("%1$s_%2$s_dynamic_test_tile_key", CommonUtils.getUserCode(DynamicTestListActivity.this), productCode), "", DynamicTestListActivity.this);
            ApiManager.getInstance(this).getApiService().fetchTestTiles(CommonUtils.getUserCode(DynamicTestListActivity.this), productCode, productType, preKey, AppScreen.RequestType.DYNAMIC_TEST_TILE, this);
        } else {
            new TileLoader(AppScreen.RequestType.DYNAMIC_TEST_TILE).execute("");
        }

        // Outside the standalone build the browse step is left out, so filter help becomes step 1
        // and the browse controls are hidden. The series title moves to the header, and in the
        // mobile or portrait layout the toolbar title is hidden.
        if (!getResources().getBoolean(R.bool.is_standalone_dynamic_test)) {
            HELP_FILTER = 1;
            if (findViewById(R.id.txt_dynamic_header) != null) {
                findViewById(R.id.txt_dynamic_header).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_dynamic_header)).setText(browseSeriesText);
            }

            this.browseSeriesButton.setVisibility(View.GONE);
            this.browseSeriesText.setVisibility(View.GONE);

            if (CommonUtils.isMobileUserAgent(DynamicTestListActivity.this) || CommonUtils.isPortraitModeEnabled(DynamicTestListActivity.this))
                titleText.setVisibility(View.GONE);

        } else {
            HELP_BROWSE_COURSE = 1;
            HELP_FILTER = 2;
        }

        // The preference defaults to true, so help appears on the first visit until
        // onHelpDismissed, onHelpNext or setHelpShown turns it off.
        if (PrefUtils.getBoolean("pref_key_is_help_show_dynamic_test", true, this)) {
            showHelp();
        }
    }

    /**
     * Builds the help dialog for the current helpStep, pointing it at the control it explains,
     * with this activity passed as the dialog listener. The browse step uses the Next label. The
     * filter step is the last one, so it uses the Got it label and passes false for the don't-show
     * flag.
     */
    private void showHelp() {

        String title = "";
        String message = "";

        String button = getResources().getString(R.string.next);
        // The don't-show flag mirrors the show preference, so it is true while help is still
        // enabled.
        boolean isDontShowDialog = PrefUtils.getBoolean("pref_key_is_help_show_dynamic_test", true, this);

        View view = null;
        boolean isGotIt = false;

        if (helpStep == HELP_BROWSE_COURSE) {
            view = browseSeriesButton;
            title = getResources().getString(R.string.browse_course);
            message = getResources().getString(R.string.browse_course_desc);
        } else if (helpStep == HELP_FILTER) {
            view = filterFab;
            title = getResources().getString(R.string.filter_dynamic_test);
            message = getResources().getString(R.string.filter_dynamic_test_desc);
            button = getResources().getString(R.string.gotit);
            isGotIt = true;
            isDontShowDialog = false;
        }

        CommonUtils.showCustomDialog(this, view, title, button, message, isGotIt, isDontShowDialog, 0, DynamicTestListActivity.this, PrefUtils.getBoolean("pref_key_is_help_skip_show_dynamic_test", false, this));
    }

    /**
     * Both loaders reach the local test store through this, keyed by the database name resource.
     */
    private LocalStore getDatabase() {
        return DataManager.getInstance(this).getTestDataManager(getResources().getString(R.string.roboasses_db_name));
    }

    /**
     * Whether the filter holds the attempted token on its own, not only inside the unattempted
     * token.
     */
    private static boolean hasAttempted(String filter) {
        // Example: a filter holding only the unattempted token is empty after the removal, so the
        // result is false; one holding both tokens still contains the attempted token and gives
        // true.
        return filter.replace(AppScreen.FilterType.UNATTEMPTED.toString(), "").contains(AppScreen.FilterType.ATTEMPTED.toString());
    }

    /**
     * Removes the attempted token and keeps any unattempted token intact.
     */
    private static String removeAttempted(String filter) {
        String unattempted = AppScreen.FilterType.UNATTEMPTED.toString();
        // The split limit of -1 keeps trailing empty pieces, so the join puts every unattempted
        // token back where it was. Example: ATTEMPTED UNATTEMPTED OBJECTIVE splits into ATTEMPTED
        // and OBJECTIVE around the unattempted token; the first piece loses its token, and the
        // join gives UNATTEMPTED OBJECTIVE.
        String[] parts = filter.split(Pattern.quote(unattempted), -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].replace(AppScreen.FilterType.ATTEMPTED.toString(), "");
        }
        return TextUtils.join(unattempted, parts);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);

        filterFab.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        browseSeriesButton.setOnClickListener(this);
        browseSeriesText.setOnClickListener(this);

        // The chip close icons are wired only in the wide layout, the same condition under which
        // btnShow shows the chips.
        if (!CommonUtils.isMobileUserAgent(DynamicTestListActivity.this) && !CommonUtils.isPortraitModeEnabled(DynamicTestListActivity.this)) {
            allCloseText.setOnClickListener(this);
            attemptedCloseText.setOnClickListener(this);
            unattemptedCloseText.setOnClickListener(this);
            objectiveCloseText.setOnClickListener(this);
            subjectiveCloseText.setOnClickListener(this);
            durationIconText.setOnClickListener(this);
        }
    }

    private void applyFonts() {
        CommonUtils.setTypeface2(this, titleText, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, filterText, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, durationText, getResources().getString(R.string.opensans_regular_2));

        // The column header views are styled only in the wide layout; the mobile or portrait
        // layout leaves them untouched.
        if (!CommonUtils.isMobileUserAgent(DynamicTestListActivity.this) && !CommonUtils.isPortraitModeEnabled(DynamicTestListActivity.this)) {
            CommonUtils.setTypeface2(this, testNameTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, totalQuestionsTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, maxMarksTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, attemptsTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, viewSolutionTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, viewTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, detailTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, emailTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, downloadTitle, getResources().getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, reportTitle, getResources().getString(R.string.opensans_regular_2));
        }
    }

    /**
     * Sets each icon view's glyph and colour; all the chip close icons share the filter text
     * colour.
     */
    private void setIconFonts() {
        CommonUtils.setTextViewStyle(this, backButton, "~", Color.WHITE, Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, helpButton, "\u0169", Color.WHITE, Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, browseSeriesButton, "\u0194", Color.WHITE, Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, allCloseText, "x", getResources().getColor(R.color.dyn_filter_by_text), Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, attemptedCloseText, "x", getResources().getColor(R.color.dyn_filter_by_text), Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, unattemptedCloseText, "x", getResources().getColor(R.color.dyn_filter_by_text), Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, objectiveCloseText, "x", getResources().getColor(R.color.dyn_filter_by_text), Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, subjectiveCloseText, "x", getResources().getColor(R.color.dyn_filter_by_text), Typeface.NORMAL, -1);
        CommonUtils.setTextViewStyle(this, durationIconText, "x", getResources().getColor(R.color.dyn_filter_by_text), Typeface.NORMAL, -1);
    }

    /**
     * Locks orientation to match the layout chosen in onCreate: sensor portrait for mobile or
     * portrait mode, sensor landscape otherwise. The status bar colour is set only on API 21 and
     * above, where setStatusBarColor exists and needs the translucent flag cleared and the bar
     * background flag added.
     */
    private void configureWindow() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.test_list_status_bar));
        }
    }

    /**
     * Selects the remembered tab, restyles the tab fonts, stores the tab's tag as subjectName and
     * starts the first list load before attaching the listener. Later selections go through
     * onTabChanged, which repeats the same steps for the chosen tab.
     */
    private void setupTabListener() {
        if (subjectTabLayout != null && subjectTabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = subjectTabLayout.getTabAt(selectedTabIndex);
            tab.select();
            ViewGroup viewGroup = (ViewGroup) subjectTabLayout.getChildAt(0);
            if (viewGroup != null) {
                CommonUtils.applyFontsToGroup(DynamicTestListActivity.this, viewGroup, true, selectedTabIndex);
            }

            subjectName = tab.getTag().toString();

            // A running load is cancelled and its progress dialog closed here, because a cancelled
            // AsyncTask skips onPostExecute, where the dialog is otherwise dismissed.
            if (testLoader != null) {
                if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    testLoader.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                testLoader = null;
            }
            testLoader = new TestListLoader();
            testLoader.execute(filterString);

            subjectTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    onTabChanged(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // the first tab is already selected on setup, so its first reselection loads it
                    if (tab.getPosition() == 0) {
                        onTabChanged(tab);
                        // Swapping in a listener with an empty reselect handler means only the
                        // first reselection of tab 0 triggers a load; later reselections of any
                        // tab do nothing.
                        subjectTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                onTabChanged(tab);
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {
                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {

                            }
                        });
                    }
                }

                // Tabs without a tag are ignored. Otherwise the position is stored so a later
                // repopulation returns to it, and the load restarts for the tab's subject with the
                // current filterString.
                private void onTabChanged(TabLayout.Tab tab) {
                    if (tab.getTag() != null) {

                        selectedTabIndex = tab.getPosition();
                        ViewGroup viewGroup = (ViewGroup) subjectTabLayout.getChildAt(0);
                        if (viewGroup != null) {

                            CommonUtils.applyFontsToGroup(DynamicTestListActivity.this, viewGroup, true, selectedTabIndex);

                        }

                        subjectName = tab.getTag().toString();
                        if (testLoader != null) {
                            if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                                testLoader.cancel(true);
                                CommonUtils.dismissProgressDialog();
                            }
                            testLoader = null;
                        }
                        testLoader = new TestListLoader();
                        testLoader.execute(filterString);
                    }
                }
            });
        }

    }

    /**
     * Public entry point for refetching tiles. It does nothing offline, whereas initViews and
     * onResume fall back to the local store.
     */
    public void refreshTests() {
        if (CommonUtils.isNetworkConnected(this)) {
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), this);
            final String preKey = PrefUtils.getString(String.format("%1$s_%2$s_dynamic_test_tile_key", CommonUtils.getUserCode(this), productCode), "", DynamicTestListActivity.this);
            ApiManager.getInstance(DynamicTestListActivity.this).getApiService().fetchTestTiles(CommonUtils.getUserCode(DynamicTestListActivity.this), productCode, productType, preKey, AppScreen.RequestType.DYNAMIC_TEST_TILE, this);
        }
    }

    @Override
    public void onSyncStart(SyncItem syncItem) {
        AppScreen.RequestType requestType = syncItem.getRequest();

        switch (requestType) {

            case DYNAMIC_TEST_TILE:
                CommonUtils.dismissProgressDialog();
                new TileLoader(AppScreen.RequestType.DYNAMIC_TEST_TILE).execute(syncItem.getName());
        }
    }

    @Override
    public void onHelpNext(boolean isDontShowAgain) {

        if (isDontShowAgain) {
            PrefUtils.putBoolean("pref_key_is_help_skip_show_dynamic_test", true, this);
            if (PrefUtils.getBoolean("pref_key_is_help_show_dynamic_test", true, this)) {
                PrefUtils.putBoolean("pref_key_is_help_show_dynamic_test", false, this);
            }
        }
        helpStep++;
        if (helpStep != 0 && helpStep <= HELP_FILTER) {
            showHelp();
        }
    }

    @Override
    public void onHelpDismissed() {
        PrefUtils.putBoolean("pref_key_is_help_show_dynamic_test", false, this);
    }

    @Override
    public void onSyncEnd(SyncItem syncItem) {

        String errorMessage;
        AppScreen.RequestType requestType = syncItem.getRequest();
        if (syncItem == null || syncItem.getName() == null || syncItem.getName().equals("")) {
            CommonUtils.dismissProgressDialog();
            errorMessage = getResources().getString(R.string.generic_error);
            CommonUtils.showToast(this, errorMessage, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            if (syncItem.getCode() != 600) {
                CommonUtils.dismissProgressDialog();
                errorMessage = syncItem.getName();
                CommonUtils.showToast(this, errorMessage, Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                CommonUtils.dismissProgressDialog();
            }
        }

        switch (requestType) {
            case DYNAMIC_TEST_TILE:
                CommonUtils.dismissProgressDialog();
                new TileLoader(AppScreen.RequestType.DYNAMIC_TEST_TILE).execute("");
        }
    }

    /**
     * Stores the inverse, so passing true turns help off for the next visit.
     */
    public void setHelpShown(boolean status) {
        PrefUtils.putBoolean("pref_key_is_help_show_dynamic_test", !status, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (getResources().getBoolean(R.bool.is_standalone_dynamic_test)) {
            Intent backToDash = new Intent(DynamicTestListActivity.this, DashboardActivity.class);
            backToDash.putExtra("isFirstTimeLaunch", false);
            startActivity(backToDash);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        if (v == helpButton) {
            helpStep = 1;
            showHelp();
        } else if (v == browseSeriesButton || v == browseSeriesText) {
            Intent backToDash = new Intent(DynamicTestListActivity.this, DashboardActivity.class);
            backToDash.putExtra("isFirstTimeLaunch", false);
            startActivity(backToDash);
            finish();
        } else if (v == backButton) {
            // Back always finishes; only the standalone build also opens the dashboard, which
            // matches onBackPressed.
            if (getResources().getBoolean(R.bool.is_standalone_dynamic_test)) {
                Intent backToDash = new Intent(DynamicTestListActivity.this, DashboardActivity.class);
                backToDash.putExtra("isFirstTimeLaunch", false);
                startActivity(backToDash);
            }
            finish();
        } else if (v == allCloseText) {
            // The all chip stands in for the four type chips, so closing it removes those tokens.
            allFilterLayout.setVisibility(View.GONE);
            // Example: ALL OBJECTIVE LASTWEEK keeps only LASTWEEK, so the date range still applies
            // after the All chip is closed.
            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "").replace(AppScreen.FilterType.UNATTEMPTED.toString(), "").replace(AppScreen.FilterType.ATTEMPTED.toString(), "").replace(AppScreen.FilterType.OBJECTIVE.toString(), "").replace(AppScreen.FilterType.SUBJECTIVE.toString(), "");
            if (testLoader != null) {
                if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    testLoader.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                testLoader = null;
            }
            testLoader = new TestListLoader();
            testLoader.execute(filterString);
        } else if (v == attemptedCloseText) {
            attemptedFilterLayout.setVisibility(View.GONE);
            // Only the attempted token is taken out; an unattempted chip that is still shown keeps
            // its token and its results.
            if (hasAttempted(filterString)) {
                filterString = removeAttempted(filterString);
            }

            if (testLoader != null) {
                if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    testLoader.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                testLoader = null;
            }
            testLoader = new TestListLoader();
            testLoader.execute(filterString);
        } else if (v == unattemptedCloseText) {
            unattemptedFilterLayout.setVisibility(View.GONE);
            if (filterString.contains(AppScreen.FilterType.UNATTEMPTED.toString())) {
                filterString = filterString.replace(AppScreen.FilterType.UNATTEMPTED.toString(), "");
            }
            if (testLoader != null) {
                if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    testLoader.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                testLoader = null;
            }
            testLoader = new TestListLoader();
            testLoader.execute(filterString);
        } else if (v == objectiveCloseText) {
            objectiveFilterLayout.setVisibility(View.GONE);
            if (filterString.contains(AppScreen.FilterType.OBJECTIVE.toString())) {
                filterString = filterString.replace(AppScreen.FilterType.OBJECTIVE.toString(), "");
            }
            if (testLoader != null) {
                if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    testLoader.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                testLoader = null;
            }
            testLoader = new TestListLoader();
            testLoader.execute(filterString);
        } else if (v == subjectiveCloseText) {
            subjectiveFilterLayout.setVisibility(View.GONE);
            if (filterString.contains(AppScreen.FilterType.SUBJECTIVE.toString())) {
                filterString = filterString.replace(AppScreen.FilterType.SUBJECTIVE.toString(), "");
            }
            if (testLoader != null) {
                if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    testLoader.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                testLoader = null;
            }
            testLoader = new TestListLoader();
            testLoader.execute(filterString);
        } else if (v == durationIconText) {
            // Only the first duration token found is removed, checked in the order week, month,
            // custom. Both stored dates are cleared so the next load runs with no range.
            durationFilterLayout.setVisibility(View.GONE);
            if (filterString.contains(AppScreen.FilterType.LASTWEEK.toString())) {
                filterString = filterString.replace(AppScreen.FilterType.LASTWEEK.toString(), "");
            } else if (filterString.contains(AppScreen.FilterType.LASTMONTH.toString())) {
                filterString = filterString.replace(AppScreen.FilterType.LASTMONTH.toString(), "");
            } else if (filterString.contains(AppScreen.FilterType.CUSTOM.toString())) {
                filterString = filterString.replace(AppScreen.FilterType.CUSTOM.toString(), "");
            }

            PrefUtils.putString("pref_dynamic_from_date", "", DynamicTestListActivity.this);
            PrefUtils.putString("pref_dynamic_to_date", "", DynamicTestListActivity.this);

            if (testLoader != null) {
                if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                    testLoader.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                testLoader = null;
            }
            testLoader = new TestListLoader();
            testLoader.execute(filterString);
        } else if (v == filterFab) {

            // A new dialog is built each time the button is pressed; touching outside it does not
            // close it.
            final Dialog filterDialog = new Dialog(DynamicTestListActivity.this, R.style.CustomDialogTheme);
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterDialog.setContentView(R.layout.dynamic_test_filter);
            filterDialog.setCanceledOnTouchOutside(false);
            filterDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_ADJUST_RESIZE);
            filterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            filterDialog.show();
            TextView txtFilterBy = (TextView) filterDialog.findViewById(R.id.txtFilterby);
            TextView txtFrom = (TextView) filterDialog.findViewById(R.id.txtFrom);
            TextView txtTo = (TextView) filterDialog.findViewById(R.id.txtTo);

            ScrollView scrollView = (ScrollView) filterDialog.findViewById(R.id.dyn_filter_scroll_container);
            scrollView.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));


            final Button btnShow = (Button) filterDialog.findViewById(R.id.performanceBtnShow);
            final Button btnCancel = (Button) filterDialog.findViewById(R.id.performanceBtnCancel);
            btnShow.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.performance_sumbit_back_color), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, 0));
            CommonUtils.setPressableBackground(this, btnCancel, 1, R.color.transparent_bg, R.color.transparent_bg, R.color.white, R.color.white);


            final CheckBox chkAll = (CheckBox) filterDialog.findViewById(R.id.chkAll);
            final CheckBox chkAttempted = (CheckBox) filterDialog.findViewById(R.id.chkAttempted);
            final CheckBox chkUnAttempted = (CheckBox) filterDialog.findViewById(R.id.chkUnAttempted);
            final CheckBox chkObjective = (CheckBox) filterDialog.findViewById(R.id.chkObjective);
            final CheckBox chkSubjective = (CheckBox) filterDialog.findViewById(R.id.chkSubjective);


            final RadioButton rdWeek = (RadioButton) filterDialog.findViewById(R.id.rdWeek);
            final RadioButton rdMonth = (RadioButton) filterDialog.findViewById(R.id.rdMonth);
            final RadioButton rdCustom = (RadioButton) filterDialog.findViewById(R.id.rdCustom);

            final EditText fromDate = (EditText) filterDialog.findViewById(R.id.etxt_fromdate);
            final EditText toDate = (EditText) filterDialog.findViewById(R.id.etxt_todate);
            CommonUtils.disableCopyPaste(fromDate, DynamicTestListActivity.this);
            CommonUtils.disableCopyPaste(toDate, DynamicTestListActivity.this);

            fromDate.getBackground().mutate().setColorFilter(getResources().getColor(R.color.performance_filter_selected_text), PorterDuff.Mode.SRC_ATOP);
            toDate.getBackground().mutate().setColorFilter(getResources().getColor(R.color.performance_filter_selected_text), PorterDuff.Mode.SRC_ATOP);

            final LinearLayout fromContainer = (LinearLayout) filterDialog.findViewById(R.id.from_container);
            final LinearLayout toContainer = (LinearLayout) filterDialog.findViewById(R.id.to_container);

            CommonUtils.setTypeface2(DynamicTestListActivity.this, btnShow, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, btnCancel, getString(R.string.opensans_regular_2));

            CommonUtils.setTypeface2(DynamicTestListActivity.this, txtFilterBy, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, txtFrom, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, txtTo, getString(R.string.opensans_regular_2));

            CommonUtils.setTypeface2(DynamicTestListActivity.this, fromDate, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, toDate, getString(R.string.opensans_regular_2));

            CommonUtils.setTypeface2(DynamicTestListActivity.this, chkAll, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, chkAttempted, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, chkUnAttempted, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, chkObjective, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, chkSubjective, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, rdWeek, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, rdMonth, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(DynamicTestListActivity.this, rdCustom, getString(R.string.opensans_regular_2));

            // The date fields take no typed input and start disabled and dimmed. They are enabled
            // only while the custom range is selected and are filled through the date pickers.
            fromDate.setInputType(InputType.TYPE_NULL);
            fromDate.requestFocus();
            toDate.setInputType(InputType.TYPE_NULL);

            fromContainer.setAlpha(0.5f);
            toContainer.setAlpha(0.5f);

            fromDate.setEnabled(false);
            toDate.setEnabled(false);

            // Retain the previously chosen dates when the filter is reopened
            if (!TextUtils.isEmpty(this.fromDate) && !TextUtils.isEmpty(this.toDate)) {
                fromDate.setText(this.fromDate);
                toDate.setText(this.toDate);
            }

            // The filter and stored dates are captured before the ALL expansion below and before
            // any listener runs, so Cancel can restore exactly this state.
            final String previousFilter = filterString;
            final String previousFromPref = PrefUtils.getString("pref_dynamic_from_date", "", DynamicTestListActivity.this);
            final String previousToPref = PrefUtils.getString("pref_dynamic_to_date", "", DynamicTestListActivity.this);
            // An empty filter opens as All, matching the starting value set in the constructor.
            if (TextUtils.isEmpty(filterString)) {
                filterString += AppScreen.FilterType.ALL.toString();
            }

            // When All is present, the four type tokens are appended too, so unticking one box
            // removes just its token and leaves the other three. Example: ALL becomes ALL
            // ATTEMPTED UNATTEMPTED OBJECTIVE SUBJECTIVE joined together.
            if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                filterString += AppScreen.FilterType.ATTEMPTED.toString() + AppScreen.FilterType.UNATTEMPTED.toString() + AppScreen.FilterType.OBJECTIVE.toString() + AppScreen.FilterType.SUBJECTIVE.toString();
                // These setChecked calls run before any listener is attached below, so they change
                // only the boxes and never filterString.
                chkAll.setChecked(true);
                chkAll.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                chkAttempted.setChecked(true);
                chkUnAttempted.setChecked(true);
                chkObjective.setChecked(true);
                chkSubjective.setChecked(true);

                chkAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                chkUnAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                chkObjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                chkSubjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));

                rdWeek.setChecked(false);
                rdMonth.setChecked(false);
                rdCustom.setChecked(false);

                fromDate.setEnabled(false);
                toDate.setEnabled(false);

                fromContainer.setAlpha(0.5f);
                toContainer.setAlpha(0.5f);

            }

            if (hasAttempted(filterString)) {
                chkAttempted.setChecked(true);
                chkAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
            }
            if (filterString.contains(AppScreen.FilterType.UNATTEMPTED.toString())) {
                chkUnAttempted.setChecked(true);
                chkUnAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
            }
            if (filterString.contains(AppScreen.FilterType.OBJECTIVE.toString())) {
                chkObjective.setChecked(true);
                chkObjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
            }
            if (filterString.contains(AppScreen.FilterType.SUBJECTIVE.toString())) {
                chkSubjective.setChecked(true);
                chkSubjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
            }

            // The duration radios reflect whichever duration tokens the filter already holds; with
            // none, all three stay unchecked.
            if (filterString.contains(AppScreen.FilterType.LASTWEEK.toString())) {
                rdWeek.setChecked(true);
                rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
            }

            if (filterString.contains(AppScreen.FilterType.LASTMONTH.toString())) {
                rdMonth.setChecked(true);
                rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
            }

            // With a custom range restored, the date fields are enabled and Show stays disabled
            // only while both are empty. The chip text is rebuilt from the stored dates as the
            // from date, the word to, then the to date.
            if (filterString.contains(AppScreen.FilterType.CUSTOM.toString())) {
                rdCustom.setChecked(true);
                rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                fromDate.setEnabled(true);
                toDate.setEnabled(true);
                fromContainer.setAlpha(1.0f);
                toContainer.setAlpha(1.0f);
                btnShow.setEnabled(TextUtils.isEmpty(fromDate.getText().toString()) && TextUtils.isEmpty(toDate.getText().toString()) ? false : true);
                String displayedDate = PrefUtils.getString("pref_dynamic_from_date", "", DynamicTestListActivity.this) + " to " + PrefUtils.getString("pref_dynamic_to_date", "", DynamicTestListActivity.this);
                durationText.setText(displayedDate);
            }

            // Ticking All resets the filter to the ALL token unless it is already there, ticks
            // every type box and clears the duration radios. Each setChecked fires that box's own
            // listener when its state changes, which adds or removes its token. Unticking All
            // clears the other boxes only while ALL is still in the filter. A type box being
            // unticked removes ALL before it unticks All, so in that case its siblings keep their
            // ticks.
            chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = AppScreen.FilterType.ALL.toString();
                        }
                        chkAll.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        chkAttempted.setChecked(true);
                        chkUnAttempted.setChecked(true);
                        chkObjective.setChecked(true);
                        chkSubjective.setChecked(true);

                        chkAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        chkUnAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        chkObjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        chkSubjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        rdWeek.setChecked(false);
                        rdMonth.setChecked(false);
                        rdCustom.setChecked(false);


                        fromDate.setEnabled(false);
                        toDate.setEnabled(false);

                        fromContainer.setAlpha(0.5f);
                        toContainer.setAlpha(0.5f);

                        // The stored range is cleared because ticking All drops every duration
                        // filter.
                        PrefUtils.putString("pref_dynamic_from_date", "", DynamicTestListActivity.this);
                        PrefUtils.putString("pref_dynamic_to_date", "", DynamicTestListActivity.this);
                    } else {
                        chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            chkAttempted.setChecked(false);
                            chkUnAttempted.setChecked(false);
                            chkObjective.setChecked(false);
                            chkSubjective.setChecked(false);

                            chkAttempted.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                            chkUnAttempted.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                            chkObjective.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                            chkSubjective.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                            rdWeek.setChecked(false);
                            rdMonth.setChecked(false);
                            rdCustom.setChecked(false);
                            rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                            rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                            rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));

                            fromDate.setEnabled(false);
                            toDate.setEnabled(false);

                            fromContainer.setAlpha(0.5f);
                            toContainer.setAlpha(0.5f);
                        }
                    }
                }
            });

            chkAttempted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!hasAttempted(filterString)) {
                            filterString += AppScreen.FilterType.ATTEMPTED.toString();
                        }
                        chkAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                    } else {
                        filterString = removeAttempted(filterString);
                        // Removing the ALL token before chkAll.setChecked(false) matters: the All
                        // listener then finds no ALL and leaves the other boxes ticked.
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "");
                            chkAll.setChecked(false);
                            chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        }
                        chkAttempted.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            chkUnAttempted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!filterString.contains(AppScreen.FilterType.UNATTEMPTED.toString())) {
                            filterString += AppScreen.FilterType.UNATTEMPTED.toString();
                        }
                        chkUnAttempted.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                    } else {
                        filterString = filterString.replace(AppScreen.FilterType.UNATTEMPTED.toString(), "");
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "");
                            chkAll.setChecked(false);
                            chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        }
                        chkUnAttempted.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            chkObjective.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!filterString.contains(AppScreen.FilterType.OBJECTIVE.toString())) {
                            filterString += AppScreen.FilterType.OBJECTIVE.toString();
                        }
                        chkObjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                    } else {
                        // Here ALL is removed before the objective token, the reverse of the
                        // attempted and unattempted boxes; the result is the same because both
                        // tokens end up removed.
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "");
                            chkAll.setChecked(false);
                            chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        }
                        filterString = filterString.replace(AppScreen.FilterType.OBJECTIVE.toString(), "");
                        chkObjective.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            chkSubjective.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!filterString.contains(AppScreen.FilterType.SUBJECTIVE.toString())) {
                            filterString += AppScreen.FilterType.SUBJECTIVE.toString();
                        }
                        chkSubjective.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                    } else {
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "");
                            chkAll.setChecked(false);
                            chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        }
                        filterString = filterString.replace(AppScreen.FilterType.SUBJECTIVE.toString(), "");
                        chkSubjective.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            // Picking a duration also drops ALL and unticks the All box. The All listener then
            // finds no ALL, so the type boxes keep their ticks and tokens.
            rdWeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!filterString.contains(AppScreen.FilterType.LASTWEEK.toString())) {
                            filterString += AppScreen.FilterType.LASTWEEK.toString();
                        }
                        rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "");
                            chkAll.setChecked(false);
                            chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        }
                    } else {
                        filterString = filterString.replace(AppScreen.FilterType.LASTWEEK.toString(), "");
                        rdWeek.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            rdMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!filterString.contains(AppScreen.FilterType.LASTMONTH.toString())) {
                            filterString += AppScreen.FilterType.LASTMONTH.toString();
                        }
                        rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "");
                            chkAll.setChecked(false);
                            chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        }
                    } else {
                        filterString = filterString.replace(AppScreen.FilterType.LASTMONTH.toString(), "");
                        rdMonth.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                    }
                }
            });

            // Choosing the custom range enables the date fields and allows Show once either of
            // them holds a date. Leaving custom disables them again and re-enables Show, since the
            // other filters need no dates.
            rdCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!filterString.contains(AppScreen.FilterType.CUSTOM.toString())) {
                            filterString += AppScreen.FilterType.CUSTOM.toString();
                        }
                        rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_selected_text));
                        fromDate.setEnabled(true);
                        toDate.setEnabled(true);
                        fromContainer.setAlpha(1.0f);
                        toContainer.setAlpha(1.0f);
                        if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                            filterString = filterString.replace(AppScreen.FilterType.ALL.toString(), "");
                            chkAll.setChecked(false);
                            chkAll.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        }
                        btnShow.setEnabled(TextUtils.isEmpty(fromDate.getText().toString()) && TextUtils.isEmpty(toDate.getText().toString()) ? false : true);
                    } else {
                        filterString = filterString.replace(AppScreen.FilterType.CUSTOM.toString(), "");
                        rdCustom.setTextColor(getResources().getColor(R.color.performance_filter_non_selected_text));
                        fromDate.setEnabled(false);
                        toDate.setEnabled(false);
                        fromContainer.setAlpha(0.5f);
                        toContainer.setAlpha(0.5f);
                        btnShow.setEnabled(true);
                    }
                }
            });

            // Both pickers open on today's date and differ only in which field, field value and
            // preference key they fill.
            Calendar now = Calendar.getInstance();
            final DatePickerDialog fromPickerDialog = new DatePickerDialog(DynamicTestListActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The picked date is formatted as dd-MM-yyyy, kept in the field,
                            // stored in preferences at once and shown; Show is enabled once the
                            // other field also has a date.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, monthOfYear, dayOfMonth);
                            DynamicTestListActivity.this.fromDate = displayDateFormat.format(calendar.getTime());
                            PrefUtils.putString("pref_dynamic_from_date", DynamicTestListActivity.this.fromDate, DynamicTestListActivity.this);
                            fromDate.setText(DynamicTestListActivity.this.fromDate);
                            if (!TextUtils.isEmpty(toDate.getText().toString())) {
                                btnShow.setEnabled(true);
                            }
                        }
                    },
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), // Initial month selection
                    now.get(Calendar.DAY_OF_MONTH) // Initial day selection
            );

            final DatePickerDialog toPickerDialog = new DatePickerDialog(DynamicTestListActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, monthOfYear, dayOfMonth);
                            DynamicTestListActivity.this.toDate = displayDateFormat.format(calendar.getTime());
                            PrefUtils.putString("pref_dynamic_to_date", DynamicTestListActivity.this.toDate, DynamicTestListActivity.this);
                            toDate.setText(DynamicTestListActivity.this.toDate);
                            if (!TextUtils.isEmpty(fromDate.getText().toString())) {
                                btnShow.setEnabled(true);
                            }
                        }
                    },
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), // Initial month selection
                    now.get(Calendar.DAY_OF_MONTH) // Initial day selection
            );

            fromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fromPickerDialog.show();
                }
            });

            toDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toPickerDialog.show();
                }
            });

            btnShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Custom takes precedence over last month, which takes precedence over last
                    // week, when several duration tokens are present. A custom range passes when
                    // the to date is not before the from date, so equal dates give an accepted
                    // one-day range. A reversed range shows a toast and keeps the dialog open.
                    boolean isDateValid = false;
                    if (filterString.contains(AppScreen.FilterType.CUSTOM.toString())) {
                        String fromDateText = fromDate.getText().toString();
                        String toDateText = toDate.getText().toString();
                        if (!TextUtils.isEmpty(fromDateText) && !TextUtils.isEmpty(toDateText)) {
                            try {
                                Date fromDt = displayDateFormat.parse(fromDateText);
                                Date toDt = displayDateFormat.parse(toDateText);
                                if (!toDt.before(fromDt)) {
                                    String displayedDate = fromDateText + " to " + toDateText;
                                    durationText.setText(displayedDate);
                                    isDateValid = true;
                                    PrefUtils.putString("pref_dynamic_from_date", fromDateText, DynamicTestListActivity.this);
                                    PrefUtils.putString("pref_dynamic_to_date", toDateText, DynamicTestListActivity.this);
                                } else {
                                    isDateValid = false;
                                }

                            } catch (ParseException e) {
                                isDateValid = true;
                                e.printStackTrace();

                            }
                        }
                    } else if (filterString.contains(AppScreen.FilterType.LASTMONTH.toString())) {
                        // Last month is the 30 days back from today, with today as the to date,
                        // both stored as dd-MM-yyyy like the custom dates.
                        isDateValid = true;
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, -30);
                        PrefUtils.putString("pref_dynamic_from_date", displayDateFormat.format(calendar.getTime()), DynamicTestListActivity.this);
                        PrefUtils.putString("pref_dynamic_to_date", displayDateFormat.format(new Date()), DynamicTestListActivity.this);
                        durationText.setText("Last Month");
                    } else if (filterString.contains(AppScreen.FilterType.LASTWEEK.toString())) {
                        // Last week is the 7 days back from today, with today as the to date.
                        isDateValid = true;
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, -7);
                        PrefUtils.putString("pref_dynamic_from_date", displayDateFormat.format(calendar.getTime()), DynamicTestListActivity.this);
                        PrefUtils.putString("pref_dynamic_to_date", displayDateFormat.format(new Date()), DynamicTestListActivity.this);
                        durationText.setText("Last Week");
                    } else {
                        isDateValid = true;
                    }

                    // In the wide layout the chip row is rebuilt: ALL shows just the All chip,
                    // otherwise one chip per type token present, plus the duration chip whenever a
                    // duration token remains.
                    if (isDateValid) {
                        if (!CommonUtils.isMobileUserAgent(DynamicTestListActivity.this) && !CommonUtils.isPortraitModeEnabled(DynamicTestListActivity.this)) {
                            filterScrollView.setVisibility(View.VISIBLE);
                            if (filterString.contains(AppScreen.FilterType.ALL.toString())) {
                                allFilterLayout.setVisibility(View.VISIBLE);
                                attemptedFilterLayout.setVisibility(View.GONE);
                                unattemptedFilterLayout.setVisibility(View.GONE);
                                objectiveFilterLayout.setVisibility(View.GONE);
                                subjectiveFilterLayout.setVisibility(View.GONE);
                            } else {
                                if (hasAttempted(filterString)) {
                                    attemptedFilterLayout.setVisibility(View.VISIBLE);
                                } else {
                                    attemptedFilterLayout.setVisibility(View.GONE);
                                }
                                if (filterString.contains(AppScreen.FilterType.UNATTEMPTED.toString())) {
                                    unattemptedFilterLayout.setVisibility(View.VISIBLE);
                                } else {
                                    unattemptedFilterLayout.setVisibility(View.GONE);
                                }
                                if (filterString.contains(AppScreen.FilterType.OBJECTIVE.toString())) {
                                    objectiveFilterLayout.setVisibility(View.VISIBLE);
                                } else {
                                    objectiveFilterLayout.setVisibility(View.GONE);
                                }
                                if (filterString.contains(AppScreen.FilterType.SUBJECTIVE.toString())) {
                                    subjectiveFilterLayout.setVisibility(View.VISIBLE);
                                } else {
                                    subjectiveFilterLayout.setVisibility(View.GONE);
                                }
                            }
                            if (filterString.contains(AppScreen.FilterType.LASTWEEK.toString()) || filterString.contains(AppScreen.FilterType.LASTMONTH.toString()) || filterString.contains(AppScreen.FilterType.CUSTOM.toString())) {
                                durationFilterLayout.setVisibility(View.VISIBLE);
                            } else {
                                durationFilterLayout.setVisibility(View.GONE);
                            }
                        }

                        if (testLoader != null) {
                            if (testLoader.getStatus() == AsyncTask.Status.RUNNING) {
                                testLoader.cancel(true);
                                CommonUtils.dismissProgressDialog();
                            }
                            testLoader = null;
                        }
                        filterDialog.dismiss();
                        // The reload uses the filterString the listeners built while the dialog
                        // was open.
                        testLoader = new TestListLoader();
                        testLoader.execute(filterString);
                    } else {
                        CommonUtils.showToast(DynamicTestListActivity.this, getResources().getString(R.string.msg_todate_not_bigger_fromdate), Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterDialog.dismiss();
                    // Restores the string and the stored dates from before the dialog opened,
                    // undoing every edit made by the listeners.
                    filterString = previousFilter;
                    PrefUtils.putString("pref_dynamic_from_date", previousFromPref, DynamicTestListActivity.this);
                    PrefUtils.putString("pref_dynamic_to_date", previousToPref, DynamicTestListActivity.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this) ? R.layout.activity_dyn_test_list_mobile : R.layout.activity_dyn_test_list);
        initViews();
        configureWindow();
        applyFonts();
        setIconFonts();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reload the tiles once a test has been completed
        if (PrefUtils.getBoolean("pref_key_test_done", false, this)) {
            // The done flag is reset before reloading so that one finished test triggers one
            // reload. Online, the return skips the offline load, since the sync callbacks run
            // TileLoader.
            PrefUtils.putBoolean("pref_key_test_done", false, this);
            if (CommonUtils.isNetworkConnected(this)) {
                CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), this);
                final String preKey = PrefUtils.getString(String.format("%1$s_%2$s_dynamic_test_tile_key", CommonUtils.getUserCode(this), productCode), "", this);
                ApiManager.getInstance(this).getApiService().fetchTestTiles(CommonUtils.getUserCode(this), productCode, productType, preKey, AppScreen.RequestType.DYNAMIC_TEST_TILE, this);
                return;
            }
            new TileLoader(AppScreen.RequestType.DYNAMIC_TEST_TILE).execute("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the tests for the current subject using the filter passed to execute and the stored
     * date range, then hands them to the selected tab's fragment. It shows the progress dialog on
     * start and closes it on completion; for a cancelled run the caller closes it.
     */
    public class TestListLoader extends AsyncTask<String, Void, Object> {
        /**
         * Shadows the activity's field and holds the filter given to execute, so later edits in
         * the dialog do not change a load already running.
         */
        String filterString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), DynamicTestListActivity.this);

        }

        @Override
        protected Object doInBackground(String[] params) {
            filterString = params[0];
            String fromDate = PrefUtils.getString("pref_dynamic_from_date", "", DynamicTestListActivity.this);
            String toDate = PrefUtils.getString("pref_dynamic_to_date", "", DynamicTestListActivity.this);


            // Stored dd-MM-yyyy dates become yyyy-MM-dd, and the to date moves one day forward, so
            // a to date on day 12 is sent as day 13. With no stored range the first parse throws,
            // and both values stay empty.
            try {
                fromDate = apiDateFormat.format(displayDateFormat.parse(fromDate));
                Date fDate = displayDateFormat.parse(toDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(fDate);
                cal.add(Calendar.DATE, 1);

                toDate = apiDateFormat.format(cal.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String todaysDate = PrefUtils.getString("pref_today_date", "", DynamicTestListActivity.this);


            return getDatabase().getTestList(CommonUtils.getUserCode(DynamicTestListActivity.this), subjectName, productCode, fromDate, toDate, filterString, todaysDate);
        }

        @Override
        protected void onPostExecute(Object data) {
            super.onPostExecute(data);
            CommonUtils.dismissProgressDialog();

            try {
                ArrayList tests = (ArrayList) data;
                ((DynamicTestListFragment) ((TestPagerAdapter) testViewPager.getAdapter()).getItem(subjectTabLayout.getSelectedTabPosition())).setTestList(tests);
                TextView txtNoDataAvailable = (TextView) findViewById(R.id.txt_no_data_available);
                // An empty result shows the shared no-data text, which populateTabs also uses when
                // there are no subjects.
                if (tests.size() < 1) {
                    txtNoDataAvailable.setVisibility(View.VISIBLE);
                } else {
                    txtNoDataAvailable.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so index i
     * gives tab i's fragment and its title. getItem returns the stored instance, which is how
     * TestListLoader reaches the visible fragment.
     */
    class TestPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Saves the payload passed to execute through testModel, then reads the product's subjects for
     * the user from the local store. The tabs are built from them on the main thread. Only the
     * tile request type is handled.
     */
    public class TileLoader extends AsyncTask<String, Void, Object> {

        AppScreen.RequestType type;

        public TileLoader(AppScreen.RequestType type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), DynamicTestListActivity.this);
        }

        @Override
        protected Object doInBackground(String[] params) {
            switch (type) {
                case DYNAMIC_TEST_TILE:
                    testModel.saveTestList(DynamicTestListActivity.this, params[0], productCode);
                    return getDatabase().getSubjects(productCode, CommonUtils.getUserCode(DynamicTestListActivity.this));

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            CommonUtils.dismissProgressDialog();
            // The result here is the subject list returned by getSubjects in doInBackground.
            populateTabs((ArrayList<Subject>) o);
        }
    }
}
