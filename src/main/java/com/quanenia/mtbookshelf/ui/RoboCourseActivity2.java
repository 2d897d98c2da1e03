/*
 * Shows a signed-in user's purchased products in a horizontal list and the course catalogue as one
 * tab per category, each tab backed by a BoardListFragment that shows boards. onCreate prepares
 * the window and views, reads products from the local student database in the background, and then
 * loads the course list. When online, the list is fetched through ApiManager; when offline, cached
 * course data from preferences is used. Both paths store it through CourseDataSaver, build one tab
 * per AppDataProvider category tagged with its category code, and call setupBoardTabs. Choosing a
 * tab runs SubjectLoadTask to fill that tab's fragment, and choosing a product or a free board
 * stores the product in preferences and opens BookShelfListActivity.
 */
package com.quanenia.mtbookshelf.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Board;
import com.quanenia.model.Product;
import com.quanenia.model.UserBatch;
import com.quanenia.mtbookshelf.R;
import com.quanenia.mtbookshelf.adapter.ProductAdapter;
import com.quanenia.mtbookshelf.core.CourseDataSaver;
import com.quanenia.mtbookshelf.core.CrashHandler;
import com.quanenia.mtbookshelf.fragments.BoardListFragment;
import com.quanenia.robomateplus.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * The activity plays four listener roles: it takes product clicks from ProductAdapter, board
 * clicks from BoardListFragment, back-button clicks from the header, and course-list sync results
 * from ApiManager.
 */
