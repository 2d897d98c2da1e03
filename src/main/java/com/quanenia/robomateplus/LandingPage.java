/*
 * Builds the home screen. onCreate sets the orientation and status bar, wires the drawer, shows
 * the tiles, loads the subjects off the main thread and starts the background downloads. Tile
 * visibility comes from stored flags keyed by user code and product code. These are read again in
 * onResume when a refresh is asked for. Taps go through onClick to web pages, native screens or
 * the QR scanner, and the scanner's result returns through onActivityResult to play the scanned
 * content after an access check. A tapped subject row calls onBindText, which stores the subject
 * and opens the course structure screen for a result.
 */
package com.quanenia.robomateplus;

import com.quanenia.mtbookshelf.ui.BookShelfListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.messages.MessageListActivity;
import com.quanenia.model.Subject;
import com.quanenia.roboassessment.testomania.TestomaniaWelcomeActivity;
import com.quanenia.robomateplus.common.ColorName;
import com.quanenia.robomateplus.intentservices.MTDataDownlaodService;
import com.quanenia.robomateplus.learning.MyScheduleMobileActivity;
import com.quanenia.robomateplus.learning.PerformanceActivity;
import com.quanenia.robomateplus.learning.RoboLearningActivity;
import com.quanenia.robomateplus.learning.RoboCourseActivity;
import com.quanenia.robomateplus.learning.RoboCurriculumActivity;
import com.quanenia.response.TokenResponse;
import com.quanenia.robomateplus.listener.OnTextBindListener;
import com.quanenia.roboassessment.dynamicTest.DashboardActivity;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.WebViewActivity;
import lorritra.videoview.VideoViewActivity;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Home after login: the subjects of the chosen product, the tiles its settings switch on and the
 * navigation drawer. The launcher and RoboCourseActivity start it for result 1001.
 */
public class LandingPage extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        OnTextBindListener, View.OnClickListener {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private RecyclerView mSubjectList;
    private SubjectAdapter mSubjectAdapter;
    private TextView mTvCourseName;
    private TextView mTvNoSubjects;
    private TextView mTvStore;
    private TextView mTvGroup;
    private TextView mTvTests;
    private TextView mTvBooks;
    private TextView mTvQrScanner;
    private TextView mTvPerformance;
    private TextView mTvSchedule;
    private TextView mTvAnswerUpload;
    /**
     * Request codes that onActivityResult matches to tell the scanner's result from the course
     * screen's.
     */
    private static final int REQUEST_QR_SCAN = 1004;
    private static final int REQUEST_COURSE_STRUCTURE = 1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        configureWindow();

        mTvCourseName = (TextView) findViewById(R.id.txtCourseName);
        mTvNoSubjects = (TextView) findViewById(R.id.txtNoSubjects);
        mTvStore = (TextView) findViewById(R.id.tile_store);
        mTvGroup = (TextView) findViewById(R.id.tile_group);
        mTvTests = (TextView) findViewById(R.id.tile_dynamic_test);
        mTvBooks = (TextView) findViewById(R.id.tile_ebook);
        mTvQrScanner = (TextView) findViewById(R.id.tile_qr_scanner);
        mTvPerformance = (TextView) findViewById(R.id.tile_performance);
        mTvSchedule = (TextView) findViewById(R.id.tile_schedule);
        mTvAnswerUpload = (TextView) findViewById(R.id.tile_answer_upload);
        mSubjectList = (RecyclerView) findViewById(R.id.recyclerView_subjects);
        mSubjectList.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty so it has an adapter before the load ends. This activity is passed
        // in as the row listener that receives onBindText.
        mSubjectAdapter = new SubjectAdapter(this, new ArrayList<Subject>(), this);
        mSubjectList.setAdapter(mSubjectAdapter);

