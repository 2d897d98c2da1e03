/*
 * Shows one course's bookshelf: its subjects become tabs in a ViewPager, and the books of the
 * selected tab are loaded from the local store into that tab's BookListFragment. Creation saves
 * the launch extras to preferences, builds the views, refreshes the subscription header and may
 * register the device. It then either starts BookShelfListService, whose result code 1000 triggers
 * tab loading, or loads tabs straight from the local store when offline. Tab selection, clearing
 * the search, a refresh flag on resume and the end of the help tour all cancel the running
 * BookShelfListTask and start a new one. Help overlay steps advance through the DialogListener
 * callbacks.
 */
package com.quanenia.mtbookshelf.ui;

import com.artifex.core.ReaderSession;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quanenia.mtbookshelf.AppResources;
import com.quanenia.mtbookshelf.core.CrashHandler;
import com.quanenia.mtbookshelf.dao.BookDao;
import com.quanenia.mtbookshelf.dao.SubjectDao;
import com.quanenia.mtbookshelf.fragments.NavigationDrawerFragment;
import com.quanenia.mtbookshelf.model.Book;
import com.quanenia.mtbookshelf.model.BookShelf;
import com.quanenia.mtbookshelf.service.BookShelfListService;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.DeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import lorritra.WebViewActivity;
import lorritra.customdialog.DialogListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, help, back and subscribe views, as the drawer
 * callback target, and as the listener for the help dialogs it opens through
 * CommonUtils.showCustomDialog.
 */
public class BookShelfListActivity extends AppCompatActivity implements OnClickListener, NavigationDrawerFragment.NavigationDrawerCallbacks, DialogListener {

    TextView backButton;
    ImageView actionBarLogo;
    DrawerLayout drawerLayout;
    SearchView searchView;
    TextView helpText;
    TextView courseNameText;
    TextView courseChangeIcon;
    TextView subscriptionDaysText;
    Button subscribeButton;
    RelativeLayout courseHeaderContainer;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Taken from the launch extras and passed to every subject and book query;
     * startBookShelfService does nothing while either this or mUserCode is null.
     */
    private String mCourseCode;
    private String mUserCode;
    /**
     * Shown in the toolbar header, so it must be set before setupToolbar runs.
     */
    private String mProductName;

    /**
     * The only book-loading task tracked; every new load first goes through cancelBookShelfTask,
     * so at most one tracked task can deliver books to a fragment.
     */
    private BookShelfListTask mGetBookShelfListTask;
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * The current position in the help tour, starting at 1; onHelpNext increments it and compares
     * it with the step numbers below, which updateHelpSteps assigns.
     */
    int helpStep = 1;
    /**
     * Step numbers for each help target; showHelpOverlay matches them in this order: search view,
     * course change icon, subscribe button, then the tab strip.
     */
    int helpStepCourse;
    int helpStepSubject;
    int helpStepSubject2;
    int helpStepSubscribe;
    /**
     * Set by updateFreeCourseStatus when a count-based free course has no free videos or tests
     * left, and passed to each BookListFragment along with its books.
     */
    boolean freeVideoExpired;

    TextView noInternetIcon;
    TextView noInternetLabel;
    TextView oopsLabel;
    Button changeSettingButton;
    TextView animationIcon;
    LinearLayout bookDetailContainer;

