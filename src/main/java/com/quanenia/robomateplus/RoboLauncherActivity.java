/*
 * Runs the app's launch and login screen and carries the user from the splash animation to a
 * course screen. onCreate compares the process id stored by the last launch with the current one:
 * a match routes any deep link through handleLaunchIntent, while a new process plays the splash
 * and reveals the login form. Online login is a chain of service calls: device registration,
 * configuration, authentication, user info, batch details and product details, then a
 * course-database download or SD-card copy, and finally the landing page. Offline login checks
 * credentials against the local student database instead. Each step passes its results to the next
 * through PrefUtils preferences and the shared DeviceInfo, and onSyncStart and onSyncEnd pick the
 * next step by the response's request type.
 */
package com.quanenia.robomateplus;

import android.Manifest;
import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.quanenia.callback.AsyncDataService;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.DeviceInfo;
import com.quanenia.model.NotificationItem;
import com.quanenia.model.Product;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.UserBatch;
import com.quanenia.response.NotificationResponse;
import com.quanenia.response.CourseSyncResponse;
import com.quanenia.response.LoginResponse;
import com.quanenia.response.RegisterResponse;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.core.session.DataManager;
import com.quanenia.sync.DataSyncManager;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.circularslider.NotificationSlideDialog;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.robomateplus.holyheart.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lorritra.RoboApplication;
import lorritra.WebViewActivity;
import lorritra.listener.AlertListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.DatabaseCopier;
import lorritra.lorritra.MTVideoPlayer;
import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the SyncListener for most API calls made here, so every response arrives in onSyncStart
 * or onSyncEnd and is told apart by its request type. It is also the AlertListener passed to the
 * yes/no dialogs.
 */
public class RoboLauncherActivity extends AppCompatActivity implements View.OnClickListener, SyncListener, AlertListener {

    EditText usernameInput;
    EditText passwordInput;
    Button loginButton;
    Button registerButton;
    Button registerButtonAlt;
    TextView forgetPasswordText;
    TextView bottomNoteText;
    LinearLayout loginContainer;
    /**
     * Saves service payloads to storage. It is created in initViews and used from
     * ServiceCallTask.doInBackground, so it must exist before the first network response comes
     * back.
     */
    DataSyncManager dataHelper;
    /**
     * Set in initSdks and left null if either CleverTap exception is caught there. ServiceCallTask
     * reads it when handling USER_INFO.
     */
    CleverTapAPI cleverTapApi;
    private ImageView mIvRoboLauncherIcon;
    private ImageView mIvTopIcon;
    private ImageView mRobomateLogo;
    private TextView mTvPoweredBy;
    private ImageView mIvCenterIcon;
    private ImageView mIvBottomIcon;
    /**
     * Request code for the file picker started from the SD-card dialog; onActivityResult handles
     * the picked path under this code.
     */
    private static final int REQUEST_CHOOSER = 1234;
    /**
     * Stored in a field rather than a local so the file-picker result in onActivityResult can
     * dismiss the dialog once a valid SD path is saved.
     */
    Dialog sdCardDialog;
    SignInButton googleSignInButton;
    GoogleSignInClient googleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult sends the result to
     * handleGoogleSignIn.
     */
    private static final int RC_SIGN_IN = 2001;
    /**
     * Created in initSignInClients. onActivityResult forwards every activity result to it before
     * its own switch, so Facebook gets its login result whatever the request code.
     */
    private CallbackManager mFacebookCallbackManager;
    Button facebookLoginButton;
    LoginManager facebookLoginManager;
    /**
     * Layout template read from resources in onCreate. Every check other than the full-screen one
     * tests template == 1, so any value other than 1 gets the template-2 layouts, views and
     * animations, while only exactly 2 turns on full screen.
     */
    int template = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSignInClients runs first because facebookLogin, called later in onCreate, registers
        // a callback on the managers it creates.
        super.onCreate(savedInstanceState);
        initSignInClients();

        //check if user has opened fresh launch via launcher or not
        int i = PrefUtils.getPreference("pref_app_process_id", 0, RoboLauncherActivity.this);
        int j = android.os.Process.myPid();
        // The current pid is saved before the early finish() checks below, so even an instance
        // that closes at once updates the stored value.
        PrefUtils.savePreference("pref_app_process_id",j,RoboLauncherActivity.this);
        //if app is already running in background , this if condition handles the case
        Intent localintent = getIntent();
        // When the launcher icon is tapped while the task already exists, the task is brought to
        // the front. This extra MAIN/LAUNCHER instance then finishes so the existing screen stack
        // stays on top.
        if ((localintent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            if (localintent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && localintent.getAction() != null
                    && localintent.getAction().equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        //getting the default desired template for the client
        template = getResources().getInteger(R.integer.template);

        if (getResources().getBoolean(R.bool.is_exception_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // requestWindowFeature must run before setContentView, which is why the full-screen setup
        // comes before the layout is chosen.
        if (template == 2) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //determining which layout needs to be inflated for the act based on user agent and template
        if (CommonUtils.isMobileUserAgent(RoboLauncherActivity.this) || CommonUtils.isPortraitModeEnabled(this)) {
            // Phones, and devices forced into portrait, get the mobile layout and the splash_mob
            // window background; other devices get the tablet layout and splash_tab. The template
            // picks between the two layout families.
            setContentView(template == 1 ? R.layout.activity_robo_launcher_mobile : R.layout.login_template2_launcher_mobile);
            getWindow().setBackgroundDrawableResource(R.drawable.splash_mob);
        } else {
            setContentView(template == 1 ? R.layout.activity_robo_launcher : R.layout.login_template2_launcher);
            getWindow().setBackgroundDrawableResource(R.drawable.splash_tab);
        }

        // An intent with isExit=true closes the activity right after the layout is set, before any
        // SDK, view or animation setup runs.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isExit")) {
            if (getIntent().getBooleanExtra("isExit", false)) {
                finish();
                return;
            }
        }

        // The order matters: initViews looks up every view field that tintInputBackgrounds,
        // setClickListeners, applyFonts and styleAuthButtons dereference next.
        initSdks();
        initViews();
        tintInputBackgrounds();
        setClickListeners();
        applyFonts();
        styleAuthButtons();
        facebookLogin();
        // Same process: handleLaunchIntent(intent, true, true) routes a deep link or, with no
        // link, plays the splash. New process: the splash plays directly, and the intent's data is
        // not read until showLoginScreen finishes and calls handleLaunchIntent again.
        if (i == j) {
            handleLaunchIntent(getIntent(), true, true);
        } else {
            if (template == 1)
                playSplashAnimation();
            else
                playDcmSplashAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view hit is sent only when a network is connected. The screen name is "StudyApp
        // " plus the version name, for example "StudyApp 2.3.1".
        if (CommonUtils.isNetworkConnected(this)) {
            RoboApplication application = (RoboApplication) getApplication();
            Tracker mTracker = application.getTracker();
            String version = "StudyApp " + CommonUtils.getAppVersionName(this);
            mTracker.setScreenName(version);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        Log.d("SAN", "onResume");
    }

    /**
     * Starts attribution tracking, locks the screen orientation, stores today's date for the
     * calendar screen, colours the status bar and sets up the CleverTap instance.
     */
    private void initSdks() {

        //init Apps Flyer
        AppsFlyerLib.getInstance().setGCMProjectNumber(this, getResources().getString(R.string.google_sender_id));
        AppsFlyerLib.getInstance().startTracking(getApplication(), getResources().getString(R.string.apps_flyer_key));

        //setting device orientation
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            // Portrait devices lock to sensor portrait. SOFT_INPUT_ADJUST_NOTHING stops the window
            // from resizing or panning when the keyboard opens over the login form.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Saves the current date in year-month-day form under the calendar selection key, so the
        // calendar starts on today.
        PrefUtils.savePreference("pref_calender_selected_date", new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date()).toString(), RoboLauncherActivity.this);
        // Set Status Bar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.splash_statusbar));
        }

        try {
            // Missing CleverTap metadata or permissions cause one of the two caught exceptions.
            // Both are ignored, and cleverTapApi stays null.
            cleverTapApi = CleverTapAPI.getInstance(getApplicationContext());
            // The CleverTap debug level is raised only when the debug resource flag is on.
            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                CleverTapAPI.setDebugLevel(1277182231);
            }
            cleverTapApi.enableDeviceNetworkInfoReporting(true);
        } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException | com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
        }
    }

    /**
     * Finds the form views and makes the login button follow the inputs: it is enabled at full
     * opacity only when both trimmed fields are non-empty, and otherwise disabled at 0.4 alpha.
     */
    private void initViews() {
        dataHelper = new DataSyncManager();
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.btnlogin);

        facebookLoginButton = findViewById(R.id.facebook_login_button);
        googleSignInButton = findViewById(R.id.sign_in_button);

        // Sets the initial button state before any typing, because the watchers below run only on
        // text changes.
        if (passwordInput.getText().toString().trim().isEmpty() || usernameInput.getText().toString().trim().isEmpty()) {
            loginButton.setAlpha(0.4f);
            loginButton.setEnabled(false);
        } else {
            loginButton.setAlpha(1.0f);
            loginButton.setEnabled(true);
        }

        // Both fields are re-read on every change, so the rule is the same whichever field is
        // edited. For example, username "ab" with password "  " trims to an empty password and
        // disables the button.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (username.isEmpty() || password.isEmpty()) {
                    loginButton.setAlpha(0.4f);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same check as the username watcher, attached to the password field so edits there also
        // update the button.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (username.isEmpty() || password.isEmpty()) {
                    loginButton.setAlpha(0.4f);
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        registerButton = (Button) findViewById(R.id.btnregister);
        loginContainer = (LinearLayout) findViewById(R.id.login_screen_container);

        //set background for view on template 2
        if (template == 2) {
            // Template 2 draws the login box as a rounded shape from the template-2 box colour and
            // border colour, with all eight corner values set to 8.
            loginContainer.setBackground(CommonUtils.createRoundedDrawable(getResources().getColor(R.color.login_template2_box_color),
                    new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 1,
                    getResources().getColor(R.color.login_template2_box_border_color)));
        }

        forgetPasswordText = (TextView) findViewById(R.id.forgetPassword);
        // Wrapping the text in <u> tags and parsing it with Html.fromHtml underlines the
        // forgot-password link.
        String underline = "<u>" + getResources().getString(R.string.forget_password_text) + "</u>";
        forgetPasswordText.setText(Html.fromHtml(underline));

        // With the debug flag on, both inputs are set to empty text, which keeps the login button
        // disabled.
        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
            passwordInput.setText("");
            usernameInput.setText("");
        }

        ((TextView) findViewById(R.id.version_name)).setText("Version: " + CommonUtils.getAppVersionName(RoboLauncherActivity.this));

        // Looks up the same id as registerButton, so both fields hold the same button and
        // applyFonts styles it twice.
        registerButtonAlt = (Button) findViewById(R.id.btnregister);

