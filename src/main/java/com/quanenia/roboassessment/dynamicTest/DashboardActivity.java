/*
 * Loads the signed-in user's test products and the test-series streams for them. Depending on what
 * it finds, it either opens the test list directly or shows a horizontal product strip above one
 * tab per stream. onCreate requests the product list with this activity as listener. onSyncStart
 * then runs ProductLoadTask to parse the response off the main thread. Its onPostExecute reads
 * products back from the local database and requests series details, whose callback starts a
 * second ProductLoadTask that ends in showCourses building the pager and tabs. In parallel,
 * onCreate starts an upload sync and, when a preference asks for it, device registration, whose
 * results come back through onSyncStart and onSyncEnd.
 */
package com.quanenia.roboassessment.dynamicTest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.DeviceInfo;
import com.quanenia.model.Product;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.CompletionCallback;
import com.quanenia.roboassessment.crash.AssessmentResponseParser;
import com.quanenia.roboassessment.dynamicTest.adapter.CourseProductAdapter;
import com.quanenia.roboassessment.dynamicTest.fragments.DynamicTestFragment;
import com.quanenia.robomateplus.NavigationDrawerFragment;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.roboassessment.model.StreamDetails;

import java.util.ArrayList;
import java.util.List;

import lorritra.listener.AlertListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Acts as listener for product-list and device-registration network results, as the product
 * adapter's selection callback, as the navigation drawer callback and as an alert listener.
 */
public class DashboardActivity extends AppCompatActivity implements View.OnClickListener, SyncListener, CompletionCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, AlertListener {
    /**
     * Position of the tab most recently handled by selectCourseTab; setupTabListener selects this
     * index again whenever the tabs are rebuilt.
     */
    int selectedTabIndex = 0;
    RelativeLayout subHeaderLayout;
    TextView browseCourseView;
    TextView backButton;
    TextView subtitleView;
    LinearLayout mainContainer;
    AssessmentResponseParser courseRepository;
    /**
     * Stays true unless the launching intent carries extras, in which case initViews overwrites it
     * with the "isFirstTimeLaunch" extra (false when that key is absent). Only when it is true and
     * exactly one product exists does the dashboard skip straight to the test list.
     */
    boolean isFirstTimeLaunch = true;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    DrawerLayout drawerLayout;
    protected RecyclerView productRecycler;
    private CourseProductAdapter mProductAdapter;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Starts the dynamic-test upload only when a network is available; offline, nothing is queued
     * from here.
     */
    private void startDataSync() {
        if (CommonUtils.isNetworkConnected(this)) {
            MTDataSyncService.startDynamicTestUpload(this, "0", CommonUtils.getProductCode(this), CommonUtils.getUserCode(this));
        }
    }
    /**
     * Parses a server response in the background; requestType picks the branch in both runRequest
     * and onPostExecute. courseList is filled only for DYNAMIC_TEST_SERIES_DETAILS and stays an
     * empty list for the product-list request.
     */
    public class ProductLoadTask extends AsyncTask<String, Void, Object> {
        ArrayList<StreamDetails> courseList = new ArrayList<>();
        AppScreen.RequestType requestType;
        public ProductLoadTask(AppScreen.RequestType requestType) {
            this.requestType = requestType;
        }
        /**
         * params[0] is the response text taken from SyncItem.getName(). The return value is always
         * null: the product parse result is not kept here, because onPostExecute reads products
         * from the database, and the stream parse result is kept in courseList.
         */
        protected Object runRequest(String... params) {
            switch (requestType) {
                case DYNAMIC_TEST_PRODUCT_COURSE_LIST:
                    courseRepository.parseProducts(DashboardActivity.this, params[0]);
                    break;
                case DYNAMIC_TEST_SERIES_DETAILS:
                    courseList = courseRepository.parseStreams(DashboardActivity.this, params[0]);
                    break;
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each branch of onPostExecute dismisses this dialog, either directly or inside the
            // series-details callbacks.
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), DashboardActivity.this);
        }

