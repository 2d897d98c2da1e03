/*
 * Runs a sign-up screen that checks the entered mobile number with a one-time password (OTP), then
 * registers and logs in the user. Each server call reports back through onSyncStart or onSyncEnd.
 * These switch on the request type and start the next call: device tokens, device registration,
 * device-key login, OTP request, OTP check, registration, password login (skipped when a promo
 * code is given), user info, course list, then the category screen. mOTPNumber, mCountryCode,
 * mOTPDialog and otpTimer carry state along this chain. A deep link in the launching intent can
 * instead open a video, the web store or a message slider.
 */
package com.quanenia.robomateplus;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.DeviceInfo;
import com.quanenia.model.StudentProfile;
import com.quanenia.model.NotificationItem;
import com.quanenia.response.AuthResponse;
import com.quanenia.response.RegisterResponse;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.AppDataProvider;
import com.quanenia.robomateplus.circularslider.NotificationSlideDialog;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lorritra.WebViewActivity;
import lorritra.listener.AlertListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.MTVideoPlayer;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.TextDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, sync and alert listener, so one onClick and one pair of sync
 * callbacks serve every button and every request this screen starts with itself as listener.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener,
        SyncListener, AlertListener {

    RelativeLayout mainContainer;
    EditText fullNameField;
    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText passwordField;

    EditText mobileField;
    EditText promoCodeField;

    Button submitButton;

    ImageView logoImage;
    TextView alreadyRegisterText;
    TextView poweredByText;
    TextView bottomNote;
    TextView headerText;
    TextView versionText;
    TextView promoCodeHint;

    TextInputLayout mobileLayout;

    /**
     * OTP dialog, built on the first generated OTP and reused for resends. It is set back to null
     * whenever it is dismissed, so the next OTP request builds a fresh one.
     */
    private Dialog mOTPDialog = null;
    private Button mBtnGenerateOTP, mBtnVerifyOTP, mBtnReSendOTP;
    /**
     * Empty until the server verifies an OTP, then holds the value from the verify response. It is
     * set to "0" at start when the SIM country code is not 91. onClick treats any value other than
     * empty or "0" as an already verified number and goes straight to registration.
     */
    private String mOTPNumber = "";
    /**
     * Country calling code joined in front of the mobile number sent to the server. After
     * configureWindow it holds either "91" or empty.
     */
    private String mCountryCode;
    private EditText mEdtVeifyOTP;
    /**
     * Parses and stores the user info and course list responses inside UserDataTask.
     */
    private DataSyncManager mLandingPageHelper;
    private TextView mTvResendHelpText, mTvShowTime, mTvClose;

    /**
     * Countdown shown in the OTP dialog; null whenever no countdown is running.
     */
    CountDownTimer otpTimer = null;

    /**
     * Collects each of the six permissions not yet granted and asks for all of them in one system
     * prompt under request code 1002. The answer is not acted on; see onRequestPermissionsResult.
     */
    private void requestRequiredPermissions() {
        int getAccountsPermissionPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        int readExternalStoragePermissionPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int readPhoneStatePermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int readFineLocationPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readCoarseLocationPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int cameraPermissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        List<String> permissionsNeeded = new ArrayList<String>();

        if (getAccountsPermissionPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
        }

        if (readExternalStoragePermissionPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (readPhoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (readFineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (readCoarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }


        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        // With every permission already granted no prompt is shown, so the result callback fires
        // only after a real request.
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    1002);
        }

    }

    /**
     * Serves deep-link features 4 and 5. It first logs in again with the stored user name and
     * password, then fetches the store board courses for the stored course code and saves the
     * response name under pref_key_store_borads. Without a network connection nothing happens and
     * no message is shown. If either request fails, the progress dialog is dismissed and the
     * generic error toast appears.
     */
    private void launchStore(int learningType, String title, String courseCode, String productCode) {
        if (CommonUtils.isNetworkConnected(RegisterActivity.this)) {
            String userName = PrefUtils.getPref("pref_key_user_name", "", RegisterActivity.this);
            String password = PrefUtils.getPref("pref_key_user_password", "", RegisterActivity.this);
            CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), RegisterActivity.this);
            // The board request is nested in the login's success callback, so it runs only after
            // the login succeeds.
            ApiManager.getInstance(RegisterActivity.this).getApi().loginUser(userName, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem response) {
                    ApiManager.getInstance(RegisterActivity.this).getApi().fetchAppStoreBoardCourses(PrefUtils.getPref("pref_uservo_productvo_coursecode", "", RegisterActivity.this), "Android", AppScreen.RequestType.APP_STORE_BOARD_COURSES_LIST, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem response) {
                            // Dismissed before branching so the spinner closes on both feature
                            // paths.
                            CommonUtils.dismissProgressDialog();
                            PrefUtils.setPref("pref_key_store_borads", response.getName(), RegisterActivity.this);
                            // Feature 4 opens the filled test URL in the in-app web view with back
                            // and home disabled. Feature 5 only records the native-store analytics
                            // event.
                            if (learningType == 4) {
                                HashMap<String, Object> prop = new HashMap<String, Object>();
                                prop.put("Action_performed", "online_store_notification");
                                CommonUtils.trackEvent(RegisterActivity.this, prop, "General_Action");
                                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                                String token = PrefUtils.getPref("pref_key_user_token", "", RegisterActivity.this);
                                String appId = getResources().getString(R.string.app_id);
                                // A template saved in preferences takes precedence over the
                                // dynamic_test_url resource.
                                String webUrl = PrefUtils.getPref("pref_dynamic_test_url", getResources().getString(R.string.dynamic_test_url), RegisterActivity.this);
                                // The template is filled with token, course code, product code and
                                // app id in that order, so its placeholders must take four
                                // arguments in that order. For example, a template ending in
                                // "?t=%s&c=%s&p=%s&a=%s" receives all four.
                                webUrl = String.format(webUrl, new Object[]{token, courseCode, productCode, appId});
                                intent.putExtra("url", webUrl);
                                intent.putExtra("isbackEnabled", false);
                                intent.putExtra("statusbartype", "D");
                                intent.putExtra("showHome", false);
                                intent.putExtra("showLoader", true);
                                intent.putExtra("showHeader", "");
                                startActivity(intent);
                                // The final URL carries the user token and is logged only in debug
                                // builds.
                                if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                    Log.d("StoreUrl", webUrl);
                                }
                            } else {
                                HashMap<String, Object> prop = new HashMap<String, Object>();
                                prop.put("Action_performed", "native_store_notification");
                                CommonUtils.trackEvent(RegisterActivity.this, prop, "General_Action");
                            }

                        }

                        @Override
                        public void onSyncEnd(SyncItem response) {
                            CommonUtils.dismissProgressDialog();
                            CommonUtils.showToast(RegisterActivity.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    });
                }

                @Override
                public void onSyncEnd(SyncItem response) {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(RegisterActivity.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            });
        }
    }

    /**
     * Writes the profile fields returned for the new user into preferences. It resets every
     * product, course, subscription, batch, centre and referral key to an empty or default value,
     * so no value from an earlier account is left. Batch and centre codes reset to "0" rather than
     * empty, and isonline resets to true. Runs on the UserDataTask background thread.
     */
    private void saveUserProfile(StudentProfile studentProfile) {
        PrefUtils.setPref("pref_uservo_usercode", studentProfile.getUserCode(), this);

        PrefUtils.setPref("pref_key_user_spicode", studentProfile.getStudentCode(), this);
        PrefUtils.setPref("pref_uservo_firstname", studentProfile.getFName(), this);
        PrefUtils.setPref("pref_uservo_lastname", studentProfile.getLName(), this);
        PrefUtils.setPref("pref_uservo_doa", studentProfile.getDateOfAdmission(), this);
        PrefUtils.setPref("pref_uservo_contact1", studentProfile.getContactNo1(), this);
        PrefUtils.setPref("pref_uservo_contact2", studentProfile.getContactNo2(), this);
        PrefUtils.setPref("pref_uservo_emailid", studentProfile.getEmailId(), this);

        PrefUtils.setPref("pref_key_profile_image", studentProfile.getProfilePicUrl(), this);

        PrefUtils.setPref("pref_uservo_productvo_validitystartdate", "", this);
        PrefUtils.setPref("pref_uservo_productvo_validityenddate", "", this);
        // These three keys are scoped per user: with a user code of 1234 this key becomes
        // "1234_pref_uservo_productvo_productcode". The user code is written above, before these
        // keys are built.
        PrefUtils.setPref(String.format("%1$s_pref_uservo_productvo_productcode", CommonUtils.getUserCode(this)), "", this);
        PrefUtils.setPref(String.format("%1$s_pref_uservo_productvo_userproductcode", CommonUtils.getUserCode(this)), "", this);
        PrefUtils.setPref(String.format("%1$s_pref_uservo_productvo_productname", CommonUtils.getUserCode(this)), "", this);
        PrefUtils.setPref("pref_uservo_productvo_coursecode", "", this);
        PrefUtils.setPref("pref_uservo_productvo_coursename", "", this);

        PrefUtils.setPref("pref_uservo_productvo_coursedisplayname", "", this);
        PrefUtils.setPref("pref_uservo_productvo_isonline", true, this);
        PrefUtils.setPref("pref_uservo_productvo_subscriptiontype", "", this);

        PrefUtils.setPref("pref_uservo_productvo_subjectList", "", this);
        PrefUtils.setPref("pref_productvo_monthly_subscription", false, this);

        PrefUtils.setPref("pref_uservo_productvo_batchname", "", this);
        PrefUtils.setPref("pref_uservo_productvo_batchcode", "0", this);

        PrefUtils.setPref("pref_uservo_productvo_centercode", "0", this);
        PrefUtils.setPref("pref_uservo_productvo_centername", "", this);
        PrefUtils.setPref("pref_uservo_productvo_dbname", "", this);
        PrefUtils.setPref("pref_key_referal_count", "", this);
        PrefUtils.setPref("pref_key_referal_code", "", this);
    }

    /**
     * Reads MessageList.Message from the deep-link JSON and returns one packed string per message.
     * A missing Text, Image or Link becomes "NA". Returns null when the array is empty or when the
     * MessageList or Message key cannot be parsed, so callers must check for null.
     */
    private String[] parseMessageList(String jsonString) {
        String[] list = null;
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONObject object1 = obj.getJSONObject("MessageList");
            JSONArray messageList = object1.getJSONArray("Message");
            if (messageList != null && messageList.length() > 0) {
                list = new String[messageList.length()];
                for (int i = 0; i < messageList.length(); i++) {
                    JSONObject messageObject = messageList.getJSONObject(i);
                    // Defaults used for any key the message object lacks.
                    String message = "NA".intern();
                    String imgUrl = "NA".intern();
                    String postUrl = "NA".intern();

                    if (messageObject.has("Text"))
                        message = messageObject.getString("Text");
                    if (messageObject.has("Image"))
                        imgUrl = messageObject.getString("Image");
                    if (messageObject.has("Link"))
                        postUrl = messageObject.getString("Link");

                    // Each entry is packed as "text@image@link"
                    list[i] = message + "@" + imgUrl + "@" + postUrl;
                }

                return list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Acts on a deep link only when the launching intent carries a data URI. Feature picks the
     * action: 1 plays the URL value directly, 4 and 5 go to launchStore, 6 goes to openVideo, and
     * 7 shows the messages in a slide dialog. Any other value, including the default 0 when
     * Feature is absent, does nothing. Any exception, such as malformed JSON, is swallowed and
     * printed only in debug builds.
     */
    private void handleDeepLink() {
        Uri data = getIntent().getData();
        if (data != null) {
            try {
                // The deep link carries its payload as JSON in the "data" query parameter
                String deepLinkData = data.getQueryParameter("data");
                // A data parameter that is not valid JSON throws here and is caught at the end of
                // the method.
                JSONObject jsonObject = new JSONObject(deepLinkData);

                int learningType = 0;
                String title = "";
                String courseCode = "";
                String productCode = "";

                if (CommonUtils.hasJsonKey(jsonObject, "Feature"))
                    learningType = jsonObject.getInt("Feature");

                // The URL value is kept in title and serves as the video path for features 1 and
                // 6.
                if (CommonUtils.hasJsonKey(jsonObject, "URL"))
                    title = jsonObject.getString("URL");

                if (CommonUtils.hasJsonKey(jsonObject, "CourseCode"))
                    courseCode = jsonObject.getString("CourseCode");

                if (CommonUtils.hasJsonKey(jsonObject, "ProductCode"))
                    productCode = jsonObject.getString("ProductCode");

                switch (learningType) {
                    case 1:
                        // Feature 1 hands the URL straight to the player with no login or access
                        // check, unlike feature 6.
                        Intent videoIntent = new Intent(this, MTVideoPlayer.class);
                        Bundle b = new Bundle();
                        b.putBoolean("isOriantationLocked", false);
                        b.putString("videopath", title);
                        b.putBoolean("isPlaying", true);
                        b.putBoolean("isOnline", true);
                        videoIntent.putExtras(b);
                        videoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(videoIntent);
                        break;
                    case 4:
                    case 5:
                        launchStore(learningType, title, courseCode, productCode);
                        break;
                    case 6:
                        openVideo(title);
                        break;
                    case 7:
                        // parseMessageList reads the whole deep-link JSON string, not a sub-field
                        // of it.
                        if (!deepLinkData.isEmpty()) {
                            String[] messageList = parseMessageList(deepLinkData);
                            if (messageList != null) {
                                NotificationSlideDialog slideDialog = new NotificationSlideDialog(RegisterActivity.this, R.style.CustomDialogTheme);
                                slideDialog.showContent(messageList);
                                slideDialog.setCancelable(true);
                                slideDialog.show();
                            }

                        }
                        break;
                }
            } catch (Exception ex) {
                if (getResources().getBoolean(R.bool.is_debug_enabled))
                    ex.printStackTrace();
            }
        }
    }

    /**
     * Logs in with the stored credentials, then asks the server for access to videoPath. The name
     * in the success response is the URL handed to the player. Nothing happens without a network
     * connection. If either request fails, the progress dialog is dismissed and the generic error
     * toast appears.
     */
    private void openVideo(final String videoPath) {
        if (CommonUtils.isNetworkConnected(this)) {
            String userName = PrefUtils.getPref("pref_key_user_name", "", RegisterActivity.this);
            String password = PrefUtils.getPref("pref_key_user_password", "", RegisterActivity.this);
            CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), RegisterActivity.this);
            ApiManager.getInstance(RegisterActivity.this).getApi().loginUser(userName, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem response) {
                    ApiManager.getInstance(RegisterActivity.this).getApi().checkContentAccess(videoPath, "", AppScreen.RequestType.USER_ACCESS_CONTENT_URL_EXTERNAL, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem response) {
                            CommonUtils.dismissProgressDialog();
                            String videoUrl = response.getName();
                            Intent videoIntent = new Intent(RegisterActivity.this, MTVideoPlayer.class);
                            Bundle b = new Bundle();
                            b.putBoolean("isOriantationLocked", false);
                            b.putString("videopath", videoUrl);
                            b.putBoolean("isPlaying", true);
                            b.putBoolean("isOnline", true);
                            videoIntent.putExtras(b);
                            // SINGLE_TOP reuses a player already at the top of the task instead of
                            // stacking another.
                            videoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(videoIntent);
                        }

                        @Override
                        public void onSyncEnd(SyncItem response) {
                            CommonUtils.dismissProgressDialog();
                            CommonUtils.showToast(RegisterActivity.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    });
                }

                @Override
                public void onSyncEnd(SyncItem response) {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(RegisterActivity.this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            });
        }
    }

    /**
     * Gives the submit button pressed and default colours through CommonUtils, and gives the form
     * container a white rounded background. Must run after bindViews, which assigns submitButton
     * and dataContainer.
     */
    private void styleSubmitButton() {
        int padding = 10;
        int pressedTextColor = R.color.transparent_bg;
        int defaultTextColor = R.color.register_button_color;
        int pressedBgColor = R.color.register_button_pressed_color;
        int defaultBgColor = R.color.register_button_color;
        CommonUtils.setRoundedBackground(this, submitButton, 1, pressedTextColor, pressedBgColor, defaultBgColor, defaultTextColor, padding);

        int whiteColor = 0xffffffff;
        int strokeColor = 0xffffffff;
        // The eight radii are four corners, each with an x and a y radius, so every corner is
        // rounded by 12 pixels with a 1-pixel white stroke.
        Drawable drawable = CommonUtils.createRoundedDrawable(whiteColor, new float[]{12, 12, 12, 12, 12, 12, 12, 12}, 1, strokeColor);
        dataContainer.setBackground(drawable);
    }

    /**
     * Form container styled in styleSubmitButton and assigned in bindViews.
     */
    LinearLayout dataContainer;

    /**
     * Sets a sensor-driven portrait or landscape orientation, fixes the country code, and colours
     * the status bar on API 21 and above. Must run before bindViews, which reads mCountryCode and
     * mOTPNumber to choose the mobile hint and prefix.
     */
    private void configureWindow() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Country code and OTP verification are only used for India ("91")
        mCountryCode = CommonUtils.getSimCountryCode(this);
        // Any other code clears mCountryCode and sets mOTPNumber to "0". That "0" later selects
        // the plain floating hint in bindViews.
        if (!mCountryCode.equalsIgnoreCase("91")) {
            mCountryCode = "";
            mOTPNumber = "0";
        }

        // Status bar colouring needs API 21; older versions keep the theme default.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.splash_statusbar));
        }
    }

    /**
     * Applies the regular font to the text fields and labels and the bold font to the two buttons.
     * The views must already be bound.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(this, headerText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, firstNameField, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, lastNameField, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, emailField, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, passwordField, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, mobileField, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, bottomNote, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, promoCodeHint, getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(this, submitButton, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, mBtnGenerateOTP, getString(R.string.opensans_bold_3));
    }

    /**
     * Returns the shared DeviceInfo held by AppDataProvider, so the values set in
     * fetchDeviceTokens are the ones registerDevice sends.
     */
    private DeviceInfo getDeviceInfo() {
        return AppDataProvider.getInstance(this).getDeviceInfo();
    }

    /**
     * Finds every form view, prefills email and mobile from stored defaults, builds the underlined
     * already-registered link and the clickable terms span, and sets the mobile hint. It also
     * creates mLandingPageHelper. The prefilled email is kept in defaultEmail so analytics can
     * report whether the user changed it.
     */
    private void bindViews() {
        mLandingPageHelper = new DataSyncManager();
        mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
        firstNameField = (EditText) findViewById(R.id.edtFirstName);
        lastNameField = (EditText) findViewById(R.id.edtLastName);
        emailField = (EditText) findViewById(R.id.edtEmailId);
        logoImage = (ImageView) findViewById(R.id.img_registerrobologo);
        defaultEmail = PrefUtils.getPref("pref_key_udefault_email_id", "", this);
        emailField.setText(defaultEmail);
        passwordField = (EditText) findViewById(R.id.edtPassword);
        mobileField = (EditText) findViewById(R.id.edtMobileNo);
        mobileLayout = (TextInputLayout) findViewById(R.id.mobilenolayout);
        fullNameField = (EditText) findViewById(R.id.edtFullName);
        String mobileNo = PrefUtils.getPref("pref_key_udefault_mobile_id", "", this);
        mobileField.setText(mobileNo);
        promoCodeField = (EditText) findViewById(R.id.edtPromoCode);
        submitButton = (Button) findViewById(R.id.btnsubmit);
        bottomNote = (TextView) findViewById(R.id.txtBottom);
        versionText = (TextView) findViewById(R.id.reg_version_name);
        versionText.setText("Version: " + CommonUtils.getAppVersionName(this));
        alreadyRegisterText = (TextView) findViewById(R.id.txt_already_register);
        alreadyRegisterText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.reg_already_register) + "</u>"));

        // Characters 56-76 of the bottom note are the clickable terms link
        String bottomText = getResources().getString(R.string.reg_bottom_note);
        SpannableString spannableString = new SpannableString(bottomText);
        // The resource string must be at least 76 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        spannableString.setSpan(new TermsClickableSpan(getResources().getString(R.string.reg_bottom_note)), 56, 76, 0);
        bottomNote.setText(spannableString);
        bottomNote.setMovementMethod(LinkMovementMethod.getInstance());

        mBtnGenerateOTP = (Button) findViewById(R.id.verify_mobile_no_btn);
        TextView countryCodeText = (TextView) findViewById(R.id.country_code);
        // Shows "+91", or just "+" when the country code was cleared.
        countryCodeText.setText("+" + mCountryCode);
        CommonUtils.setTypeface2(this, countryCodeText, getString(R.string.opensans_bold_3));
        poweredByText = (TextView) findViewById(R.id.txtPoweredBy);
        CommonUtils.setTextViewStyle(this, poweredByText, "\u01a8", getResources().getColor(R.color.white), 0, -1.0F);

        headerText = (TextView) findViewById(R.id.txtHeader);
        String headerTextValue = String.format(getResources().getString(R.string.reg_header_note), getResources().getString(R.string.custom_app_name));
        headerText.setText(headerTextValue);

        promoCodeHint = (TextView) findViewById(R.id.txt_tap_to_promocode);
        dataContainer = (LinearLayout) findViewById(R.id.reg_data_container);

        // With a cleared country code the layout shows a floating "Mobile" hint. Otherwise the
        // code is drawn as a left drawable inside the field, padded by 20 pixels per character, so
        // "+91" gives 60 pixels.
        if (mOTPNumber.equalsIgnoreCase("0"))
            mobileLayout.setHint("Mobile");
        else {
            mobileLayout.setHint("");
            String countryCode = "+" + mCountryCode;
            mobileField.setCompoundDrawablesWithIntrinsicBounds(new TextDrawable(countryCode), null, null, null);
            mobileField.setCompoundDrawablePadding(countryCode.length() * 20);
            mobileField.setHint("Mobile");
        }

        // Copy and paste are blocked on every form field.
        CommonUtils.disableCopyPaste(firstNameField, this);
        CommonUtils.disableCopyPaste(lastNameField, this);
        CommonUtils.disableCopyPaste(emailField, this);
        CommonUtils.disableCopyPaste(passwordField, this);
        CommonUtils.disableCopyPaste(mobileField, this);
        CommonUtils.disableCopyPaste(promoCodeField, this);
        CommonUtils.disableCopyPaste(fullNameField, this);
    }

    /**
     * Routes the four main-screen views to onClick. The OTP dialog's views are wired when that
     * dialog is built.
     */
    private void setListeners() {
        submitButton.setOnClickListener(this);
        mBtnGenerateOTP.setOnClickListener(this);
        promoCodeHint.setOnClickListener(this);
        alreadyRegisterText.setOnClickListener(this);
    }

    /**
     * Plays the zoom-in animation on the form container and makes the container visible as the
     * animation starts.
     */
    private void startEntryAnimation() {
        Animation animation = AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.zoom_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mainContainer.startAnimation(animation);
    }

    /**
     * Checks full name, email presence, email format, password and mobile in that order. It stops
     * at the first failure, shows its toast and focuses that field. Last name and promo code are
     * optional here.
     */
    private boolean validateInputs() {
        String fullName = fullNameField.getText().toString();
        String emailId = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();

        EditText focusView = null;
        boolean isValid = true;

        if (fullName.equals("")) {
            isValid = false;
            CommonUtils.showToast(this, getResources().getString(R.string.alert_full_name_blank_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
            focusView = fullNameField;
        } else if (emailId.equals("")) {
            isValid = false;
            CommonUtils.showToast(this, getResources().getString(R.string.alert_emailid_blank_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
            focusView = emailField;
        } else if (!CommonUtils.isValidEmail(emailId)) {
            isValid = false;
            CommonUtils.showToast(this, getResources().getString(R.string.alert_emailid_invalid_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
            focusView = emailField;
        } else if (password.equals("")) {
            isValid = false;
            CommonUtils.showToast(this, getResources().getString(R.string.alert_password_blank_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
            focusView = passwordField;
        } else if (mobile.equals("")) {
            isValid = false;
            CommonUtils.showToast(this, getResources().getString(R.string.alert_mobile_fields), Toast.LENGTH_SHORT, Gravity.CENTER);
            focusView = mobileField;
        }

        // Every failing branch sets focusView, so it is non-null whenever isValid is false.
        if (!isValid) {
            focusView.requestFocus();
        }

        return isValid;
    }

    /**
     * Starts the OTP chain. On a background thread it reads the Firebase token and the advertising
     * id. Back on the main thread it fills the shared DeviceInfo and registers the device, which
     * reports to onSyncStart or onSyncEnd. The progress dialog opened here stays up until the OTP
     * arrives or an error dismisses it. Submit, the verify-mobile button and resend all use this
     * method.
     */
    private void fetchDeviceTokens() {
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RegisterActivity.this);
            }

            @Override
            protected String[] doInBackground(Void... voids) {
                // Index 0 is the messaging token and index 1 the advertising id. Each stays empty
                // if it cannot be read, and registration continues with the empty value.
                String[] tokens = {"", ""};
                // A null or empty token leaves index 0 empty rather than failing the task.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();

                if (!TextUtils.isEmpty(refreshedToken))
                    tokens[0] = refreshedToken;
                try {
                    // The advertising id lookup blocks, which is why it runs here and not on the
                    // main thread.
                    tokens[1] = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(RegisterActivity.this).getId();
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException ex) {
                    ex.printStackTrace();
                } catch (GooglePlayServicesRepairableException ex) {
                    ex.printStackTrace();
                }
                return tokens;
            }

            @Override
            protected void onPostExecute(String[] strings) {
                onTokens(strings);
            }

            // Runs from onPostExecute on the main thread, so it can start the network request and
            // touch the activity.
            protected void onTokens(final String[] tokens) {
                PrefUtils.setPref("pref_key_gcm_id", tokens[0], RegisterActivity.this);

                getDeviceInfo().setDeviceID(CommonUtils.getAndroidId(RegisterActivity.this));
                getDeviceInfo().setDeviceImeiNo(CommonUtils.getDeviceId(RegisterActivity.this));
                getDeviceInfo().setGcmID(tokens[0]);

                getDeviceInfo().setManufaturer(CommonUtils.getDeviceManufacturer());
                getDeviceInfo().setModel(CommonUtils.getDeviceModel());
                getDeviceInfo().setVersion(CommonUtils.getAppVersionName(RegisterActivity.this));
                getDeviceInfo().setWifiMacID(CommonUtils.getWifiMacAddress(RegisterActivity.this));
                getDeviceInfo().setDeviceSerialNo(CommonUtils.getDeviceSerial());
                getDeviceInfo().setDeviceOS(CommonUtils.getOsVersion());
                getDeviceInfo().setGoogleAdvertisingID(tokens[1]);

                // The device is registered with an empty user name and password. Success arrives
                // as USER_DEVICE_REGISTRATION.
                ApiManager.getInstance(RegisterActivity.this).getApi().registerDevice("", "", getDeviceInfo(), AppScreen.RequestType.USER_DEVICE_REGISTRATION, RegisterActivity.this);
            }
        }.execute();

    }

    /**
     * Email prefilled from preferences. Analytics compare the email field against it to report
     * Email_id_modified.
     */
    String defaultEmail = "";

    /**
     * Builds the student record from the form, including the verified OTP value, closes any open
     * OTP dialog, and sends the registration. The result arrives as USER_REGISTRATION. The full
     * name field fills the first name.
     */
    private void registerUser() {
        StudentProfile student = new StudentProfile();
        student.setFName(fullNameField.getText().toString().trim());
        student.setLName(lastNameField.getText().toString().trim());
        student.setEmailId(emailField.getText().toString().trim());
        student.setPassword(passwordField.getText().toString().trim());
        // For example, code "91" and mobile "9000000000" are sent as "919000000000". With a
        // cleared code only the digits are sent.
        student.setContactNo1(mCountryCode + mobileField.getText().toString().trim());
        student.setPromoCode(promoCodeField.getText().toString().trim());
        student.setStrOTP(mOTPNumber);

        if (mOTPDialog != null && mOTPDialog.isShowing()) {
            mOTPDialog.dismiss();
            mOTPDialog = null;
        }

        CommonUtils.showProgressDialog("Please wait. Registering user.", this);
        ApiManager.getInstance((RegisterActivity.this)).getApi().registerStudent(student, AppScreen.RequestType.USER_REGISTRATION, this);
    }

    /**
     * Unlocks the OTP input, disables resend and counts down the waiting time in milliseconds. The
     * time comes from preferences, falling back to the otp_waiting_time resource. Resend is
     * enabled only when the countdown finishes. Called after every generated OTP, including
     * resends.
     */
    private void startOtpCountdown() {
        mEdtVeifyOTP.setHint("Enter OTP");
        mEdtVeifyOTP.setHintTextColor(Color.GRAY);
        mEdtVeifyOTP.setFocusable(true);
        mEdtVeifyOTP.setCursorVisible(true);
        mEdtVeifyOTP.setFocusableInTouchMode(true);
        mEdtVeifyOTP.setEnabled(true);
        mEdtVeifyOTP.requestFocus();
        mTvClose.setEnabled(true);
        mTvClose.setAlpha(1f);

        mBtnReSendOTP.setEnabled(false);
        mBtnReSendOTP.setAlpha(0.5f);

        long otpWaitingTime = PrefUtils.getPref("pref_otp_waiting_time", getResources().getInteger(R.integer.otp_waiting_time), this);
        // Ticks every 500 ms so the shown seconds stay close to the real remaining time.
        otpTimer = new CountDownTimer(otpWaitingTime, 500) {
            @Override
            public void onTick(long milisecondTime) {
                // Remaining whole seconds are shown as mm:ss; for example, 65400 ms gives 65 s and
                // "01:05".
                long seconds = milisecondTime / 1000;

                mTvShowTime.setTextAppearance(getApplicationContext(), R.style.boldText);
                mTvShowTime.setText(String.format("%02d", seconds / 60) + ":"
                        + String.format("%02d", seconds % 60));
            }

            @Override
            public void onFinish() {
                mTvResendHelpText.setTextColor(Color.BLACK);

                mBtnReSendOTP.setEnabled(true);
                mBtnReSendOTP.setAlpha(1f);
            }
        };
        otpTimer.start();
    }

    /**
     * Stops any running countdown and clears the field. Also valid when no countdown is running.
     */
    private void cancelOtpTimer() {
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        otpTimer = null;
    }

    /**
     * Success callback for every request this activity starts with itself as listener. Each case
     * stores what it needs and starts the next step. The progress dialog stays open across chained
     * steps and is dismissed where a step waits for the user or the chain ends.
     */
    @Override
    public void onSyncStart(SyncItem response) {
        AppScreen.RequestType requestType = response.getRequest();
        switch (requestType) {
            case USER_REGISTRATION:
                // Registration success is cast to AuthResponse, so the type the API layer delivers
                // for this request type must match.
                AuthResponse registerResponse = (AuthResponse) response;
                // The stored credentials are reused by later logins, including the deep-link store
                // and video flows.
                PrefUtils.setPref("pref_key_user_name", registerResponse.getUserName(), this);
                PrefUtils.setPref("pref_key_user_password", registerResponse.getPassword(), this);
                CommonUtils.showToast(this, response.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);

                // Analytics are sent only when online. Missing CleverTap metadata or permissions
                // are ignored, so registration continues either way.
                if (CommonUtils.isNetworkConnected(RegisterActivity.this)) {
                    try {
                        CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(getApplicationContext());
                        if (getResources().getBoolean(R.bool.is_debug_enabled))
                            CleverTapAPI.setDebugLevel(1277182231);
                        cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true);
                        HashMap<String, Object> props = new HashMap<String, Object>();
                        props.put("UniqueID", CommonUtils.getAndroidId(this));
                        props.put("DeviceType", "ANDROID");
                        props.put("First_Name", fullNameField.getText().toString().trim());
                        props.put("Last_Name", lastNameField.getText().toString().trim());
                        props.put("Email_id", emailField.getText().toString().trim());
                        boolean emailModified = true;
                        // Email_id_modified is false only when the field still equals the
                        // prefilled email.
                        if (defaultEmail.equals(emailField.getText().toString().trim())) {
                            emailModified = false;
                        }
                        props.put("Email_id_modified", emailModified);
                        props.put("Country_Code", mCountryCode);
                        props.put("Mobile_no", mobileField.getText().toString().trim());
                        props.put("Promo_code", promoCodeField.getText().toString().trim());
                        // OTP_verified is "Yes" for any non-empty mOTPNumber.
                        props.put("OTP_verified", mOTPNumber.isEmpty() ? "No" : "Yes");
                        props.put("Terms_clicked", mIsTermsClicked ? "Yes" : "No");
                        props.put("Progress ", "success");
                        props.put("AppName", getResources().getString(com.lanvizo.videosdk.R.string.app_name));
                        cleverTapDefaultInstance.event.push("Signup_Success", props);
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
                                getResources().getString(R.string.apps_flyer_registration), props);
                    } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {

                    }
                }

                // Without a promo code the user is logged in at once and the chain continues to
                // user info. With a promo code the screen closes after the toast.
                if (TextUtils.isEmpty(promoCodeField.getText().toString())) {
                    ApiManager.getInstance(RegisterActivity.this).getApi().loginUser(registerResponse.getUserName(),
                            registerResponse.getPassword(), AppScreen.RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, this);
                    return;
                }
                CommonUtils.dismissProgressDialog();
                finish();
                break;
            case USER_AUTHENTICATION_USERNAME_PASSWORD:
                // Login success is cast to RegisterResponse here, the other way round from the
                // registration case.
                RegisterResponse authResponse = (RegisterResponse) response;
                PrefUtils.setPref("pref_key_user_name", authResponse.getUserName(), this);
                PrefUtils.setPref("pref_key_user_password", authResponse.getPassword(), this);
                // Fetches the user profile; UserDataTask stores the response in the background.
                ApiManager.getInstance(this).getApi().fetchUserInfo("", (NotificationItem) null, AppScreen.RequestType.USER_INFO, this);
                break;
            case USER_DEVICE_REGISTRATION:
                // The response name is the device code. It is stored because the OTP request and
                // the OTP verification both read it back.
                PrefUtils.setPref("pref_key_device_code", response.getName(), this);
                ApiManager.getInstance(RegisterActivity.this).getApi().loginWithDeviceAuth("", response.getName(),
                        AppScreen.RequestType.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY, this);
                break;
            case USER_AUTHENTICATION_UNIQUE_DEVICE_KEY:
                String padeviceKey = PrefUtils.getPref("pref_key_device_code", "", this);
                // Requests an OTP for the country code joined with the trimmed mobile number, for
                // example "919000000000".
                ApiManager.getInstance(this).getApi().requestOtp(mCountryCode + mobileField.getText().toString().trim(), padeviceKey, AppScreen.RequestType.USER_GENERATE_OTP, this);
                break;
            case USER_GENERATE_OTP:
                CommonUtils.dismissProgressDialog();
                // The dialog is built only once while it stays open; a resend reuses it and only
                // restarts the countdown below.
                if (mOTPDialog == null) {
                    mOTPDialog = new Dialog(this, R.style.CustomDialogTheme);
                    mOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    if (CommonUtils.isMobileUserAgent(this)) {
                        mOTPDialog.setContentView(R.layout.mobile_otp_validation_mobile);
                    } else
                        mOTPDialog.setContentView(R.layout.mobile_otp_validation);

                    // Not cancelable, so it closes only through the close label or a successful
                    // verification.
                    mOTPDialog.setCancelable(false);
                    mOTPDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    mOTPDialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(getResources().getColor(
                                    android.R.color.transparent)));

                    TextView lblTitle = (TextView) mOTPDialog.findViewById(R.id.tv_otp_title);
                    TextView lblHeader1 = (TextView) mOTPDialog.findViewById(R.id.tv_otp_header1);
                    TextView lblHeader2 = (TextView) mOTPDialog.findViewById(R.id.lbl_header2);
                    TextView lblTime = (TextView) mOTPDialog.findViewById(R.id.lbl_time);

                    CommonUtils.setTypeface2(this, lblTitle, getString(R.string.opensans_regular_2));
                    CommonUtils.setTypeface2(this, lblHeader1, getString(R.string.opensans_regular_2));
                    CommonUtils.setTypeface2(this, lblHeader2, getString(R.string.opensans_regular_2));
                    CommonUtils.setTypeface2(this, lblTime, getString(R.string.opensans_regular_2));


                    mEdtVeifyOTP = (EditText) mOTPDialog.findViewById(R.id.edt_otp);
                    CommonUtils.disableCopyPaste(mEdtVeifyOTP, RegisterActivity.this);
                    mEdtVeifyOTP.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Verification is allowed once more than three digits are entered
                            if (charSequence.length() > 3) {
                                mBtnVerifyOTP.setEnabled(true);
                                mBtnVerifyOTP.setAlpha(1f);
                            } else {
                                mBtnVerifyOTP.setEnabled(false);
                                mBtnVerifyOTP.setAlpha(0.5f);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    mTvShowTime = (TextView) mOTPDialog.findViewById(R.id.tv_show_timer);
                    mTvClose = (TextView) mOTPDialog.findViewById(R.id.tv_close);

                    // The close label gets its glyph, grey colour and size from the shared text
                    // style helper.
                    CommonUtils.setTextViewStyle(this, mTvClose, "\u0140", Color.GRAY, 0,
                            getResources().getDimension(R.dimen.OTP_dialog_close_button_size));

                    mTvClose.setOnClickListener(this);

                    mBtnReSendOTP = (Button) mOTPDialog.findViewById(R.id.resent_otp);
                    mTvResendHelpText = (TextView) mOTPDialog.findViewById(R.id.lbl_resend_otp);
                    mBtnVerifyOTP = (Button) mOTPDialog.findViewById(R.id.verify_otp_btn);

                    CommonUtils.setTypeface2(this, mEdtVeifyOTP, getString(R.string.opensans_regular_2));
                    CommonUtils.setTypeface2(this, mTvShowTime, getString(R.string.opensans_regular_2));
                    CommonUtils.setTypeface2(this, mTvResendHelpText, getString(R.string.opensans_regular_2));
                    CommonUtils.setTypeface2(this, mBtnReSendOTP, getString(R.string.opensans_regular_2));
                    CommonUtils.setTypeface2(this, mBtnVerifyOTP, getString(R.string.opensans_regular_2));

                    CommonUtils.setRoundedBackground(this, mBtnReSendOTP, 0,
                            R.color.otp_blue_color_enable, R.color.otp_blue_color_disable,
                            R.color.otp_blue_color_enable, R.color.otp_blue_color_disable,
                            10);
                    CommonUtils.setRoundedBackground(this, mBtnVerifyOTP, 0,
                            R.color.otp_blue_color_enable, R.color.otp_blue_color_disable,
                            R.color.otp_blue_color_enable, R.color.otp_blue_color_disable,
                            10);

                    mBtnReSendOTP.setOnClickListener(this);
                    mBtnVerifyOTP.setOnClickListener(this);
                    mOTPDialog.show();
                }
                // Runs both when the dialog is first shown and on every resend.
                startOtpCountdown();
                break;
            case USER_VERIFY_OTP:
                // The description in the verify response becomes mOTPNumber. That value marks the
                // number as verified for the submit button and is sent with the registration.
                mOTPNumber = response.getDescription();
                CommonUtils.dismissProgressDialog();
                if (mOTPDialog != null) {
                    mOTPDialog.dismiss();
                }
                mOTPDialog = null;
                cancelOtpTimer();
                onMobileVerified();
                break;
            case USER_INFO:
                // Parsing and storing run off the main thread. UserDataTask then starts the course
                // list request.
                RegisterActivity.UserDataTask dataTask = new RegisterActivity.UserDataTask(AppScreen.RequestType.USER_INFO);
                dataTask.execute(response.getName());
                break;
            case USER_COURSE_LIST:
                // Course data is stored in the background, after which UserDataTask opens the
                // category screen.
                RegisterActivity.UserDataTask userDataTask = new RegisterActivity.UserDataTask(AppScreen.RequestType.USER_COURSE_LIST);
                userDataTask.execute(response.getName());
                break;
        }
    }

    /**
     * Failure callback. It shows the server message when one is present, otherwise a generic
     * error, and dismisses the progress dialog. The one failure that continues the chain is code
     * 601 on device registration. A failed registration is also reported to analytics.
     */
    @Override
    public void onSyncEnd(SyncItem response) {
        if (response != null && response.getName() != null && !response.getName().equals("")) {
            // 601 on device registration means the device is already registered
            if (response.getCode() == 601 && response.getRequest() == AppScreen.RequestType.USER_DEVICE_REGISTRATION) {
                // The name is reused as the device code, exactly as in the success case.
                PrefUtils.setPref("pref_key_device_code", response.getName(), this);
                ApiManager.getInstance(RegisterActivity.this).getApi().loginWithDeviceAuth("", response.getName(),
                        AppScreen.RequestType.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY, this);
            } else {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showToast(this, response.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        } else {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(this, getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
        }

        // A null response has already produced the generic toast above, so nothing more is done.
        if (response == null) {
            return;
        }

        switch (response.getRequest()) {

            case USER_REGISTRATION:
                if (CommonUtils.isNetworkConnected(RegisterActivity.this)) {
                    try {
                        CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(getApplicationContext());
                        if (getResources().getBoolean(R.bool.is_debug_enabled))
                            CleverTapAPI.setDebugLevel(1277182231);
                        cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true);
                        HashMap<String, Object> props = new HashMap<String, Object>();
                        props.put("UniqueID", CommonUtils.getAndroidId(this));
                        props.put("DeviceType", "ANDROID");
                        props.put("First_Name", fullNameField.getText().toString().trim());
                        props.put("Last_Name", lastNameField.getText().toString().trim());
                        props.put("Email_id", emailField.getText().toString().trim());
                        boolean emailModified = true;
                        if (defaultEmail.equals(emailField.getText().toString().trim())) {
                            emailModified = false;
                        }
                        props.put("Email_id_modified", emailModified);
                        props.put("Country_Code", mCountryCode);
                        props.put("Mobile_no", mobileField.getText().toString().trim());
                        props.put("Promo_code", promoCodeField.getText().toString().trim());
                        props.put("OTP_verified", mOTPNumber.isEmpty() ? "No" : "Yes");
                        props.put("Terms_clicked", mIsTermsClicked ? "Yes" : "No");
                        // Same event name as on success; the Progress value "fail" tells the two
                        // apart.
                        props.put("Progress ", "fail");
                        props.put("AppName", getResources().getString(com.lanvizo.videosdk.R.string.app_name));
                        cleverTapDefaultInstance.event.push("Signup_Success", props);
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
                                getResources().getString(R.string.apps_flyer_registration), props);
                    } catch (CleverTapMetaDataNotFoundException e) {

                    } catch (CleverTapPermissionsNotSatisfied e) {

                    }
                }
                break;
        }
    }

    /**
     * No action is taken after the no-internet dialog is confirmed.
     */
    @Override
    public void onOkClick(Object object) {
    }

    /**
     * Set when the terms link is tapped and reported in analytics as Terms_clicked.
     */
    private boolean mIsTermsClicked = false;

    /**
     * Leaves the screen first, then reports the current form state as a dropout event if online.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (CommonUtils.isNetworkConnected(RegisterActivity.this)) {
            try {
                CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(getApplicationContext());
                if (getResources().getBoolean(R.bool.is_debug_enabled))
                    CleverTapAPI.setDebugLevel(1277182231);
                cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true);
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("UniqueID", CommonUtils.getAndroidId(RegisterActivity.this));
                props.put("DeviceType", "ANDROID");
                props.put("First_Name", fullNameField.getText().toString().trim());
                props.put("Last_Name", lastNameField.getText().toString().trim());
                props.put("Email_id", emailField.getText().toString().trim());
                boolean emailModified = true;
                if (defaultEmail.equals(emailField.getText().toString().trim())) {
                    emailModified = false;
                }
                props.put("Email_id_modified", emailModified);
                props.put("Country_Code", mCountryCode);
                props.put("Mobile_no", mobileField.getText().toString().trim());
                props.put("Promo_code", promoCodeField.getText().toString().trim());
                props.put("OTP_verified", mOTPNumber.isEmpty() ? "No" : "Yes");
                props.put("Terms_clicked", mIsTermsClicked ? "Yes" : "No");
                props.put("Progress ", "dropout");
                props.put("AppName", getResources().getString(com.lanvizo.videosdk.R.string.app_name));
                cleverTapDefaultInstance.event.push("Signup_Success", props);
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
                        getResources().getString(R.string.apps_flyer_registration), props);
            } catch (CleverTapMetaDataNotFoundException e) {

            } catch (CleverTapPermissionsNotSatisfied e) {

            }
        }
    }

    /**
     * After a 500 ms delay on the main thread, this tells the user the number is verified and
     * swaps the verify button for a done mark. It then locks the mobile field so the verified
     * number cannot change, and registers the user.
     */
    private void onMobileVerified() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast(RegisterActivity.this, getString(R.string.al_mobile_no_verified), Toast.LENGTH_LONG, Gravity.CENTER);

                CommonUtils.setTextViewStyle(RegisterActivity.this, mBtnGenerateOTP, "\u013e",
                        getResources().getColor(R.color.otp_done_color), 0, getResources().getDimension(R.dimen.OTP_dialog_close_button_size));
                Animation mAnimation = AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.fade_in_1500);
                mBtnGenerateOTP.startAnimation(mAnimation);
                mBtnGenerateOTP.setEnabled(false);
                mobileField.addTextChangedListener(null);
                mobileField.setEnabled(false);
                mobileField.setFocusableInTouchMode(false);
                mobileField.setFocusable(false);
                mobileField.setCursorVisible(false);
                registerUser();
            }
        }, 500);
    }

    /**
     * Dispatches by comparing the clicked view with each stored view reference.
     */
    @Override
    public void onClick(View view) {
        // Already registered: reports a dropout if online, then closes with the slide transition.
        if (view == alreadyRegisterText) {
            if (CommonUtils.isNetworkConnected(RegisterActivity.this)) {
                try {
                    CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(getApplicationContext());
                    if (getResources().getBoolean(R.bool.is_debug_enabled))
                        CleverTapAPI.setDebugLevel(1277182231);
                    cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true);
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("UniqueID", CommonUtils.getAndroidId(this));
                    props.put("DeviceType", "ANDROID");
                    props.put("First_Name", fullNameField.getText().toString().trim());
                    props.put("Last_Name", lastNameField.getText().toString().trim());
                    props.put("Email_id", emailField.getText().toString().trim());
                    boolean emailModified = true;
                    if (defaultEmail.equals(emailField.getText().toString().trim())) {
                        emailModified = false;
                    }
                    props.put("Email_id_modified", emailModified);
                    props.put("Country_Code", mCountryCode);
                    props.put("Mobile_no", mobileField.getText().toString().trim());
                    props.put("Promo_code", promoCodeField.getText().toString().trim());
                    props.put("OTP_verified", mOTPNumber.isEmpty() ? "No" : "Yes");
                    props.put("Terms_clicked", mIsTermsClicked ? "Yes" : "No");
                    props.put("Progress ", "dropout");
                    props.put("AppName", getResources().getString(com.lanvizo.videosdk.R.string.app_name));
                    cleverTapDefaultInstance.event.push("Signup_Success", props);
                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
                            getResources().getString(R.string.apps_flyer_registration), props);
                } catch (CleverTapMetaDataNotFoundException e) {

                } catch (CleverTapPermissionsNotSatisfied e) {

                }
            }
            finish();
            this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
        } else if (view == submitButton) {
            // Mobile already verified: register directly
            if (!mOTPNumber.isEmpty() && !mOTPNumber.equals("0")) {
                registerUser();
            } else {
                // Otherwise the form must pass validation and the device must be online before
                // fetchDeviceTokens starts the OTP chain.
                if (!validateInputs())
                    return;
                if (!CommonUtils.isNetworkConnected(this)) {
                    CommonUtils.showOkDialog(mBtnVerifyOTP, this, getResources().getString(R.string.al_no_internet_title),
                            getResources().getString(R.string.al_no_internet_msg), this);
                    return;
                }

                try {
                    CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(getApplicationContext());
                    if (getResources().getBoolean(R.bool.is_debug_enabled))
                        CleverTapAPI.setDebugLevel(1277182231);
                    cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true);
                    HashMap<String, Object> props = new HashMap<String, Object>();
                    props.put("UniqueID", CommonUtils.getAndroidId(RegisterActivity.this));
                    props.put("DeviceType", "ANDROID");
                    props.put("First_Name", fullNameField.getText().toString().trim());
                    props.put("Last_Name", lastNameField.getText().toString().trim());
                    props.put("Email_id", emailField.getText().toString().trim());
                    boolean emailModified = true;
                    if (defaultEmail.equals(emailField.getText().toString().trim())) {
                        emailModified = false;
                    }
                    props.put("Email_id_modified", emailModified);
                    props.put("Country_Code", mCountryCode);
                    props.put("Mobile_no", mobileField.getText().toString().trim());
                    props.put("Promo_code", promoCodeField.getText().toString().trim());
                    props.put("AppName", getResources().getString(com.lanvizo.videosdk.R.string.app_name));
                    // Submit and the verify-mobile button send the same Signup_Mobile_Initiated
                    // event.
                    cleverTapDefaultInstance.event.push("Signup_Mobile_Initiated", props);
                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
                            getResources().getString(R.string.apps_flyer_registration), props);
                } catch (CleverTapMetaDataNotFoundException e) {
                } catch (CleverTapPermissionsNotSatisfied e) {
                }
                fetchDeviceTokens();
            }

        } else if (view == mBtnGenerateOTP) {
            // The verify-mobile button starts the same token and OTP chain without validating the
            // form first.
            if (!CommonUtils.isNetworkConnected(this)) {
                CommonUtils.showOkDialog(mBtnVerifyOTP, this, getResources().getString(R.string.al_no_internet_title),
                        getResources().getString(R.string.al_no_internet_msg), this);
                return;
            }
            try {
                CleverTapAPI cleverTapDefaultInstance = CleverTapAPI.getInstance(getApplicationContext());
                if (getResources().getBoolean(R.bool.is_debug_enabled))
                    CleverTapAPI.setDebugLevel(1277182231);
                cleverTapDefaultInstance.enableDeviceNetworkInfoReporting(true);
                HashMap<String, Object> props = new HashMap<String, Object>();
                props.put("UniqueID", CommonUtils.getAndroidId(this));
                props.put("DeviceType", "ANDROID");
                props.put("First_Name", fullNameField.getText().toString().trim());
                props.put("Last_Name", lastNameField.getText().toString().trim());
                props.put("Email_id", emailField.getText().toString().trim());
                boolean emailModified = true;
                if (defaultEmail.equals(emailField.getText().toString().trim())) {
                    emailModified = false;
                }
                props.put("Email_id_modified", emailModified);
                props.put("Country_Code", mCountryCode);
                props.put("Mobile_no", mobileField.getText().toString().trim());
                props.put("Promo_code", promoCodeField.getText().toString().trim());
                props.put("AppName", getResources().getString(com.lanvizo.videosdk.R.string.app_name));
                cleverTapDefaultInstance.event.push("Signup_Mobile_Initiated", props);
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),
                        getResources().getString(R.string.apps_flyer_registration), props);
            } catch (CleverTapMetaDataNotFoundException e) {
            } catch (CleverTapPermissionsNotSatisfied e) {
            }
            fetchDeviceTokens();
        } else if (view == mBtnReSendOTP) {
            // Resend repeats the whole device registration chain, which ends in a new OTP and a
            // restarted countdown.
            if (CommonUtils.isNetworkConnected(this)) {
                fetchDeviceTokens();
            } else {
                CommonUtils.showOkDialog(mBtnVerifyOTP, this, getResources().getString(R.string.al_no_internet_title), getResources().getString(R.string.al_no_internet_msg), this);
            }
        } else if (view == mTvClose) {
            // Closing drops both the dialog and the timer, so the next OTP request builds a new
            // dialog.
            if (mOTPDialog != null) {
                mOTPDialog.dismiss();
                mOTPDialog = null;
                cancelOtpTimer();
            }
        } else if (view == mBtnVerifyOTP) {
            // Sends the entered code together with the stored device code. The answer arrives as
            // USER_VERIFY_OTP, or as a failure in onSyncEnd.
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), RegisterActivity.this);
            String padeviceKey = PrefUtils.getPref("pref_key_device_code", "", RegisterActivity.this);
            ApiManager.getInstance(RegisterActivity.this).getApi().verifyOtp(mEdtVeifyOTP.getText().toString().trim(), padeviceKey, AppScreen.RequestType.USER_VERIFY_OTP, this);
        } else if (view == promoCodeHint) {
            // The promo code field stays hidden until its hint is tapped.
            promoCodeHint.setVisibility(View.GONE);
            promoCodeField.setVisibility(View.VISIBLE);
            promoCodeField.setFocusable(true);
        }
    }

    /**
     * Chooses the mobile or tablet layout, then sets up the window, views, animation, listeners,
     * fonts and styles. configureWindow must come before bindViews, and bindViews before the steps
     * that style bound views. Permissions and any deep link are handled last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this))
            setContentView(R.layout.activity_register_mobile);
        else
            setContentView(R.layout.activity_register);

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        configureWindow();
        bindViews();
        startEntryAnimation();
        setListeners();
        applyFonts();
        styleSubmitButton();

        requestRequiredPermissions();
        handleDeepLink();
    }

    /**
     * Closes a progress dialog that may still be open from an unfinished request.
     */
    @Override
    protected void onDestroy() {
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Results for request 1002 are ignored; other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores a user info or course list response off the main thread. Back on the main thread it
     * then starts the next request or opens the category screen. requestType picks both steps, and
     * any other type does nothing in either step.
     */
    public class UserDataTask extends AsyncTask<String, Void, Object> {

        AppScreen.RequestType requestType;

        public UserDataTask(AppScreen.RequestType requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            switch (requestType) {
                case USER_INFO:
                    // saveUserDetails parses the response. A null profile skips the preference
                    // writes, but the course list request still follows in onPostExecute.
                    StudentProfile studentProfile = mLandingPageHelper.saveUserDetails(params[0], RegisterActivity.this);
                    if (studentProfile != null) {
                        saveUserProfile(studentProfile);

                    }
                    break;
                case USER_COURSE_LIST:
                    mLandingPageHelper.saveUserCourseData(params[0], RegisterActivity.this);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            switch (requestType) {
                case USER_INFO:
                    // The course list success comes back as USER_COURSE_LIST and runs a second
                    // task.
                    ApiManager.getInstance(RegisterActivity.this).getApi().fetchCourseList("", AppScreen.RequestType.USER_COURSE_LIST, RegisterActivity.this);
                    break;
                case USER_COURSE_LIST:
                    CommonUtils.dismissProgressDialog();
                    // The category screen is started without finishing this activity.
                    Intent intent = new Intent(RegisterActivity.this, CategoryListActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Clickable part of the bottom note that opens the terms URL in an external viewer.
     */
    class TermsClickableSpan extends ClickableSpan {

        String text;
        public TermsClickableSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            // Recorded before the viewer starts, so later analytics report Terms_clicked as Yes.
            mIsTermsClicked = true;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.url_terms_condition_robomateplus)));
            startActivity(i);
        }
    }
}
