/*
 * Shows the signed-in user's products in a horizontal list above a tabbed pager of course
 * categories, and loads the boards for whichever category tab is selected. On creation it builds
 * the views, reads products from the student database in the background, and either requests the
 * course list from the server or, when offline, rebuilds the tabs from course data cached in
 * preferences. Choosing a product writes its details to preferences and then obtains its course
 * database, by download for online products or by copying from an SD card study folder otherwise.
 * Every successful route ends in updateDatabaseSchema, which adds missing columns and opens the
 * landing page. Server replies come back through onSyncStart and onSyncEnd keyed by request type,
 * and those callbacks or the background tasks dismiss the progress dialog that each request shows.
 * The fields mTask and mSelectedBoardTabPosition are shared between the tab setup, the tab
 * listener and the category load task.
 */
package com.quanenia.robomateplus.learning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.quanenia.response.CourseSyncResponse;
import com.quanenia.robomateplus.LandingPage;
import com.quanenia.mtbookshelf.adapter.ProductAdapter;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.listener.OnItemClickListener;
import com.quanenia.robomateplus.learning.fragments.CourseBoardListFragment;
import com.quanenia.sync.DataSyncManager;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.DatabaseCopier;
import lorritra.lorritra.PrefUtils;

/**
 * Acts as the callback target for its own back button, for server sync replies, for product item
 * clicks and for board selections made inside the category fragments.
 */
public class RoboCourseActivity extends AppCompatActivity implements View.OnClickListener, SyncListener, OnItemClickListener, CourseBoardListFragment.BoardSelectionListener {

    /**
     * Request code for the folder picker opened from the SD card dialog; onActivityResult acts
     * only on this code.
     */
    private static final int REQUEST_CHOOSER = 1234;
    private TextView mSubTitle;
    private TextView mTitle;
    private TextView mTvBackButton;
    private TabLayout mTabLayoutSubjectPerformance;
    private ViewPager mViewPagerPerformance;
    /**
     * Index of the category tab to select and highlight. It is set from the stored category code
     * when the tabs are built and from the user's choice in selectTab, and setupBoardTabs reads
     * it.
     */
    private int mSelectedBoardTabPosition;
    /**
     * The single category board load in flight; each new selection cancels a still-running one
     * before replacing it.
     */
    private CourseCategoryLoadTask mTask;
    private ProductAdapter mProductAdapter;
    /**
     * Assigned on a background thread by loadProducts and indexed by adapter position in
     * onItemClick.
     */
    private ArrayList<Product> mProductList;
    protected RecyclerView productRecycler;
    /**
     * Course code of the first product of the first board from the latest category load; an empty
     * result leaves the previous value in place.
     */
    String selectedCourseCode;
    /**
     * Helper that stores the course list data and version updates; created in initViews, so any
     * method that uses it must run after initViews.
     */
    private DataSyncManager mRoboHelper;
    RelativeLayout headerLayout;

    /**
     * Looks up every view the other methods use and wires the horizontal product list. It must run
     * after setContentView and before applyFonts, loadProducts and loadUserCourses, which
     * dereference these fields.
     */
    private void initViews() {

        mRoboHelper = new DataSyncManager();

        headerLayout = (RelativeLayout) findViewById(R.id.lnrSubHeader);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        // The title id is taken from another package's R class rather than this app's.
        mTitle = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        mTvBackButton = (TextView) findViewById(R.id.backbutton);

        // Phone user agents get the small curriculum header background; every other device gets
        // the large tablet background.
        if (CommonUtils.isMobileUserAgent(this)) {
            headerLayout.setBackground(getResources().getDrawable(R.drawable.curriculum_bg_small));
        } else {
            headerLayout.setBackground(getResources().getDrawable(R.drawable.tablet_curriculum_bg_big));
        }

        productRecycler = (RecyclerView) findViewById(R.id.recyclerView_product);
        // Tells RecyclerView that changes in the adapter's contents do not change the list's own
        // size, so it can skip a full relayout on updates.
        productRecycler.setHasFixedSize(true);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(RoboCourseActivity.this, LinearLayoutManager.HORIZONTAL, false);
        productRecycler.setLayoutManager(horizontalLayoutManager);

        // The activity is passed in and implements OnItemClickListener; onItemClick maps a clicked
        // position back into mProductList.
        mProductAdapter = new ProductAdapter(RoboCourseActivity.this, this, true);

        productRecycler.setAdapter(mProductAdapter);

        mViewPagerPerformance = (ViewPager) findViewById(R.id.viewpager_courses);
        mTabLayoutSubjectPerformance = (TabLayout) findViewById(R.id.tabs_boards);
    }

    /**
     * Sets the typefaces of the header texts and renders the glyph strings of the two icon views
     * in white. It runs after initViews because it uses mTitle, mSubTitle and mTvBackButton.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(this, mTitle, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, mSubTitle, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, findViewById(R.id.browseCourse), getString(R.string.opensans_regular_2));
        CommonUtils.setTextViewStyle(this, findViewById(R.id.tvsticon), "\u015d", Color.WHITE, Gravity.NO_GRAVITY, -1);
        CommonUtils.setTextViewStyle(this, mTvBackButton, "~", Color.WHITE, Gravity.NO_GRAVITY, -1);
    }

    /*
    Load product list

     */