        // Only the current template's image views are looked up, and the others stay null. Code
        // that touches mIvRoboLauncherIcon or mRobomateLogo, or the three template-2 icons, must
        // check the template first.
        if (template == 1) {
            mIvRoboLauncherIcon = (ImageView) findViewById(R.id.imgrobomate);
            mRobomateLogo = (ImageView) findViewById(R.id.imgrobomatelogo);
        } else {
            mIvCenterIcon = (ImageView) findViewById(R.id.img_dcm_center);
            mIvBottomIcon = (ImageView) findViewById(R.id.img_dcm_bottom);
            mIvTopIcon = (ImageView) findViewById(R.id.img_dcm_top);
            bottomNoteText = (TextView) findViewById(R.id.txtBottom);
            // The clickable span covers characters 44 to 63 of the bottom note (the end index 64
            // is exclusive). The note string must be at least 64 characters long, or setSpan
            // throws.
            SpannableString staticSub = new SpannableString(getResources().getString(R.string.login_bottom_note));
            staticSub.setSpan(new LoginNoteSpan(getResources().getString(R.string.login_bottom_note)),
                    44, 64, 0);

            bottomNoteText.setText(staticSub);
            // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
            bottomNoteText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        mTvPoweredBy = (TextView) findViewById(R.id.txtPoweredBy);
        // Styles the powered-by text view with the given glyph string and the powered-by colour
        // resource.
        CommonUtils.setTextViewStyle(this, mTvPoweredBy, "\u01a8",
                getResources().getColor(R.color.login_powered_by_color), 0, -1.0f);

        // Save Today Date
        PrefUtils.savePreference("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), RoboLauncherActivity.this);

        // When registration is turned off, template 2 shows the bottom note in place of the
        // register button. bottomNoteText is only assigned for template 2, so the template check
        // guards it.
        if (getResources().getBoolean(R.bool.isRegister)) {
            registerButton.setVisibility(View.VISIBLE);
        } else {
            if (template == 2)
                bottomNoteText.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the regular font to the inputs and the forgot-password link, and the bold font to
     * the buttons.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(this, usernameInput, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, passwordInput, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, registerButton, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, loginButton, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, forgetPasswordText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, registerButtonAlt, getString(R.string.opensans_bold_3));

    }

    private void tintInputBackgrounds() {
        // SRC_ATOP paints the visible pixels of each input's background white, turning the default
        // underline white on the dark splash.
        usernameInput.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        passwordInput.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The first launch (splash preference false) plays the full logo animation and then shows the
     * login form. Later launches skip the animation: with the user logged out or credentials
     * missing, the form appears at once; otherwise the stored credentials go straight to an
     * offline login.
     */
    private void playSplashAnimation() {

        boolean splashScreen = PrefUtils.getPreference("pref_key_splashscreen", false, this);

        boolean isUserLoggedOut = PrefUtils.getPreference("pref_key_user_logout", true, this);
        String username = PrefUtils.getPreference("pref_key_user_name", "", this);
        final String password = PrefUtils.getPreference("pref_key_user_password", "", this);

        if (splashScreen) {
            mIvRoboLauncherIcon.setVisibility(View.GONE);
            mRobomateLogo.setImageResource(R.drawable.app_header_logo);
            // A stored session needs the logout flag false and both stored username and password
            // non-empty, and only then skips the form.
            if (isUserLoggedOut || username.isEmpty() || password.isEmpty())
                showLoginScreen();
            else {
                loginWithCredentials(username, password);
            }
        } else {
            mRobomateLogo.setVisibility(View.VISIBLE);
            // The set shares one interpolator and keeps its final state. With the fade-out offset
            // at 4000 ms, the icon fades in, stays for about four seconds, then fades out and
            // stays hidden.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);

            Animation fadeInOne = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            Animation fadeOutOne = AnimationUtils.loadAnimation(this, R.anim.fade_out_750);
            fadeOutOne.setStartOffset(4000);

            final boolean finalIsUserLoggedOut = isUserLoggedOut;

            // The listener is on the whole set, so onAnimationEnd runs once, after the fade-out
            // finishes.
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (finalIsUserLoggedOut) {
                        getResources().getBoolean(R.bool.is_splash_screen_audio_enable);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Marks the splash as shown so the next launch takes the shortcut branch
                    // above. It also resets the two one-time flags before the login form appears.
                    PrefUtils.savePreference("pref_key_splashscreen", true, RoboLauncherActivity.this);
                    PrefUtils.savePreference("pref_key_is_vnote_backup_required", false, RoboLauncherActivity.this);
                    PrefUtils.savePreference("pref_key_is_message_modified_change_done", true, RoboLauncherActivity.this);
                    showLoginScreen();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animationSet.setFillAfter(true);
            animationSet.addAnimation(fadeInOne);
            animationSet.addAnimation(fadeOutOne);
            mIvRoboLauncherIcon.startAnimation(animationSet);

            // The logo fades in alongside the icon and stays visible because fill-after keeps its
            // end state.
            Animation fadeInTwo = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeInTwo.setFillAfter(true);
            mRobomateLogo.startAnimation(fadeInTwo);
        }
    }

    /**
     * Play intro animation for template 2
     */
    private void playDcmSplashAnimation() {
        boolean splashScreen = PrefUtils.getPreference("pref_key_splashscreen", false, this);

        boolean isUserLoggedOut = PrefUtils.getPreference("pref_key_user_logout", true, this);
        String username = PrefUtils.getPreference("pref_key_user_name", "", this);
        final String password = PrefUtils.getPreference("pref_key_user_password", "", this);

        if (splashScreen) {
            // The centre icon is hidden only on the form branch. On the stored-session branch it
            // stays visible and is hidden later if that offline login fails.
            if (isUserLoggedOut || username.isEmpty() || password.isEmpty()) {
                mIvCenterIcon.setVisibility(View.GONE);
                showLoginScreen();
            } else {
                loginWithCredentials(username, password);
            }
        } else {
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);

            Animation fadeInOne = AnimationUtils.loadAnimation(this, R.anim.fade_in_dcm);
            Animation fadeOutOne = AnimationUtils.loadAnimation(this, R.anim.fade_out_750);
            fadeOutOne.setStartOffset(2500);

            final boolean finalIsUserLoggedOut = isUserLoggedOut;

            // Here the listener is on the fade-out itself, not on the set, so the login form is
            // revealed when that fade-out ends.
            fadeOutOne.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (finalIsUserLoggedOut) {
                        getResources().getBoolean(R.bool.is_splash_screen_audio_enable);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PrefUtils.savePreference("pref_key_splashscreen", true, RoboLauncherActivity.this);
                    showLoginScreen();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animationSet.addAnimation(fadeInOne);
            animationSet.addAnimation(fadeOutOne);
            mIvCenterIcon.startAnimation(animationSet);

            AnimationSet animFadein = new AnimationSet(true);
            animFadein.setFillAfter(true);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_1500);
            anim.setStartOffset(1000);
            Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade_out_750);
            anim2.setStartOffset(2500);
            animFadein.addAnimation(anim);
            animFadein.addAnimation(anim2);
            mIvBottomIcon.startAnimation(animFadein);
        }
    }

    /**
     * Reveals the login form with a fade (plus a slide-up on template 2). When the fade ends, it
     * fills in stored credentials and asks for any missing runtime permissions. If nothing is
     * missing, it fetches the account email and then either starts device registration or handles
     * the launch intent.
     */
    private void showLoginScreen() {

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);

        Animation fadeInOne = AnimationUtils.loadAnimation(this, R.anim.fade_in_1000);
        fadeInOne.setFillAfter(true);

        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);

        if (template != 1) {
            // Template 2 delays the container fade by 300 ms so it starts after the top icon's
            // slide begins.
            fadeInOne.setStartOffset(300);
        }
        fadeInOne.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The fade's start makes the chrome around the form visible (logo or bottom icon,
                // container, powered-by, version) and dims the background.
                if (template == 1) {
                    mRobomateLogo.setVisibility(View.VISIBLE);
                    mRobomateLogo.setImageResource(R.drawable.app_header_logo);
                } else {
                    mIvBottomIcon.setVisibility(View.VISIBLE);
                }
                loginContainer.setVisibility(View.VISIBLE);
                mTvPoweredBy.setVisibility(View.VISIBLE);
                findViewById(R.id.version_name).setVisibility(View.VISIBLE);
                findViewById(R.id.dim_container).setBackgroundColor(getResources().getColor(R.color.dim_container_color));
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                String username = PrefUtils.getPreference("pref_key_user_name", "", RoboLauncherActivity.this);
                String password = PrefUtils.getPreference("pref_key_user_password", "", RoboLauncherActivity.this);

                // Puts the stored credentials into the inputs. Their text watchers then enable the
                // login button when both are non-empty.
                usernameInput.setText(username);
                passwordInput.setText(password);
                PrefUtils.savePreference("pref_uservo_location", "",RoboLauncherActivity.this);
                //requesting marshmallow permissions
                int GET_ACCOUNTS_PERMISSION = ActivityCompat.checkSelfPermission(RoboLauncherActivity.this, permission.GET_ACCOUNTS);
                int READ_EXTERNAL_STORAGE_PERMISSION = ActivityCompat.checkSelfPermission(RoboLauncherActivity.this, permission.READ_EXTERNAL_STORAGE);
                int ACCESS_FINE_LOCATION_PERMISSION = ActivityCompat.checkSelfPermission(RoboLauncherActivity.this, permission.ACCESS_FINE_LOCATION);
                int ACCESS_COARSE_LOCATION_PERMISSION = ActivityCompat.checkSelfPermission(RoboLauncherActivity.this, permission.ACCESS_COARSE_LOCATION);
                int READP_PHONE_STATE_PERMISSION = ActivityCompat.checkSelfPermission(RoboLauncherActivity.this, permission.READ_PHONE_STATE);
                List<String> permissions = new ArrayList<String>();
                if (GET_ACCOUNTS_PERMISSION != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission.GET_ACCOUNTS);
                }
                if (READ_EXTERNAL_STORAGE_PERMISSION != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission.READ_EXTERNAL_STORAGE);
                }
                if (ACCESS_FINE_LOCATION_PERMISSION != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission.ACCESS_FINE_LOCATION);
                }
                if (ACCESS_COARSE_LOCATION_PERMISSION != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission.ACCESS_COARSE_LOCATION);
                }
                if (READP_PHONE_STATE_PERMISSION != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission.READ_PHONE_STATE);
                }

                if (!permissions.isEmpty()) {
                    // Request code 1002 is handled in onRequestPermissionsResult, which then runs
                    // the same email fetch and device registration as the branch below.
                    ActivityCompat.requestPermissions(RoboLauncherActivity.this, permissions.toArray(new String[permissions.size()]), 1002);
                } else {
                    fetchDeviceAccountEmail();
                    // No stored device code means the device has never registered, so the terms
                    // dialog is shown first and its Continue button registers. Otherwise
                    // handleLaunchIntent runs with isNotFromForeground false, which returns at
                    // once unless the intent carries a data URI.
                    if (TextUtils.isEmpty(PrefUtils.getPreference("pref_key_device_code", "", RoboLauncherActivity.this))) {
                        registerDeviceIfNeeded(AppScreen.RequestType.USER_DEVICE_REGISTRATION, "", "", true);
                    } else {
                        handleLaunchIntent(getIntent(), false, false);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Template 1 only fades the container. Template 2 combines fade and slide-up for the
        // container, slides the top icon 100 ms later (showing it as the slide starts) and fades
        // in the bottom icon after 1000 ms.
        if (template == 1) {
            loginContainer.startAnimation(fadeInOne);
        } else {
            animationSet.addAnimation(fadeInOne);
            animationSet.addAnimation(slideUp);
            loginContainer.startAnimation(animationSet);

            AnimationSet animationSetTop = new AnimationSet(true);
            animationSetTop.setFillAfter(true);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in_1000);
            Animation slideUpTop = AnimationUtils.loadAnimation(this, R.anim.bottom_up_600);
            slideUpTop.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIvTopIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            slideUpTop.setStartOffset(100);
            animationSetTop.addAnimation(anim);
            animationSetTop.addAnimation(slideUpTop);
            mIvTopIcon.startAnimation(animationSetTop);

            Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_1500);
            animFadeIn.setStartOffset(1000);
            mIvBottomIcon.startAnimation(animFadeIn);
        }
    }

    /**
     * Reads a Google account name off the main thread and stores it, with the phone number, both
     * in preferences and in the shared DeviceInfo that registerDevice later sends to the server.
     */
    private void fetchDeviceAccountEmail() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String accountMailId = "";
                try {

                    AccountManager accountManager = AccountManager.get(getApplicationContext());
                    // Without GET_ACCOUNTS the task returns an empty email rather than querying
                    // accounts; any exception also ends with an empty string.
                    int permission = ActivityCompat.checkSelfPermission(RoboLauncherActivity.this, Manifest.permission.GET_ACCOUNTS);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        return "";
                    }
                    Account[] accounts = accountManager.getAccountsByType("com.google");
                    // The loop overwrites the value on each pass, so with several Google accounts
                    // the last one listed is kept.
                    for (Account account : accounts) {
                        accountMailId = account.name;
                    }
                } catch (Exception e) {
                    accountMailId = "";
                }
                return accountMailId;
            }

            @Override
            protected void onPostExecute(String email) {
                PrefUtils.savePreference("pref_key_udefault_email_id", email, RoboLauncherActivity.this);


                PrefUtils.savePreference("pref_key_udefault_mobile_id", CommonUtils.getPhoneNumber(RoboLauncherActivity.this), RoboLauncherActivity.this);

                getUserDataStore().setEmailID(email);
                getUserDataStore().setMobileNo(CommonUtils.getPhoneNumber(RoboLauncherActivity.this));
            }
        }.execute();
    }

    /**
     * Offline login against the local student database. It shows a progress dialog, and on a
     * matching profile saves the profile and product preferences. Afterwards it opens the landing
     * page, downloads or copies the course database, or fetches the course list, depending on the
     * stored product. On failure it shows the login form again.
     */
    private void loginWithCredentials(final String username, final String password) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), RoboLauncherActivity.this);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                boolean isLoggedIn = false;
                // The profile lookup matches both username and password; a null result means the
                // credentials do not match any stored student.
                StudentProfile studentProfile = DataManager.getInstance(RoboLauncherActivity.this).getStudentDatabase(getResources().getString(R.string.student_db_name)).getStudentProfile(username, password);
                if (studentProfile != null) {

                    saveUserData(studentProfile);


                    // get Products
                    ArrayList<Product> products = studentProfile.getUserProductDetails();
                    // Takes the first product whose code equals the configured product code,
                    // ignoring case. For a configured "ABC" and products ["xyz", "abc"], the
                    // second is saved.
                    if (products != null && products.size() > 0) {
                        String productCode = CommonUtils.getProductCode(RoboLauncherActivity.this);
                        boolean isProductFound = false;
                        for (Product product : products) {
                            if (product.getProductCode().equalsIgnoreCase(productCode)) {
                                saveProductData(product);
                                isProductFound = true;
                                break;
                            }
                        }
                        // No match: with a configured product code, product preferences are filled
                        // from app resources as an online, premium, monthly subscription. With no
                        // configured code, the first product in the list is saved instead.
                        if (!isProductFound) {
                            if (!CommonUtils.getProductCode(RoboLauncherActivity.this).isEmpty()) {
                                PrefUtils.savePreference("pref_uservo_productvo_coursecode", CommonUtils.getProductCode(RoboLauncherActivity.this), RoboLauncherActivity.this);
                                PrefUtils.savePreference("pref_uservo_productvo_coursename", CommonUtils.getProductName(RoboLauncherActivity.this), RoboLauncherActivity.this);
                                PrefUtils.savePreference("pref_uservo_productvo_isonline", true, RoboLauncherActivity.this);
                                PrefUtils.savePreference("pref_uservo_productvo_subscriptiontype", AppScreen.SubscriptionType.PRIMIUM.toString(), RoboLauncherActivity.this);
                                PrefUtils.savePreference("pref_productvo_monthly_subscription", true, RoboLauncherActivity.this);
                                // The course database name comes from the student_course_db format
                                // string with the product code put in.
                                PrefUtils.savePreference("pref_uservo_productvo_dbname", String.format(getResources().getString(R.string.student_course_db), CommonUtils.getProductCode(RoboLauncherActivity.this)), RoboLauncherActivity.this);
                            } else {
                                saveProductData(products.get(0));
                            }

                        }
                    } else {
                        // To Offline previously downloaded course
                        if (!CommonUtils.getProductCode(RoboLauncherActivity.this).isEmpty()) {
                            PrefUtils.savePreference("pref_uservo_productvo_coursecode", CommonUtils.getProductCode(RoboLauncherActivity.this), RoboLauncherActivity.this);
                            PrefUtils.savePreference("pref_uservo_productvo_coursename", CommonUtils.getProductName(RoboLauncherActivity.this), RoboLauncherActivity.this);
                            PrefUtils.savePreference("pref_uservo_productvo_isonline", true, RoboLauncherActivity.this);
                            PrefUtils.savePreference("pref_uservo_productvo_subscriptiontype", AppScreen.SubscriptionType.PRIMIUM.toString(), RoboLauncherActivity.this);
                            PrefUtils.savePreference("pref_productvo_monthly_subscription", true, RoboLauncherActivity.this);
                            PrefUtils.savePreference("pref_uservo_productvo_dbname", String.format(getResources().getString(R.string.student_course_db), CommonUtils.getProductCode(RoboLauncherActivity.this)), RoboLauncherActivity.this);
                        }

                        try {
                            createSdCardLocationFile();
                            CommonUtils.findSdcardLocation(readSdCardLocations(), RoboLauncherActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    isLoggedIn = true;
                }

                // Runs whether or not the login matched: the Test folder under the app's external
                // files directory is deleted.
                CommonUtils.deleteRecursively(new File(getExternalFilesDir(null), "Test"));
                return isLoggedIn;
            }

            @Override
            protected void onPostExecute(Boolean isLoggedIn) {
                if (isLoggedIn) {
                    // Empty product code: the dashboard configuration is fetched, and its chain
                    // (course list, then CategoryListActivity) lets the user pick a course.
                    // Offline, only a toast is shown.
                    if (CommonUtils.getProductCode(RoboLauncherActivity.this).isEmpty()) {
                        if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
                            AsyncDataService apiService = getApiClient();
                            apiService.fetchConfiguration("", "", AppScreen.RequestType.CONFIGURATION_DASHBOARD, RoboLauncherActivity.this);
                        } else {
                            CommonUtils.dismissProgressDialog();
                            CommonUtils.showToast(RoboLauncherActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                    } else {
                        // If the product database already holds this product's content structure,
                        // nothing needs downloading and the landing page opens. Otherwise an
                        // online product is downloaded and an offline one is copied from the SD
                        // card.
                        if (DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(CommonUtils.getProductDbName(RoboLauncherActivity.this), true).hasContentStructure(CommonUtils.getProductCode(RoboLauncherActivity.this))) {
                            openLandingAfterSync();
                        } else {
                            if (CommonUtils.isProductOnline(RoboLauncherActivity.this)) {
                                AsyncDataService apiService = getApiClient();
                                apiService.fetchCourseDb(CommonUtils.getProductCode(RoboLauncherActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboLauncherActivity.this);
                            } else {
                                new DatabaseCopyTask().execute();
                            }
                        }
                    }
                } else {
                    CommonUtils.dismissProgressDialog();
                    if (!CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
                        CommonUtils.showToast(RoboLauncherActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                    // Template 2 hides the centre icon before the form slides in, since only
                    // template 2 assigned that view.
                    if(template != 1){
                        mIvCenterIcon.setVisibility(View.GONE);
                    }
                    showLoginScreen();
                }
            }
        }.execute();
    }


    /**
     * Copies the product's course database from the SD-card folder into the app's database
     * directory. A per-product "<code>_database_copy" preference records a successful copy. The
     * task returns the source file path on a copy, or "" otherwise, and onPostExecute picks the
     * next step.
     */
    public class DatabaseCopyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String encFileName = CommonUtils.getProductDbName(RoboLauncherActivity.this);
            File databasePath = getDatabasePath(encFileName);
            DatabaseCopier databaseCopier = new DatabaseCopier(RoboLauncherActivity.this);
            // The folder is built as <sdcard location>/<product code>/<course name>/. For example,
            // "/storage/sdcard1/Root", "P1" and "Maths" give "/storage/sdcard1/Root/P1/Maths/".
            // Even with an empty location the string still holds separators, so the File.exists
            // check is what decides.
            String externalProductFolder = PrefUtils.getPreference("pref_key_sdcard_location", "", RoboLauncherActivity.this)
                    + File.separator + CommonUtils.getProductCode(RoboLauncherActivity.this) + File.separator + CommonUtils.getCourseName(RoboLauncherActivity.this) + File.separator;
            // check the course db in the sdcard folder
            if (!PrefUtils.getPreference(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboLauncherActivity.this)), false, RoboLauncherActivity.this)) {
                if (databasePath.exists()) {
                    databasePath.delete();
                }
                if (!TextUtils.isEmpty(externalProductFolder) && new File(externalProductFolder).exists()) {
                    String path = databasePath.getAbsolutePath();

                    // The destination directory is the database path up to and including its last
                    // '/'. For example, ".../databases/course.db" gives ".../databases/". The
                    // database password resource is passed to the copier.
                    if (databaseCopier.copyDatabase(databasePath.getName(), externalProductFolder, path.substring(0, path.lastIndexOf("/") + 1), getResources().getString(R.string.database_password))) {
                        PrefUtils.savePreference(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboLauncherActivity.this)), true, RoboLauncherActivity.this);
                        return externalProductFolder + databasePath.getName();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                //Copy the database into the destination if it is missing
                if (!databasePath.exists()) {
                    if (!TextUtils.isEmpty(externalProductFolder) && new File(externalProductFolder).exists()) {
                        String path = databasePath.getAbsolutePath();

                        if (databaseCopier.copyDatabase(databasePath.getName(), externalProductFolder, path.substring(0, path.lastIndexOf("/") + 1), getResources().getString(R.string.database_password))) {
                            PrefUtils.savePreference(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboLauncherActivity.this)), true, RoboLauncherActivity.this);
                            return externalProductFolder + databasePath.getName();
                        }
                    }
                }
                return "";
            }
        }

        @Override
        protected void onPostExecute(String pathFile) {
            String userCode = CommonUtils.getUserCode(RoboLauncherActivity.this);
            String productCode = CommonUtils.getProductCode(RoboLauncherActivity.this);
            // On a copy, the source file's last-modified time, in yyyy-MM-dd HH:mm:ss form, is
            // saved as both the content-structure and test sync timestamps for this user and
            // product.
            if (!TextUtils.isEmpty(pathFile)) {
                File file = new File(pathFile);

                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(file.lastModified());
                if (date != null && !date.isEmpty()) {
                    PrefUtils.savePreference(String.format("%1$s_%2$s_content_structure", userCode, productCode), date, RoboLauncherActivity.this);
                    PrefUtils.savePreference(String.format("%1$s_%2$s_test", userCode, productCode), date, RoboLauncherActivity.this);
                }
            }

            String dbName = CommonUtils.getProductDbName(RoboLauncherActivity.this);
            // If the content structure is present after the copy attempt, the landing page opens.
            if (DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(dbName, true).hasContentStructure(productCode)) {
                openLandingAfterSync();
            } else {

                // Otherwise: if the user has already picked an SD location for this user and
                // product, the database is downloaded. If not, the SD-card dialog asks the user to
                // choose between downloading and picking a file.
                if (PrefUtils.getPreference(String.format("%1$s_%2$s_pref_key_sdcard_location_set", CommonUtils.getUserCode(RoboLauncherActivity.this),
                        CommonUtils.getProductCode(RoboLauncherActivity.this)), false, RoboLauncherActivity.this)) {
                    AsyncDataService apiService = getApiClient();
                    apiService.fetchCourseDb(CommonUtils.getProductCode(RoboLauncherActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboLauncherActivity.this);
                } else {
                    CommonUtils.dismissProgressDialog();
                    showSdCardDialog();
                }
            }
        }
    }

    /**
     * Copies a student profile into preferences. Contact 1, pincode and country are written only
     * when non-empty, so blank values from the server leave the earlier values in place. It is
     * called from background threads in loginWithCredentials and ServiceCallTask.
     */
    private void saveUserData(StudentProfile studentProfile) {
        PrefUtils.savePreference("pref_uservo_usercode", studentProfile.getUserCode(), this);
        PrefUtils.savePreference("pref_key_user_spicode", studentProfile.getStudentCode(), this);
        PrefUtils.savePreference("pref_uservo_firstname", studentProfile.getFName(), this);
        PrefUtils.savePreference("pref_uservo_lastname", studentProfile.getLName(), this);
        PrefUtils.savePreference("pref_uservo_doa", studentProfile.getDateOfAdmission(), this);
        if (!TextUtils.isEmpty(studentProfile.getContactNo1()))
            PrefUtils.savePreference("pref_uservo_contact1", studentProfile.getContactNo1(), this);
        PrefUtils.savePreference("pref_uservo_contact2", studentProfile.getContactNo2(), this);
        PrefUtils.savePreference("pref_uservo_emailid", studentProfile.getEmailId(), this);
        PrefUtils.savePreference("pref_uservo_address", studentProfile.getAddress(), this);
        if (!TextUtils.isEmpty(studentProfile.getPincode()))
            PrefUtils.savePreference("pref_uservo_pincode", studentProfile.getPincode(), this);
        if (!TextUtils.isEmpty(studentProfile.getCountryName()))
            PrefUtils.savePreference("pref_uservo_country", studentProfile.getCountryName(), this);
        PrefUtils.savePreference("pref_uservo_isuat", studentProfile.isUAT(), this);
        PrefUtils.savePreference("pref_key_profile_image", studentProfile.getProfilePicUrl(), this);
    }

    /**
     * Writes the chosen product into preferences. Some keys are prefixed with the user code, and
     * the database version key with user and product code. It also records batch details, runs the
     * SD-card location scan and sets the course database name.
     */
    private void saveProductData(Product product) {
        PrefUtils.savePreference(String.format("%1$s_%2$s_pref_user_product_dbversion", CommonUtils.getUserCode(this), product.getProductCode()), product.getDatabaseVersion(), this);
        PrefUtils.savePreference("pref_uservo_productvo_validitystartdate", product.getValidityStartDate(), this);
        PrefUtils.savePreference("pref_uservo_productvo_validityenddate", product.getValidityEndDate(), this);
        PrefUtils.savePreference(String.format("%1$s_pref_uservo_productvo_productcode", CommonUtils.getUserCode(this)), product.getProductCode(), this);
        PrefUtils.savePreference(String.format("%1$s_pref_uservo_productvo_userproductcode", CommonUtils.getUserCode(this)), product.getUserProductCode(), this);
        PrefUtils.savePreference(String.format("%1$s_pref_uservo_productvo_productname", CommonUtils.getUserCode(this)), product.getProductName(), this);
        PrefUtils.savePreference("pref_uservo_productvo_coursecode", product.getCourseCode(), this);
        PrefUtils.savePreference("pref_uservo_productvo_coursename", product.getCourseName(), this);
        PrefUtils.savePreference("pref_uservo_productvo_coursedisplayname", product.getCourseDisplayName(), this);
        PrefUtils.savePreference("pref_uservo_productvo_isonline", product.isOnline(), this);
        PrefUtils.savePreference("pref_uservo_productvo_subscriptiontype", product.getSubscriptionType(), this);
        PrefUtils.savePreference("pref_uservo_productvo_subjectList", product.getSubjectLists(), this);
        PrefUtils.savePreference("pref_productvo_monthly_subscription", product.isMonthlySubscription(), this);

        String batchName = "";
        if (product.getUserBatchDetailList() != null && product.getUserBatchDetailList().size() >= 1) {
            for (UserBatch userBatch : product.getUserBatchDetailList()) {
                // Batch names are joined with a trailing comma that the next line strips. For
                // example, batches "A" and "B" give "A,B".
                batchName += userBatch.getUserBatchName() + ",";

            }
            PrefUtils.savePreference("pref_uservo_productvo_batchname", batchName.length() > 0 ? batchName.substring(0, batchName.length() - 1) : batchName, this);
            // Batch code, centre code and centre name come from the first batch only. With no
            // batches, the name fields are blank and the codes are "0".
            PrefUtils.savePreference("pref_uservo_productvo_batchcode", product.getUserBatchDetailList().get(0).getUserBatchCode(), this);
            PrefUtils.savePreference("pref_uservo_productvo_centercode", product.getUserBatchDetailList().get(0).getCenterCode(), this);
            PrefUtils.savePreference("pref_uservo_productvo_centername", product.getUserBatchDetailList().get(0).getCenterName(), this);
        } else {
            PrefUtils.savePreference("pref_uservo_productvo_batchname", "", this);
            PrefUtils.savePreference("pref_uservo_productvo_batchcode", "0", this);
            PrefUtils.savePreference("pref_uservo_productvo_centercode", "0", this);
            PrefUtils.savePreference("pref_uservo_productvo_centername", "", this);

        }

        // Find SDCard Location
        try {
            createSdCardLocationFile();
            CommonUtils.findSdcardLocation(readSdCardLocations(), this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        PrefUtils.savePreference("pref_uservo_productvo_dbname", String.format(getResources().getString(R.string.student_course_db), product.getProductCode()), this);

    }

    /**
     * Writes a list of candidate external-storage mount paths, one per line, into a file in the
     * app's external files directory. It runs only when the file does not exist yet, so an
     * existing file keeps its old contents. The last entry has no trailing newline.
     */
    public void createSdCardLocationFile() throws IOException {
        File file = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + getResources().getString(R.string.internal_sdcard_loc_name));
        if (file.exists()) {
            return;
        } else {
            //Create the file listing the candidate sdcard paths
            if (file.createNewFile()) {
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write("/storage/sdcard_ext" + "\n");
                fileWriter.write("/mnt/extSdCard" + "\n");
                fileWriter.write("/storage/ext_sd" + "\n");
                fileWriter.write("/storage/external_SD" + "\n");
                fileWriter.write("/storage/removable/sdcard1" + "\n");
                fileWriter.write("/mnt/sdcard/removable_sdcard" + "\n");
                fileWriter.write("/sdcard/removable_sdcard" + "\n");
                fileWriter.write("/mnt/sdcard-ext" + "\n");
                fileWriter.write("/storage/sdcard1" + "\n");
                fileWriter.write("/mnt/sdcard/external_sd" + "\n");
                fileWriter.write("/storage/extsdcard" + "\n");
                fileWriter.write("/mnt/media_rw/sdcard1" + "\n");
                fileWriter.write("/removable/microsd" + "\n");
                fileWriter.write("/emmc" + "\n");
                fileWriter.write("/mnt/external_sd" + "\n");
                fileWriter.write("/sdcard/sd" + "\n");
                fileWriter.write("/mnt/sdcard/bpemmctest" + "\n");
                fileWriter.write("/mnt/sdcard/_ExternalSD" + "\n");
                fileWriter.write("/mnt/Removable/MicroSD" + "\n");
                fileWriter.write("/Removable/MicroSD" + "\n");
                fileWriter.write("/mnt/external1" + "\n");
                fileWriter.write("/mnt/extsd" + "\n");
                fileWriter.write("/mnt/usb_storage" + "\n");
                fileWriter.write("/mnt/UsbDriveA" + "\n");
                fileWriter.write("/mnt/UsbDriveB" + "\n");
                fileWriter.write("/storage/extsdcard" + "\n");
                fileWriter.write("/storage/sdcard0/external_sdcard" + "\n");
                fileWriter.write("/data/sdext" + "\n");
                fileWriter.write("/data/sdext2" + "\n");
                fileWriter.write("/data/sdext3" + "\n");
                fileWriter.write("/data/sdext4" + "\n");
                fileWriter.write("/mnt/sdcard" + "\n");
                fileWriter.write("/storage/4BA3-1BF4" + "\n");
                fileWriter.write("/storage/3935-6530" + "\n");
                fileWriter.write("/storage/6639-6530" + "\n");
                fileWriter.write("/storage/6639-6630" + "\n");
                fileWriter.write("/storage/6563-6331" + "\n");
                fileWriter.write("/storage/C03F-D492" + "\n");
                fileWriter.write("/storage/3336-3631" + "\n");
                fileWriter.write("/storage/9C9F-5E1B" + "\n");
                fileWriter.write("/storage/20B8-3129" + "\n");
                fileWriter.write("/storage/C6A7-30A7" + "\n");
                fileWriter.write("/mnt/sd-ext" + "\n");
                fileWriter.write("/External Storage" + "\n");
                fileWriter.write("/storage/6166-6630" + "\n");
                fileWriter.write("/storage/3732-6331" + "\n");
                fileWriter.write("/storage/DC1D-A56E" + "\n");
                fileWriter.write("/storage/6C97-1207" + "\n");
                fileWriter.write("/storage/3165-6331" + "\n");
                fileWriter.write("/storage/sdcard0" + "\n");
                fileWriter.write("/storage/D88E-4E0D" + "\n");
                fileWriter.write("/storage/sdcard0" + "\n");
                fileWriter.write("/storage/sdcard" + "\n");
                fileWriter.write("/storage/extsd" + "\n");
                fileWriter.write("/External Storage" + "\n");
                fileWriter.write("/ExternalStorage" + "\n");
                fileWriter.write("/storage/9AB6-8CF8" + "\n");
                fileWriter.write("/storage/E2D7-59C2" + "\n");
                fileWriter.write("/STORAGE/9AB6-8CF8" + "\n");
                fileWriter.write("/storage/30FC-6E77" + "\n");
                fileWriter.write("/storage/6636-3034" + "\n");
                fileWriter.write("/SD card" + "\n");
                fileWriter.write("/sdcard" + "\n");
                fileWriter.write("/storage/3736-3231" + "\n");
                fileWriter.write("/storage/BEB8-3DIE");
                fileWriter.close();
            }
        }
    }


    /**
     * Returns every line of the candidate-path file as a list, which
     * CommonUtils.findSdcardLocation then checks. Callers run createSdCardLocationFile first so
     * the file is present, and they catch IOException.
     */
    private ArrayList<String> readSdCardLocations() throws IOException {

        File file = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + getResources().getString(R.string.internal_sdcard_loc_name));
        ArrayList<String> sdCardLocations = new ArrayList<>();

        // add path for readPathFile
        if (!file.exists()) {
            sdCardLocations.add(getExternalFilesDir(null).getAbsolutePath());
        }

        FileReader fileReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);

        String line = null;

        while ((line = bufferedReader.readLine()) != null) {
            sdCardLocations.add(line);
        }

        bufferedReader.close();
        fileReader.close();

        return sdCardLocations;
    }

    /**
     * Rejects blank trimmed fields with a toast. It still checks even though the text watchers
     * disable the button, because startLogin can be reached only through here from the button.
     */
    private boolean validateLoginFields() {
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if (username.equals("") || password.equals("")) {
            CommonUtils.showToast(this, getResources().getString(R.string.alert_username_password_blank), Toast.LENGTH_SHORT, Gravity.CENTER);
            return false;
        }
        return true;
    }

    private void setClickListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        // The Google and Facebook buttons are not in every layout, so their listeners are set only
        // when the views were found. onClick compares view identity against these fields.
        if (googleSignInButton != null)
            googleSignInButton.setOnClickListener(this);
        if (facebookLoginButton != null)
            facebookLoginButton.setOnClickListener(this);
    }

    /**
     * Online: with no device code yet, the device is registered with
     * USER_DEVICE_REGISTRATION_LOGIN (no terms dialog), and that response goes on to the
     * configuration login. Otherwise the configuration fetch starts the login chain directly.
     */
    private void startLogin(String username, String password) {
        if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
            String deviceCode = PrefUtils.getPreference("pref_key_device_code", "", RoboLauncherActivity.this);
            if (TextUtils.isEmpty(deviceCode)) {
                registerDeviceIfNeeded(AppScreen.RequestType.USER_DEVICE_REGISTRATION_LOGIN, username, password, false);
            } else {
                CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboLauncherActivity.this);
                AsyncDataService apiService = getApiClient();
                apiService.fetchConfiguration(username, password, AppScreen.RequestType.CONFIGURATION_LOGIN, this);
            }
        } else {
            // Offline: the saved-video play count is compared with a stored limit, which defaults
            // to a resource integer. Offline login is refused only when the count is strictly
            // greater: with a limit of 5, a count of 6 shows the no-internet dialog and a count of
            // 5 logs in locally.
            int savedVideoLimit = PrefUtils.getPreference("pref_config_saved_video_total_count", getResources().getInteger(R.integer.saved_video_view_played_count_without_login), RoboLauncherActivity.this);
            if (PrefUtils.getPreference("pref_config_saved_video_count", 0, RoboLauncherActivity.this) > savedVideoLimit) {
                CommonUtils.showYesNoDialog(loginButton, RoboLauncherActivity.this, getResources().getString(R.string.al_no_internet_title), getResources().getString(R.string.al_no_internet_msg), RoboLauncherActivity.this);
            } else {
                loginWithCredentials(username, password);
            }
        }
    }

    private void openRegisterScreen() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // The deep-link data is passed on to registration. Result code 1005 is handled in
        // onActivityResult, which logs in with the stored credentials.
        intent.setData(getIntent().getData());
        startActivityForResult(intent, 1005);
        overridePendingTransition(R.anim.slide_in_right, R.anim.left_out);
    }

    /**
     * Shows the terms page in a dialog that cannot be cancelled. Its Continue button stays
     * disabled until the page finishes loading. isRegisterScreen true (from the bottom-note link)
     * only closes the dialog; false goes on to register the device with the given request type and
     * credentials.
     */
    private void showTermsDialog(final AppScreen.RequestType requestType, final String username, final String password, final boolean isRegisterScreen) {

        final Dialog dialog = new Dialog(RoboLauncherActivity.this, R.style.CustomDialogTheme);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_terms_view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Dims the screen behind the dialog to 30%.
        params.dimAmount = 0.3f;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        final WebView webView = (WebView) dialog.findViewById(R.id.mainwebview);
        final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.contentProgressbar);

        if (CommonUtils.isMobileUserAgent(RoboLauncherActivity.this) || CommonUtils.isPortraitModeEnabled(this)) {
            // getDrawable(id, theme) exists only from Lollipop, so older versions use the
            // single-argument overload for the mobile preloader drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile,
                        null));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile,
                        null));
            } else {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.preloader_bg_mobile));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final Button btnContinue = (Button) dialog.findViewById(R.id.btn_continue);
        // Continue starts at 0.4 alpha, disabled and unfocusable; onPageFinished turns all four
        // back on.
        btnContinue.setAlpha(0.4f);
        btnContinue.setEnabled(false);
        btnContinue.setFocusable(false);
        btnContinue.setFocusableInTouchMode(false);

        CommonUtils.setTypeface2(RoboLauncherActivity.this, btnContinue, getResources().getString(R.string.opensans_bold_3));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        // Consuming long clicks stops text selection and the context menu on the terms page.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.setLongClickable(false);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                btnContinue.setAlpha(1.0f);
                btnContinue.setEnabled(true);
                btnContinue.setFocusable(true);
                btnContinue.setFocusableInTouchMode(true);


            }
        });
        try {
            webView.loadUrl(getString(R.string.url_terms_condition_robomateplus));
        } catch (Exception ex) {
            progressBar.setVisibility(View.GONE);
            ex.printStackTrace();
        }

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                dialog.dismiss();
                // The dialog is always dismissed first. Registration follows only when the dialog
                // came from the login flow.
                if (!isRegisterScreen) {
                    registerDevice(requestType, username, password);
                }
            }
        });

    }

    /**
     * Brings the course database schema up to date, stores its version and delimiter, and marks
     * the user as logged in. It then opens LandingPage (request code 1001) and finishes this
     * activity.
     */
    private void openLandingAfterSync() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                String studentDbFileName = CommonUtils.getProductDbName(RoboLauncherActivity.this);

                // Alter text coloumn in question
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("Question", "Instructions", "text");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("Question", "MatchA", "text");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("Question", "MatchB", "text");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("Question", "MatchC", "text");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("EOLSubjAnswersheetDetails", "SheetSequenceName", "text");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("EOCSubAnswersheetDetails", "SheetSequenceName", "text");

                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("Test", "TestUpdateStatus", "INTEGER  DEFAULT 0");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("ContentStructure", "ProductContentAVChanged", "INTEGER  DEFAULT 0");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName,true).addColumnIfMissing("Subject","IsNew","TEXT");

                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("ContentStructure", "ProductContentDownloadState", "INTEGER  DEFAULT 0");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("ContentStructure", "ProductContentVidPlayResumePos", "TEXT  DEFAULT '0'");
                DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, true).addColumnIfMissing("ContentStructure", "ProductContentVidPlayResumeWindow", "INTEGER  DEFAULT 0");

                String dbVersion = DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, false).getDatabaseVersion();
                // Stores the database version and delimiter for later screens.
                PrefUtils.savePreference("pref_product_delimeter", DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(studentDbFileName, false).getDbDelimiter(), RoboLauncherActivity.this);
                PrefUtils.savePreference("pref_product_dbversion", dbVersion, RoboLauncherActivity.this);

                // Make The user not logged out
                PrefUtils.savePreference("pref_key_user_logout", false, RoboLauncherActivity.this);
                PrefUtils.savePreference("pref_key_refresh_screen", false, RoboLauncherActivity.this);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                CommonUtils.dismissProgressDialog();
                // When online, the dashboard configuration is refreshed first. Both listener
                // methods open LandingPage, so it opens whether that call succeeds or fails, and
                // the response is not stored here.
                if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
                    AsyncDataService apiService = getApiClient();
                    apiService.fetchConfiguration("", "", AppScreen.RequestType.CONFIGURATION_DASHBOARD, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            Intent intent = new Intent(RoboLauncherActivity.this, LandingPage.class);
                            intent.setData(getIntent().getData());
                            startActivityForResult(intent, 1001);
                            finish();
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                            Intent intent = new Intent(RoboLauncherActivity.this, LandingPage.class);
                            intent.setData(getIntent().getData());
                            startActivityForResult(intent, 1001);
                            finish();
                        }
                    });
                } else {
                    Intent intent = new Intent(RoboLauncherActivity.this, LandingPage.class);
                    intent.setData(getIntent().getData());
                    startActivityForResult(intent, 1001);
                    finish();
                }

            }
        }.execute();

    }

    @Override
    public void onBackPressed() {
        // A Snackbar duration of 0 is LENGTH_LONG. Tapping Yes calls finishAffinity, which closes
        // every activity in this task; without the tap, Back does nothing.
        Snackbar.make(loginContainer, getResources().getString(R.string.al_exit_app), 0).setAction(getResources().getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        }).show();
    }

    /**
     * Lets the user either download the course database or pick it from the SD card. The close
     * button is hidden, but touching outside still dismisses the dialog.
     */
    private void showSdCardDialog() {
        sdCardDialog = new Dialog(RoboLauncherActivity.this, R.style.CustomDialogTheme);
        //setting custom layout to dialog
        sdCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sdCardDialog.setContentView(R.layout.custom_sd_card_alert);
        sdCardDialog.setCanceledOnTouchOutside(true);
        sdCardDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sdCardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        sdCardDialog.show();

        // Apply Styling
        CommonUtils.setTypeface2(RoboLauncherActivity.this, sdCardDialog.findViewById(R.id.btnonline), getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(RoboLauncherActivity.this, sdCardDialog.findViewById(R.id.btnoffline), getString(R.string.opensans_bold_3));

        CommonUtils.setPressableBackground(RoboLauncherActivity.this, sdCardDialog.findViewById(R.id.btnonline), 0,
                R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);
        CommonUtils.setPressableBackground(RoboLauncherActivity.this, sdCardDialog.findViewById(R.id.btnoffline), 0,
                R.color.transparent_bg, R.color.all_selection_color, R.color.transparent_bg, R.color.transparent_bg);

        // The not-detected message is a format string filled with the app's display name.
        String message = String.format(getString(R.string.al_sdcard_notdetected_message), getString(R.string.custom_app_name));
        ((TextView) sdCardDialog.findViewById(R.id.tv_sd_card_message)).setText(message);

        TextView tvCloseSdCardDialog = (TextView) sdCardDialog.findViewById(R.id.tv_sd_card_close);
        tvCloseSdCardDialog.setVisibility(View.GONE);
        CommonUtils.setTextViewStyle(this, tvCloseSdCardDialog, "x", Color.BLACK, 0, -1.0f);
        CommonUtils.setRoundedBackground(this, tvCloseSdCardDialog, 0, R.color.transparent_bg, R.color.all_selection_color
                , R.color.transparent_bg, R.color.transparent_bg, 0);

        // Online: dismiss, show progress and request the course database download. Offline: only a
        // toast.
        sdCardDialog.findViewById(R.id.btnonline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                sdCardDialog.dismiss();
                if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
                    CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboLauncherActivity.this);
                    AsyncDataService apiService = getApiClient();
                    apiService.fetchCourseDb(CommonUtils.getProductCode(RoboLauncherActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboLauncherActivity.this);
                } else {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(RoboLauncherActivity.this, getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                }

            }
        });

        // Opens a single-file picker with folder creation off, starting in the app's external
        // files directory. The chosen path comes back under REQUEST_CHOOSER.
        sdCardDialog.findViewById(R.id.btnoffline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                CommonUtils.dismissProgressDialog();
                Intent intent = new Intent(RoboLauncherActivity.this, FilePickerActivity.class);
                intent.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);

                intent.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                intent.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                intent.putExtra(FilePickerActivity.EXTRA_START_PATH, getExternalFilesDir(null).getPath());
                startActivityForResult(intent, REQUEST_CHOOSER);
            }
        });

        tvCloseSdCardDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View eventSource) {
                sdCardDialog.dismiss();
            }
        });
    }


    private AsyncDataService getApiClient() {
        ApiManager apiManager = ApiManager.getInstance(RoboLauncherActivity.this);
        return apiManager.getApiService();
    }

    /**
     * The DeviceInfo instance from the AppDataProvider singleton. fetchDeviceAccountEmail and
     * registerDevice fill it, and registerDevice hands the same instance to the API.
     */
    private DeviceInfo getUserDataStore() {
        AppDataProvider appDataProvider = AppDataProvider.getInstance(RoboLauncherActivity.this);
        return appDataProvider.getDeviceInfo();
    }

    @Override
    public void onPositiveClick(Object o) {

    }

    /**
     * Success handler for the chain. For example, CONFIGURATION_LOGIN saves the configuration and
     * then authenticates. USER_AUTHENTICATION_USERNAME_PASSWORD stores the credentials and
     * requests user info, and USER_INFO, USER_BATCH_DETAILS and USER_PRODUCT_DETAILS each save
     * their data and request the next item.
     */
    @Override
    public void onSyncStart(SyncItem syncItem) {
        AppScreen.RequestType requestTag = syncItem.getRequest();
        switch (requestTag) {
            case CONFIGURATION:
            case CONFIGURATION_LOGIN:
            case CONFIGURATION_DASHBOARD:
                // Configuration payloads are saved on a background task, whose onPostExecute picks
                // the next call by type.
                new ServiceCallTask(requestTag).execute(syncItem);
                break;
            case USER_DEVICE_REGISTRATION:
                // A plain registration returns the new device code in the item's name. The
                // CONFIGURATION fetch after it only closes the progress dialog in ServiceCallTask.
                PrefUtils.savePreference("pref_key_is_forceful_register_new", false, RoboLauncherActivity.this);
                PrefUtils.savePreference("pref_key_device_code", syncItem.getName(), RoboLauncherActivity.this);
                AsyncDataService apiService = getApiClient();
                apiService.fetchConfiguration("", "", AppScreen.RequestType.CONFIGURATION, this);
                break;
            case USER_DEVICE_REGISTRATION_LOGIN:
                // The login variant carries the typed credentials in the LoginResponse, so the
                // configuration login can go on without reading the inputs again.
                PrefUtils.savePreference("pref_key_device_code", syncItem.getName(), RoboLauncherActivity.this);
                PrefUtils.savePreference("pref_key_is_forceful_register_new", false, RoboLauncherActivity.this);
                LoginResponse response = (LoginResponse) syncItem;
                AsyncDataService apiService1 = getApiClient();
                apiService1.fetchConfiguration(response.getUserName(), response.getPassword(), AppScreen.RequestType.CONFIGURATION_LOGIN, RoboLauncherActivity.this);
                break;
            case USER_AUTHENTICATION_USERNAME_PASSWORD:
                RegisterResponse response2 = (RegisterResponse) syncItem;
                // The credentials confirmed by the server are stored. They are what later prefill
                // the form and drive offline login.
                PrefUtils.savePreference("pref_key_user_name", response2.getUserName(), RoboLauncherActivity.this);
                PrefUtils.savePreference("pref_key_user_password", response2.getPassword(), RoboLauncherActivity.this);
                ApiManager.getInstance(this).getApiService().fetchUserInfo("", (NotificationItem) null, AppScreen.RequestType.USER_INFO,RoboLauncherActivity.this);
                break;
            case USER_INFO:
                new ServiceCallTask(AppScreen.RequestType.USER_INFO).execute(syncItem);
                break;
            case USER_BATCH_DETAILS:
                new ServiceCallTask(AppScreen.RequestType.USER_BATCH_DETAILS).execute(syncItem);
                break;
            case USER_PRODUCT_DETAILS:
                new ServiceCallTask(AppScreen.RequestType.USER_PRODUCT_DETAILS).execute(syncItem);
                break;
            case USER_FORGET_PASSWORD:
                CommonUtils.dismissProgressDialog();
                // A server message containing "Success" shows the app's own forgot-password toast;
                // any other message is shown as is.
                CommonUtils.showToast(RoboLauncherActivity.this, syncItem.getName().contains("Success") ? getResources().getString(R.string.forgot_password_toast) : syncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                break;
            case USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD:
                RegisterResponse response1 = (RegisterResponse) syncItem;
                AsyncDataService apiService2 = getApiClient();
                // Device-key authentication for the forgot-password flow returns the account's
                // email, which the reset request is sent to.
                apiService2.requestPasswordReset(response1.getEmailId(), "", AppScreen.RequestType.USER_FORGET_PASSWORD, RoboLauncherActivity.this);
                break;
            case USER_COURSE_LIST:
                new ServiceCallTask(requestTag).execute(syncItem);
                break;
            case USER_DOWNLOAD_COURSE_DB:
                // The response gives the course database URL. An empty URL or "na" means there is
                // nothing to download, and the landing page opens directly.
                final CourseSyncResponse courseSyncResponse = (CourseSyncResponse) syncItem;

                if (TextUtils.isEmpty(courseSyncResponse.getCourseDbPath()) || courseSyncResponse.getCourseDbPath().equalsIgnoreCase("na")) {
                    openLandingAfterSync();
                } else {
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected void onPreExecute() {

                        }

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            // Downloads into <external files>/temp/. The helper returns "fail"
                            // when the download does not succeed.
                            String fileName = CommonUtils.downloadFileFromUrl(courseSyncResponse.getCourseDbPath(), getExternalFilesDir(null) + File.separator + "temp" + File.separator);
                            if (!fileName.equals("fail")) {
                                try {
                                    // A downloaded name containing "db" is copied straight to the
                                    // product database path. Anything else is treated as a zip
                                    // archive and unpacked under unziptemp.
                                    if (fileName.contains("db")) {
                                        //return true if copied success
                                        return CommonUtils.copyFile(fileName, getDatabasePath(CommonUtils.getProductDbName(RoboLauncherActivity.this)).getAbsolutePath(), true);
                                    } else {
                                        File file = new File(fileName);
                                        String destPath = getExternalFilesDir(null) + File.separator + "unziptemp" + File.separator;
                                        if (CommonUtils.unzipArchive(file, destPath)) {
                                            // The unpacked database is expected at
                                            // unziptemp/<course code>/<archive name with "zip"
                                            // replaced by "db">. For example, ".../P1.zip" with
                                            // course code C1 gives ".../unziptemp/C1/P1.db".
                                            // replace() changes every "zip" in the name, not just
                                            // the extension.
                                            fileName = courseSyncResponse.getCourseDbPath().substring(courseSyncResponse.getCourseDbPath().lastIndexOf("/") + 1).replace("zip", "db");
                                            // copy file to database path
                                            String databaseName = CommonUtils.getProductDbName(RoboLauncherActivity.this);
                                            File copiedFile = getDatabasePath(databaseName);
                                            String sourcePath = destPath + courseSyncResponse.getCourseCode() + File.separator + fileName;
                                            String path = copiedFile.getAbsolutePath();
                                            // The parent directory plus the file name rebuild the
                                            // same absolute path as copiedFile.
                                            String destFilePath = path.substring(0, path.lastIndexOf("/") + 1) + copiedFile.getName();
                                            return CommonUtils.copyFile(sourcePath, destFilePath, true);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(final Boolean isSuccess) {
                            String userCode = PrefUtils.getPreference("pref_uservo_usercode", "", RoboLauncherActivity.this);
                            String productCode = CommonUtils.getProductCode(RoboLauncherActivity.this);
                            String dbName = CommonUtils.getProductDbName(RoboLauncherActivity.this);
                            DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(dbName, true).hasContentStructure(productCode);

                            // Only on success are the copy flag and the server's last-update time
                            // written as the content-structure and test timestamps. The landing
                            // page opens either way.
                            if (isSuccess) {
                                PrefUtils.savePreference(String.format("%1$s_database_copy", CommonUtils.getProductCode(RoboLauncherActivity.this)), true, RoboLauncherActivity.this);
                                PrefUtils.savePreference(String.format("%1$s_%2$s_content_structure", userCode, productCode), courseSyncResponse.getLastUpdateTime(), RoboLauncherActivity.this);
                                PrefUtils.savePreference(String.format("%1$s_%2$s_test", userCode, productCode), courseSyncResponse.getLastUpdateTime(), RoboLauncherActivity.this);
                            }
                            // open landing screen
                            openLandingAfterSync();
                        }
                    }.execute();
                }
                break;
        }
    }


    /**
     * Stores a service response in the background and then issues the next request of the login chain.
     */
    public class ServiceCallTask extends AsyncTask<SyncItem, Void, Object> {


        /**
         * Fixed when the task is created; it picks both the background save and the follow-up call
         * in onPostExecute.
         */
        AppScreen.RequestType action;

        public ServiceCallTask(AppScreen.RequestType action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(SyncItem... syncItems) {

            switch (action) {
                case CONFIGURATION:
                case CONFIGURATION_LOGIN:
                case CONFIGURATION_DASHBOARD:
                    // All three configuration types store the payload from the item's name in the
                    // same way; they differ only in what follows.
                    dataHelper.saveConfig(syncItems[0].getName(), RoboLauncherActivity.this);
                    break;
                case USER_COURSE_LIST:
                    dataHelper.saveUserCourseData(syncItems[0].getName(), RoboLauncherActivity.this);
                    break;
                case USER_BATCH_DETAILS:
                    dataHelper.saveBatches(syncItems[0].getName(), CommonUtils.getUserCode(RoboLauncherActivity.this), RoboLauncherActivity.this);
                    break;
                case USER_PRODUCT_DETAILS:
                    // Resetting the saved-video count to 0 lets the offline login in startLogin
                    // work again after a successful online sync. The check date is stored in
                    // dd-MM-yyyy form.
                    PrefUtils.savePreference("pref_config_saved_video_count", 0, RoboLauncherActivity.this);
                    dataHelper.saveCourseProducts(syncItems[0].getName(), RoboLauncherActivity.this);
                    PrefUtils.savePreference("pref_key_check_date_for_service_call",
                            new SimpleDateFormat("dd-MM-yyyy").format(new Date()), RoboLauncherActivity.this);
                    ArrayList<Product> products = DataManager.getInstance(RoboLauncherActivity.this)
                            .getStudentDatabase(getResources().getString(R.string.student_db_name))
                            .getProducts(CommonUtils.getUserCode(RoboLauncherActivity.this));
                    // The first stored product becomes the current one. With none, the user's
                    // product code is blanked, which sends onPostExecute to the course list.
                    if (products.size() > 0) {
                        saveProductData(products.get(0));
                    } else {
                        PrefUtils.savePreference(String.format("%1$s_pref_uservo_productvo_productcode",
                                CommonUtils.getUserCode(RoboLauncherActivity.this)), "", RoboLauncherActivity.this);
                    }
                    CommonUtils.deleteRecursively(new File(getExternalFilesDir(null), "Test"));
                    break;
                case USER_INFO:
                    StudentProfile studentProfile = dataHelper.saveUserDetails(syncItems[0].getName(), RoboLauncherActivity.this);
                    saveUserData(studentProfile);
                    break;
                default:
                    break;
            }
            // The same item goes to onPostExecute, so CONFIGURATION_LOGIN can read its response
            // fields there.
            return syncItems[0];
        }

        @Override
        protected void onPostExecute(Object o) {
            switch (action) {
                case CONFIGURATION:
                    CommonUtils.dismissProgressDialog();
                    break;
                case CONFIGURATION_LOGIN:
                    // The configuration response's two message fields are passed as the first two
                    // arguments to loginUser, which starts username and password authentication.
                    NotificationResponse configurationResponse = (NotificationResponse) o;
                    ApiManager.getInstance(RoboLauncherActivity.this).getApiService().loginUser(configurationResponse.getResponseMessageTypeOne(),
                            configurationResponse.getResponseMessageTypeTwo(), AppScreen.RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, RoboLauncherActivity.this);
                    break;
                case CONFIGURATION_DASHBOARD:
                    // The dashboard configuration leads to the course list, and USER_COURSE_LIST
                    // then opens CategoryListActivity and finishes this screen.
                    ApiManager.getInstance(RoboLauncherActivity.this).getApiService().fetchCourseList("", AppScreen.RequestType.USER_COURSE_LIST, RoboLauncherActivity.this);
                    break;
                case USER_COURSE_LIST:
                    CommonUtils.dismissProgressDialog();
                    Intent intent = new Intent(RoboLauncherActivity.this, CategoryListActivity.class);
                    startActivity(intent);

                    finish();
                    break;
                case USER_INFO:
                    // Pushes the saved profile to CleverTap, building the name as first and last
                    // name separated by a space.
                    HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
                    profileUpdate.put("Name", CommonUtils.getFirstName(RoboLauncherActivity.this) + " " + CommonUtils.getLastName(RoboLauncherActivity.this));
                    profileUpdate.put("Identity", CommonUtils.getUserCode(RoboLauncherActivity.this));
                    profileUpdate.put("Email", CommonUtils.getEmailId(RoboLauncherActivity.this));
                    profileUpdate.put("Phone", CommonUtils.getContact1(RoboLauncherActivity.this));
                    profileUpdate.put("Type", 1);
                    cleverTapApi.profile.push(profileUpdate);

                    AsyncDataService apiService1 = getApiClient();
                    apiService1.fetchBatchDetail(CommonUtils.getUserCode(RoboLauncherActivity.this), "", (NotificationItem) null, AppScreen.RequestType.USER_BATCH_DETAILS, RoboLauncherActivity.this);
                    break;
                case USER_BATCH_DETAILS:
                    AsyncDataService apiService = getApiClient();
                    apiService.fetchProductDetail(CommonUtils.getUserCode(RoboLauncherActivity.this), (NotificationItem) null, AppScreen.RequestType.USER_PRODUCT_DETAILS, RoboLauncherActivity.this);
                    break;
                case USER_PRODUCT_DETAILS:
                    // A blank product code sends the user to course selection. An online product
                    // opens the landing page only when its database file exists with content and
                    // downloads otherwise. An offline product is copied from the SD card.
                    if (TextUtils.isEmpty(CommonUtils.getProductCode(RoboLauncherActivity.this))) {
                        AsyncDataService courseListService = getApiClient();
                        courseListService.fetchCourseList("", AppScreen.RequestType.USER_COURSE_LIST, RoboLauncherActivity.this);
                    } else {
                        if (CommonUtils.isProductOnline(RoboLauncherActivity.this)) {

                            String dbName = CommonUtils.getProductDbName(RoboLauncherActivity.this);
                            if (getDatabasePath(dbName).exists() && DataManager.getInstance(RoboLauncherActivity.this).getProductDatabase(dbName, true).hasContentStructure(CommonUtils.getProductCode(RoboLauncherActivity.this))) {
                                openLandingAfterSync();
                            } else {
                                AsyncDataService downloadService = getApiClient();
                                downloadService.fetchCourseDb(CommonUtils.getProductCode(RoboLauncherActivity.this), AppScreen.RequestType.USER_DOWNLOAD_COURSE_DB, RoboLauncherActivity.this);
                            }
                        } else {
                            new DatabaseCopyTask().execute();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles every other outcome. A null or blank name shows a generic error, code 600 just
     * closes the progress dialog, and any other code shows the name as the message.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {

        if (syncItem == null || syncItem.getName() == null || syncItem.getName().equals("")) {
            CommonUtils.dismissProgressDialog();
            String message = getResources().getString(R.string.generic_error);
            CommonUtils.showToast(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (syncItem.getCode() == 600) {
            CommonUtils.dismissProgressDialog();
        } else if (syncItem.getCode() == 601) {
            if (syncItem.getRequest() == AppScreen.RequestType.USER_DEVICE_REGISTRATION_LOGIN) {
                PrefUtils.savePreference("pref_key_device_code", syncItem.getName(), RoboLauncherActivity.this);
                PrefUtils.savePreference("pref_key_is_forceful_register_new", false, RoboLauncherActivity.this);

                LoginResponse response = (LoginResponse) syncItem;
                AsyncDataService apiService = getApiClient();
                apiService.fetchConfiguration(response.getUserName(), response.getPassword(), AppScreen.RequestType.CONFIGURATION_LOGIN, this);

            } else if (syncItem.getRequest() == AppScreen.RequestType.USER_DEVICE_REGISTRATION) {
                PrefUtils.savePreference("pref_key_device_code", syncItem.getName(), RoboLauncherActivity.this);
                PrefUtils.savePreference("pref_key_is_forceful_register_new", false, RoboLauncherActivity.this);
                AsyncDataService apiService = getApiClient();
                apiService.fetchConfiguration("", "", AppScreen.RequestType.CONFIGURATION, this);
            } else {
                AsyncDataService apiService = getApiClient();
                apiService.loginWithDeviceAuth("", syncItem.getName(), AppScreen.RequestType.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY, this);
            }
        } else {
            CommonUtils.dismissProgressDialog();
            String message = syncItem.getName();
            CommonUtils.showToast(this, message, Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the progress dialog here keeps it from outliving the activity's window.
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook needs the result before the switch below, which matches only this activity's
        // own request codes.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // Coming back from LandingPage re-enables the login and register buttons.
                loginButton.setEnabled(true);
                registerButton.setEnabled(true);
                break;
            case 1003:
                // Coming back from the web store screen with isFromNotification set logs in again
                // with the stored credentials: online through device registration or direct
                // authentication, offline through the local database.
                if (data.getExtras().getBoolean("isFromNotification", false)) {

                    String username = PrefUtils.getPreference("pref_key_user_name", "", RoboLauncherActivity.this);
                    String password = PrefUtils.getPreference("pref_key_user_password", "", RoboLauncherActivity.this);
                    if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
                        String deviceCode = PrefUtils.getPreference("pref_key_device_code", "", RoboLauncherActivity.this);
                        if (TextUtils.isEmpty(deviceCode)) {
                            registerDeviceIfNeeded(AppScreen.RequestType.USER_DEVICE_REGISTRATION_LOGIN, username, password, false);
                        } else {
                            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboLauncherActivity.this);
                            AsyncDataService apiService = getApiClient();
                            apiService.loginUser(username, password, AppScreen.RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, this);
                        }
                    } else {
                        loginWithCredentials(username, password);
                    }
                }
                break;
            case 1005: {
                // After registration, the stored credentials fill the form and the normal login
                // starts.
                String username = PrefUtils.getPreference("pref_key_user_name", "", RoboLauncherActivity.this);
                String password = PrefUtils.getPreference("pref_key_user_password", "", RoboLauncherActivity.this);
                usernameInput.setText(username);
                passwordInput.setText(password);
                startLogin(username, password);
                break;
            }
            case REQUEST_CHOOSER:
                if (resultCode == RESULT_OK) {
                    final Uri val = data.getData();
                    if (val != null) {
                        // The picked file's path must contain the external SD-card folder name
                        // resource. Its parent directory plus the root folder name becomes the SD
                        // location. For example, "/storage/X/Root/file" gives
                        // "/storage/X/Root/<root folder name>".
                        String externalSdcardLocation = new File(val.getPath()).getAbsolutePath();
                        if (!TextUtils.isEmpty(externalSdcardLocation) && externalSdcardLocation.contains(getResources().getString(R.string.external_sdcard_loc_name))) {
                            externalSdcardLocation = externalSdcardLocation.substring(0, externalSdcardLocation.lastIndexOf("/"));
                            externalSdcardLocation = externalSdcardLocation.trim() + File.separator + getString(R.string.root_folder_name);
                            PrefUtils.savePreference("pref_key_sdcard_location", externalSdcardLocation, RoboLauncherActivity.this);
                            // This per-user, per-product flag makes DatabaseCopyTask download the
                            // database instead of showing the SD-card dialog again.
                            PrefUtils.savePreference(String.format("%1$s_%2$s_pref_key_sdcard_location_set", CommonUtils.getUserCode(RoboLauncherActivity.this), CommonUtils.getProductCode(RoboLauncherActivity.this)), true, RoboLauncherActivity.this);
                            CommonUtils.showToast(RoboLauncherActivity.this, "Your SD card path has been successfully updated.", Toast.LENGTH_SHORT, Gravity.CENTER);
                            sdCardDialog.dismiss();
                        } else {
                            CommonUtils.showToast(RoboLauncherActivity.this, "Unable to find sdcard location.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                    } else {
                        CommonUtils.showToast(RoboLauncherActivity.this, "Unable to find sdcard location.", Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }

                break;
            case RC_SIGN_IN:
                handleGoogleSignIn(GoogleSignIn.getSignedInAccountFromIntent(data));
                break;
        }
    }

    /**
     * getResult throws ApiException when sign-in fails or is cancelled, and that case shows a
     * toast.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully
            doNothing();
        } catch (ApiException e) {
            CommonUtils.showToast(RoboLauncherActivity.this, "Not able to login.", Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Registers the Facebook login callback on the shared manager. On success it requests the
     * user's Graph profile with the listed fields in the background; when that completes, the
     * response is logged and the email and birthday fields are read.
     */
    public void facebookLogin() {

        facebookLoginManager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult fbLoginResult) {
                GraphRequest request = GraphRequest.newMeRequest(fbLoginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonFbObject, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());
                        try {
                            jsonFbObject.getString("email");
                            jsonFbObject.getString("birthday");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday,cover,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Log.d("asd", "asd");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("asd", "asd");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Login first validates the trimmed fields, then runs startLogin with them.
        if (view == loginButton) {
            if (validateLoginFields()) {

                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                startLogin(username, password);
            }
        } else if (view == registerButton) {
            openRegisterScreen();
        } else if (view == forgetPasswordText) {

            // The forgot-password dialog needs a non-empty entry. Online, it sends the entry with
            // the stored device key as USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD, and
            // onSyncStart then requests the reset email. Offline, it shows the no-internet dialog.
            final Dialog forgetPSDialog = new Dialog(RoboLauncherActivity.this, R.style.CustomDialogTheme);
            //setting custom layout to dialog
            forgetPSDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            forgetPSDialog.setContentView(R.layout.custom_forget_password);
            forgetPSDialog.setCanceledOnTouchOutside(false);
            forgetPSDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            forgetPSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            forgetPSDialog.show();
            final EditText edtForgetPS = (EditText) forgetPSDialog.findViewById(R.id.edtForgetPassword);

            // Set Font
            CommonUtils.setTypeface2(RoboLauncherActivity.this, forgetPSDialog.findViewById(R.id.txtForgetPS), getString(R.string.opensans_bold_3));
            CommonUtils.setTypeface2(RoboLauncherActivity.this, edtForgetPS, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(RoboLauncherActivity.this, forgetPSDialog.findViewById(R.id.btnCancel), getString(R.string.opensans_bold_3));
            CommonUtils.setTypeface2(RoboLauncherActivity.this, forgetPSDialog.findViewById(R.id.btnOk), getString(R.string.opensans_bold_3));

            //provide pressable button
            CommonUtils.setPressableBackground(this, forgetPSDialog.findViewById(R.id.btnOk), 0, R.color.register_button_primary, R.color.register_button_pressed, R.color.transparent_bg, R.color.transparent_bg);
            CommonUtils.setPressableBackground(this, forgetPSDialog.findViewById(R.id.btnCancel), 0, R.color.transparent_bg, R.color.cancel_button_pressed, R.color.transparent_bg, R.color.transparent_bg);

            forgetPSDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View eventSource) {
                    // hide keyboard
                    CommonUtils.hideKeyboard(RoboLauncherActivity.this, edtForgetPS);
                    forgetPSDialog.dismiss();
                }
            });
            forgetPSDialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View eventSource) {
                    if (TextUtils.isEmpty(edtForgetPS.getText().toString().trim())) {
                        CommonUtils.showToast(RoboLauncherActivity.this, getResources().getString(R.string.forgot_password_mandatory_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
                            CommonUtils.hideKeyboard(RoboLauncherActivity.this, edtForgetPS);
                            forgetPSDialog.dismiss();
                            String deviceKey = PrefUtils.getPreference("pref_key_device_code", "", RoboLauncherActivity.this);
                            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboLauncherActivity.this);
                            AsyncDataService apiService = getApiClient();
                            apiService.loginWithDeviceAuth(edtForgetPS.getText().toString().trim(), deviceKey, AppScreen.RequestType.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY_FORGET_PASSWORD, RoboLauncherActivity.this);
                        } else {
                            CommonUtils.showYesNoDialog(loginButton, RoboLauncherActivity.this, getResources().getString(R.string.al_no_internet_title), getResources().getString(R.string.al_no_internet_msg), RoboLauncherActivity.this);
                        }
                    }
                }
            });

        } else if (view == googleSignInButton) {
            // The result comes back under RC_SIGN_IN.
            startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
        } else if (view == facebookLoginButton) {
            // Asks for email, public profile and birthday; the registered FacebookCallback
            // receives the outcome.
            facebookLoginManager.logInWithReadPermissions(this,
                    Arrays.asList("email", "public_profile", "user_birthday"));
        }
    }

    private void doNothing() {
    }

    /**
     * Clickable part of the template-2 bottom note. Tapping it opens the terms dialog for viewing
     * only (isRegisterScreen true), so no registration starts.
     */
    class LoginNoteSpan extends ClickableSpan {

        String text;

        public LoginNoteSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            showTermsDialog(AppScreen.RequestType.USER_DEVICE_REGISTRATION_LOGIN, "", "", true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The link is drawn in the login-page text colour instead of the default link colour.
            ds.setColor(getResources().getColor(R.color.login_page_text_color));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent on this existing instance is routed with isResume true, so a deep link is
        // handled. With no data URI, isNotFromForeground false returns without replaying the
        // splash.
        handleLaunchIntent(intent, true, false);
    }

    /**
     * Routes a deep link whose "data" query parameter holds JSON with an inner "data" object
     * giving Feature, URL, CourseCode and ProductCode, each defaulting to 0 or "". Feature 1 plays
     * the URL, 4 and 5 open the store, 6 resolves the URL before playing, and 7 shows a
     * notification dialog. Any exception, such as a missing parameter or bad JSON, falls back to
     * the splash.
     */
    private void handleLaunchIntent(Intent intent, boolean isResume, boolean isNotFromForeground) {
        Log.d("SAN", "isResume-->" + isResume + "/isAppLaunched-->" + isNotFromForeground);
        Uri deepLink = null;
        deepLink = intent.getData();
        if (deepLink != null) {
            try {
                String notificationData = deepLink.getQueryParameter("data");
                JSONObject jsonData = new JSONObject(notificationData);
                int feature = 0;
                String url = "", courseCode = "", productCode = "";
                JSONObject dataObj = jsonData.getJSONObject("data");
                // For example, data={"data":{"Feature":6,"URL":"u"}} gives feature 6 and url "u",
                // with both codes blank, so playVideoUrl runs.
                feature = CommonUtils.hasJsonKey(dataObj, "Feature") ? dataObj.getInt("Feature") : 0;
                url = CommonUtils.hasJsonKey(dataObj, "URL") ? dataObj.getString("URL") : "";
                courseCode = CommonUtils.hasJsonKey(dataObj, "CourseCode") ? dataObj.getString("CourseCode") : "";
                productCode = CommonUtils.hasJsonKey(dataObj, "ProductCode") ? dataObj.getString("ProductCode") : "";
                switch (feature) {

                    case 1:
                        Intent i = new Intent(this, MTVideoPlayer.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isOriantationLocked", false);
                        bundle.putString("videopath", url);
                        bundle.putBoolean("isPlaying", true);
                        bundle.putBoolean("isOnline", true);
                        i.putExtras(bundle);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        break;
                    case 4:
                    case 5:
                        openStoreScreen(feature, url, courseCode, productCode);
                        break;
                    case 6:
                        playVideoUrl(url);
                        break;
                    case 7:
                        // Feature 7 parses the outer JSON, which must hold MessageList.Message; a
                        // null result shows no dialog.
                        if (!notificationData.isEmpty()) {
                            String messageList[] = parseMessageList(notificationData);
                            if (messageList != null) {
                                NotificationSlideDialog dialog = new NotificationSlideDialog(this, R.style.CustomDialogTheme);
                                dialog.showContent(messageList);
                                dialog.setCancelable(true);
                                dialog.show();
                            }
                        }
                        break;
                }
                boolean isLoggedOut = PrefUtils.getPreference("pref_key_user_logout", true, RoboLauncherActivity.this);
                // After routing, a resumed instance with a logged-in user finishes, so only the
                // opened target screen stays.
                if (isResume && !isLoggedOut) {
                    finish();
                    return;
                }
            } catch (Exception e) {
                if (getResources().getBoolean(R.bool.is_debug_enabled))
                    e.printStackTrace();
                if (template == 1) {
                    playSplashAnimation();
                } else {
                    playDcmSplashAnimation();
                }
            }
        } else if (!isNotFromForeground){
            // No data URI and not a fresh start (from showLoginScreen or onNewIntent): nothing to
            // do, and the splash is not replayed.
            return;
        } else {
            if (template == 1) {
                playSplashAnimation();
            } else {
                playDcmSplashAnimation();
            }
        }
    }

    /**
     * Works only when online. It first gets a token by authenticating with the stored credentials,
     * then fetches the store boards for the stored course code and saves them. Feature 4 opens the
     * web store, and feature 5 only records an analytics event.
     */
    private void openStoreScreen(final int notificationAction, final String urlString, final String courseCode, final String productCode) {
        if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
            String username = PrefUtils.getPreference("pref_key_user_name", "", RoboLauncherActivity.this);
            String password = PrefUtils.getPreference("pref_key_user_password", "", RoboLauncherActivity.this);
            CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), RoboLauncherActivity.this);
            ApiManager apiManager = ApiManager.getInstance(RoboLauncherActivity.this);
            AsyncDataService apiService = apiManager.getApiService();
            apiService.loginUser(username, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem syncItem) {
                    ApiManager apiManager = ApiManager.getInstance(RoboLauncherActivity.this);
                    AsyncDataService apiService = apiManager.getApiService();
                    String productCourseCode = PrefUtils.getPreference("pref_uservo_productvo_coursecode", "", RoboLauncherActivity.this);

                    apiService.fetchAppStoreBoardCourses(productCourseCode, "Android", AppScreen.RequestType.APP_STORE_BOARD_COURSES_LIST, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {


                            String boardData = syncItem.getName();
                            PrefUtils.savePreference("pref_key_store_borads", boardData, RoboLauncherActivity.this);
                            if (notificationAction == 4) {
                                HashMap<String, Object> notificationParams = new HashMap<>();
                                notificationParams.put("Action_performed", "online_store_notification");
                                CommonUtils.trackEvent(RoboLauncherActivity.this, notificationParams, "General_Action");
                                Intent intentCM = new Intent(RoboLauncherActivity.this, WebViewActivity.class);
                                String token = PrefUtils.getPreference("pref_key_user_token", "", RoboLauncherActivity.this);
                                String appId = getResources().getString(R.string.app_id);

                                String url = PrefUtils.getPreference("pref_dynamic_test_url",
                                        getResources().getString(R.string.dynamic_test_url),
                                        RoboLauncherActivity.this);

                                // The store URL template, from preferences or else the resource,
                                // is filled in order with the token, course code, product code and
                                // app id. The web view returns under request code 1003.
                                String theUrl = String.format(url, token, courseCode, productCode, appId);
                                intentCM.putExtra("url", theUrl);
                                intentCM.putExtra("isbackEnabled", false);
                                intentCM.putExtra("statusbartype", "D");
                                intentCM.putExtra("showHome", true);
                                intentCM.putExtra("showLoader", true);
                                intentCM.putExtra("showHeader", "");
                                startActivityForResult(intentCM, 1003);
                                if (getResources().getBoolean(R.bool.is_debug_enabled))
                                    Log.d("StoreUrl", String.format(url, "***", courseCode, productCode, appId));
                            } else {
                                HashMap<String, Object> notificationParams = new HashMap<>();
                                notificationParams.put("Action_performed", "native_store_notification");
                                CommonUtils.trackEvent(RoboLauncherActivity.this, notificationParams, "General_Action");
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
                    CommonUtils.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * Turns each entry of MessageList.Message into "text@image@link", using "NA" for a missing
     * key. For example, {"Text":"Hi"} gives "Hi@NA@NA". It returns null for an empty array or on
     * any parse error.
     */
    private String[] parseMessageList(String jsonStrings) {
        String[] messageList = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStrings);
            JSONArray jsonArray = jsonObject.getJSONObject("MessageList").getJSONArray("Message");
            if (jsonArray != null && jsonArray.length() > 0) {
                messageList = new String[jsonArray.length()];
                JSONObject tempObject;
                String text, image, link;
                for (int i = 0; i < jsonArray.length(); i++) {
                    tempObject = jsonArray.getJSONObject(i);
                    text = image = link = "NA";
                    if (tempObject.has("Text")) {
                        text = tempObject.getString("Text");
                    }
                    if (tempObject.has("Image")) {
                        image = tempObject.getString("Image");
                    }
                    if (tempObject.has("Link")) {
                        link = tempObject.getString("Link");
                    }
                    messageList[i] = text + "@" + image + "@" + link;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return messageList;
    }

    /**
     * Works only when online. It authenticates with the stored credentials for a token, then asks
     * the server for a playable path for the URL. The path, returned in the item's name, is opened
     * in the video player as an online stream.
     */
    private void playVideoUrl(final String url) {
        if (CommonUtils.isNetworkConnected(RoboLauncherActivity.this)) {
            String username = PrefUtils.getPreference("pref_key_user_name", "", RoboLauncherActivity.this);
            String password = PrefUtils.getPreference("pref_key_user_password", "", RoboLauncherActivity.this);
            CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), RoboLauncherActivity.this);
            ApiManager apiManager = ApiManager.getInstance(RoboLauncherActivity.this);
            AsyncDataService apiService = apiManager.getApiService();
            apiService.loginUser(username, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem syncItem) {
                    ApiManager apiManager = ApiManager.getInstance(RoboLauncherActivity.this);
                    AsyncDataService apiService = apiManager.getApiService();
                    apiService.checkContentAccess(url, "", AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            String path = syncItem.getName();
                            Intent intent = new Intent(RoboLauncherActivity.this, MTVideoPlayer.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isOriantationLocked", false);
                            bundle.putString("videopath", path);
                            bundle.putBoolean("isPlaying", true);
                            bundle.putBoolean("isOnline", true);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {
                            CommonUtils.dismissProgressDialog();
                        }
                    });
                }

                @Override
                public void onSyncEnd(SyncItem syncItem) {
                    CommonUtils.dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                // The loop body acts only at the last index, so the email fetch and registration
                // run once per result, whether or not the permissions were granted. For example,
                // with three permissions it runs at i = 2. Unlike showLoginScreen, it does not
                // route the launch intent when a device code already exists.
                if (permissions != null && permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (i == (permissions.length - 1)) {
                            fetchDeviceAccountEmail();
                            if (TextUtils.isEmpty(PrefUtils.getPreference("pref_key_device_code", "", RoboLauncherActivity.this))) {
                                registerDeviceIfNeeded(AppScreen.RequestType.USER_DEVICE_REGISTRATION, "", "", true);
                            }
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * showTerms true shows the terms dialog, whose Continue button calls registerDevice. false
     * registers straight away.
     */
    private void registerDeviceIfNeeded(final AppScreen.RequestType requestType, final String username, final String password, final boolean showTerms) {
        if (showTerms) {
            showTermsDialog(requestType, username, password, false);
        } else {
            registerDevice(requestType, username, password);
        }
    }

    /**
     * Collects push and advertising identifiers off the main thread, fills the shared DeviceInfo
     * and registers the device. The response comes back under the given request type to
     * onSyncStart or onSyncEnd.
     */
    private void registerDevice(final AppScreen.RequestType requestType, final String username, final String password) {
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RoboLauncherActivity.this);
            }

            @Override
            protected String[] doInBackground(Void... voids) {
                String fcmToken = "";
                String hmsToken = "";
                // Both slots start as "", so a failed or null token leaves an empty string rather
                // than null. Index 0 holds the FCM token and index 1 the advertising id.
                String[] tokensArray = new String[]{fcmToken,hmsToken};
                try {
                    fcmToken = FirebaseInstanceId.getInstance().getToken();
                    if (!TextUtils.isEmpty(fcmToken))
                        tokensArray[0] = fcmToken;
                    // The advertising id call blocks and must not run on the main thread. If it
                    // throws, an FCM token already saved in slot 0 is kept.
                    hmsToken = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(RoboLauncherActivity.this).getId();
                    tokensArray[1] = hmsToken;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Clears the video SDK's stored data as part of every device registration.
                VideoSDK videoSDK = VideoSDK.getInstance(RoboLauncherActivity.this, "", "", "", "");
                videoSDK.ClearData();
                return tokensArray;
            }

            @Override
            protected void onPostExecute(String[] tokens) {
                // save gcm token
                PrefUtils.savePreference("pref_key_gcm_id", tokens[0], RoboLauncherActivity.this);
                getUserDataStore().setDeviceID(CommonUtils.getAndroidId(RoboLauncherActivity.this));
                getUserDataStore().setDeviceImeiNo(CommonUtils.getDeviceId(RoboLauncherActivity.this));
                getUserDataStore().setGcmID(tokens[0]);
                getUserDataStore().setManufaturer(CommonUtils.getDeviceManufacturer());
                getUserDataStore().setModel(CommonUtils.getDeviceModel());
                getUserDataStore().setVersion(CommonUtils.getAppVersionName(RoboLauncherActivity.this));
                getUserDataStore().setWifiMacID(CommonUtils.getWifiMacAddress(RoboLauncherActivity.this));
                getUserDataStore().setDeviceSerialNo(CommonUtils.getDeviceSerial());
                getUserDataStore().setDeviceOS(CommonUtils.getOsVersion());
                getUserDataStore().setGoogleAdvertisingID(tokens[1]);

                //set the key for clever tap for push notifications
                if (!tokens[0].isEmpty()) {
                    try {
                        CleverTapAPI.getInstance(RoboLauncherActivity.this).data.pushFcmRegistrationId(tokens[0], true);
                    } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
                        e.printStackTrace();
                    } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
                        e.printStackTrace();
                    }
                }

                AsyncDataService apiService = getApiClient();
                // Sends the filled DeviceInfo with the given credentials, which are blank for the
                // plain registration.
                apiService.registerDevice(username, password, AppDataProvider.getInstance(RoboLauncherActivity.this).getDeviceInfo(), requestType, RoboLauncherActivity.this);
            }
        }.execute();
    }

    private void initSignInClients() {
        // Sets up Google sign-in to request the email. The Facebook app id is set before
        // sdkInitialize, and the login and callback managers are created here for facebookLogin
        // and onActivityResult to use.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Initialize Facebook SDK and login manager
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
        facebookLoginManager = LoginManager.getInstance();
        mFacebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check for existing Google Sign In account
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    }

    private void styleAuthButtons() {
        // Gives the login and register buttons rounded backgrounds with normal and pressed
        // colours; the register button gets transparent values in the second colour pair.
        CommonUtils.setRoundedBackground(this, loginButton, 0, R.color.login_button_color, R.color.login_button_pressed_color, R.color.login_button_color, R.color.login_button_pressed_color, 10);
        CommonUtils.setRoundedBackground(this, registerButton, 0, R.color.register_button_color, R.color.register_button_pressed_color, R.color.transparent_bg, R.color.transparent_bg, 10);
    }

}