        @Override
        protected Object doInBackground(String[] params) {
            return runRequest(params);
        }
        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so the view changes below are allowed here.
            super.onPostExecute(o);
            switch (requestType) {
                case DYNAMIC_TEST_PRODUCT_COURSE_LIST:
                    // Products are read per user code from the database named by the resource
                    // string, not from the parsed response.
                    ArrayList<Product> productList = DataManager.getInstance(DashboardActivity.this).useDatabase(getResources().getString(R.string.roboasses_db_name)).getProducts(CommonUtils.getUserCode(DashboardActivity.this));
                    if (productList.size() > 0) {
                        // Example: on a first launch with one product, the test list opens with
                        // that product's code, name and subscription type, and finish() keeps back
                        // navigation from returning here. With two products, or when the flag is
                        // false, the strip is shown instead.
                        if (isFirstTimeLaunch && productList.size() == 1) {
                            Product product = productList.get(0);
                            CommonUtils.dismissProgressDialog();
                            Intent intent = new Intent(DashboardActivity.this, DynamicTestListActivity.class);
                            intent.putExtra("productCode", product.getProductCode());
                            intent.putExtra("testSeriesName", product.getProductName());
                            intent.putExtra("type", product.getSubscriptionType());
                            startActivity(intent);
                            finish();
                        } else {
                            productRecycler.setVisibility(View.VISIBLE);
                            mProductAdapter.setProducts(productList);
                            mProductAdapter.notifyDataSetChanged();
                            if (CommonUtils.isNetworkConnected(DashboardActivity.this)) {
                                // An anonymous listener is used because the activity's own
                                // onSyncStart handles only registration and the product list. Here
                                // onSyncStart passes the series response to a second
                                // ProductLoadTask, and onSyncEnd shows the no-data message.
                                ApiManager.getInstance(DashboardActivity.this).getAsyncDataService().fetchDynamicTestSeriesDetails(CommonUtils.getUserCode(DashboardActivity.this), AppScreen.RequestType.DYNAMIC_TEST_SERIES_DETAILS, new SyncListener() {
                                    @Override
                                    public void onSyncStart(SyncItem syncItem) {
                                        CommonUtils.dismissProgressDialog();
                                        new ProductLoadTask(AppScreen.RequestType.DYNAMIC_TEST_SERIES_DETAILS).execute(syncItem.getName());
                                    }

                                    @Override
                                    public void onSyncEnd(SyncItem syncItem) {
                                        CommonUtils.dismissProgressDialog();
                                        ((TextView) findViewById(R.id.tv_no_course_avl)).setText(getResources().getString(R.string.dynamic_test_no_data_fount));
                                        findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                CommonUtils.dismissProgressDialog();
                                ((TextView) findViewById(R.id.tv_no_course_avl)).setText(getResources().getString(R.string.al_no_internet_msg));
                                findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // With no products, the sub header loses its background (colour 0 is fully
                        // transparent) and shrinks to its content. The divider, browse label and
                        // product strip are hidden, and the tabs are re-anchored directly below
                        // the product list container.
                        subHeaderLayout.setBackground(new ColorDrawable(0));
                        LinearLayout.LayoutParams subHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        subHeaderLayout.setLayoutParams(subHeaderParams);
                        findViewById(R.id.divider_container).setVisibility(View.GONE);
                        findViewById(R.id.browseCourse).setVisibility(View.GONE);
                        subtitleView.setText(getResources().getString(R.string.select_first_test));
                        productRecycler.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        tabParams.addRule(RelativeLayout.BELOW, R.id.lnrProductListContainer);
                        mTabLayout.setLayoutParams(tabParams);
                        // Streams are fetched even with zero products, so tabs can still appear;
                        // the listener behaves the same as in the branch above.
                        if (CommonUtils.isNetworkConnected(DashboardActivity.this)) {
                            ApiManager.getInstance(DashboardActivity.this).getAsyncDataService().fetchDynamicTestSeriesDetails(CommonUtils.getUserCode(DashboardActivity.this), AppScreen.RequestType.DYNAMIC_TEST_SERIES_DETAILS, new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncItem) {
                                    CommonUtils.dismissProgressDialog();
                                    new ProductLoadTask(AppScreen.RequestType.DYNAMIC_TEST_SERIES_DETAILS).execute(syncItem.getName());
                                }

                                @Override
                                public void onSyncEnd(SyncItem syncItem) {
                                    CommonUtils.dismissProgressDialog();
                                    ((TextView) findViewById(R.id.tv_no_course_avl)).setText(getResources().getString(R.string.dynamic_test_no_data_fount));
                                    findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            CommonUtils.dismissProgressDialog();
                            ((TextView) findViewById(R.id.tv_no_course_avl)).setText(getResources().getString(R.string.al_no_internet_msg));
                            findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case DYNAMIC_TEST_SERIES_DETAILS:
                    // The dialog shown by this task's onPreExecute is closed before the tabs are
                    // built.
                    CommonUtils.dismissProgressDialog();
                    showCourses(courseList);
                    break;
            }


        }
    }

    /**
     * Builds one fragment per stream, titled by the stream name. Tabs must be created by
     * setupWithViewPager after the adapter is set, and only then can each tab be tagged with its
     * stream code for selectCourseTab to match. Example: streams "SCIENCE_A" and "ARTS" give tabs
     * "SCIENCE A" and "ARTS" tagged with their codes. An empty list only shows the no-course
     * message.
     */
    private void showCourses(ArrayList<StreamDetails> courseList) {
        if (courseList.size() > 0) {
            findViewById(R.id.tv_no_course_avl).setVisibility(View.GONE);
            TestSeriesPagerAdapter adapter = new TestSeriesPagerAdapter(getSupportFragmentManager());
            for (int j = 0; j < courseList.size(); j++) {
                adapter.addFragment(DynamicTestFragment.newInstance((List) courseList.get(j).getTestList()), courseList.get(j).getStreamName());
            }
            mViewPager.setAdapter(adapter);
            mTabLayout.setupWithViewPager(mViewPager);
            for (int i = 0; i < courseList.size(); i++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(i);
                tab.setTag(courseList.get(i).getStreamCode());
            }
            // The first child of the TabLayout is the group holding the tab views, so fonts are
            // applied to that group.
            ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
            if (vg != null) {
                CommonUtils.applyFontsToGroup(this, vg, false, 0);
            }
            // Registered after the tabs exist so the saved tab can be selected and loaded at once.
            setupTabListener(courseList);
        } else {
            findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, String title) {
        // Titles are matched case-insensitively against string resources; only the share entry
        // performs an action.
        if (title.equalsIgnoreCase(getResources().getString(R.string.title_section_sync))) {
        } else if (title.equalsIgnoreCase(getResources().getString(R.string.title_section_course))) {


        } else if (title.equalsIgnoreCase(getResources().getString(R.string.title_section_share))) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_robomate));
            // The message body is the formatted share string with the stored referral code
            // upper-cased (empty when none is stored), followed by a fixed web address.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.msg_app_share), PrefUtils.getString("pref_key_referal_code", "", this).toUpperCase()) + " http://m.onelink.me/ONELINK_LINK_ID");
            startActivity(Intent.createChooser(intent, "Share ExampleApp+"));
        } else if (title.equalsIgnoreCase(getResources().getString(R.string.title_section_content_setting))) {
        } else if (title.equalsIgnoreCase(getResources().getString(R.string.title_section_about))) {
        } else if (title.equalsIgnoreCase(getResources().getString(R.string.title_section_referals))) {
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of one always belongs to index
     * i of the other; addFragment is the only place both grow.
     */
    class TestSeriesPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TestSeriesPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Underscores in stream names become spaces for the tab title, e.g. "MATHS_PHYSICS"
         * becomes "MATHS PHYSICS"; the fragment itself is added unchanged.
         */
        public void addFragment(Fragment fragment, String title) {
            String tabTitle = title;
            if (title.contains("_")) {
                tabTitle = title.replace("_", " ");
            }
            mFragmentList.add(fragment);
            mFragmentTitleList.add(tabTitle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * A successful registration clears the forceful-registration flag so registerDevice skips the
     * request on later launches. A successful product-list fetch hands the response to
     * ProductLoadTask.
     */
    @Override
    public void onSyncStart(SyncItem syncItem) {
        AppScreen.RequestType requestType = syncItem.getRequest();
        switch (requestType) {
            case USER_DEVICE_REGISTRATION:
                PrefUtils.setBoolean("pref_key_is_forceful_register_new", false, this);
                break;
            case DYNAMIC_TEST_PRODUCT_COURSE_LIST:
                // Closed here because ProductLoadTask's onPreExecute opens a new dialog for the
                // parsing phase.
                CommonUtils.dismissProgressDialog();
                new ProductLoadTask(AppScreen.RequestType.DYNAMIC_TEST_PRODUCT_COURSE_LIST).execute(syncItem.getName());
                break;
        }
    }

    /**
     * The object is cast to Product, so callers must pass a Product. It opens the same test list,
     * with the same three extras, as the single-product shortcut and then finishes this activity.
     */
    @Override
    public void onComplete(Object object) {
        Product product = (Product) object;
        Intent intent = new Intent(this, DynamicTestListActivity.class);
        intent.putExtra("productCode", product.getProductCode());
        intent.putExtra("testSeriesName", product.getProductName());
        intent.putExtra("type", product.getSubscriptionType());
        startActivity(intent);
        finish();
    }

    /**
     * With a non-empty message name, code 600 only closes the dialog without a toast. A
     * registration failure clears the forceful flag as success does, so it is not retried on the
     * next launch. Any other failure shows the name as a toast. A null item or an empty or missing
     * name shows the generic error.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        String error;
        if (syncItem != null && syncItem.getName() != null && !syncItem.getName().equals("")) {
            if (syncItem.getCode() == 600) {
                CommonUtils.dismissProgressDialog();
            } else if (syncItem.getRequest().equals(AppScreen.RequestType.USER_DEVICE_REGISTRATION)) {
                PrefUtils.setBoolean("pref_key_is_forceful_register_new", false, this);
            } else {
                CommonUtils.dismissProgressDialog();
                error = syncItem.getName();
                CommonUtils.showToast(this, error, Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        } else {
            CommonUtils.dismissProgressDialog();
            error = getResources().getString(R.string.generic_error);
            CommonUtils.showToast(this, error, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    public void closeActivity(Object o) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // In the standalone build this is the root screen, so back asks for confirmation in a
        // snackbar and "yes" finishes every activity in the task; otherwise back behaves normally.
        if (getResources().getBoolean(R.bool.is_standalone_dynamic_test)) {
            Snackbar.make(subtitleView, getResources().getString(R.string.al_exit_app), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                }
            }).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, by bindClickListeners.
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        PrefUtils.setString("pref_key_test_type", AppScreen.TestMode.DYNAMICTEST.toString(), this);
        setContentView(R.layout.activity_dashboard);
        initViews();
        bindClickListeners();
        applyFonts();
        configureWindow();
        startDataSync();
        registerDevice();
        if (CommonUtils.isNetworkConnected(this)) {
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), this);
            ApiManager.getInstance(this).getAsyncDataService().fetchProductCourseList(CommonUtils.getUserCode(this), AppScreen.RequestType.DYNAMIC_TEST_PRODUCT_COURSE_LIST, this);
        } else {
            // Offline, the task still runs so its onPostExecute can list products already stored
            // in the database, and the no-internet message is shown at the same time.
            new ProductLoadTask(AppScreen.RequestType.DYNAMIC_TEST_PRODUCT_COURSE_LIST).execute("");
            ((TextView) findViewById(R.id.tv_no_course_avl)).setText(getResources().getString(R.string.al_no_internet_msg));
            findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Portrait is forced on mobile or when portrait mode is enabled, landscape otherwise.
     * Colouring the status bar needs API 21 and the system-bar-backgrounds flag, hence the version
     * check and the flag changes.
     */
    private void configureWindow() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.course_selection_action_bar));
        }
        PrefUtils.setBoolean("pref_key_killapp_popup_show", true, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * select() runs before the listener is attached, so it does not trigger the listener; that is
     * why selectCourseTab is called explicitly to load the saved tab's tests right away.
     */
    private void setupTabListener(final ArrayList<StreamDetails> courseList) {
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = mTabLayout.getTabAt(selectedTabIndex);
            tab.select();
            selectCourseTab(tab, courseList);
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectCourseTab(tab, courseList);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                // Reselecting the first tab loads it once, then swaps in a listener that ignores reselects
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        selectCourseTab(tab, courseList);
                        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                selectCourseTab(tab, courseList);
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
            });
        }
    }

    /**
     * Tabs without a tag are ignored. Otherwise the tab's position is stored, and the stream whose
     * code matches the tag (case-insensitive) moves the pager there and gives its tests to the
     * fragment at the selected position. Example: tag "sci" matches a stream coded "SCI". The
     * casts rely on the adapter and fragments built in showCourses.
     */
    private void selectCourseTab(TabLayout.Tab tab,
                                 ArrayList<StreamDetails> courseList) {
        if (tab.getTag() != null) {
            selectedTabIndex = tab.getPosition();
            for (int j = 0; j < courseList.size(); j++) {
                if (tab.getTag().toString().equalsIgnoreCase(courseList.get(j).getStreamCode())) {
                    mViewPager.setCurrentItem(tab.getPosition());
                    ((DynamicTestFragment) ((TestSeriesPagerAdapter) mViewPager.getAdapter()).getItem(mTabLayout.getSelectedTabPosition())).showTestList(courseList.get(j).getTestList());

                }
            }
        }
    }

    private void initViews() {
        // The parser is created before any ProductLoadTask can run, because every task uses it.
        courseRepository = new AssessmentResponseParser();
        setupToolbar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFirstTimeLaunch = bundle.getBoolean("isFirstTimeLaunch");
        }
        subtitleView = (TextView) findViewById(R.id.subtitle);
        subHeaderLayout = (RelativeLayout) findViewById(R.id.lnrSubHeader);
        // Phones get the small curriculum background and other devices the large tablet one.
        if (CommonUtils.isMobileUserAgent(this)) {
            subHeaderLayout.setBackground(getResources().getDrawable(R.drawable.curriculum_bg_small));
        } else {
            subHeaderLayout.setBackground(getResources().getDrawable(R.drawable.tablet_curriculum_bg_big));
        }
        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        backButton = (TextView) findViewById(R.id.backbutton);
        CommonUtils.setTextViewStyle(this, backButton, "~", -1, Typeface.NORMAL, -1.0F);
        browseCourseView = (TextView) findViewById(R.id.browseCourse);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only the standalone build uses the navigation drawer; otherwise it is locked closed so
        // it cannot be swiped open.
        if (getResources().getBoolean(R.bool.is_standalone_dynamic_test)) {
            mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
            drawerLayout.closeDrawer(Gravity.LEFT);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        productRecycler = (RecyclerView) findViewById(R.id.recyclerView_product);
        productRecycler.setHasFixedSize(true);
        // Products scroll horizontally, and the adapter receives this activity both as context and
        // as its callback, which leads to onComplete.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        productRecycler.setLayoutManager(layoutManager);
        mProductAdapter = new CourseProductAdapter(this, this, true);
        productRecycler.setAdapter(mProductAdapter);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_test_series);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_stream);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The standalone build shows the home button without an up arrow. Other builds show the up
        // arrow, which onOptionsItemSelected turns into finish().
        if (getResources().getBoolean(R.bool.is_standalone_dynamic_test)) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            actionBar.setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void applyFonts() {
        CommonUtils.setTypeface2(this, subtitleView, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, browseCourseView, getString(R.string.opensans_regular_2));
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen only outside the standalone build; in every case the item then
        // goes to the superclass.
        if (!getResources().getBoolean(R.bool.is_standalone_dynamic_test)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerDevice() {
        // The flag defaults to the is_forceful_register resource value until a registration result
        // stores false. Registration runs only when the flag is true and a network is available.
        boolean isForcefulRegistrationrequiredNew = PrefUtils.getBoolean("pref_key_is_forceful_register_new", getResources().getBoolean(R.bool.is_forceful_register), this);
        if (CommonUtils.isNetworkConnected(this) && isForcefulRegistrationrequiredNew) {
            new AsyncTask<Void, Void, String[]>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                // Fetching the Firebase token and the advertising ID can block, so it runs in
                // doInBackground. Both slots start empty, and an exception keeps whatever was set
                // before it. Example: a token found but a failing advertising-ID lookup gives
                // {token, ""}.
                protected String[] fetchRegistrationIds(Void... params) {
                    String[] ids = {"", ""};
                    try {
                        String token = FirebaseInstanceId.getInstance().getToken();
                        if (!TextUtils.isEmpty(token)) {
                            ids[0] = token;
                        }
                        ids[1] = AdvertisingIdClient.getAdvertisingIdInfo(DashboardActivity.this).getId();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return ids;
                }

                @Override
                protected String[] doInBackground(Void... params) {
                    return fetchRegistrationIds(params);
                }

                @Override
                protected void onPostExecute(String[] ids) {
                    onRegistrationIds(ids);
                }

                protected void onRegistrationIds(String[] ids) {
                    // The push token is saved to preferences and, together with the device
                    // details, written into the provider's DeviceInfo. The registration is then
                    // sent with this activity as listener, so onSyncStart or onSyncEnd clears the
                    // forceful flag.
                    PrefUtils.setString("pref_key_gcm_id", ids[0], DashboardActivity.this);
                    getUserDataStore().setDeviceID(CommonUtils.getAndroidId(DashboardActivity.this));
                    getUserDataStore().setDeviceImeiNo(CommonUtils.getDeviceId(DashboardActivity.this));
                    getUserDataStore().setGcmID(ids[0]);
                    getUserDataStore().setManufaturer(CommonUtils.getDeviceManufacturer());
                    getUserDataStore().setModel(CommonUtils.getDeviceModel());
                    getUserDataStore().setVersion(CommonUtils.getAppVersionName(DashboardActivity.this));
                    getUserDataStore().setWifiMacID(CommonUtils.getWifiMacAddress(DashboardActivity.this));
                    getUserDataStore().setDeviceSerialNo(CommonUtils.getDeviceSerial());
                    getUserDataStore().setDeviceOS(CommonUtils.getOsVersion());
                    getUserDataStore().setGoogleAdvertisingID(ids[1]);
                    ApiManager.getInstance(DashboardActivity.this).getAsyncDataService().registerDevice("", "", AppDataProvider.getInstance(DashboardActivity.this).getDeviceInfo(), AppScreen.RequestType.USER_DEVICE_REGISTRATION, DashboardActivity.this);
                }
            }.execute();
        }
    }

    /**
     * Looks up the device info held by AppDataProvider on each call; it does not cache it in this
     * activity.
     */
    private DeviceInfo getUserDataStore() {
        return AppDataProvider.getInstance(this).getDeviceInfo();
    }
}