    private void loadProducts() {
        // Reads the products off the main thread, then changes the layout in onPostExecute, which
        // runs on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // The list is handed over through the field rather than the return value; the
                // lookup is keyed by the student database name resource and the current user code.
                mProductList = DataManager.getInstance(RoboCourseActivity.this).getProducts(getResources().getString(R.string.student_db_name)).getProducts(CommonUtils.getUserCode(RoboCourseActivity.this));
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {

                // Only a non-null empty list switches to the "select your first course" layout; a
                // null list takes the else branch like a populated one.
                if (mProductList != null && mProductList.size() ==  0) {

                    // With no products the header is collapsed: its background is cleared, its
                    // height becomes wrap-content, and the divider, the browse label and the
                    // product list are hidden.
                    headerLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerLayout.setLayoutParams(layoutParams);
                    findViewById(R.id.divider_container).setVisibility(View.GONE);
                    findViewById(R.id.browseCourse).setVisibility(View.GONE);
                    mSubTitle.setText(getResources().getString(R.string.select_first_course));
                    productRecycler.setVisibility(View.GONE);

                    // Because the product list is gone, the tab strip is re-anchored directly
                    // below the product list container so that no gap is left above the tabs.
                    RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlParams.addRule(RelativeLayout.BELOW, R.id.lnrProductListContainer);
                    mTabLayoutSubjectPerformance.setLayoutParams(rlParams);

                } else {

                    // Shows the list again and replaces the adapter's data with the freshly read
                    // products.
                    productRecycler.setVisibility(View.VISIBLE);
                    mProductAdapter.setProducts(mProductList);
                    mProductAdapter.notifyDataSetChanged();
                }

            }
        }.execute();

    }

    /**
     * Makes the given product current and chooses how its course database is obtained. The
     * product's details are saved before CommonUtils is asked whether the product is online and
     * for its product code, so those branches act on whatever the helpers report after the save.
     * Every path either hands off to an asynchronous step that later dismisses the progress
     * dialog, or shows a toast.
     */
    private void openProduct(Product product) {

        String dbName = CommonUtils.getProductDbName(RoboCourseActivity.this);
        // Opens and then closes the database whose name CommonUtils reports at this point, before
        // the new product's preferences are written.
        DataManager.getInstance(RoboCourseActivity.this).open(dbName, false).closeDatabase();

        saveProductPrefs(product);

        // Online products with the copy flag set and a local database that has a content structure
        // skip downloading and go straight to the schema update; all other online cases download
        // when connected.
        if (CommonUtils.isProductOnline(this)) {

            // The copy flag key is the product code plus a suffix, for example product code "P1"
            // gives "P1_database_copy".
            if (PrefUtils.getBooleanPref(String.format("%1$s_database_copy", CommonUtils.getProductCode(this)), false, RoboCourseActivity.this)) {
                String productDbName = CommonUtils.getProductDbName(RoboCourseActivity.this);
                if (DataManager.getInstance(RoboCourseActivity.this).open(productDbName, true).hasContentStructure(CommonUtils.getProductCode(RoboCourseActivity.this))) {

                    CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCourseActivity.this);
                    updateDatabaseSchema();
                    return;
                } else {
                    if (CommonUtils.isNetworkConnected(RoboCourseActivity.this)) {

                        CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCourseActivity.this);
                        ApiManager.getInstance(RoboCourseActivity.this).getClient().fetchCourseDb(CommonUtils.getProductCode(RoboCourseActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboCourseActivity.this);
                        return;
                    }
                }
            } else {
                if (CommonUtils.isNetworkConnected(RoboCourseActivity.this)) {
                    CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCourseActivity.this);
                    ApiManager.getInstance(RoboCourseActivity.this).getClient().fetchCourseDb(CommonUtils.getProductCode(RoboCourseActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboCourseActivity.this);
                    return;
                }
            }

            // Reached only when a download was needed and there was no network, since each
            // successful branch above returns.
            CommonUtils.showToast(RoboCourseActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
        } else {
            // Products that are not online get their database copied from the SD card study folder
            // instead.
            new RoboCourseActivity.DatabaseCopyTask().execute();
        }
    }

    /**
     * Clicks on the back text are handled in onClick, which finishes the activity.
     */
    private void setBackListener() {
        mTvBackButton.setOnClickListener(this);
    }

    /* Save selected product data into pref*/

    private void saveProductPrefs(Product Product) {

        String key = String.format("%1$s_%2$s_pref_user_product_dbversion", CommonUtils.getUserCode(this), Product.getProductCode());
        PrefUtils.setStringPref(key, Product.getDatabaseVersion(), this);

        PrefUtils.setStringPref("pref_uservo_productvo_validitystartdate", Product.getValidityStartDate(), this);
        PrefUtils.setStringPref("pref_uservo_productvo_validityenddate", Product.getValidityEndDate(), this);
        PrefUtils.setStringPref(String.format("%1$s_pref_uservo_productvo_productcode", CommonUtils.getUserCode(this)), Product.getProductCode(), this);
        PrefUtils.setStringPref(String.format("%1$s_pref_uservo_productvo_userproductcode", CommonUtils.getUserCode(RoboCourseActivity.this)), Product.getUserProductCode(), this);
        PrefUtils.setStringPref(String.format("%1$s_pref_uservo_productvo_productname", CommonUtils.getUserCode(this)), Product.getProductName(), this);
        PrefUtils.setStringPref("pref_uservo_productvo_coursecode", Product.getCourseCode(), this);
        PrefUtils.setStringPref("pref_uservo_productvo_coursename", Product.getCourseName(), this);
        PrefUtils.setStringPref("pref_uservo_productvo_coursedisplayname", Product.getCourseDisplayName(), this);
        PrefUtils.setBooleanPref("pref_uservo_productvo_isonline", Product.isOnline(), this);
        PrefUtils.setStringPref("pref_uservo_productvo_subscriptiontype", Product.getSubscriptionType(), this);
        PrefUtils.setStringPref("pref_uservo_productvo_subjectList", Product.getSubjectLists(), this);
        PrefUtils.setBooleanPref("pref_productvo_monthly_subscription", Product.isMonthlySubscription(), this);

        // Defaults used when the product has no batches: empty names and "0" codes.
        String batchName = "", batchCode = "0", centerName = "", centerCode = "0";
        if (Product.getUserBatchDetailList() != null && Product.getUserBatchDetailList().size() >= 1) {
            String batchList = "";
            // Batch names are joined with commas and the trailing comma is then dropped, for
            // example batches "A" and "B" build "A,B," and are stored as "A,B".
            for (UserBatch batch : Product.getUserBatchDetailList()) {
                batchList = batchList + batch.getUserBatchName() + ",";
            }

            batchName = batchList.length() > 0 ? batchList.substring(0,batchList.length() - 1) : batchList;
            // Batch code and center details come from the first batch only, even when several
            // batches are listed.
            batchCode = Product.getUserBatchDetailList().get(0).getUserBatchCode();
            centerCode = Product.getUserBatchDetailList().get(0).getCenterCode();
            centerName = Product.getUserBatchDetailList().get(0).getCenterName();

        }
        PrefUtils.setStringPref("pref_uservo_productvo_batchname", batchName, this);
        PrefUtils.setStringPref("pref_uservo_productvo_batchcode", batchCode, this);
        PrefUtils.setStringPref("pref_uservo_productvo_centercode", centerCode, this);
        PrefUtils.setStringPref("pref_uservo_productvo_centername", centerName, this);

        // The course database name is the student_course_db format string filled with the product
        // code.
        PrefUtils.setStringPref("pref_uservo_productvo_dbname", String.format(getResources().getString(R.string.student_course_db), Product.getProductCode()), this);
    }

    /**
     * Shows the progress dialog and then fills the category tabs. When connected, the reply
     * arrives in onSyncStart as USER_COURSE_LIST, or in onSyncEnd on failure. When offline, the
     * tabs are rebuilt from the cached course data, or the "no course available" text is shown if
     * nothing is cached. Each path dismisses the dialog.
     */
    private void loadUserCourses() {

        CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCourseActivity.this);

        if (CommonUtils.isNetworkConnected(RoboCourseActivity.this)) {
            // The empty first argument is passed as is; the course list comes back through this
            // activity's SyncListener callbacks.
            ApiManager.getInstance(RoboCourseActivity.this).getClient().fetchCourseList("", AppScreen.RequestType.USER_COURSE_LIST, RoboCourseActivity.this);
        } else {

            // An empty string here means no course list has been cached yet.
            final String courseData = PrefUtils.getStringPref("pref_key_user_course_data", "", RoboCourseActivity.this);

            if (!courseData.isEmpty()) {

                findViewById(R.id.tv_no_course_avl).setVisibility(View.GONE);
                // Stores the cached data and builds the pager adapter off the main thread, then
                // attaches it and sets up the tabs on the main thread.
                new AsyncTask<Void, Void, CoursePagerAdapter>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected CoursePagerAdapter doInBackground(Void... params) {

                        // Saved first because the category reads that follow depend on this data
                        // being in place.
                        mRoboHelper.saveUserCourseData(courseData, RoboCourseActivity.this);

                        // With no stored category the first category is used, which requires at
                        // least one category to exist.
                        String categoryCode = PrefUtils.getStringPref("pref_key_user_course_category_code", "", RoboCourseActivity.this);

                        if (categoryCode.isEmpty()) {
                            categoryCode = AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().get(0).getCategoryCode();
                        }

                        // The stored or default category's index becomes the tab that
                        // setupBoardTabs selects.
                        mSelectedBoardTabPosition = AppDataProvider.getInstance(RoboCourseActivity.this).getCategoryIndex(categoryCode);

                        CoursePagerAdapter adapter = new CoursePagerAdapter(getSupportFragmentManager());

                        // Adds one empty CourseBoardListFragment per category, titled with the
                        // category name; its boards are filled later by CourseCategoryLoadTask.
                        for (int i = 0; i < AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().size(); i++) {
                            CourseBoardListFragment fragment = new CourseBoardListFragment();
                            adapter.addFragment(fragment, AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().get(i).getCategoryName());
                        }

                        return adapter;
                    }

                    @Override
                    protected void onPostExecute(CoursePagerAdapter msg) {

                        CommonUtils.dismissProgressDialog();

                        // setupWithViewPager creates one tab per adapter page, so tab i lines up
                        // with category i in the loop below.
                        mViewPagerPerformance.setAdapter(msg);
                        mTabLayoutSubjectPerformance.setupWithViewPager(mViewPagerPerformance);

                        for (int i = 0; i < AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().size(); i++) {
                            TabLayout.Tab tab = mTabLayoutSubjectPerformance.getTabAt(i);
                            // Each tab is tagged with its category code; setupBoardTabs and
                            // selectTab read this tag to load the boards.
                            tab.setTag(AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().get(i).getCategoryCode());
                        }

                        // The tab layout's first child holds the tab views. Fonts are applied here
                        // with false and 0, and setupBoardTabs applies them again with true and
                        // the selected position.
                        ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
                        if (vg != null)
                            CommonUtils.applyFontsToGroup(RoboCourseActivity.this, vg, false, 0);

                        setupBoardTabs();

                    }
                }.execute();

                // Returns so the else branch is skipped; this path's onPostExecute dismisses the
                // progress dialog.
                return;
            } else {
                // Offline with nothing cached: the dialog is closed and the "no course available"
                // text is shown.
                CommonUtils.dismissProgressDialog();
                findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Selects the remembered tab, loads its boards and installs the listener that reacts to later
     * tab changes. It expects every tab to already carry its category code tag, which both callers
     * set before calling. It does nothing when there are no tabs.
     */
    private void setupBoardTabs() {
        if (mTabLayoutSubjectPerformance != null && mTabLayoutSubjectPerformance.getTabCount() > 0) {
            TabLayout.Tab tab = mTabLayoutSubjectPerformance.getTabAt(mSelectedBoardTabPosition);
            // The tab is selected before this call's listener is attached, so the load for this
            // tab is started directly below rather than through selectTab.
            tab.select();

            String catCode = tab.getTag().toString();

            ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
            if (vg != null)
                CommonUtils.applyFontsToGroup(RoboCourseActivity.this, vg, true, mSelectedBoardTabPosition);

            // Replaces any earlier load. A running task is cancelled with interruption, so its
            // onPostExecute does not run, and the dialog it showed is dismissed; the new task's
            // onPreExecute shows a new one.
            if (mTask != null) {
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                mTask = null;
            }
            mTask = new CourseCategoryLoadTask();
            mTask.execute(catCode);

            // Any newly selected tab loads its own category through selectTab.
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

                    // A reselect of the first tab is handled once; afterwards reselects are ignored
                    if (tab.getPosition() == 0) {
                        // Reloads the first tab, then swaps in a listener with the same selection
                        // handling but an empty reselect handler, so this case fires one time per
                        // call of setupBoardTabs.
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
     * Ignores tabs without a category tag. Otherwise it records the position, refreshes the tab
     * fonts for the new selection, stores the category so the next tab build reopens it, and
     * restarts the board load the same way setupBoardTabs does.
     */
    private void selectTab(TabLayout.Tab tab) {
        if (tab.getTag() != null) {
            mSelectedBoardTabPosition = tab.getPosition();

            ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
            if (vg != null)
                CommonUtils.applyFontsToGroup(RoboCourseActivity.this, vg, true, mSelectedBoardTabPosition);

            String catCode = tab.getTag().toString();
            // Read back by loadUserCourses and by the USER_COURSE_LIST branch of onSyncStart to
            // choose the initial tab.
            PrefUtils.setStringPref("pref_key_user_course_category_code", catCode, RoboCourseActivity.this);
            PrefUtils.setStringPref("pref_key_user_course_category_name", tab.getText().toString().trim(), RoboCourseActivity.this);

            if (mTask != null) {
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                mTask = null;
            }
            mTask = new RoboCourseActivity.CourseCategoryLoadTask();
            mTask.execute(catCode);
        }
    }

    /**
     * Loads the boards of one category code, passed as the first argument, off the main thread. It
     * shows the progress dialog in onPreExecute and dismisses it in onPostExecute, then hands the
     * boards to the fragment of the tab that is selected at that moment.
     */
    private class CourseCategoryLoadTask extends AsyncTask<String, Void, ArrayList<Board>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCourseActivity.this);
        }

        @Override
        protected ArrayList<Board> doInBackground(String... params) {
            // Only params[0] is used, so execute must be given the category code as its first
            // argument.
            return AppDataProvider.getInstance(RoboCourseActivity.this).getBoards(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Board> boards) {
            super.onPostExecute(boards);

            CommonUtils.dismissProgressDialog();

            // The course code is taken only when there is at least one board and its product list
            // is non-empty.
            if (boards.size() > 0) {
                if (boards.get(0).getProductList().size() > 0) {
                    selectedCourseCode = boards.get(0).getProductList().get(0).getCourseCode();
                }
            }

            // The fragment is chosen from the selected tab position when the load finishes, not
            // when it started; getItem returns the instance held in the adapter's list.
            CoursePagerAdapter adapter = (CoursePagerAdapter) mViewPagerPerformance.getAdapter();
            CourseBoardListFragment fragment = (CourseBoardListFragment) adapter.getItem(mTabLayoutSubjectPerformance.getSelectedTabPosition());
            fragment.showBoards(boards);
        }
    }

    /**
     * Pager adapter backed by two parallel lists, so index i of the fragments and of the titles
     * both describe category i. getItem returns the stored fragment instead of creating a new one.
     */
    class CoursePagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to the default behavior, under which existing pages keep their positions when
            // the data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            // Underscores in category names are shown as spaces, for example "Class_10" is titled
            // "Class 10".
            if (title.contains("_"))
                title = title.replace("_", " ");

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
     * Copies the selected product's database from the SD card study folder into the app's database
     * directory. The result is "" when nothing was found or copied, "success" when the database
     * was already present, and otherwise the path of the source file that was copied;
     * onPostExecute branches on these three cases.
     */
    public class DatabaseCopyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCourseActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {

            String dbPath = "";

            // Without a product code nothing is attempted and the empty result sends onPostExecute
            // to its fallback branch.
            if (!CommonUtils.getProductCode(RoboCourseActivity.this).isEmpty()) {

                String mProductDb = CommonUtils.getProductDbName(RoboCourseActivity.this);
                File productDatabaseFile = getDatabasePath(mProductDb);
                DatabaseCopier dbCopier = new DatabaseCopier(RoboCourseActivity.this);
                String locationPath = PrefUtils.getStringPref("pref_key_sdcard_location", "", RoboCourseActivity.this);
                String courseName = CommonUtils.getCourseName(RoboCourseActivity.this);
                // The study folder is the stored SD location, then product code, then course name,
                // each followed by a separator, for example "/mnt/sd/Root" with "P1" and "Science"
                // gives "/mnt/sd/Root/P1/Science/".
                String studyFolderPath = locationPath + File.separator + CommonUtils.getProductCode(RoboCourseActivity.this) + File.separator + courseName + File.separator;

                // Without the copy flag any existing database file is deleted first so the copy
                // starts fresh.
                if (!PrefUtils.getBooleanPref(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboCourseActivity.this)), false, RoboCourseActivity.this)) {
                    if (productDatabaseFile.exists()) {
                        productDatabaseFile.delete();
                    }
                    if (!TextUtils.isEmpty(studyFolderPath)) {
                        File file = new File(studyFolderPath);
                        if (file.exists()) {
                            String dirPath = productDatabaseFile.getAbsolutePath();
                            // Keeps the target's directory with its trailing slash, for example
                            // ".../databases/p1.db" becomes ".../databases/".
                            String finalDirPath = dirPath.substring(0, dirPath.lastIndexOf("/") + 1);
                            // Copies the file of the same name from the study folder into that
                            // directory, passing the database_password string resource.
                            dbCopier.copyDatabase(productDatabaseFile.getName(), studyFolderPath, finalDirPath, getResources().getString(R.string.database_password));
                            // The flag is set after the copy, and the returned path names the
                            // source file so onPostExecute can read its modification time.
                            PrefUtils.setBooleanPref(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboCourseActivity.this)), true, RoboCourseActivity.this);
                            dbPath = studyFolderPath + productDatabaseFile.getName();
                        }
                    }
                } else {
                    if (productDatabaseFile.exists()) {
                        // Flag already set and the database is present, so no copy is made.
                        dbPath = "success";
                    } else {
                        // Flag set but the database file is missing, so it is copied again exactly
                        // as in the first branch.
                        if (!TextUtils.isEmpty(studyFolderPath)) {
                            File file = new File(studyFolderPath);

                            if (file.exists()) {
                                String dirPath = productDatabaseFile.getAbsolutePath();
                                String finalDirPath = dirPath.substring(0, dirPath.lastIndexOf("/") + 1);
                                dbCopier.copyDatabase(productDatabaseFile.getName(), studyFolderPath, finalDirPath, getResources().getString(R.string.database_password));
                                PrefUtils.setBooleanPref(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboCourseActivity.this)), true, RoboCourseActivity.this);
                                dbPath = studyFolderPath + productDatabaseFile.getName();
                            }
                        }
                    }
                }
            }

            return dbPath;
        }

        @Override
        protected void onPostExecute(String status) {

            // A copied path or "success" both lead to the schema update; only a copied path also
            // records timestamps.
            if (!TextUtils.isEmpty(status)) {

                if (!status.equalsIgnoreCase("success")) {

                    File file = new File(status);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The source file's modification time, formatted as "yyyy-MM-dd HH:mm:ss", is
                    // stored under the user and product keys for content structure and tests, for
                    // example "U7_P1_content_structure".
                    String modifiedTime = simpleDateFormat.format(file.lastModified());

                    if (modifiedTime != null && !modifiedTime.isEmpty()) {
                        String key = String.format("%1$s_%2$s_content_structure", CommonUtils.getUserCode(RoboCourseActivity.this), CommonUtils.getProductCode(RoboCourseActivity.this));
                        PrefUtils.setStringPref(key, modifiedTime, RoboCourseActivity.this);
                        key = String.format("%1$s_%2$s_test", CommonUtils.getUserCode(RoboCourseActivity.this), CommonUtils.getProductCode(RoboCourseActivity.this));
                        PrefUtils.setStringPref(key, modifiedTime, RoboCourseActivity.this);
                    }

                }
                updateDatabaseSchema();

            } else {
                // Nothing was copied. If an SD location has already been picked for this user and
                // product, the database is downloaded instead and the dialog shown in onPreExecute
                // stays open for the sync callbacks to close; otherwise the user is asked through
                // the SD card dialog.
                if (PrefUtils.getBooleanPref(String.format("%1$s_%2$s_pref_key_sdcard_location_set", CommonUtils.getUserCode(RoboCourseActivity.this), CommonUtils.getProductCode(RoboCourseActivity.this)), false, RoboCourseActivity.this)) {
                    ApiManager.getInstance(RoboCourseActivity.this).getClient().fetchCourseDb(CommonUtils.getProductCode(RoboCourseActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboCourseActivity.this);
                } else {
                    CommonUtils.dismissProgressDialog();
                    showSdCardDialog();
                }
            }
        }
    }

    /**
     * Builds the dialog that offers either downloading the course or choosing the SD card folder.
     * It is kept in sdCardDialog so that onActivityResult can dismiss it after a valid choice.
     */
    private void showSdCardDialog() {
        sdCardDialog = new Dialog(this, R.style.CustomDialogTheme);
        sdCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sdCardDialog.setContentView(R.layout.custom_sd_card_alert);
        sdCardDialog.setCanceledOnTouchOutside(true);
        sdCardDialog.setCancelable(true);
        // The window resizes for the soft keyboard and gets a transparent background so only the
        // custom layout's own background shows.
        sdCardDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sdCardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        sdCardDialog.show();

        CommonUtils.setTypeface2(this, sdCardDialog.findViewById(R.id.btnonline), getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, sdCardDialog.findViewById(R.id.btnoffline), getString(R.string.opensans_bold_3));

        // Both buttons use a transparent background that switches to the selection color while
        // pressed.
        CommonUtils.setPressableBackground(this, sdCardDialog.findViewById(R.id.btnonline), 0,
                R.color.transparent_bg, R.color.all_selection_color,
                R.color.transparent_bg, R.color.transparent_bg);

        CommonUtils.setPressableBackground(this, sdCardDialog.findViewById(R.id.btnoffline), 0,
                R.color.transparent_bg, R.color.all_selection_color,
                R.color.transparent_bg, R.color.transparent_bg);

        // The "SD card not detected" message is filled with the app's display name.
        String AlertMessage = String.format(getString(R.string.al_sdcard_notdetected_message), getString(R.string.custom_app_name));

        TextView tvAlertMessage = (TextView) sdCardDialog.findViewById(R.id.tv_sd_card_message);
        TextView tvClose = (TextView) sdCardDialog.findViewById(R.id.tv_sd_card_close);

        CommonUtils.setTextViewStyle(this, tvClose, "x", Color.BLACK, Gravity.NO_GRAVITY, -1);

        CommonUtils.setRoundedBackground(RoboCourseActivity.this, tvClose, 0,
                R.color.transparent_bg, R.color.all_selection_color,
                R.color.transparent_bg, R.color.transparent_bg, 0);

        tvAlertMessage.setText(AlertMessage);

        // Online choice: closes the dialog and downloads the course database when connected,
        // otherwise shows the no-internet toast.
        sdCardDialog.findViewById(R.id.btnonline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdCardDialog.dismiss();
                if (CommonUtils.isNetworkConnected(RoboCourseActivity.this)) {
                    CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboCourseActivity.this);
                    ApiManager.getInstance(RoboCourseActivity.this).getClient().fetchCourseDb(CommonUtils.getProductCode(RoboCourseActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboCourseActivity.this);
                } else {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(RoboCourseActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        });
        // Offline choice: opens the folder picker for a single selection, without creating
        // folders, starting in the app's external files directory. The dialog stays open until a
        // valid path comes back in onActivityResult.
        sdCardDialog.findViewById(R.id.btnoffline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonUtils.dismissProgressDialog();
                //move to card folder
                Intent i = new Intent(RoboCourseActivity.this, FilePickerActivity.class);

                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                i.putExtra("nononsense.intent.MODE", 0);

                i.putExtra("nononsense.intent.START_PATH", getExternalFilesDir(null).getPath());


                startActivityForResult(i, REQUEST_CHOOSER);


            }
        });
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdCardDialog.dismiss();
            }
        });


    }

    /**
     * Null until showSdCardDialog first runs; onActivityResult dismisses it after a valid location
     * is stored.
     */
    Dialog sdCardDialog;


    /**
     * Shared last step for opening a product. In the background it checks that the product
     * database has a content structure for the current product code; if so it adds any missing
     * columns, stores the database version and delimiter, and clears the logout and refresh flags.
     * On the main thread it dismisses the progress dialog and either opens the landing page or
     * shows the "course not available" toast.
     */
    private void updateDatabaseSchema() {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Void... params) {

                boolean isValidDb = false;
                String mProductDb = CommonUtils.getProductDbName(RoboCourseActivity.this);
                isValidDb = DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).hasContentStructure(CommonUtils.getProductCode(RoboCourseActivity.this));

                if (isValidDb) {
                    // Each column gets its own call, so a new column is added by appending one
                    // more line with its table, name and SQL type.
                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("Question", "Instructions", "text");

                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("Question", "MatchA", "text");
                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("Question", "MatchB", "text");
                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("Question", "MatchC", "text");

                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("EOLSubjAnswersheetDetails", "SheetSequenceName", "text");
                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("EOCSubAnswersheetDetails", "SheetSequenceName", "text");

                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("Test", "TestUpdateStatus", "INTEGER");

                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("ContentStructure", "ProductContentAVChanged", "INTEGER  DEFAULT 0");

                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("Subject","IsNew", "TEXT");

                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("ContentStructure", "ProductContentDownloadState", "INTEGER  DEFAULT 0");
                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("ContentStructure", "ProductContentVidPlayResumePos", "TEXT  DEFAULT '0'");
                    DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, true).addColumnIfMissing("ContentStructure", "ProductContentVidPlayResumeWindow", "INTEGER  DEFAULT 0");
                    // Saved after the columns are added; other screens can read the version and
                    // delimiter from preferences under these keys.
                    PrefUtils.setStringPref("pref_product_dbversion", DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, false).getDatabaseVersion(), RoboCourseActivity.this);
                    PrefUtils.setStringPref("pref_product_delimeter", DataManager.getInstance(RoboCourseActivity.this).open(mProductDb, false).getDbDelimiter(), RoboCourseActivity.this);


                    PrefUtils.setBooleanPref("pref_key_user_logout", false, RoboCourseActivity.this);

                    PrefUtils.setBooleanPref("pref_key_refresh_screen", false, RoboCourseActivity.this);

                }

                return isValidDb;
            }

            @Override
            protected void onPostExecute(Boolean isValidDb) {

                super.onPostExecute(isValidDb);
                CommonUtils.dismissProgressDialog();

                if (isValidDb) {
                    final Intent intent = new Intent(RoboCourseActivity.this, LandingPage.class);
                    // onActivityResult here acts only on REQUEST_CHOOSER, so the landing page's
                    // result is not used.
                    startActivityForResult(intent, 1001);
                } else {
                    CommonUtils.showToast(RoboCourseActivity.this, getResources().getString(R.string.course_not_avl), Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        }.execute();

    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the product list and indexes the list loaded by loadProducts.
        openProduct(mProductList.get(position));
    }

    @Override
    public void onSyncStart(final SyncItem syncItem) {

        AppScreen.RequestType requestType = syncItem.getRequest();
        switch (requestType) {

            case USER_COURSE_LIST:

                // An empty payload means the user has no courses, so the "no course available"
                // text is shown instead of tabs.
                if (!syncItem.getName().isEmpty()) {

                    findViewById(R.id.tv_no_course_avl).setVisibility(View.GONE);
                    new AsyncTask<Void, Void, String>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            // Only the save runs in the background here; unlike the offline path,
                            // the adapter and fragments are built in onPostExecute on the main
                            // thread.
                            mRoboHelper.saveUserCourseData(syncItem.getName(), RoboCourseActivity.this);
                            return "";
                        }

                        @Override
                        protected void onPostExecute(String msg) {
                            CommonUtils.dismissProgressDialog();

                            String categoryCode = PrefUtils.getStringPref("pref_key_user_course_category_code", "", RoboCourseActivity.this);

                            if (categoryCode.isEmpty()) {
                                // Same fallback as offline: without a stored category the first
                                // category is used.
                                categoryCode = AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().get(0).getCategoryCode();
                            }

                            mSelectedBoardTabPosition = AppDataProvider.getInstance(RoboCourseActivity.this).getCategoryIndex(categoryCode);

                            CoursePagerAdapter adapter = new CoursePagerAdapter(getSupportFragmentManager());

                            for (int i = 0; i < AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().size(); i++) {
                                CourseBoardListFragment fragment = new CourseBoardListFragment();
                                adapter.addFragment(fragment, AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().get(i).getCategoryName());
                            }

                            mViewPagerPerformance.setAdapter(adapter);
                            mTabLayoutSubjectPerformance.setupWithViewPager(mViewPagerPerformance);

                            for (int i = 0; i < AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().size(); i++) {
                                TabLayout.Tab tab = mTabLayoutSubjectPerformance.getTabAt(i);
                                // Tags each tab with its category code, which setupBoardTabs reads
                                // right after.
                                tab.setTag(AppDataProvider.getInstance(RoboCourseActivity.this).getCategories().get(i).getCategoryCode());
                            }

                            ViewGroup vg = (ViewGroup) mTabLayoutSubjectPerformance.getChildAt(0);
                            if (vg != null)
                                CommonUtils.applyFontsToGroup(RoboCourseActivity.this, vg, false, 0);
                            setupBoardTabs();
                        }
                    }.execute();


                } else {
                    CommonUtils.dismissProgressDialog();
                    findViewById(R.id.tv_no_course_avl).setVisibility(View.VISIBLE);
                }
                break;

            case USER_DOWNLOAD_COURSE_DB:
                // Download replies are expected to be CourseSyncResponse instances.
                final CourseSyncResponse response = (CourseSyncResponse) syncItem;

                if (!TextUtils.isEmpty(response.getCourseDbPath())) {
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Boolean doInBackground(Void... params) {

                            String fileName = "";
                            boolean isSaved = false;
                            boolean isCopied = false;
                            // Downloads into the "temp" folder under the app's external files
                            // directory; the comparison below treats "fail" as the failure result.
                            fileName = CommonUtils.downloadFileFromUrl(response.getCourseDbPath(), getExternalFilesDir(null) + File.separator + "temp" + File.separator);

                            if (!fileName.equals("fail")) {
                                try {
                                    // A name containing "db" is copied straight to the database
                                    // path named by the product database name. Any other name is
                                    // treated as a zip archive.
                                    if (fileName.contains("db")) {
                                        // The file is copied to the database path named by the
                                        // current product database name, replacing what is there.
                                        File directory = getDatabasePath(CommonUtils.getProductDbName(RoboCourseActivity.this));
                                        isCopied = CommonUtils.copyFile(fileName, directory.getAbsolutePath(), true);

                                    } else {

                                        File archive = new File(fileName);
                                        String destName = getExternalFilesDir(null) + File.separator + "unziptemp" + File.separator;

                                        String dbName = "";

                                        isSaved = CommonUtils.unzipArchive(archive, destName);
                                        if (isSaved) {
                                            // The database file name is the last URL segment with
                                            // "zip" replaced by "db", for example "a/b/C1.zip"
                                            // gives "C1.db"; every occurrence of "zip" in that
                                            // segment is replaced.
                                            dbName = response.getCourseDbPath().substring(response.getCourseDbPath().lastIndexOf("/") + 1).replace("zip", "db");
                                            String newDbPath = String.format(getResources().getString(R.string.student_course_db), response.getCourseCode());

                                            File dbFile = getDatabasePath(newDbPath);
                                            String dirPath = dbFile.getAbsolutePath();
                                            // The directory plus the file name rebuilds the
                                            // database file's own absolute path.
                                            String finalDirPath = dirPath.substring(0, dirPath.lastIndexOf("/") + 1) + dbFile.getName();
                                            // The unzipped file is expected at unziptemp/<course
                                            // code>/<db name>.
                                            isCopied = CommonUtils.copyFile(destName + response.getCourseCode() + File.separator + dbName, finalDirPath, true);

                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any exception during copying or unzipping counts as a failed
                                    // download.
                                    return false;
                                }

                            }
                            // False when the download failed, the unzip failed or the copy failed.
                            return isCopied;
                        }

                        @Override
                        protected void onPostExecute(Boolean isDownloaded) {
                            // On success the copy flag is set and the server's last update time is
                            // stored under the content structure and test keys. The schema update
                            // runs either way, and it shows "course not available" if no usable
                            // database is present.
                            if (isDownloaded) {
                                PrefUtils.setBooleanPref(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboCourseActivity.this)), true, RoboCourseActivity.this);

                                String key = String.format("%1$s_%2$s_content_structure", CommonUtils.getUserCode(RoboCourseActivity.this), CommonUtils.getProductCode(RoboCourseActivity.this));
                                PrefUtils.setStringPref(key, response.getLastUpdateTime(), RoboCourseActivity.this);

                                key = String.format("%1$s_%2$s_test", CommonUtils.getUserCode(RoboCourseActivity.this), CommonUtils.getProductCode(RoboCourseActivity.this));
                                PrefUtils.setStringPref(key, response.getLastUpdateTime(), RoboCourseActivity.this);

                            }
                            updateDatabaseSchema();
                        }
                    }.execute();
                } else {
                    // No database path in the reply, so only the dialog is closed.
                    CommonUtils.dismissProgressDialog();
                }
                break;

            case USER_CONTENT_STRUCTURE:
                new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        // The returned text is not used; onPostExecute continues to the schema
                        // update.
                        return mRoboHelper.saveVersionUpdate(syncItem.getName(), RoboCourseActivity.this);
                    }

                    @Override
                    protected void onPostExecute(String msg) {
                        updateDatabaseSchema();
                    }
                }.execute();
                break;
        }
    }

    /**
     * Runs only for products without a monthly subscription and only when connected. It asks the
     * server to assign the free course for this user and device, then opens the product on success
     * or shows the server's message on failure; monthly subscription products get no handling
     * here.
     */
    @Override
    public void onBoardSelected(final Product Product) {

        if (!Product.isMonthlySubscription()) {
            if (CommonUtils.isNetworkConnected(RoboCourseActivity.this)) {
                String deviceCode = PrefUtils.getStringPref("pref_key_device_code", "", RoboCourseActivity.this);

                // A dedicated listener receives this reply, so this request never reaches the
                // activity's own onSyncStart and onSyncEnd.
                ApiManager.getInstance(RoboCourseActivity.this).getClient().fetchFreemiumCourses(CommonUtils.getUserCode(RoboCourseActivity.this), Product.getCourseCode(), deviceCode, AppScreen.RequestType.USER_ASSIGN_FREE_COURSE, new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncItem) {
                        openProduct(Product);
                    }

                    @Override
                    public void onSyncEnd(SyncItem syncItem) {
                        CommonUtils.showToast(RoboCourseActivity.this, syncItem.getName(), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                });
            } else {
                CommonUtils.showToast(RoboCourseActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * Failure or end callback for this activity's requests. It closes the progress dialog and
     * shows the reply text, unless that text is null, empty or equal to the generic error string.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        CommonUtils.dismissProgressDialog();

        if (syncItem != null) {
            if (syncItem.getName() != null && !syncItem.getName().equals("") && !syncItem.getName().equals(getResources().getString(R.string.generic_error)))
                CommonUtils.showToast(RoboCourseActivity.this, syncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }


    /**
     * Handles the folder picker result. A path is accepted only if it contains the external SD
     * location name; its parent folder plus the root folder name is stored as the SD location, and
     * the per user and product "location set" flag is turned on so DatabaseCopyTask falls back to
     * downloading next time. Nothing is retried here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSER) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    String filePath = new File(uri.getPath()).getAbsolutePath();
                    if (!TextUtils.isEmpty(filePath) && filePath.contains(getResources().getString(R.string.external_sdcard_loc_name))) {
                        // For example a picked path "/storage/ext/Picked" stores "/storage/ext"
                        // plus a separator and the root folder name.
                        PrefUtils.setStringPref("pref_key_sdcard_location", filePath.substring(0, filePath.lastIndexOf("/")).trim() + File.separator + getString(R.string.root_folder_name), RoboCourseActivity.this);
                        PrefUtils.setBooleanPref(String.format("%1$s_%2$s_pref_key_sdcard_location_set", CommonUtils.getUserCode(RoboCourseActivity.this), CommonUtils.getProductCode(RoboCourseActivity.this)), true, RoboCourseActivity.this);
                        CommonUtils.showToast(this, "Your SD card path has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
                        sdCardDialog.dismiss();
                        return;
                    }
                }
                // A returned path that is missing or not on the SD card only shows this message
                // and leaves the dialog open.
                CommonUtils.showToast(this, "Unable to find sdcard location.", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back text is routed here; it closes the activity.
        if (v == mTvBackButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The crash handler is installed only when the resource flag enables it.
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(RoboCourseActivity.this));
        }

        // The layout must be set before initViews looks up views, and initViews must run before
        // the font, product, listener and course setup calls that use its fields.
        setContentView(R.layout.activity_robo_course);
        configureWindow();

        initViews();
        applyFonts();
        loadProducts();
        setBackListener();
        loadUserCourses();
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still shown by a pending load or request so that it does not stay
        // attached to a finished activity.
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Locks phones, and any device with portrait mode enabled, to sensor portrait, and all other
     * devices to sensor landscape. It clears the translucent status bar flag and enables system
     * bar background drawing, which setStatusBarColor needs; that call only exists from Lollipop
     * on, hence the version check.
     */
    private void configureWindow() {

        if (CommonUtils.isMobileUserAgent(RoboCourseActivity.this) || CommonUtils.isPortraitModeEnabled(RoboCourseActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.homepage_statusbar));
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }
}