    /**
     * Drives the book list from the search box: submitting returns false, which leaves the
     * SearchView's default handling in place, while each text change either filters or reloads the
     * visible tab.
     */
    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Non-empty text filters the fragment of the selected tab in place; the adapter
            // returns the same fragment instance it was given, so the filter reaches the visible
            // list.
            if (!TextUtils.isEmpty(s)) {
                TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
                BookListFragment bookListFragment = (BookListFragment) adapter.getItem(mTabLayout.getSelectedTabPosition());
                bookListFragment.filterBooks(s);
            } else {
                // Clearing the text reloads the selected tab from the store, undoing the filter;
                // before any tabs exist there is nothing to reload.
                if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                    // Tab tags have the form "id,code,count" (set in showSubjects), and only the
                    // first part, the shelf id, is passed on to the loader.
                    String value = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
                    String[] selectedTabValues = value.split(",");
                    if (selectedTabValues != null && selectedTabValues.length > 0) {
                        cancelBookShelfTask();
                        mGetBookShelfListTask = new BookShelfListTask(false);
                        mGetBookShelfListTask.execute(selectedTabValues[0], mUserCode, mCourseCode);
                    }
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the extras go to preferences before initViews, because view setup
        // reads the standalone flag from preferences. Without extras, the values saved by an
        // earlier launch are used.
        super.onCreate(savedInstanceState);
        // A resource flag decides whether uncaught exceptions on any thread go to CrashHandler.
        if (getResources().getBoolean(AppResources.Bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setContentView(AppResources.Layout.activity_book_shelf_book_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCourseCode = extras.getString("courseCode");
            mUserCode = extras.getString("userCode");
            PrefUtils.put("pref_uservo_usercode", extras.getString("userCode"), this);
            PrefUtils.put("pref_key_user_name", extras.getString("username"), this);
            PrefUtils.put("pref_key_user_password", extras.getString("password"), this);
            // Cleared at launch so onResume does not trigger a reload before the tabs have been
            // built.
            PrefUtils.put("pref_key_is_book_list_refresh", false, this);
            PrefUtils.put("pref_key_standalone_ebook", extras.getBoolean("is_standalone_ebook"), this);
            PrefUtils.put("pref_uservo_productvo_coursecode", mCourseCode, this);
            // Reset at launch; onClick and onBackPressed refuse to act while the reader session
            // reports a download.
            ReaderSession.getInstance().setDownloading(false);
        }
        setupOrientationAndStatusBar();
        // Falls back to a fixed string resource when no product name is stored; must happen before
        // initViews, which shows it.
        mProductName = CommonUtils.getProductName(this);
        if (TextUtils.isEmpty(mProductName)) {
            mProductName = getResources().getString(AppResources.AppStrings.landing_page_icon_my_bag_text);
        }
        initViews();
        // Runs after initViews because it changes subscribeButton and subscriptionDaysText.
        updateSubscriptionStatus();


        registerDeviceIfNeeded();

        // Online, the service refreshes data and its callback loads the tabs, showing its own
        // progress dialog. Offline, the tabs come straight from the local store, and TabsLoadTask
        // shows the dialog itself (showProgress true).
        if (CommonUtils.isNetworkConnected(this)) {
            startBookShelfService();
        } else {
            loadTabsDelayed(true);
        }
    }

    /**
     * Mobile devices and devices with portrait mode turned on are locked to sensor portrait; every
     * other device to sensor landscape. On Lollipop and later the status bar is also recoloured,
     * which requires clearing the translucent flag and asking the window to draw system bar
     * backgrounds.
     */
    private void setupOrientationAndStatusBar() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(AppResources.Color2.bag_statusbar));
        }
    }

    /**
     * Builds the views and their behaviour. setupToolbar runs first because it looks up
     * searchView, helpText and subscribeButton, which the rest of the activity uses.
     */
    private void initViews() {
        setupToolbar();
        mViewPager = (ViewPager) findViewById(AppResources.Id.viewpager_ebook);
        mTabLayout = (TabLayout) findViewById(AppResources.Id.tabs_subjects_ebook);
        drawerLayout = (DrawerLayout) findViewById(AppResources.Id.drawer_layout);
        backButton = (TextView) findViewById(AppResources.Id.backbutton);
        actionBarLogo = (ImageView) findViewById(AppResources.Id.book_actionBarLogo);

        // On landscape devices that are not mobile, the logo is centred in its parent; -1 is
        // RelativeLayout.TRUE for a verb rule.
        if ((!CommonUtils.isMobileUserAgent(this))&&(!CommonUtils.isPortraitModeEnabled(this))) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBarLogo.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            actionBarLogo.setLayoutParams(layoutParams);
        }
        bookDetailContainer = (LinearLayout) findViewById(AppResources.Id.book_detail_container);

        backButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(this, backButton, "~", Color.WHITE, 0, -1);
        // Standalone mode (default true when unset) gets an unlocked navigation drawer and the
        // logo. Embedded mode locks the drawer closed and shows a text title instead.
        if (PrefUtils.getBoolean("pref_key_standalone_ebook", true, this)) {
            mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(AppResources.Id.navigation_drawer);
            // Set up the drawer.
            mNavigationDrawerFragment.setUp(AppResources.Id.navigation_drawer, drawerLayout);
            // The drawer starts closed even if the fragment's setup would open it.
            drawerLayout.closeDrawer(Gravity.LEFT);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            actionBarLogo.setVisibility(View.VISIBLE);
            findViewById(AppResources.Id.tvEbookTitle).setVisibility(View.GONE);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            findViewById(AppResources.Id.tvEbookTitle).setVisibility(View.VISIBLE);
            actionBarLogo.setVisibility(View.GONE);
        }

        FrameLayout transparentPattern = (FrameLayout) findViewById(AppResources.Id.book_transparent_pattern);
        // Mobile devices get their own background pattern drawable.
        if (CommonUtils.isMobileUserAgent(this)) {
            transparentPattern.setBackground(getResources().getDrawable(AppResources.Drawable2.transprent_pattern_mobile));
        } else {
            transparentPattern.setBackground(getResources().getDrawable(AppResources.Drawable2.transprent_pattern));
        }

        noInternetIcon = (TextView) findViewById(AppResources.Id.icon_no_internet);
        CommonUtils.setTextViewStyle(this, noInternetIcon, "\u014b", 0xff919fb4, 0, -1);
        noInternetLabel = (TextView) findViewById(AppResources.Id.lbl_no_internet);
        oopsLabel = (TextView) findViewById(AppResources.Id.lbl_oops);
        CommonUtils.setTypeface2(this, noInternetLabel, getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setTypeface2(this, oopsLabel, getString(AppResources.AppStrings.opensans_bold_3));
        changeSettingButton = (Button) findViewById(AppResources.Id.btn_change_setting);
        CommonUtils.setTypeface2(this, changeSettingButton, getString(AppResources.AppStrings.opensans_regular_2));
        CommonUtils.setRoundedBackground(this, changeSettingButton, 2, AppResources.Color2.no_internet_enable_botton_color_primary, AppResources.Color2.no_internet_enable_botton_color_secondary, AppResources.Color2.no_internet_enable_botton_color_primary, AppResources.Color2.no_internet_enable_botton_color_secondary, 5);

        // When the package named here is installed, the settings button is disabled and
        // unfocusable; otherwise it opens the system Wi-Fi settings.
        boolean isMDMEnabled = CommonUtils.isPackageInstalled("com.soldevia.scms.mdm.launcher", this);
        if (!isMDMEnabled) {
            changeSettingButton.setEnabled(true);
            changeSettingButton.setFocusable(true);
            changeSettingButton.setFocusableInTouchMode(true);
            changeSettingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            });
        } else {
            changeSettingButton.setEnabled(false);
            changeSettingButton.setFocusable(false);
            changeSettingButton.setFocusableInTouchMode(false);
        }

        // The round icon exists only on Lollipop and later, where it takes part in the shared
        // element enter transition and is hidden once that ends.
        animationIcon = (TextView) findViewById(AppResources.Id.txtBookAnimationIcon);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animationIcon.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(this, animationIcon, "b", Color.WHITE, 0, -1);
            animationIcon.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(AppResources.Color2.book_shelf_header_color), 0, 0));
            setupSharedElementTransition();
        } else {
            animationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Uses an inflated bounds change with arc motion as the shared element enter transition. When
     * it ends, the listener removes itself so it fires only once, hides the animation icon and
     * starts the circular reveal of the content container.
     */
    private void setupSharedElementTransition() {
        Transition transition = TransitionInflater.from(this).inflateTransition(AppResources.Anim.changebounds_with_arcmotion);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(transition);
        }
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
                animationIcon.setVisibility(View.GONE);
                startCircularReveal();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    /**
     * Reveals the content container from its centre. For a container laid out at left 0, right
     * 1080, top 0, bottom 1920, the centre is (540, 960) and the final radius is max(1080, 1920) =
     * 1920. That is more than the half-diagonal of about 1101, so the circle covers the whole
     * container.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startCircularReveal() {
        RelativeLayout viewRoot = (RelativeLayout) findViewById(AppResources.Id.bookrevealShowContainer);

        int cx = (viewRoot.getLeft() + viewRoot.getRight()) / 2;
        int cy = (viewRoot.getTop() + viewRoot.getBottom()) / 2;

        int finalRadius = Math.max(viewRoot.getWidth(), viewRoot.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, cx, cy, 0, finalRadius);

        // The container gets the header colour before the animation shows it, so the revealed area
        // is filled with that colour.
        viewRoot.setBackgroundColor(getResources().getColor(AppResources.Color2.book_shelf_header_color));

        anim.setDuration(getResources().getInteger(AppResources.Integer2.anim_duration_long));
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();

        // Once the reveal starts, the icon's glyph is made transparent and its oval background
        // removed, so it does not show through the revealed content.
        CommonUtils.setTextViewStyle(this, animationIcon, "b", Color.TRANSPARENT, 0, -1);
        animationIcon.setBackground(null);

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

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
        });
    }

    /**
     * Starts the service only when both codes are known; otherwise neither the service nor any tab
     * loading starts from creation. The progress dialog shown here is dismissed by
     * TabsLoadTask.showSubjects.
     */
    private void startBookShelfService() {
        if (mCourseCode != null && mUserCode != null) {
            CommonUtils.showProgressDialog(getResources().getString(AppResources.AppStrings.al_please_wait), this);
            Intent serviceIntent = new Intent(this, BookShelfListService.class);
            serviceIntent.putExtra("courseCode", mCourseCode);
            serviceIntent.putExtra("userCode", mUserCode);
            // The receiver has no Handler, so onReceiveResult may run off the main thread;
            // loadTabsDelayed posts to a view, which moves the work to the main thread. Result
            // codes other than 1000 start nothing here.
            serviceIntent.putExtra("com.quanenia.mtbookshelf.service.BookShelfListService", new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1000) {
                        loadTabsDelayed(false);
                    }
                }
            });
            startService(serviceIntent);
        }
    }

    /**
     * Standalone mode keeps a home button without the up arrow. Embedded mode shows the up arrow
     * and sends its clicks to onBackPressed, so they go through the download check and the return
     * transition.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(AppResources.Id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (PrefUtils.getBoolean("pref_key_standalone_ebook", true, this)) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        courseNameText = (TextView) findViewById(AppResources.Id.tvBookCourseName);
        courseChangeIcon = (TextView) findViewById(AppResources.Id.tvCourseChageIcon);
        courseHeaderContainer = (RelativeLayout) findViewById(AppResources.Id.bcourseheader_container);
        helpText = (TextView) findViewById(AppResources.Id.txt_help);
        searchView = (SearchView) findViewById(AppResources.Id.search_view);
        subscriptionDaysText = (TextView) findViewById(AppResources.Id.tv_book_subscription_days);
        subscribeButton = (Button) findViewById(AppResources.Id.btn_subscribe);
        // The SearchView's inner text field is reached by id to turn its text white, and on mobile
        // also to give it the header colour.
        EditText searchEditText = (EditText) searchView.findViewById(AppResources.Id.search_src_text);
        searchEditText.setTextColor(Color.WHITE);

        if (CommonUtils.isMobileUserAgent(this)) {
            searchView.findViewById(AppResources.Id.search_src_text).setBackgroundColor(getResources().getColor(AppResources.Color2.book_shelf_header_color));
        }
        searchView.setOnQueryTextListener(queryTextListener);
        courseNameText.setText(mProductName);
        CommonUtils.setTextViewStyle(this, courseChangeIcon, "\u0194", getResources().getColor(AppResources.Color2.course_change_icon_color), 0, -1);
        CommonUtils.setTextViewStyle(this, helpText, "\u0169", Color.WHITE, 0, -1);
        CommonUtils.setPressableBackground(this, courseHeaderContainer, 0, AppResources.Color2.landing_header_color, AppResources.Color2.login_focused, AppResources.Color2.landing_header_color, AppResources.Color2.landing_header_color);

        helpText.setOnClickListener(this);
        courseHeaderContainer.setOnClickListener(this);
        // The course header, which opens the course picker, appears only in standalone mode.
        if (PrefUtils.getBoolean("pref_key_standalone_ebook", true, this)) {
            courseChangeIcon.setVisibility(View.VISIBLE);
            courseHeaderContainer.setVisibility(View.VISIBLE);
          } else {
            courseChangeIcon.setVisibility(View.GONE);
            courseHeaderContainer.setVisibility(View.GONE);
        }

        // When the stored course code differs from the product code (compared ignoring case), the
        // header shows the subscription type's name; when they match, it shows the freemium label.
        if (!CommonUtils.getCourseCode(this).equalsIgnoreCase(CommonUtils.getProductCode(this))) {
            subscriptionDaysText.setText(CommonUtils.getSubscriptionName(CommonUtils.getSubscriptionType(this), this));
        } else {
            subscriptionDaysText.setText(getResources().getString(AppResources.AppStrings.user_subscription_type_freemium));
        }

        // Starts hidden; the subscription logic and the help step numbering both look at its
        // visibility.
        if (subscribeButton != null) {
            subscribeButton.setVisibility(View.GONE);
            CommonUtils.setRoundedBackground(this, subscribeButton, 1, AppResources.Color2.transparent_bg, AppResources.Color2.login_focused, AppResources.Color2.subscribe_btn_border, AppResources.Color2.subscribe_btn_border, 5);
            subscribeButton.setOnClickListener(this);
        }
    }

    /**
     * Sends a Product_Selection event with the course category, product name and end date. The
     * notification_show property is true only on the first event for a given user and product
     * pair: the flag stored under that pair's key defaults to true, is read, then stored as false.
     */
    private void sendCourseSelectEvent(String productendDate) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Action_performed", "course_select");
        String categoryName = PrefUtils.getString("pref_key_user_course_category_name", "", this);
        props.put("Product_Category", categoryName);
        props.put("Product_Package", CommonUtils.getProductName(this));
        props.put("Product_EndDate", productendDate);
        boolean isNotificationShown = PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_clevertap_notfn_course_select", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), true, this);
        if (isNotificationShown) {
            PrefUtils.put(String.format("%1$s_%2$s_pref_clevertap_notfn_course_select", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), false, this);
        }

        props.put("notification_show", isNotificationShown);
        CommonUtils.trackEvent(this, props, "Product_Selection");
    }

    /**
     * Native store mode only records the event here and opens nothing. Otherwise the stored (or
     * default) store URL pattern is filled, in order, with the user token and course code, then
     * opened in WebViewActivity without a back button or header.
     */
    private void openStore() {
        if (PrefUtils.getBoolean("pref_estore_native", true, this)) {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Action_performed", "native_store");
            CommonUtils.trackEvent(this, props, "General_Action");

        } else {
            HashMap<String, Object> props = new HashMap<>();
            props.put("Action_performed", "online_store");
            CommonUtils.trackEvent(this, props, "General_Action");
            Intent storeIntent = new Intent(this, WebViewActivity.class);
            String token = PrefUtils.getString("pref_key_user_token", "", this);
            String url = PrefUtils.getString("pref_store_url", getResources().getString(AppResources.AppStrings.store_url), this);
            url = String.format(url, token, CommonUtils.getCourseCode(this));
            storeIntent.putExtra("url", url);
            storeIntent.putExtra("isbackEnabled", false);
            storeIntent.putExtra("statusbartype", "ST");
            storeIntent.putExtra("showLoader", true);
            storeIntent.putExtra("showHeader", "");
            startActivity(storeIntent);
            if (getResources().getBoolean(AppResources.Bool.is_debug_enabled)) {
                // The store url carries the user token, which must not reach the log
                Log.d("StoreUrl", TextUtils.isEmpty(token) ? url : url.replace(token, "****"));
            }
        }

    }

    /**
     * Renews through two chained calls, made only when the network is up: a login with the stored
     * credentials, then, from the login's start callback, a fetch of the user's product details.
     * When the store is not native, the details callback opens the renewal page, whose URL pattern
     * is filled with the token, course code and product code. Every path that ends the sync
     * dismisses the progress dialog.
     */
    private void renewSubscription() {
        if (CommonUtils.isNetworkConnected(this)) {
            String userName = PrefUtils.getString("pref_key_user_name", "", this);
            String password = PrefUtils.getString("pref_key_user_password", "", this);
            CommonUtils.showProgressDialog(getResources().getString(AppResources.AppStrings.please_wait), this);
            ApiManager.getInstance(this).getService().loginUser(userName, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem syncItem) {
                    ApiManager.getInstance(BookShelfListActivity.this).getService().fetchUserProductDetails(AppScreen.RequestType.APP_STORE_USER_PRODUCT_DETAILS, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            if (!PrefUtils.getBoolean("pref_estore_native", true, BookShelfListActivity.this)) {
                                CommonUtils.dismissProgressDialog();
                                String token = PrefUtils.getString("pref_key_user_token", "", BookShelfListActivity.this);
                                String url = PrefUtils.getString("pref_store_url_renew", getResources().getString(AppResources.AppStrings.store_url_renew), BookShelfListActivity.this);
                                url = String.format(url, token, CommonUtils.getCourseCode(BookShelfListActivity.this), CommonUtils.getProductCode(BookShelfListActivity.this));
                                Intent intent = new Intent(BookShelfListActivity.this, WebViewActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("isbackEnabled", false);
                                intent.putExtra("statusbartype", "ST");
                                intent.putExtra("showLoader", true);
                                intent.putExtra("showHeader", "");
                                startActivity(intent);
                                if (getResources().getBoolean(AppResources.Bool.is_debug_enabled)) {
                                    // The store url carries the user token, which must not reach the log
                                    Log.d("StoreUrl", TextUtils.isEmpty(token) ? url : url.replace(token, "****"));
                                }
                            }
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                            CommonUtils.dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void onSyncEnd(SyncItem syncItem) {
                    // A non-empty name on the returned item is shown as a centred toast.
                    CommonUtils.dismissProgressDialog();
                    if(syncItem != null && syncItem.getName() != null && !syncItem.getName().equals("")){
                        CommonUtils.showToast(BookShelfListActivity.this, syncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                }
            });
        } else {
            CommonUtils.showToast(this, getResources().getString(AppResources.AppStrings.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Refreshes the subscription header and sends the course selection event, by subscription
     * type. Online: classroom sends the event with the stored end date; premium fetches the free
     * course list, stores it and applies it through updateFreeCourseStatus before sending the
     * event; any other type parses the stored end date. Offline, non-classroom users on a monthly
     * plan who have played more saved videos than allowed get the no-internet screen instead of
     * the book list.
     */
    private void updateSubscriptionStatus() {
        if (CommonUtils.isNetworkConnected(this)) {
            if (CommonUtils.getSubscriptionType(this).equals(AppScreen.SubscriptionType.MTCLASSROOM.toString())) {
                sendCourseSelectEvent(PrefUtils.getString("pref_uservo_productvo_validityenddate", "", this));
            } else if (CommonUtils.getSubscriptionType(this).equals(AppScreen.SubscriptionType.PRIMIUM.toString())) {
                ApiManager.getInstance(this).getService().fetchFreemiumCoursesV2(CommonUtils.getUserCode(this), AppScreen.RequestType.USER_FREE_COURSE_LIST, new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncItem) {
                        // The raw list is stored first because updateFreeCourseStatus reads it
                        // back from preferences, not from the callback.
                        PrefUtils.put("pref_key_free_course_data", syncItem.getName(), BookShelfListActivity.this);
                        updateFreeCourseStatus();
                        String strEnddate = PrefUtils.getString("pref_uservo_productvo_validityenddate", "", BookShelfListActivity.this);
                        sendCourseSelectEvent(strEnddate);
                    }

                    @Override
                    public void onSyncEnd(SyncItem syncItem) {

                    }
                });
            } else {
                // The stored end date uses the pattern yyyy-MM-dd'T'HH:mm:ss and is reformatted to
                // yyyy-MM-dd to match today's date for the day count. An empty or differently
                // shaped value throws ParseException on parse, so the event below is not sent.
                SimpleDateFormat sdf_d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                String strStartdate = sdf_d.format(new Date());
                Date mProductEnddate;
                try {
                    mProductEnddate = sdf.parse(PrefUtils.getString("pref_uservo_productvo_validityenddate", "", this));
                    String strEnddate = PrefUtils.getString("pref_uservo_productvo_validityenddate", "", this);
                    sendCourseSelectEvent(strEnddate);
                    String strenddate = sdf_d.format(mProductEnddate);
                    CommonUtils.getDaysBetween(strStartdate, strenddate, "yyyy-MM-dd");
                    subscribeButton.setVisibility(View.VISIBLE);
                    subscribeButton.setVisibility(View.GONE);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!CommonUtils.getSubscriptionType(this).equals(AppScreen.SubscriptionType.MTCLASSROOM.toString())) {
                // The allowed count defaults to a resource value. With an allowance of 5, a saved
                // count of 6 blocks the list, while a count of 5 takes the date branch.
                int freeVideoCount = PrefUtils.getInt("pref_config_saved_video_total_count", getResources().getInteger(AppResources.Integer2.saved_video_view_played_count_without_login), this);
                int savedVideoCount = PrefUtils.getInt("pref_config_saved_video_count", 0, this);
                if (CommonUtils.isMonthlySubscription(this) && savedVideoCount > freeVideoCount) {
                    findViewById(AppResources.Id.no_internet_container).setVisibility(View.VISIBLE);
                    bookDetailContainer.setVisibility(View.GONE);
                } else {
                    SimpleDateFormat sdf_d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    String strStartdate = sdf_d.format(new Date());
                    Date mProductEnddate;
                    try {
                        mProductEnddate = sdf.parse(PrefUtils.getString("pref_uservo_productvo_validityenddate", "", this));
                        String strEnddate = sdf_d.format(mProductEnddate);
                        CommonUtils.getDaysBetween(strStartdate, strEnddate, "yyyy-MM-dd");
                        subscribeButton.setVisibility(View.VISIBLE);
                        subscribeButton.setVisibility(View.GONE);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Applies the stored free course JSON to the header, which is an object with a "courses" array
     * and an optional "ToDay" date that replaces the device date. It walks the courses for the one
     * whose courseCode equals the product code, stores its counts, dates and validity mode, then
     * sets the button and text: mode "D" works by date, any other mode by remaining free videos
     * and tests. If nothing matches, the stored product end date decides. An empty string does
     * nothing, and malformed JSON stops at the first JSONException.
     */
    private void updateFreeCourseStatus() {
        boolean isFreeCourse = false;
        String healthJSONObject = PrefUtils.getString("pref_key_free_course_data", "", this);
        if (!healthJSONObject.isEmpty()) {
            try {
                JSONObject jsonArray = new JSONObject(healthJSONObject);
                JSONArray jsonObjectData = jsonArray.getJSONArray("courses");
                SimpleDateFormat sdf_d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                // Current date, used as the start of the remaining-days count
                String startDate = sdf_d.format(new Date());
                int freeVideoCount = 0;
                int freeTestCount = 0;

                String validityFilter = "D";

                // A server-supplied "ToDay" replaces the device's date as the start of the day
                // count.
                if (CommonUtils.hasJsonKey(jsonArray, "ToDay")) {
                    startDate = jsonArray.getString("ToDay");
                }
                if (jsonObjectData.length() > 0) {
                    // The counts and validity mode are declared outside the loop, so an entry
                    // missing one of those keys keeps the value read from an earlier entry.
                    for (int i = 0; i < jsonObjectData.length(); i++) {
                        JSONObject data = jsonObjectData.getJSONObject(i);
                        String courseCode = null;
                        if (CommonUtils.hasJsonKey(data, "courseCode")) {
                            courseCode = data.getString("courseCode");
                        }
                        String enDate = null;
                        if (CommonUtils.hasJsonKey(data, "endDate")) {
                            enDate = data.getString("endDate");
                        }
                        String courseStartDate = null;
                        if (CommonUtils.hasJsonKey(data, "startDate")) {
                            courseStartDate = data.getString("startDate");
                        }

                        if (CommonUtils.hasJsonKey(data, "FreeVideo")) {
                            freeVideoCount = data.getInt("FreeVideo");
                        }
                        if (CommonUtils.hasJsonKey(data, "FreeTest")) {
                            freeTestCount = data.getInt("FreeTest");
                        }
                        if (CommonUtils.hasJsonKey(data, "ValidateOn")) {
                            validityFilter = data.getString("ValidateOn");
                        }
                        if (!TextUtils.isEmpty(courseCode) && CommonUtils.getProductCode(this).equals(courseCode)) {
                            isFreeCourse = true;
                            // The counts go under keys built from the user code and product code,
                            // so each user and product pair keeps its own allowance.
                            PrefUtils.put(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), freeTestCount, this);
                            PrefUtils.put(String.format("%1$s_%2$s_key_user_video_view_count", CommonUtils.getUserCode(this), CommonUtils.getProductCode(this)), freeVideoCount, this);
                            PrefUtils.put("productstartdate", courseStartDate, this);
                            PrefUtils.put("productenddate", enDate, this);
                            PrefUtils.put("validityfilter", validityFilter, this);
                            if (validityFilter.equalsIgnoreCase("D")) {
                                if (!TextUtils.isEmpty(enDate)) {
                                    CommonUtils.getDaysBetween(startDate, enDate, "yyyy-MM-dd");
                                    subscribeButton.setVisibility(View.VISIBLE);
                                    subscribeButton.setVisibility(View.GONE);
                                    subscribeButton.setText(AppResources.AppStrings.btn_text_buy);
                                } else {
                                    subscribeButton.setVisibility(View.GONE);
                                    if (CommonUtils.getCourseCode(this).equalsIgnoreCase(CommonUtils.getProductCode(this))) {
                                        subscriptionDaysText.setText(getResources().getString(AppResources.AppStrings.user_subscription_type_freemium));
                                    } else {
                                        subscriptionDaysText.setText(CommonUtils.getSubscriptionName(CommonUtils.getSubscriptionType(this).toString(), this));
                                    }
                                }
                            } else {
                                // Count-based mode always shows the button. For example, FreeVideo
                                // 3 and FreeTest 0 show the remaining message with "3" and "0" and
                                // leave freeVideoExpired false, while 0 and 0 set it true and show
                                // the expired message.
                                subscribeButton.setVisibility(View.VISIBLE);
                                if (freeVideoCount > 0 || freeTestCount > 0) {
                                    freeVideoExpired = false;
                                    subscriptionDaysText.setText(String.format(getResources().getString(AppResources.AppStrings.free_video_remaining_message), freeVideoCount + "", freeTestCount + ""));
                                } else {
                                    freeVideoExpired = true;
                                    subscriptionDaysText.setText(getResources().getString(AppResources.AppStrings.free_video_test_expired_popup_message));
                                }
                            }
                            // Only the first matching course is applied.
                            break;
                        }
                    }
                }

                // With no matching free course, classroom users keep the header as it is. Others
                // get the button when on a monthly plan, and the validity mode is stored as "D".
                if (!isFreeCourse) {
                    if (CommonUtils.getSubscriptionType(this).equals(AppScreen.SubscriptionType.MTCLASSROOM.toString())) {
                        return;
                    }

                    if (CommonUtils.isMonthlySubscription(this)) {
                        subscribeButton.setVisibility(View.VISIBLE);
                    } else {
                        subscribeButton.setVisibility(View.GONE);
                    }

                    PrefUtils.put("validityfilter", "D", this);

                    if ("D".equalsIgnoreCase("D")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        Date mProductEnddate;
                        try {
                            String productEndDate = PrefUtils.getString("pref_uservo_productvo_validityenddate", "", this);
                            // Without a stored end date, the button is hidden. The freemium label
                            // is shown only when the course list was non-empty and the course and
                            // product codes match; otherwise the subscription name is shown.
                            if (productEndDate.isEmpty()) {
                                subscribeButton.setVisibility(View.GONE);
                                if (jsonObjectData.length() > 0 && CommonUtils.getCourseCode(this).equalsIgnoreCase(CommonUtils.getProductCode(this))) {
                                    subscriptionDaysText.setText(getResources().getString(AppResources.AppStrings.user_subscription_type_freemium));
                                } else {
                                    subscriptionDaysText.setText(CommonUtils.getSubscriptionName(CommonUtils.getSubscriptionType(this).toString(), this));
                                }
                                return;
                            }
                            // Both stored dates must parse, or a ParseException skips the
                            // remaining steps. The "Renew" text matters to onClick, which opens
                            // the store only for the text "Subscribe" and renews for any other
                            // text.
                            mProductEnddate = sdf.parse(productEndDate);
                            sdf.parse(PrefUtils.getString("pref_uservo_productvo_validitystartdate", "", this));
                            CommonUtils.getDaysBetween(startDate, sdf_d.format(mProductEnddate), "yyyy-MM-dd");
                            subscribeButton.setVisibility(View.GONE);
                            subscribeButton.setText("Renew");

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (freeVideoCount > 0 || freeTestCount > 0) {
                            freeVideoExpired = false;
                            subscriptionDaysText.setText(String.format(getResources().getString(AppResources.AppStrings.free_video_remaining_message), freeVideoCount + "", freeTestCount + ""));
                        } else {
                            freeVideoExpired = true;
                            subscriptionDaysText.setText(getResources().getString(AppResources.AppStrings.free_video_test_expired_popup_message));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the device when online and the stored flag is set; the flag's default comes from a
     * resource. A background task collects the push token and the advertising id, and the main
     * thread then fills the shared DeviceInfo and sends the registration.
     */
    private void registerDeviceIfNeeded() {
        boolean isForcefulRegister = PrefUtils.getBoolean("pref_key_is_forceful_register_new", getResources().getBoolean(AppResources.Bool.is_forceful_register), this);
        if (CommonUtils.isNetworkConnected(this) && isForcefulRegister) {
            new AsyncTask<Void, Void, String[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String[] doInBackground(Void... params) {
                    // [0] push token, [1] play services id
                    String[] ids = {"", ""};
                    try {
                        String token = FirebaseInstanceId.getInstance().getToken();
                        if (!TextUtils.isEmpty(token)) {
                            ids[0] = token;
                        }
                        ids[1] = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(BookShelfListActivity.this).getId();
                        return ids;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return ids;
                    }
                }

                @Override
                protected void onPostExecute(String[] ids) {
                    PrefUtils.put("pref_key_gcm_id", ids[0], BookShelfListActivity.this);
                    getDeviceInfo().setDeviceID(CommonUtils.getDeviceId(BookShelfListActivity.this));
                    getDeviceInfo().setWifiMacID(CommonUtils.getWifiMacAddress(BookShelfListActivity.this));
                    getDeviceInfo().setGcmID(ids[0]);
                    getDeviceInfo().setDeviceOS(CommonUtils.getOsVersion());
                    getDeviceInfo().setModel(CommonUtils.getDeviceModel());
                    getDeviceInfo().setVersion(CommonUtils.getAppVersionName(BookShelfListActivity.this));
                    getDeviceInfo().setScreenResolution(CommonUtils.getScreenResolution(BookShelfListActivity.this));
                    getDeviceInfo().setManufaturer(CommonUtils.getDeviceManufacturer());
                    getDeviceInfo().setBrand(CommonUtils.getBrand());
                    getDeviceInfo().setGoogleAdvertisingID(ids[1]);
                    // Both callbacks clear the flag, so after either one fires, later launches
                    // skip registration until the flag is set again.
                    ApiManager.getInstance(BookShelfListActivity.this).getService().registerDevice("", "", AppDataProvider.getInstance(BookShelfListActivity.this).getDeviceInfo(), AppScreen.RequestType.USER_DEVICE_REGISTRATION, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            PrefUtils.put("pref_key_is_forceful_register_new", false, BookShelfListActivity.this);
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                            PrefUtils.put("pref_key_is_forceful_register_new", false, BookShelfListActivity.this);
                        }
                    });
                }
            }.execute();
        }
    }

    private DeviceInfo getDeviceInfo() {
        return AppDataProvider.getInstance(this).getDeviceInfo();
    }

    /**
     * Posting to the tab layout runs TabsLoadTask on the main thread even when the caller is the
     * service's ResultReceiver, and the 600 ms delay lets the layout settle first. showProgress is
     * true only on the offline path, where no dialog is showing yet.
     */
    private void loadTabsDelayed(final boolean showProgress) {
        mTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                new TabsLoadTask(showProgress).execute();
            }
        }, 600);
    }

    /**
     * Runs once tabs and their tags exist. It selects the current tab, applies tab fonts with
     * position 0 highlighted, loads that tab's books and installs the listener that reloads on
     * selection. The first reselection also reloads, then swaps in a listener that ignores
     * reselection, so any later reselection does nothing.
     */
    private void setupTabSelection() {
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            TabLayout.Tab tabView = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
            tabView.select();
            ViewGroup mainGroup = (ViewGroup) mTabLayout.getChildAt(0);
            if (mainGroup != null) {
                CommonUtils.applyFontsToGroup(this, mainGroup, true, 0);
            }
            String value = tabView.getTag().toString();
            final String[] selectedTabValues = value.split(",");
            cancelBookShelfTask();
            mGetBookShelfListTask = new BookShelfListTask(false);
            mGetBookShelfListTask.execute(selectedTabValues[0], mUserCode, mCourseCode);

            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                private void loadSelectedTab(TabLayout.Tab tab) {
                    if (tab.getTag() != null) {
                        ViewGroup mainGroup = (ViewGroup) mTabLayout.getChildAt(0);
                        if (mainGroup != null) {
                            CommonUtils.applyFontsToGroup(BookShelfListActivity.this, mainGroup, true, tab.getPosition());
                        }
                        String value = tab.getTag().toString();
                        String[] selectedTabValues = value.split(",");
                        cancelBookShelfTask();
                        mGetBookShelfListTask = new BookShelfListTask(false);
                        mGetBookShelfListTask.execute(selectedTabValues[0], mUserCode, mCourseCode);
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    loadSelectedTab(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(final TabLayout.Tab tab1) {
                    loadSelectedTab(tab1);
                    mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            loadSelectedTab(tab);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                }
            });
        }
    }

    /**
     * In embedded mode, the home item finishes the activity directly; standalone mode passes it to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!PrefUtils.getBoolean("pref_key_standalone_ebook", true, this)) {
            if (item.getItemId() == android.R.id.home) {

                finish();

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes an open drawer in standalone mode. If the refresh flag is set, it clears the flag
     * before reloading the selected tab, so each setting causes one reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PrefUtils.getBoolean("pref_key_standalone_ebook", true, this)) {
            if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isAdded()) {
                if (mNavigationDrawerFragment.isDrawerOpen()) {
                    mNavigationDrawerFragment.closeDrawer();
                }
            }
        }
        boolean isBookListRefresh = PrefUtils.getBoolean("pref_key_is_book_list_refresh", false, this);
        if (isBookListRefresh) {
            PrefUtils.put("pref_key_is_book_list_refresh", false, this);
            if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                String value = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition()).getTag().toString();
                String[] selectedTabValues = value.split(",");
                if (selectedTabValues != null && selectedTabValues.length > 0) {
                    cancelBookShelfTask();
                    mGetBookShelfListTask = new BookShelfListTask(false);
                    mGetBookShelfListTask.execute(selectedTabValues[0], mUserCode, mCourseCode);
                }
            }
        }
    }

    /**
     * Cancelling stops onPostExecute from running, so a stopped activity does not push books into
     * a fragment. The field keeps the cancelled task until the next cancelBookShelfTask.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mGetBookShelfListTask != null && mGetBookShelfListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetBookShelfListTask.cancel(true);
        }
    }

    @Override
    public void onNavigationItemSelected(int position, String title) {

    }

    /**
     * While a book download is running, any of these clicks only shows the download toast.
     * Otherwise the header opens the course picker, help starts the tour from step 1, and back
     * goes through onBackPressed. Subscribe shows the no-internet toast when offline; when online,
     * the button text "Subscribe" opens the store and any other text starts a renewal.
     */
    @Override
    public void onClick(View v) {
        String toastMessage;
        int toastDuration;
        if (ReaderSession.getInstance().isDownloading()) {
            toastMessage = getResources().getString(AppResources.AppStrings.ebook_book_download_started);
            toastDuration = Toast.LENGTH_SHORT;
        } else if (v == courseHeaderContainer) {
            startActivity(new Intent(this, RoboCourseActivity2.class));
            return;
        } else if (v == helpText) {
            updateHelpSteps();
            showHelpOverlay();
            return;
        } else if (v == backButton) {
            onBackPressed();
            return;
        } else if (v == subscribeButton) {
            if (CommonUtils.isNetworkConnected(BookShelfListActivity.this)) {
                if (subscribeButton.getText().toString().trim().equalsIgnoreCase("Subscribe")) {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Action_performed", getResources().getString(AppResources.AppStrings.btn_text_buy));
                    CommonUtils.trackEvent(BookShelfListActivity.this, props, "General_Action");
                    openStore();
                } else {
                    HashMap<String, Object> props = new HashMap<>();
                    props.put("Action_performed", "renew");
                    CommonUtils.trackEvent(BookShelfListActivity.this, props, "General_Action");
                    renewSubscription();
                }
                return;
            }
            toastMessage = getResources().getString(AppResources.AppStrings.al_no_internet_msg);
            toastDuration = Toast.LENGTH_LONG;
        } else
            return;
        CommonUtils.showToast(this, toastMessage, toastDuration, Gravity.CENTER);
    }

    /**
     * Numbers the help steps from the current layout. Standalone with the button visible gives 1
     * search, 2 course icon, 3 subscribe, 4 tabs. Standalone with it hidden gives 1, 2, then 3
     * tabs. Embedded mode skips the course icon, giving 1 search, 2 subscribe, 3 tabs, or 1 and 2
     * tabs. Any step number not assigned in a branch keeps its earlier value, which is 0 on first
     * use.
     */
    private void updateHelpSteps() {
        helpStep = 1;
        if (PrefUtils.getBoolean("pref_key_standalone_ebook", true, this)) {
            helpStepCourse = 1;
            helpStepSubscribe = 2;
            if (subscribeButton.getVisibility() == View.VISIBLE) {
                helpStepSubject = 3;
                helpStepSubject2 = 4;
            } else {
                helpStepSubject2 = 3;
            }
        } else {
            helpStepCourse = 1;
            if (subscribeButton.getVisibility() == View.VISIBLE) {
                helpStepSubject = 2;
                helpStepSubject2 = 3;
            } else {
                helpStepSubject2 = 2;
            }
        }
    }

    /**
     * Picks the target view and texts for helpStep by checking the step numbers in order; the
     * first equal one wins. The subscribe button and tab steps point their arrow down (1), the
     * others up (0). This activity is passed as the dialog listener, so the next and dismiss
     * callbacks come back here.
     */
    private void showHelpOverlay() {
        boolean isHelpEnabled = PrefUtils.getBoolean("pref_key_is_help_show_ebook", true, this);
        String skipText = getResources().getString(AppResources.AppStrings.next);
        boolean isArrowDown = false;
        View view = null;
        String title = "";
        String description = "";

        if (helpStep == helpStepCourse) {
            view = searchView;
            title = getResources().getString(AppResources.AppStrings.ebook_search);
            description = getResources().getString(AppResources.AppStrings.ebook_search_desc);
        } else if (helpStep == helpStepSubscribe) {
            view = courseChangeIcon;
            title = getResources().getString(AppResources.AppStrings.ebook_browse_course);
            description = getResources().getString(AppResources.AppStrings.ebook_browse_course_desc);
        } else if (helpStep == helpStepSubject) {
            isArrowDown = true;
            view = subscribeButton;
            title = getResources().getString(AppResources.AppStrings.ebook_subscribe);
            description = getResources().getString(AppResources.AppStrings.ebook_subscribe_desc);
        } else if (helpStep == helpStepSubject2) {
            isArrowDown = true;
            view = mTabLayout;
            title = getResources().getString(AppResources.AppStrings.ebook_subject);
            description = getResources().getString(AppResources.AppStrings.ebook_subject_desc);
        }

        boolean isDontShowChecked = PrefUtils.getBoolean("pref_key_is_help_skip_show_ebook", false, this);
        CommonUtils.showCustomDialog(this, view, title, skipText, description, false, isHelpEnabled, isArrowDown ? 1 : 0, this, isDontShowChecked);
    }

    /**
     * A checked box stops the tour from opening again on later loads. The step then advances, and
     * the next overlay is shown while the step is at most the last one.
     */
    @Override
    public void onHelpNext(boolean checkedValue) {
        if (checkedValue) {
            PrefUtils.put("pref_key_is_help_skip_show_ebook", true, this);
            if (PrefUtils.getBoolean("pref_key_is_help_show_ebook", true, this)) {
                PrefUtils.put("pref_key_is_help_show_ebook", false, this);
            }
        }

        helpStep++;
        if (helpStep != 0) {
            if (helpStep <= helpStepSubject2) {
                showHelpOverlay();
            }
        }

        // Past the last step, landscape devices that are not mobile reload the selected tab with
        // showHelpAfter true, passed on to its fragment. For example, when the tab step is 4,
        // pressing next on it makes helpStep 5 and triggers this reload.
        if (helpStep == helpStepSubject2 + 1 && !CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this)) {
            if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
                TabLayout.Tab tabView = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
                tabView.select();
                ViewGroup mainGroup = (ViewGroup) mTabLayout.getChildAt(0);
                if (mainGroup != null) {
                    CommonUtils.applyFontsToGroup(this, mainGroup, true, 0);
                }
                String value = tabView.getTag().toString();
                final String[] selectedTabValues = value.split(",");
                cancelBookShelfTask();
                mGetBookShelfListTask = new BookShelfListTask(true);
                mGetBookShelfListTask.execute(selectedTabValues[0], mUserCode, mCourseCode);
            }
        }
    }

    /**
     * Closing the dialog stops the tour from opening automatically after the next tab load.
     */
    @Override
    public void onHelpDismissed() {
        PrefUtils.put("pref_key_is_help_show_ebook", false, this);
    }

    /**
     * The stored value is the inverse of the checkbox: checking "don't show" stores false.
     */
    public void onHelpDontShowChanged(boolean isChecked) {
        PrefUtils.put("pref_key_is_help_show_ebook", !isChecked, this);
    }

    /**
     * cancel(true) also interrupts the worker thread, and the field is cleared so a finished or
     * cancelled task is never cancelled twice. Callers assign the new task right after.
     */
    private void cancelBookShelfTask() {
        if (mGetBookShelfListTask != null && mGetBookShelfListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetBookShelfListTask.cancel(true);
        }
        mGetBookShelfListTask = null;
    }

    /**
     * Blocked while a download runs. Standalone mode asks through a Snackbar (duration 0 is
     * LENGTH_LONG), whose action closes every activity in the task. Embedded mode restores the
     * icon's glyph and oval so the shared element has something to animate back, then finishes
     * after the return transition.
     */
    @Override
    public void onBackPressed() {
        if (ReaderSession.getInstance().isDownloading()) {
            CommonUtils.showToast(this, getResources().getString(AppResources.AppStrings.ebook_book_download_started), Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            if (PrefUtils.getBoolean("pref_key_standalone_ebook", true, this))
                Snackbar.make(mTabLayout, getResources().getString(AppResources.AppStrings.al_exit_app), 0)
                        .setAction(getResources().getString(AppResources.AppStrings.yes), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finishAffinity();
                            }
                        }).show();
            else {
                CommonUtils.setTextViewStyle(this, animationIcon, "b", Color.WHITE, 0, -1);
                animationIcon.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(AppResources.Color2.book_shelf_header_color), 0, 0));
                supportFinishAfterTransition();

            }
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists filled in the same order by addFragment, so
     * index i in both belongs to tab i. getItem returns the stored instance, which is how the
     * search listener and BookShelfListTask reach the fragment of the selected tab.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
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
     * Loads the subject list of the current user and course in the background; the execute
     * parameters are ignored. On the main thread it builds one tab and one fragment per subject,
     * or shows the empty state.
     */
    public class TabsLoadTask extends AsyncTask<String, Void, Object> {

        boolean showProgress;

        public TabsLoadTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        protected Object fetchTabs(String... strings) {
            return SubjectDao.getSubjects(BookShelfListActivity.this, mUserCode, mCourseCode);
        }

        @Override
        protected Object doInBackground(String... params) {
            return fetchTabs(params);
        }

        protected void showSubjects(Object objectArray) {
            // Dismissed on every result, closing the dialog from the service path or from
            // onPreExecute.
            CommonUtils.dismissProgressDialog();
            CopyOnWriteArrayList<BookShelf> dbBookShelfArrayList = (CopyOnWriteArrayList<BookShelf>) objectArray;

            // A null or empty result shows the "no ebook" message and hides the pager, tabs,
            // search and help.
            if (dbBookShelfArrayList != null && dbBookShelfArrayList.size() > 0) {
                findViewById(AppResources.Id.tv_no_ebook).setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
                TabPagerAdapter viewPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
                for (int i = 0; i < dbBookShelfArrayList.size(); i++) {
                    viewPagerAdapter.addFragment(new BookListFragment(), dbBookShelfArrayList.get(i).getName());
                }
                mViewPager.setAdapter(viewPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                for (int i = 0; i < dbBookShelfArrayList.size(); i++) {
                    // Each tag joins id, code and book count with commas. A shelf with id 12, code
                    // "PHY" and 8 books gives "12,PHY,8", and the book loader then receives "12".
                    String tagValues = dbBookShelfArrayList.get(i).getId() + "," + dbBookShelfArrayList.get(i).getCode() + "," + dbBookShelfArrayList.get(i).getBooksCount();
                    mTabLayout.getTabAt(i).setTag(tagValues);
                }
                ViewGroup mainGroup = (ViewGroup) mTabLayout.getChildAt(0);
                if (mainGroup != null) {
                    CommonUtils.applyFontsToGroup(BookShelfListActivity.this, mainGroup, false, 0);
                }
                // Must follow the tagging loop, because it reads the selected tab's tag right
                // away.
                setupTabSelection();
                helpText.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.VISIBLE);
                // The help tour starts automatically after each successful tab build until it is
                // turned off.
                if (PrefUtils.getBoolean("pref_key_is_help_show_ebook", true, BookShelfListActivity.this)) {
                    updateHelpSteps();
                    showHelpOverlay();
                }
            } else {
                findViewById(AppResources.Id.tv_no_ebook).setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                helpText.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            showSubjects(o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress)
                CommonUtils.showProgressDialog(getResources().getString(AppResources.AppStrings.al_please_wait), BookShelfListActivity.this);
        }
    }

    /**
     * Loads one shelf's books in the background and hands them to the fragment of the tab selected
     * at completion time. Because each new load cancels the previous task first, only the latest
     * request can deliver.
     */
    private class BookShelfListTask extends AsyncTask<String, Void, CopyOnWriteArrayList<Book>> {

        /**
         * Passed to the fragment with the books; onHelpNext sets it true at the end of the help
         * tour, and every other load sets it false.
         */
        boolean showHelpAfter;

        public BookShelfListTask(boolean showHelpAfter) {
            this.showHelpAfter = showHelpAfter;
        }

        protected CopyOnWriteArrayList<Book> fetchBookShelfList(String... strings) {
            // The first argument must be a numeric shelf id, the first field of a tab tag, because
            // Integer.parseInt throws on anything else. The second and third arguments are the
            // user and course codes.
            return BookDao.getBooks(BookShelfListActivity.this, Integer.parseInt(strings[0]), strings[1], strings[2]);
        }

        @Override
        protected CopyOnWriteArrayList<Book> doInBackground(String... params) {
            return fetchBookShelfList(params);
        }

        protected void showBookShelfList(CopyOnWriteArrayList<Book> bookList) {
            super.onPostExecute(bookList);
            TabPagerAdapter adapter = (TabPagerAdapter) mViewPager.getAdapter();
            // Uses the tab position at delivery time, so with tabs untouched this is the tab whose
            // id started the task.
            BookListFragment bookListFragment = (BookListFragment) adapter.getItem(mTabLayout.getSelectedTabPosition());
            bookListFragment.showBooks(bookList, showHelpAfter, freeVideoExpired);
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<Book> bookList) {
            showBookShelfList(bookList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