        // Underscores in the stored course name show as spaces, so "Class_XI" reads "Class XI".
        mTvCourseName.setText(CommonUtils.getCourseName(this).replace("_", " "));
        CommonUtils.setTypeface2(this, mTvCourseName, getString(R.string.opensans_bold_3));

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer fragment needs its own id and the DrawerLayout before it can open or report
        // selections.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // The tiles read only stored flags and show at once. The subjects come from the database
        // in the background.
        showTiles();
        new LoadSubjectsTask().execute();
        startBackgroundDownloads();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screens that change the product data (sync, course change) ask for a reload this way.
        if (PrefUtils.getBoolean("pref_key_refresh_screen", false, this)) {
            // The flag is cleared before reloading, so one request causes one refresh.
            PrefUtils.setBoolean("pref_key_refresh_screen", false, this);
            showTiles();
            new LoadSubjectsTask().execute();
        }
    }

    private void configureWindow() {
        // Phones, and devices set to portrait, stay upright. Others stay in landscape.
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The status bar colour exists only from Lollipop on. It needs the translucent flag
        // cleared and the bar background flag set to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.homepage_statusbar));
        }
    }

    /**
     * The per user and product switches DataSyncManager.saveCourseProducts stores decide which tiles
     * show; a native store or group has no tile here, native tests open the test series dashboard.
     */
    private void showTiles() {
        // The per-product keys put these codes first, so user "U1" with product "P9" reads
        // "U1_P9_pref_user_isstore_enabled".
        String userCode = CommonUtils.getUserCode(this);
        String productCode = CommonUtils.getProductCode(this);
        // The store tile shows only when enabled for this product and not native. The group tile
        // follows the same rule.
        boolean isStore = PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_user_isstore_enabled", userCode, productCode), false, this)
                && !PrefUtils.getBoolean("pref_estore_native", false, this);
        boolean isGroup = PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_user_isgroup_enabled", userCode, productCode), false, this)
                && !PrefUtils.getBoolean("pref_group_native", false, this);
        boolean isTests = PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_config_dynamic_test_show", userCode, productCode), false, this);
        mTvStore.setVisibility(isStore ? View.VISIBLE : View.GONE);
        mTvGroup.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        mTvTests.setVisibility(isTests ? View.VISIBLE : View.GONE);
        // Listeners are set whether or not a tile shows. A hidden tile cannot be tapped.
        mTvStore.setOnClickListener(this);
        mTvGroup.setOnClickListener(this);
        mTvTests.setOnClickListener(this);
        // Books need both the product's flag and the global ebook flag.
        mTvBooks.setVisibility(PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_config_book_show", userCode, productCode), false, this)
                && PrefUtils.getBoolean("pref_is_ebook_enable", false, this) ? View.VISIBLE : View.GONE);
        mTvBooks.setOnClickListener(this);
        mTvQrScanner.setVisibility(PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_is_qr_scanner_show", userCode, productCode), false, this) ? View.VISIBLE : View.GONE);
        mTvQrScanner.setOnClickListener(this);
        mTvPerformance.setVisibility(PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_config_performance_show", userCode, productCode), false, this) ? View.VISIBLE : View.GONE);
        mTvPerformance.setOnClickListener(this);
        // A product that names its lecture schedule type has a schedule.
        mTvSchedule.setVisibility(PrefUtils.getInt(String.format("%1$s_%2$s_pref_config_lecture_schedule_type", userCode, productCode), 0, this) > 0 ? View.VISIBLE : View.GONE);
        mTvSchedule.setOnClickListener(this);
        // Papers are photographed and sent from their lecture's written test, so this tile opens the schedule.
        mTvAnswerUpload.setVisibility(PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_config_subjective_paper_upload_show", userCode, productCode), false, this) ? View.VISIBLE : View.GONE);
        mTvAnswerUpload.setOnClickListener(this);
    }

    /** The downloads the product's settings switch on run in the background when home opens. */
    private void startBackgroundDownloads() {
        String userCode = CommonUtils.getUserCode(this);
        String productCode = CommonUtils.getProductCode(this);
        String courseCode = CommonUtils.getCourseCode(this);
        // Each flag is this prefix plus a suffix, for example "U1_P9_pref_is_download_lecture".
        String key = userCode + "_" + productCode + "_pref_is_download_";
        // The checks are independent, so any number of the four downloads may start.
        if (PrefUtils.getBoolean(key + "contentstructure", false, this)) {
            MTDataDownlaodService.startContentStructureDownload(this, userCode, productCode, courseCode);
        }
        if (PrefUtils.getBoolean(key + "lecture", false, this)) {
            MTDataDownlaodService.startLectureScheduleDownload(this, userCode, productCode, courseCode);
        }
        if (PrefUtils.getBoolean(key + "test", false, this)) {
            MTDataDownlaodService.startTestDownload(this, userCode, productCode, courseCode);
        }
        if (PrefUtils.getBoolean(key + "test_activation", false, this)) {
            MTDataDownlaodService.startTestActivationDownload(this, userCode, productCode, courseCode);
        }
    }

    @Override
    public void onClick(View view) {
        // Tiles are matched by view identity.
        if (view == mTvStore) {
            openWebPage(PrefUtils.getString("pref_store_url", getString(R.string.store_url), this), "ST");
        } else if (view == mTvGroup) {
            openWebPage(PrefUtils.getString("pref_group_url", "", this), "SG");
        } else if (view == mTvTests && PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_dynamic_test_native", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), false, this)) {
            startActivity(new Intent(this, DashboardActivity.class));
        } else if (view == mTvTests) {
            openWebPage(PrefUtils.getString("pref_dynamic_test_url", getString(R.string.dynamic_test_url), this), "D");
        } else if (view == mTvBooks) {
            // The bookshelf gets the course code, user code and stored login as extras, and runs
            // in standalone mode.
            startActivity(new Intent(this, BookShelfListActivity.class).putExtra("courseCode", PrefUtils.getString("pref_uservo_productvo_coursecode", "", this))
                    .putExtra("userCode", CommonUtils.getUserCode(this)).putExtra("username", PrefUtils.getString("pref_key_user_name", "", this))
                    .putExtra("password", PrefUtils.getString("pref_key_user_password", "", this)).putExtra("is_standalone_ebook", true));
        } else if (view == mTvQrScanner) {
            startActivityForResult(new Intent(this, QRScannerActivity.class), REQUEST_QR_SCAN);
        } else if (view == mTvPerformance) {
            // The screen opens from the tile with a shared-element transition, which it waits for.
            startActivity(new Intent(this, PerformanceActivity.class), ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "performance").toBundle());
        } else if (view == mTvSchedule || view == mTvAnswerUpload) {
            // A phone, or a tablet held upright, has the schedule screen of its own; a tablet the calendar.
            startActivity(new Intent(this, CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this) ? MyScheduleMobileActivity.class : RoboLearningActivity.class));
        }
    }

    /**
     * The page URL is filled like the launcher's store link: token, course code, product code and
     * app id.
     */
    private void openWebPage(String url, String statusBarType) {
        // String.format fills positional placeholders such as %1$s with the token, %2$s with the
        // course code, %3$s with the product code and %4$s with the app id. Extra arguments that a
        // URL does not use are ignored.
        String token = PrefUtils.getString("pref_key_user_token", "", this);
        String courseCode = PrefUtils.getString("pref_uservo_productvo_coursecode", "", this);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", String.format(url, token, courseCode, CommonUtils.getProductCode(this), getString(R.string.app_id)));
        intent.putExtra("isbackEnabled", true);
        intent.putExtra("statusbartype", statusBarType);
        intent.putExtra("showHome", true);
        intent.putExtra("showLoader", true);
        intent.putExtra("showHeader", "");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed scan opens content. The scanner hands back the code as
        // productContentCode.
        if (requestCode == REQUEST_QR_SCAN && resultCode == RESULT_OK) {
            openContent(data.getStringExtra("productContentCode"));
        } else if (requestCode == REQUEST_COURSE_STRUCTURE && resultCode == RESULT_OK && data != null) {
            // The course screen returns the subject's position so the list scrolls back to it. It
            // defaults to 0.
            mSubjectList.scrollToPosition(data.getIntExtra("position", 0));
        }
    }

    /**
     * A scanned content code opens as the revision list opens a video online: its playable address
     * is asked for, then the player starts.
     */
    private void openContent(final String productContentCode) {
        // The content's file address comes from the product database and goes with the code to the
        // access check.
        String fileUrl = DataManager.getInstance(this).getDatabase(CommonUtils.getProductDbName(this), false).getContentFileUrl(productContentCode);
        ApiManager.getInstance(this).getService().checkContentAccess(fileUrl, productContentCode, AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem item) {
                // Here onSyncStart is the success path, and its item is read as a TokenResponse
                // carrying the playable path.
                TokenResponse response = (TokenResponse) item;
                // The key URL is the stored API root, or the built-in one, plus the key path
                // formatted with the content code.
                String keyUrl = PrefUtils.getString("pref_api_root_url", getString(R.string.service_url_root), LandingPage.this)
                        + String.format(getString(R.string.service_url_get_video_key), productContentCode);
                // The key URL and the encrypted flag are passed only when the response says a
                // token is needed. Otherwise authtoken is empty.
                startActivity(new Intent(LandingPage.this, VideoViewActivity.class).putExtra("isLocked", true)
                        .putExtra("path", response.getName()).putExtra("shouldAutoStart", true).putExtra("backEnabled", true)
                        .putExtra("isOnline", true).putExtra("isrevisionvisible", false).putExtra("productContentCode", productContentCode)
                        .putExtra("authtoken", response.getIsHasToken() ? keyUrl : "").putExtra("isEncrypted", response.getIsHasToken())
                        .putExtra("videospeed", "1").putExtra("isfullscreen", true).putExtra("isvideoresize", false)
                        .putExtra("isvnotevisible", true).putExtra("subtitlepath", response.getSubTitlePath()));
            }

            @Override
            public void onSyncEnd(SyncItem item) {
                // The item's name is shown as the error when it has one, or a generic message
                // otherwise.
                CommonUtils.showToast(LandingPage.this, item != null && item.getName() != null && !item.getName().isEmpty()
                        ? item.getName() : getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        });
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, String title) {
        // Entries whose screens are not built yet do nothing here.
        if (title.equalsIgnoreCase(getString(R.string.title_section_course))) {
            startActivity(new Intent(this, RoboCourseActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.title_section_share))) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_robomate));
            // The share text carries the user's referral code in upper case.
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.msg_app_share), PrefUtils.getString("pref_key_referal_code", "", this).toUpperCase()) + " http://m.onelink.me/ONELINK_LINK_ID");
            startActivity(Intent.createChooser(intent, getString(R.string.title_section_share)));
        } else if (title.equalsIgnoreCase(getString(R.string.title_section_sync))) {
            startActivity(new Intent(this, SynchronizeActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.title_section_content_setting))) {
            // The settings screen is told that it was opened from this page.
            startActivity(new Intent(this, AdminSettingActivity.class).putExtra("ActivityName", "LandingPage"));
        } else if (title.equalsIgnoreCase(getString(R.string.title_section_messages))) {
            startActivity(new Intent(this, MessageListActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.title_section_testomania))) {
            startActivity(new Intent(this, TestomaniaWelcomeActivity.class));
        }
    }

    /**
     * A subject row was tapped: the subject becomes the current one for the course structure
     * screens.
     */
    @Override
    public void onBindText(String subjectCode, String subjectName, TextView iconView, String iconColor, String iconText) {
        // Storing the subject lets the course structure screens read which subject to show.
        PrefUtils.setString("pref_key_course_structure_subject_code", subjectCode, this);
        PrefUtils.setString("pref_key_course_structure_subject_display_name", subjectName, this);
        PrefUtils.setString("pref_key_course_structure_subject_color", iconColor, this);
        // The course screens animate in from the tapped icon (its transition name is the subject
        // code), draw it from the colour and icon text in "sample", and hand back "position".
        Intent intent = new Intent(this, CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)
                ? CourseStructureFragmentContainer.class : RoboCurriculumActivity.class);
        // ColorName carries the icon colour and text, under the "sample" extra the course screens
        // read.
        intent.putExtra("sample", new ColorName(iconColor, iconText));
        startActivityForResult(intent, REQUEST_COURSE_STRUCTURE,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, iconView, subjectCode).toBundle());
    }

    private class LoadSubjectsTask extends AsyncTask<Void, Void, ArrayList<Subject>> {

        @Override
        protected ArrayList<Subject> doInBackground(Void... voids) {
            // The stored subject code list goes as stored, with the user code, to the product
            // database query.
            String subjectCodes = PrefUtils.getString("pref_uservo_productvo_subjectList", "", LandingPage.this);
            return DataManager.getInstance(LandingPage.this).getDatabase(CommonUtils.getProductDbName(LandingPage.this), false)
                    .getSubjects(subjectCodes, CommonUtils.getUserCode(LandingPage.this), false);
        }

        @Override
        protected void onPostExecute(ArrayList<Subject> subjects) {
            // The loaded subjects replace the adapter's items. An empty result shows the
            // no-subjects text instead.
            mSubjectAdapter.setItems(subjects);
            mSubjectAdapter.notifyDataSetChanged();
            mTvNoSubjects.setVisibility(subjects.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