public class RoboCourseActivity2 extends AppCompatActivity implements OnItemClickListener,
        BoardListFragment.BoardListCallbacks, View.OnClickListener, SyncListener {

    /**
     * to display user products
     */
    protected RecyclerView recyclerProducts;
    /**
     * selected course code
     */
    String selectedCourseCode;
    /**
     * The background depends on the device type, and it becomes transparent and wrap-content in
     * loadProducts when the user owns no products.
     */
    RelativeLayout headerLayout;
    /**
     * Created in initViews, so initViews must run before loadCourses and before any
     * USER_COURSE_LIST result reaches onSyncStart, both of which call saveCourseData on it.
     */
    private CourseDataSaver mRoboHelper;
    /**
     * List of product purchased by user
     */
    private ArrayList<Product> mProductList;
    /**
     * To display user product list
     */
    private ProductAdapter mProductAdapter;
    /**
     * Its tabs are rebuilt by setupWithViewPager each time a course list arrives, and each tab's
     * tag holds the category code read by setupBoardTabs and selectTab.
     */
    private TabLayout mTabLayoutSubjectPerformance;
    /**
     * Its adapter is replaced by a new CoursePagerAdapter on every course-list load, and
     * SubjectLoadTask reads it back to find the fragment to fill.
     */
    private ViewPager mViewPagerPerformance;
    /**
     * Index of the category tab to show, taken from the saved category code through
     * getCategoryIndex and updated by selectTab; setupBoardTabs needs it to be a valid tab index.
     */
    private int mSelectedBoardTabPosition;
    /**
     * Async task to load boards in background
     */
    private SubjectLoadTask mTask;
    /**
     * header textview
     */
    private TextView mTitle, mSubTitle, mTvBackButton;

    /**
     * Must run after setContentView, because every lookup uses findViewById on the inflated
     * layout. The header uses a small background on a mobile user agent and the large tablet
     * background otherwise.
     */
    private void initViews() {
        mRoboHelper = new CourseDataSaver();

        headerLayout = (RelativeLayout) findViewById(R.id.lnrSubHeader);
        mSubTitle = ((TextView) findViewById(R.id.subtitle));
        mTitle = ((TextView) findViewById(R.id.title));
        mTvBackButton = (TextView) findViewById(R.id.backbutton);

        if (CommonUtils.isMobileUserAgent(this)) {
            headerLayout.setBackground(getResources().getDrawable(R.drawable.curriculum_bg_small));
        } else {
            headerLayout.setBackground(getResources().getDrawable(R.drawable.tablet_curriculum_bg_big));
        }

        // Products scroll horizontally in one row, and clicks come back through onItemClick by
        // adapter position.
        recyclerProducts = (RecyclerView) findViewById(R.id.recyclerView_product);
        // The row's size does not depend on how many products the adapter holds, so content
        // changes do not trigger a re-layout of the RecyclerView itself.
        recyclerProducts.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerProducts.setLayoutManager(layoutManager);
        mProductAdapter = new ProductAdapter(this, this, true);
        recyclerProducts.setAdapter(mProductAdapter);

        mViewPagerPerformance = (ViewPager) findViewById(R.id.viewpager_courses);

        mTabLayoutSubjectPerformance = (TabLayout) findViewById(R.id.tabs_boards);
    }

    /**
     * Fonts are given by name through string resources, and the back button is styled through
     * setTextViewStyle with fixed arguments.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(this, mTitle, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, mSubTitle, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, findViewById(R.id.browseCourse), getString(R.string.opensans_regular_2));
        CommonUtils.setTextViewStyle(this, mTvBackButton, "~", -1, 0, -1.0F);
    }

    /**
     * Preferences are written before the intent is built, so BookShelfListActivity and later
     * screens read the selected product from them. The NEW_TASK and CLEAR_TASK flags start the
     * bookshelf in a fresh task, removing this activity and anything below it.
     */
    private void launchBookShelf(Product product) {
        // Saving current selected product details into prefs
        saveProductPrefs(product);

        // Resets the flag that logout sets to true, so the next screen treats this as an active
        // session.
        PrefUtils.put("pref_key_user_logout", false, this);

        Intent intentBookShelf = new Intent(this, BookShelfListActivity.class);
        intentBookShelf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentBookShelf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentBookShelf.putExtra("userCode", CommonUtils.getUserCode(RoboCourseActivity2.this));
        intentBookShelf.putExtra("courseCode", product.getCourseCode());

        // Stored credentials and the standalone flag are forwarded as extras; absent values become
        // empty strings, and the standalone flag defaults to true.
        String userName = PrefUtils.getString("pref_key_user_name", "", RoboCourseActivity2.this);
        String password = PrefUtils.getString("pref_key_user_password", "", RoboCourseActivity2.this);

        intentBookShelf.putExtra("username", userName);
        intentBookShelf.putExtra("password", password);
        intentBookShelf.putExtra("is_standalone_ebook", PrefUtils.getBoolean("pref_key_standalone_ebook", true, RoboCourseActivity2.this));
        startActivityForResult(intentBookShelf, 1001);
    }

    private void bindListeners() {
        mTvBackButton.setOnClickListener(this);
    }

    /**
     * Stores the chosen product under preference keys. Some keys carry the user code, and the
     * database-version key also carries the product code. For example, user "U1" and product "P9"
     * give the key "U1_P9_pref_user_product_dbversion". Keys without a prefix hold only the most
     * recently chosen product.
     */
    private void saveProductPrefs(Product product) {
        PrefUtils.put(String.format("%1$s_%2$s_pref_user_product_dbversion", CommonUtils.getUserCode(this), product.getProductCode()), product.getDatabaseVersion(), this);
        PrefUtils.put("pref_uservo_productvo_validitystartdate", product.getValidityStartDate(), this);
        PrefUtils.put("pref_uservo_productvo_validityenddate", product.getValidityEndDate(), this);
        PrefUtils.put(String.format("%1$s_pref_uservo_productvo_productcode", CommonUtils.getUserCode(this)), product.getProductCode(), this);
        PrefUtils.put(String.format("%1$s_pref_uservo_productvo_userproductcode", CommonUtils.getUserCode(this)), product.getUserProductCode(), this);
        PrefUtils.put(String.format("%1$s_pref_uservo_productvo_productname", CommonUtils.getUserCode(this)), product.getProductName(), this);
        PrefUtils.put("pref_uservo_productvo_coursecode", product.getCourseCode(), this);
        PrefUtils.put("pref_uservo_productvo_coursename", product.getCourseName(), this);
        PrefUtils.put("pref_uservo_productvo_coursedisplayname", product.getCourseDisplayName(), this);
        PrefUtils.put("pref_uservo_productvo_isonline", product.isOnline(), this);
        PrefUtils.put("pref_uservo_productvo_subscriptiontype", product.getSubscriptionType(), this);
        PrefUtils.put("pref_uservo_productvo_subjectList", product.getSubjectLists(), this);
        PrefUtils.put("pref_productvo_monthly_subscription", product.isMonthlySubscription(), this);
        // These are the values stored when the product has no batches: empty names and "0" for
        // both codes.
        String userBatchName = "";
        String userBatchCode = "0";
        String centerCode = "0";
        String centerName = "";

        // Batch names are joined with commas, while the batch code and the centre details come
        // from the first batch only. For example, batches named "A" and "B" build "A,B," and the
        // trailing comma is then cut, leaving "A,B".
        if (product.getUserBatchDetailList() != null && product.getUserBatchDetailList().size() >= 1) {
            for (UserBatch objBatch : product.getUserBatchDetailList()) {
                userBatchName += objBatch.getUserBatchName() + ",";
            }

            if (userBatchName.length() > 0) {
                userBatchName = userBatchName.substring(0, userBatchName.length() - 1);
            }
            userBatchCode = product.getUserBatchDetailList().get(0).getUserBatchCode();
            centerCode = product.getUserBatchDetailList().get(0).getCenterCode();
            centerName = product.getUserBatchDetailList().get(0).getCenterName();
        }

        PrefUtils.put("pref_uservo_productvo_batchname", userBatchName, this);
        PrefUtils.put("pref_uservo_productvo_batchcode", userBatchCode, this);
        PrefUtils.put("pref_uservo_productvo_centercode", centerCode, this);
        PrefUtils.put("pref_uservo_productvo_centername", centerName, this);
        // The database name comes from a format string resource filled with the product code.
        PrefUtils.put("pref_uservo_productvo_dbname", String.format(getResources().getString(R.string.student_course_db), product.getProductCode()), this);
    }

    /**
     * This method retrieves list of product enroll by user
     */
    private void loadProducts() {
        // The database read runs on a worker thread and assigns mProductList there; onPostExecute
        // reads it afterwards on the UI thread. onItemClick relies on the same list for its
        // position lookups.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                mProductList = DataManager.getInstance(RoboCourseActivity2.this)
                        .openDatabase(getResources().getString(R.string.student_db_name))
                        .getProducts(CommonUtils.getUserCode(RoboCourseActivity2.this));
                return "";
            }

            /**
             * Once data retrieve from database it sets value in recycler view
             *
             * @param str
             */
            @Override
            protected void onPostExecute(String str) {
                // With zero products, the product strip, divider and browse label are hidden, and
                // the subtitle asks the user to pick a first course. The tab layout is also
                // re-anchored below the product container so the category tabs move up into the
                // freed space.
                if (mProductList != null && mProductList.size() == 0) {

                    headerLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    LinearLayout.LayoutParams paramsHeaderLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerLayout.setLayoutParams(paramsHeaderLayout);
                    findViewById(R.id.divider_container).setVisibility(View.GONE);
                    findViewById(R.id.browseCourse).setVisibility(View.GONE);
                    mSubTitle.setText(getResources().getString(R.string.select_first_course));
                    recyclerProducts.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams paramsTabLayout = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsTabLayout.addRule(RelativeLayout.BELOW, R.id.lnrProductListContainer);
                    mTabLayoutSubjectPerformance.setLayoutParams(paramsTabLayout);
                } else {
                    // Any other result is shown in the horizontal list by replacing the adapter's
                    // data and refreshing it.
                    recyclerProducts.setVisibility(View.VISIBLE);
                    mProductAdapter.setProducts(mProductList);
                    mProductAdapter.notifyDataSetChanged();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * This method loads user course list
     */
    private void loadCourses() {
        // The dialog opened here is closed by onSyncStart or onSyncEnd for the network path, or by
        // the offline branches below.
        CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), this);
        if (CommonUtils.isNetworkConnected(this)) {
            // The reply arrives through this activity's onSyncStart, tagged USER_COURSE_LIST, and
            // through onSyncEnd.
            ApiManager.getInstance(this)
                    .getApi()
                    .fetchCourseList("", AppScreen.RequestType.USER_COURSE_LIST, this);
        } else {
            // Offline, the course data cached under this key is used instead. An empty value means
            // nothing was cached, so the no-course message is shown.
            final String courseData = PrefUtils.getString("pref_key_user_course_data", "", this);
            if (!courseData.isEmpty()) {
                findViewById(R.id.tv_no_course_avl).setVisibility(View.GONE);
                new AsyncTask<Void, Void, CoursePagerAdapter>() {
                    @Override
                    protected CoursePagerAdapter doInBackground(Void... params) {
                        // The course data is saved before categories are read, so AppDataProvider
                        // is queried only after saveCourseData returns.
                        mRoboHelper.saveCourseData(courseData, RoboCourseActivity2.this);
                        String code = PrefUtils.getString("pref_key_user_course_category_code", "", RoboCourseActivity2.this);
                        // With no saved category, the first category is used, so this path needs
                        // at least one category to exist.
                        if (code.isEmpty()) {
                            code = AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().get(0).getCategoryCode();
                        }
                        mSelectedBoardTabPosition = AppDataProvider.getInstance(RoboCourseActivity2.this).getCategoryIndex(code);
                        // One BoardListFragment is created per category in category order, so page
                        // index i matches category i. Underscores in names are turned into spaces
                        // by addFragment.
                        CoursePagerAdapter adapter = new CoursePagerAdapter(getSupportFragmentManager());
                        for (int pos = 0; pos < AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().size(); pos++) {
                            adapter.addFragment(new BoardListFragment(), AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().get(pos).getCategoryName());
                        }
                        return adapter;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(CoursePagerAdapter coursePagerAdapter) {
                        CommonUtils.dismissProgressDialog();
                        mViewPagerPerformance.setAdapter(coursePagerAdapter);
                        mTabLayoutSubjectPerformance.setupWithViewPager(mViewPagerPerformance);

                        // each tab carries its category code as tag
                        for (int i = 0; i < AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().size(); i++) {
                            // Tags are set after setupWithViewPager, because that call rebuilds
                            // the tabs from the adapter's page titles; setupBoardTabs and
                            // selectTab read the code back from the tag.
                            mTabLayoutSubjectPerformance.getTabAt(i).setTag(AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().get(i).getCategoryCode());
                        }

                        // font implementation for tab titles
                        ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
                        if (vg != null) {
                            // The tab strip is the first child of TabLayout, and its fonts are set
                            // here before any tab is chosen; setupBoardTabs repeats the call with
                            // the selected position.
                            CommonUtils.applyFontsToGroup(RoboCourseActivity2.this, vg, false, 0);
                        }

                        setupBoardTabs();
                    }
                }.execute();
            } else {
                CommonUtils.dismissProgressDialog();
                findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This method setup boards tab selector and it also call subjective task
     * which update view as directed category code
     */
    private void setupBoardTabs() {
        // Selects the remembered tab and loads its boards. It expects mSelectedBoardTabPosition to
        // be a valid tab index and that tab to carry a category-code tag.
        if (mTabLayoutSubjectPerformance != null && mTabLayoutSubjectPerformance.getTabCount() > 0) {
            TabLayout.Tab tabb = mTabLayoutSubjectPerformance.getTabAt(mSelectedBoardTabPosition);
            // This listener is installed only after select(), so the first load is started
            // directly below rather than through selectTab.
            tabb.select();

            final String code = tabb.getTag().toString();

            // font implementation for tab titles
            ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
            if (vg != null) {
                CommonUtils.applyFontsToGroup(RoboCourseActivity2.this, vg, true, mSelectedBoardTabPosition);
            }

            // A running load is cancelled and its dialog dismissed, so only the newest category's
            // boards reach a fragment. A cancelled AsyncTask skips onPostExecute.
            if (mTask != null) {
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                mTask = null;
            }

            mTask = new SubjectLoadTask();
            mTask.execute(code);

            // A normal selection goes through selectTab, which also saves the category to
            // preferences.
            mTabLayoutSubjectPerformance.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectTab(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting the first tab, for example when it was already selected at
                    // start, saves and reloads it once. The listener is then swapped for one that
                    // ignores reselection.
                    if (tab.getPosition() == 0) {
                        selectTab(tab);
                        mTabLayoutSubjectPerformance.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                selectTab(tab);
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
     * Tabs without a tag are ignored. The code and trimmed title are saved so the next loadCourses
     * reopens the same category, and any running SubjectLoadTask is replaced by one for this code.
     */
    private void selectTab(TabLayout.Tab tab) {
        if (tab.getTag() != null) {

            mSelectedBoardTabPosition = tab.getPosition();

            // font implementation for tab titles
            ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
            if (vg != null) {
                CommonUtils.applyFontsToGroup(RoboCourseActivity2.this, vg, true, mSelectedBoardTabPosition);
            }

            final String code = tab.getTag().toString();

            PrefUtils.put("pref_key_user_course_category_code", code, RoboCourseActivity2.this);

            String tabTitle = tab.getText().toString().trim();

            PrefUtils.put("pref_key_user_course_category_name", tabTitle, RoboCourseActivity2.this);

            if (mTask != null) {
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                mTask = null;
            }
            mTask = new SubjectLoadTask();
            mTask.execute(code);
        }
    }

    /**
     * The position indexes the same mProductList that loadProducts handed to the adapter.
     */
    @Override
    public void onItemClick(View view, int position) {
        Product selectedProduct = mProductList.get(position);
        launchBookShelf(selectedProduct);
    }

    /**
     * Mobile devices, or devices with portrait mode enabled, get sensor portrait; all others get
     * sensor landscape.
     */
    private void setupWindow() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        //StatusBar color
        Window window = getWindow();
        // The status bar color only takes effect with the translucent flag cleared and system-bar
        // drawing enabled; setStatusBarColor exists from API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21)
            window.setStatusBarColor(getResources().getColor(R.color.homepage_statusbar));
    }

    /**
     * The server logout is sent only when a network is available, and its result is ignored. The
     * local steps then run regardless: close the product database if its name is known, reset the
     * process id, track the event and clear the profile preferences. Finally the launcher activity
     * is restarted in a fresh task with isLogOut set, and this activity finishes.
     */
    private void logout() {
        if (CommonUtils.isNetworkConnected(this)) {
            ApiManager.getInstance(this).getApi().logout(AppScreen.RequestType.USER_LOG_OUT,
                    new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                        }
                    });
        }

        String dbName = CommonUtils.getProductDbName(this);
        if (!dbName.isEmpty()) {
            DataManager.getInstance(this).open(dbName, false).closeDatabase();
        }

        PrefUtils.put("pref_app_process_id", 0, this);

        HashMap<String, Object> map = new HashMap<>();
        map.put("Action_performed", "log_out");
        CommonUtils.trackEvent(RoboCourseActivity2.this, map, "General_Action");

        // cleared user shared preferences
        PrefUtils.put("pref_key_user_logout", true, this);
        clearUserPrefs();

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.putExtra("isLogOut", true);
        startActivity(launchIntent);
        finish();
    }

    /**
     * Profile values are overwritten with empty strings or false rather than removed from
     * preferences.
     */
    private void clearUserPrefs() {
        PrefUtils.put("pref_uservo_usercode", "", this);
        PrefUtils.put("pref_key_user_spicode", "", this);

        PrefUtils.put("pref_uservo_firstname", "", this);
        PrefUtils.put("pref_uservo_lastname", "", this);
        PrefUtils.put("pref_uservo_doa", "", this);

        PrefUtils.put("pref_uservo_contact1", "", this);
        PrefUtils.put("pref_uservo_contact2", "", this);
        PrefUtils.put("pref_uservo_emailid", "", this);
        PrefUtils.put("pref_uservo_address", "", this);
        PrefUtils.put("pref_uservo_pincode", "", this);
        PrefUtils.put("pref_uservo_country", "", this);
        PrefUtils.put("pref_uservo_isuat", false, this);
        PrefUtils.put("pref_key_profile_image", "", this);
    }

    /**
     * Only USER_COURSE_LIST is handled. A non-empty name carries the course data, and it is
     * processed like the offline branch of loadCourses, except that the pager adapter is built on
     * the UI thread.
     */
    @Override
    public void onSyncStart(final SyncItem syncItem) {
        switch (syncItem.getRequest()) {
            case USER_COURSE_LIST:
                if (!syncItem.getName().isEmpty()) {
                    findViewById(R.id.tv_no_course_avl).setVisibility(View.GONE);
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            // Saving runs off the UI thread, and the category lookups wait for
                            // onPostExecute so they see the saved data.
                            mRoboHelper.saveCourseData(syncItem.getName(), RoboCourseActivity2.this);
                            return "";
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(String str) {
                            CommonUtils.dismissProgressDialog();
                            String code = PrefUtils.getString("pref_key_user_course_category_code", "", RoboCourseActivity2.this);
                            if (code.isEmpty()) {
                                // The first category is the fallback when none was saved, so at
                                // least one category must exist.
                                code = AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().get(0).getCategoryCode();
                            }
                            mSelectedBoardTabPosition = AppDataProvider.getInstance(RoboCourseActivity2.this).getCategoryIndex(code);
                            CoursePagerAdapter adapter = new CoursePagerAdapter(getSupportFragmentManager());
                            for (int pos = 0; pos < AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().size(); pos++) {
                                adapter.addFragment(new BoardListFragment(), AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().get(pos).getCategoryName());
                            }
                            mViewPagerPerformance.setAdapter(adapter);
                            mTabLayoutSubjectPerformance.setupWithViewPager(mViewPagerPerformance);

                            // each tab carries its category code as tag
                            for (int i = 0; i < AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().size(); i++) {
                                // Tags are set after setupWithViewPager has recreated the tabs,
                                // matching tab i to category i.
                                mTabLayoutSubjectPerformance.getTabAt(i).setTag(AppDataProvider.getInstance(RoboCourseActivity2.this).getCategories().get(i).getCategoryCode());
                            }

                            // font implementation for tab titles
                            ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
                            if (vg != null) {
                                CommonUtils.applyFontsToGroup(RoboCourseActivity2.this, vg, false, 0);
                            }

                            setupBoardTabs();
                        }
                    }.execute();
                } else {
                    // An empty payload means the user has no courses, so the dialog closes and the
                    // no-course message appears.
                    CommonUtils.dismissProgressDialog();
                    findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Closes the dialog for any request reported here and shows the returned message. The toast is
     * skipped when the message is null, empty or equal to the generic error text.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        CommonUtils.dismissProgressDialog();
        if (syncItem != null && syncItem.getName() != null
                && !syncItem.getName().equals("")
                && !syncItem.getName().equals(getResources().getString(R.string.generic_error))) {
            CommonUtils.showToast(this,
                    syncItem.getName(),
                    Toast.LENGTH_SHORT,
                    Gravity.CENTER);
        }
    }

    /**
     * Boards on a monthly subscription do nothing. Other boards first request the free course for
     * the user code, course code and stored device code. The bookshelf opens from the request's
     * onSyncStart, and its onSyncEnd message is shown as a toast.
     */
    @Override
    public void onBoardClicked(final Product product) {
        if(product.isMonthlySubscription()){
            return;
        }
        if (CommonUtils.isNetworkConnected(RoboCourseActivity2.this)) {
            String deviceCode = PrefUtils.getString("pref_key_device_code", "",
                    RoboCourseActivity2.this);
            ApiManager.getInstance(RoboCourseActivity2.this).getApi().fetchFreemiumCourses(
                    CommonUtils.getUserCode(RoboCourseActivity2.this),
                    product.getCourseCode(),
                    deviceCode,
                    AppScreen.RequestType.USER_ASSIGN_FREE_COURSE,
                    new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            launchBookShelf(product);
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                            CommonUtils.showToast(RoboCourseActivity2.this, syncItem.getName(), Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                    });
        } else {
            String msg = getResources().getString(R.string.al_no_internet_msg);
            CommonUtils.showToast(RoboCourseActivity2.this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.CENTER);
        }
    }

    /**
     * super.onBackPressed finishes the activity first. When the activity was started with any
     * extras, logout then runs, restarting the launcher and finishing again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (getIntent().getExtras() != null) {
            logout();
        }
    }

    /**
     * Only the back button is registered, in bindListeners. It logs out when the activity was
     * started with extras and otherwise just finishes.
     */
    @Override
    public void onClick(View v) {
        if (v == mTvBackButton) {
            if (getIntent().getExtras() != null) {
                logout();
            } else {
                finish();
            }
        }
    }

    /**
     * The crash handler is installed only when the boolean resource enables it. Order matters
     * here: setContentView precedes initViews, which finds views and creates mRoboHelper.
     * initViews in turn precedes applyFonts, loadProducts, bindListeners and loadCourses, which
     * all use those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setContentView(R.layout.activity_robo_course);
        setupWindow();

        initViews();
        applyFonts();
        loadProducts();

        bindListeners();
        loadCourses();
    }

    /**
     * A progress dialog may still be open if a load or request is pending, so it is dismissed
     * before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * Async task to load boards of a category in background
     */
    private class SubjectLoadTask extends AsyncTask<String, Void, ArrayList<Board>> {
        /**
         * Returns the boards of the category whose code is passed as the first parameter.
         */
        @Override
        protected ArrayList<Board> doInBackground(String... params) {
            return AppDataProvider.getInstance(RoboCourseActivity2.this).getBoards(params[0]);
        }

        /**
         * Records the course code of the first product of the first board, when there is one. The
         * boards go to the fragment of the tab selected when the task completes, which matches the
         * requested category because each new selection cancels the older task.
         */
        @Override
        protected void onPostExecute(ArrayList<Board> result) {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();
            if (result.size() > 0) {
                if (result.get(0).getProductList().size() > 0) {
                    selectedCourseCode = result.get(0).getProductList().get(0).getCourseCode();
                }
            }

            ((BoardListFragment) ((CoursePagerAdapter) mViewPagerPerformance.getAdapter())
                    .getItem(mTabLayoutSubjectPerformance.getSelectedTabPosition())).showBoards(result);
        }

        /**
         * The dialog shown here is dismissed in onPostExecute, or by setupBoardTabs or selectTab
         * when they cancel this task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait),
                    RoboCourseActivity2.this);
        }
    }

    /**
     * Holds fragments and titles in two parallel lists, so an index refers to the same page in
     * both. Pages are added once, before the adapter is attached to the ViewPager.
     */
    class CoursePagerAdapter extends FragmentPagerAdapter {
        private final List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public CoursePagerAdapter(android.support.v4.app.FragmentManager manager) {
            super(manager);
        }

        /**
         * Only delegates to the default, which reports pages as unchanged, so existing fragments
         * are kept on refresh.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Returns the fragment built in addFragment for this page, which SubjectLoadTask casts to
         * BoardListFragment.
         */
        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Underscores become spaces, so "Class_10" is shown as "Class 10". selectTab saves that
         * tab text as the category name.
         */
        public void addFragment(android.support.v4.app.Fragment fragment, String title) {
            if (title.contains("_")) {
                title = title.replace("_", " ");
            }
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
