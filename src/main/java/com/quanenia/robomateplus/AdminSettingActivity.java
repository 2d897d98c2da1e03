/*
 * Hosts an admin screen that sets up the device's content protection, migrates and extends
 * licensed content, and resets or exports the local product database. Every tap goes to one
 * onClick that picks a branch by comparing the tapped view. Initialisation runs either through
 * VaultReceiverActivity, whose result comes back to onActivityResult with request code 101, or
 * through TokenInitTask, and both paths lead into MigrationTask. These steps share the
 * initialisation token through the preference "pref_key_initialisation_token": showTokenDialog
 * writes it, the tasks read it, and MigrationTask clears it on success or on certain error codes.
 * The clear and pull paths end by relaunching the app.
 */
package com.quanenia.robomateplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldevia.security.activities.VaultReceiverActivity;
import com.soldevia.security.exceptions.SecurityException;
import com.lanvizo.videosdk.Application.VideoSDK;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.quanenia.robomateplus.common.ErrorInfo;
import com.quanenia.robomateplus.helper.CrashHandler;
import com.quanenia.robomateplus.helper.SecurityManager;
import com.robomateplus.holyheart.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;

import lorritra.listener.AlertListener;
import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.DatabaseCopier;
import lorritra.lorritra.PrefUtils;

/**
 * Implements the click, player, alert and confirm callback interfaces so the activity itself can
 * be passed as the listener to views, to VideoSDK and to CommonUtils dialogs. The dialog answers
 * come back to onOkClick, onPositiveClick and onNegativeClick below.
 */
public class AdminSettingActivity extends AppCompatActivity
        implements View.OnClickListener, PlayerAsyncListener,AlertListener,ConfirmCallback {
    /**
     * Name of a file in the app's private files area. isDeviceInitialized treats the file's
     * existence as proof that initialisation has already been done.
     */
    private static final String SOFTWARE_KEY_FILE_NAME = "SWKey.key";
    TextView backButton;
    TextView initializeIcon;
    TextView extendLicenceIcon;
    TextView settingIcon;
    TextView unlockIcon;
    TextView titleView;
    TextView initializeText;
    TextView initializeDescText;
    TextView extendLicenceText;
    TextView extendLicenceSubText;
    TextView settingTitle;
    TextView subtitle;
    TextView databaseText;
    TextView unlockText;
    TextView unlockContentText;
    RelativeLayout initializeLayout;
    RelativeLayout extendLicenceLayout;
    RelativeLayout settingContainer;
    Button clearButton;
    Button pullButton;
    LinearLayout unlockLayout;
    /**
     * Error code from token initialisation that makes TokenInitTask ask the user for a token
     * instead of showing the error as a toast.
     */
    private final int INIT_TOKEN_NULL_ERROR = 304;
    /**
     * Migration error code after which MigrationTask clears the stored initialisation token, so a
     * later attempt does not reuse it.
     */
    private final int ENROLL_TOKEN_INVALID = 308;
    /**
     * Migration error code that also clears the stored initialisation token. It is checked before
     * ENROLL_TOKEN_INVALID in MigrationTask.onPostExecute.
     */
    private final int INITIALIZE_TOKEN_INVALID = 305;

    /**
     * Replaces the current thread's StrictMode policy with one that permits everything. onCreate
     * calls it on the main thread, so later handlers there can do disk work, such as the file
     * checks in onClick and isDeviceInitialized, without policy violations.
     */
    private void disableStrictMode() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Asks for an initialisation token, then runs initialisation or migration again.
     */
    private void showTokenDialog(final boolean isForInitialization) {
        // Builds a custom token dialog. The isForInitialization flag decides which task runs again
        // after a token is entered: TokenInitTask when true, MigrationTask when false.
        final Dialog tokenDialog = new Dialog(this , R.style.CustomDialogTheme);
        tokenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tokenDialog.setContentView(R.layout.custom_content_token);
        tokenDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by an outside touch or the back key. It closes only
        // through Cancel or through OK with a non-empty token.
        tokenDialog.setCancelable(false);
        tokenDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_RESIZE);

        tokenDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(android.R.color.transparent)));

        final Button cancelButton = (Button) tokenDialog.findViewById(R.id.btnCancel);
        Button okButton = (Button) tokenDialog.findViewById(R.id.btnOk);
        final EditText contentTokenVal = (EditText) tokenDialog.findViewById(R.id.edtcontenttoken);

        // Turns off copy and paste in the token field, so the token has to be typed.
        CommonUtils.disableCopyPaste(contentTokenVal, AdminSettingActivity.this);

        CommonUtils.setTypeface2(this, cancelButton,
                getString(R.string.opensans_bold_3));

        CommonUtils.setTypeface2(this, okButton,
                getString(R.string.opensans_bold_3));

        tokenDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokenDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trims surrounding whitespace first, so input made only of spaces counts as
                // empty.
                String strTokenVal = contentTokenVal.getText().toString().trim();

                if (!strTokenVal.isEmpty()) {
                    // The token is saved to preferences before the task starts because both tasks
                    // read it from there and not from a parameter.
                    tokenDialog.dismiss();
                    PrefUtils.putValue("pref_key_initialisation_token",
                            strTokenVal, AdminSettingActivity.this);
                    if (isForInitialization) {
                        new TokenInitTask().execute();
                    } else {
                        new MigrationTask().execute();
                    }
                } else {
                    // An empty token only shows a toast. The dialog stays open so the user can
                    // type again.
                    CommonUtils.showToast(AdminSettingActivity.this,getResources().
                                    getString(R.string.alert_content_token_empty),
                            Toast.LENGTH_SHORT, Gravity.CENTER);
                }

            }
        });


    }

    /**
     * Finds and styles the views, sets which admin sections are visible, attaches VideoSDK and
     * requests the phone-state permission. It must run before setClickListeners and setIconFonts,
     * because both use the fields assigned here.
     */
    private void setupViews() {


        // The activity has to be started with an "ActivityName" extra, because the visibility
        // check below dereferences both the bundle and that string.
        Bundle bundle = getIntent().getExtras();
        backButton = (TextView) findViewById(R.id.backbutton);
        initializeIcon = (TextView) findViewById(R.id.txtInitializeIcone);
        extendLicenceIcon = (TextView) findViewById(R.id.txtextendlicence_icon);
        settingIcon = (TextView) findViewById(R.id.txtSettingIcon);
        unlockIcon = (TextView) findViewById(R.id.txtUnlock);
        initializeLayout = (RelativeLayout) findViewById(R.id.rltInitialize);
        extendLicenceLayout = (RelativeLayout) findViewById(R.id.rlt_extend_licence);
        settingContainer = (RelativeLayout)findViewById(R.id.rltsettingContainer);
        clearButton = (Button) findViewById(R.id.btnClear);
        pullButton = (Button) findViewById(R.id.btnPull);
        CommonUtils.setTypeface2(this,clearButton,
                getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this,pullButton,
                getString(R.string.opensans_regular_2));
        unlockLayout = (LinearLayout)findViewById(R.id.lnrUnlock);
        // This id comes from the video SDK's resource class and not from the app's own R.
        titleView = (TextView) findViewById(com.lanvizo.videosdk.R.id.title);
        initializeText = (TextView) findViewById(R.id.txtInitialize);
        initializeDescText = (TextView) findViewById(R.id.txtInitializeDesc);
        extendLicenceText = (TextView) findViewById(R.id.txtextendlicence);
        extendLicenceSubText = (TextView) findViewById(R.id.txt_sub_extend_licence);

        settingTitle = (TextView)findViewById(R.id.txtSettingTitle);
        subtitle = (TextView)findViewById(R.id.txtSubtitle);
        databaseText = (TextView)findViewById(R.id.txtdatabase);
        unlockText = (TextView)findViewById(R.id.txtUnlock);
        unlockContentText = (TextView)findViewById(R.id.txtUnloackContent);

        // The comparison ignores case. When the caller is "LandingPage", the database tools, the
        // unlock row and the settings container are hidden, while initialise and extend licence
        // stay visible in both branches.
        if(bundle.getString("ActivityName").equalsIgnoreCase("LandingPage"))
        {
            databaseText.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
            pullButton.setVisibility(View.INVISIBLE);
            unlockLayout.setVisibility(View.INVISIBLE);
            settingContainer.setVisibility(View.INVISIBLE);
        }
        else
        {
            databaseText.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            pullButton.setVisibility(View.VISIBLE);
            unlockLayout.setVisibility(View.VISIBLE);
            settingContainer.setVisibility(View.VISIBLE);
        }
        // Attaches the SDK to this activity before the instance below is created and configured.
        VideoSDK.attach(this);

        // The encryption service URL comes from preferences and falls back to the app's string
        // resource when none is stored.
        String encUrl = PrefUtils.getString("pref_video_enc_url",getResources().getString(R.string.service_url_video_encryption),this);
        // The instance is created with empty directory, product, user and device arguments and is
        // used here only to set the base URL. The click handlers ask for an instance with real
        // arguments.
        VideoSDK videoSDK = VideoSDK.getInstance(this, "", "", "", "");
        videoSDK.SetBaseUrl(encUrl);

        // Runtime permissions exist only from Marshmallow on. There the phone-state permission is
        // requested with request code 1002 if it has not already been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1002);
            }
        }
    }

    /**
     * Routes every clickable admin control to this activity's onClick, which picks a branch by
     * comparing view identity.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        initializeLayout.setOnClickListener(this);
        extendLicenceLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        pullButton.setOnClickListener(this);
        unlockLayout.setOnClickListener(this);
    }

    /**
     * Gives each icon view a single character through CommonUtils.setTextViewStyle. The back icon
     * is drawn in white and the others in black, all with the normal typeface and the same -1.0F
     * argument.
     */
    private void setIconFonts() {
        CommonUtils.setTextViewStyle(AdminSettingActivity.this, backButton, "~",
                Color.WHITE, Typeface.NORMAL, -1.0F);
        CommonUtils.setTextViewStyle(AdminSettingActivity.this, initializeIcon,
                "\u00e5", Color.BLACK, Typeface.NORMAL, -1.0F);
        CommonUtils.setTextViewStyle(AdminSettingActivity.this, extendLicenceIcon,
                "\u013b", Color.BLACK, Typeface.NORMAL, -1.0F);
        CommonUtils.setTextViewStyle(AdminSettingActivity.this, settingIcon,
                "\u00e3", Color.BLACK, Typeface.NORMAL, -1.0F);
        CommonUtils.setTextViewStyle(AdminSettingActivity.this, unlockIcon,
                "u", Color.BLACK, Typeface.NORMAL, -1.0F);

    }

    /**
     * Uses the same test as the layout choice in onCreate. Mobile devices, or devices with
     * portrait mode enabled, are locked to sensor portrait, and all others to sensor landscape.
     */
    private void applyOrientation() {
        if (CommonUtils.isMobileUserAgent(AdminSettingActivity.this)
                || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {

            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // From Lollipop on, setStatusBarColor has an effect only when the window draws the system
        // bar backgrounds and the translucent status flag is cleared. That is why the two flag
        // calls come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.content_setting_statusbar));
        }
    }

    /**
     * Chooses between first-time setup and going straight to migration, based on whether the key
     * file exists.
     */
    private void initializeDevice() {
        if (!isDeviceInitialized()) {

            Log.i("SAN", "Initializing Device");
            // The progress dialog stays up while the vault activity runs. onActivityResult
            // dismisses it for both the OK and the cancelled result.
            CommonUtils.showProgressDialog(getResources()
                    .getString(R.string.al_please_wait), AdminSettingActivity.this);

            Intent intent = new Intent(AdminSettingActivity.this, VaultReceiverActivity.class);
            // Request code 101 is the value that onActivityResult checks to recognise this launch.
            startActivityForResult(intent, 101);
        }else {
            Log.i("SAN", "Device Already Initialized");

            // The key file already exists, so the vault step is skipped and migration runs at
            // once.
            new MigrationTask().execute();

        }
    }

    /**
     * The stream is only opened, never read. A FileNotFoundException is the only thing that turns
     * the result false. An IOException while closing is logged, and the result stays true.
     */
    private boolean isDeviceInitialized() {
        boolean isDeviceInitialized = true;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = openFileInput(SOFTWARE_KEY_FILE_NAME);
        } catch (FileNotFoundException e) {
            isDeviceInitialized = false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("SAN", e.getMessage(), e);
                }
            }
        }

        return isDeviceInitialized;
    }

    /**
     * Starts the app's own launch activity in a fresh task. NEW_TASK with CLEAR_TASK removes the
     * existing activities, NO_HISTORY keeps the launched activity out of the back stack, and the
     * "isExit" extra is passed to that activity.
     */
    private void restartApp() {
        Intent i = getPackageManager().getLaunchIntentForPackage(
                getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("isExit", true);
        startActivity(i);
    }
    /**
     * Branches on which view was tapped, comparing by reference against the fields set in
     * setupViews.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
        else if (v==initializeLayout)
        {
            try {
                // The content directory is the stored storage location, then the product code,
                // then the course code. For example, location "/sd", product "P1" and course "C1"
                // give "/sd/P1/C1", and the licence file checked below would be "/sd/P1/C1/C1.rp".
                String assementDirectory = PrefUtils.getString(
                        "pref_key_sdcard_location",
                        "",
                        this)
                        + File.separator + CommonUtils.getProductCode(this)
                        + File.separator + CommonUtils.getCourseCode(this);
                File licenseFile = new File(assementDirectory + File.separator + CommonUtils.getCourseCode(this) + ".rp");
                // If the licence file exists, registration goes through VideoSDK. Otherwise the
                // device goes through protection initialisation.
                if (licenseFile.exists()) {
                    VideoSDK videoSDK = VideoSDK.getInstance(this,
                            assementDirectory,
                            CommonUtils.getProductCode(this), CommonUtils.getUserName(this),
                            CommonUtils.getDeviceId(this));
                    //show status and stop
                    if(videoSDK.IsProductRegistered())
                    {
                        // An already registered product ends the handler here with only a toast.
                        CommonUtils.showToast(this, " Product is already registered.", Toast.LENGTH_SHORT, Gravity.CENTER);
                        return;
                    }
                    // Requests the SDK instance again with the same arguments and then asks it to
                    // register the product.
                    VideoSDK.getInstance(this,
                            assementDirectory,
                            CommonUtils.getProductCode(this), CommonUtils.getUserName(this),
                            CommonUtils.getDeviceId(this)).RegisterProduct(2, "");
                } else {

                    //with the launcher app present the device is initialised through the vault
                    if (CommonUtils.isPackageInstalled("com.soldevia.scms.mdm.launcher", this)) {
                        // When a particular launcher package is installed, initialisation goes
                        // through the vault activity or straight to migration via
                        // initializeDevice.
                        CommonUtils.showToast(this, "Launcher App Detected !", Toast.LENGTH_SHORT, Gravity.BOTTOM);
                        initializeDevice();
                    } else {
                        // Without that launcher, token initialisation runs with whatever token is
                        // already stored, which is empty by default. If the call reports code 304,
                        // TokenInitTask opens the token dialog.
                        new TokenInitTask().execute();
                    }

                }
            }
            catch (Exception e)
            {
                // Any exception in this branch is printed and shown as a toast. A null message is
                // replaced with "Unknown error".
                e.printStackTrace();
                CommonUtils.showToast(this, e.getMessage()==null?"Unknown error":e.getMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
        else if (v==extendLicenceLayout)
        {

            // Builds the same directory and licence file path as the initialise branch.
            String assementDirectory = PrefUtils.getString(
                    "pref_key_sdcard_location",
                    "",
                    this)
                    + File.separator + CommonUtils.getProductCode(this)
                    + File.separator + CommonUtils.getCourseCode(this);
            File licenseFile = new File(assementDirectory + File.separator + CommonUtils.getCourseCode(this) + ".rp");
            if (licenseFile.exists()) {
                VideoSDK videoSDK = VideoSDK.getInstance(this,
                        assementDirectory,
                        CommonUtils.getProductCode(this), CommonUtils.getUserName(this), CommonUtils.getDeviceId(this));
                // If the licence file exists, the SDK extends the expiry using the current user
                // code, with no dialog.
                videoSDK.ExtendExpiry(CommonUtils.getUserCode(this));
            } else {
                //show Alert Dialog box on click

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                // If there is no licence file, a plain dialog with a text field asks for an
                // extension token.
                alert.setMessage("Extend validity token:");


                final EditText input = new EditText(this);

                alert.setView(input);
                // Copy and paste are turned off, as in the initialisation token dialog.
                CommonUtils.disableCopyPaste(input,this);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final String value = input.getText().toString().trim();
                        // The trimmed value must be non-empty. An empty value only shows a toast,
                        // and the alert still closes because it is a standard positive button.
                        if (!value.isEmpty()) {
                            new AsyncTask<Void, Void, ErrorInfo>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), AdminSettingActivity.this);
                                }

                                @Override
                                protected ErrorInfo doInBackground(Void... params) {
                                    // The security manager is built from this activity and a
                                    // passcode string resource, as in the other tasks.
                                    SecurityManager mSecurityManager = new SecurityManager(AdminSettingActivity.this, getResources().getString(R.string.soldevia_tentpasscode));
                                    try {
                                        // This directory stops at the product code and has no
                                        // course code, unlike the path used to find the licence
                                        // file.
                                        String assementDirectory = PrefUtils.getString(
                                                "pref_key_sdcard_location",
                                                "",
                                                AdminSettingActivity.this)
                                                + File.separator + CommonUtils.getProductCode(AdminSettingActivity.this);
                                        // A normal return yields null, which onPostExecute reads
                                        // as success.
                                        mSecurityManager.extendLicense(value.toString(), assementDirectory, true, null);
                                        return null;
                                    } catch (SecurityException e) {

                                        e.printStackTrace();
                                        ErrorInfo errorInfo = new ErrorInfo();
                                        errorInfo.setErrorCode(-1);
                                        errorInfo.setErrorMessage(e.getMessage());
                                        return errorInfo;
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        ErrorInfo errorInfo = new ErrorInfo();
                                        errorInfo.setErrorCode(-1);
                                        errorInfo.setErrorMessage(e.getMessage());
                                        return errorInfo;
                                    }

                                }

                                @Override
                                protected void onPostExecute(ErrorInfo result) {
                                    super.onPostExecute(result);
                                    CommonUtils.dismissProgressDialog();
                                    // A null result shows the confirmation dialog. Otherwise the
                                    // code and message are shown in a toast, for example "-1 some
                                    // message".
                                    if (result == null) {
                                        CommonUtils.showOkDialog(
                                                new View(AdminSettingActivity.this),
                                                AdminSettingActivity.this,
                                                getResources().getString(R.string.admin_extend_licence),
                                                getResources().getString(R.string.alert_extend_license_done),
                                                AdminSettingActivity.this);

                                        if (getResources().getBoolean(R.bool.is_debug_enabled) == true) {
                                            Log.d("SAN", getResources().getString(R.string.alert_migration_done));
                                        }
                                    }
                                    else
                                        {
                                        CommonUtils.showToast(AdminSettingActivity.this, result.getErrorCode() + " " + result.getErrorMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                }
                            }.execute();
                        } else {
                            CommonUtils.showToast(AdminSettingActivity.this, "Please enter key.", Toast.LENGTH_LONG, Gravity.CENTER);
                        }
                    }
                });

                alert.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // Canceled.

                            }
                        });
                alert.show();
            }
        }
        else if (v==clearButton)
        {
            // Resolves the app's database file from the product database name that CommonUtils
            // supplies.
            final File databaseFilePath = AdminSettingActivity.this
                    .getDatabasePath(
                            CommonUtils.getProductDbName(this));


            try {
                boolean isFileDeleted = false;

                // isFileDeleted becomes true only when the file existed and delete() succeeded. A
                // missing file leaves it false, so the preferences below are left untouched.
                if (databaseFilePath.exists()) {
                    if (databaseFilePath.delete()) {
                        isFileDeleted = true;
                    }
                }

                // Keys follow the pattern user code, underscore, product code, underscore, suffix.
                // For example, user "U1" and product "P1" give "U1_P1_test". Each string entry is
                // reset to "" and the unlock flag to false.
                if(isFileDeleted) {
                    //update internal storage

                    PrefUtils.putValue(String.format("%1$s_%2$s_content_structure",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_lecture_schedule",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);

                    PrefUtils.putValue(String.format("%1$s_%2$s_test",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_content_structure",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_test_activation",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_unlock_content",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            false, this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_content_restore",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_test_eom_restore",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_test_eol_restore",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_test_eoc_restore",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_attendance_restore",
                                    CommonUtils.getUserCode(this),
                                    CommonUtils.getProductCode(this)),
                            "", this);

                }
                // The clear task starts whether or not the file was deleted.
                new DatabaseClearTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (v == pullButton)
        {
            // Copies the database out in the background. On success the app is relaunched.
            new DatabasePullTask().execute();
        }
        else if(v==unlockLayout)
        {

            // Passes this activity as the callback, so a Yes answer arrives at onPositiveClick.
            CommonUtils.showYesNoDialog(unlockLayout,this , "UnLock Content", "Are you sure want to unlock the content?",AdminSettingActivity.this);
        }
    }
    /**
     * Runs device initialisation with the token stored in preferences. Success moves on to
     * migration, and failure either asks for a token or shows the error.
     */
    public class TokenInitTask extends AsyncTask<Void, Void, ErrorInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is dismissed in onPostExecute on every outcome.
            CommonUtils.showProgressDialog(
                    getResources().getString(R.string.al_please_wait),
                    AdminSettingActivity.this);

        }

        @Override
        protected ErrorInfo doInBackground(Void... params) {


            SecurityManager mSecurityManager = new SecurityManager(AdminSettingActivity.this,
                    getResources().getString(R.string.soldevia_tentpasscode));
            try {
                // Reads the token with an empty default, so a first run without a stored token
                // passes "".
                String initToken = PrefUtils.getString("pref_key_initialisation_token","",AdminSettingActivity.this);
                mSecurityManager.initializeDevice(initToken);
            } catch (SecurityException e) {
                e.printStackTrace();
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorCode(-1);
                errorInfo.setErrorMessage(e.getMessage());
                return errorInfo;
            }
            catch (com.soldevia.security.init.exceptions.SecurityException e) {
                e.printStackTrace();
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorCode(e.getErrorCode());
                errorInfo.setErrorMessage(e.getMessage());
                return errorInfo;
            }
            catch (Throwable e) {
                e.printStackTrace();
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorCode(-1);
                errorInfo.setErrorMessage(e.getMessage());
                return errorInfo;
            }

            // Reaching this point means initializeDevice returned without throwing.
            return null;
        }

        @Override
        protected void onPostExecute(ErrorInfo result) {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();
            // Initialisation succeeded, so migration runs next. It reads the same stored token.
            if (result == null) {
                new MigrationTask().execute();
            } else {


                // Code 304 reopens the token dialog in initialisation mode, so a newly typed token
                // re-runs this task.
                if (result.getErrorCode()== INIT_TOKEN_NULL_ERROR) {
                    if (getResources().getBoolean(R.bool.is_debug_enabled) == true) {
                        Log.d("SAN", result.getErrorCode() + " " + result.getErrorMessage());
                    }
                    showTokenDialog(true);

                } else {
                    // For any other error the stored token is cleared before the message is shown,
                    // so a bad token is not reused.
                    PrefUtils.putValue("pref_key_initialisation_token", "", AdminSettingActivity.this);
                    if (getResources().getBoolean(R.bool.is_debug_enabled) == true) {
                        Log.d("SAN", result.getErrorMessage());
                    }
                    CommonUtils.showToast(AdminSettingActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        }
    }
    /**
     * Migrates the product content using the stored token. Its result decides whether the token is
     * cleared, whether the user is asked for a new token, or whether an error is shown.
     */
    private class MigrationTask extends AsyncTask<Void, Void, ErrorInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(
                    getResources().getString(R.string.al_please_wait),
                    AdminSettingActivity.this);
        }

        @Override
        protected ErrorInfo doInBackground(Void... params) {
            SecurityManager mSecurityManager = new SecurityManager(AdminSettingActivity.this,
                    getResources().getString(R.string.soldevia_tentpasscode));
            try {
                // Like the extend-licence path, the directory stops at the product code. For
                // example, location "/sd" and product "P1" give "/sd/P1".
                String assementDirectory = PrefUtils.getString(
                        "pref_key_sdcard_location",
                        "",
                        AdminSettingActivity.this)
                        + File.separator + CommonUtils.getProductCode(AdminSettingActivity.this);
                // migrateContentIfNeeded gets the directory, a null second argument, the stored
                // token and true.
                boolean result = mSecurityManager.migrateContentIfNeeded(assementDirectory, null, PrefUtils.getString("pref_key_initialisation_token", "", AdminSettingActivity.this), true);
                // A false return with no exception becomes code -1 with the message "Migration
                // Failed".
                if (result) {
                    return null;
                }
                else
                {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setErrorCode(-1);
                    errorInfo.setErrorMessage("Migration Failed");
                    return errorInfo;
                }
            } catch (SecurityException e) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorCode(e.getErrorCode());
                errorInfo.setErrorMessage(e.getMessage());
                return errorInfo;
            } catch (Throwable e) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setErrorCode(-1);
                errorInfo.setErrorMessage(e.getMessage());
                return errorInfo;
            }

        }

        @Override
        protected void onPostExecute(ErrorInfo result) {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();
            // On success the token has been used, so it is cleared before the confirmation dialog
            // is shown.
            if (result == null) {
                PrefUtils.putValue("pref_key_initialisation_token", "", AdminSettingActivity.this);
                CommonUtils.showOkDialog(new View(AdminSettingActivity.this),
                        AdminSettingActivity.this,
                        getResources().getString(R.string.admin_Migrate),
                        getResources().getString(R.string.alert_migration_done),
                        AdminSettingActivity.this);
                if (getResources().getBoolean(R.bool.is_debug_enabled) == true) {
                    Log.d("SAN", getResources().getString(R.string.alert_migration_done));
                }
            } else {


                // Code 307 opens the token dialog in migration mode. It is checked before the
                // generic toast, so no error toast appears in that case.
                if (result.getErrorCode() == 307) {
                    if (getResources().getBoolean(R.bool.is_debug_enabled) == true) {
                        Log.d("SAN", result.getErrorCode() + " " + result.getErrorMessage());
                    }
                    showTokenDialog(false);
                } else {
                    // Every other error shows its code and message, for example "305 Initialize
                    // token is invalid".
                    CommonUtils.showToast(AdminSettingActivity.this, result.getErrorCode() + " " + result.getErrorMessage(), Toast.LENGTH_SHORT, Gravity.CENTER);
                    // The token is cleared when either the code is 305 or the message text matches
                    // exactly. Errors with other codes or messages keep the stored token.
                    if (result.getErrorCode() ==INITIALIZE_TOKEN_INVALID ||
                            "com.soldevia.security.exceptions.SecurityException: Initialize token is invalid"
                                    .equals(result.getErrorMessage())) {

                        if (getResources().getBoolean(R.bool.is_debug_enabled) == true) {
                            Log.d("SAN", result.getErrorCode() + " " + result.getErrorMessage());
                        }
                        PrefUtils.putValue("pref_key_initialisation_token", "", AdminSettingActivity.this);
                    }
                    else if (result.getErrorCode() ==ENROLL_TOKEN_INVALID  ||
                            "com.soldevia.security.exceptions.SecurityException: Enroll token is invalid"
                                    .equals(result.getErrorMessage()))
                    {
                        if (getResources().getBoolean(R.bool.is_debug_enabled) == true)
                        {
                            Log.d("SAN", result.getErrorCode() + " " + result.getErrorMessage());
                        }
                        // An invalid enroll token, matched by code 308 or by exact message, also
                        // clears the stored token.
                        PrefUtils.putValue("pref_key_initialisation_token", "", AdminSettingActivity.this);
                    }
                }
            }
        }
    }

    /**
     * Copies the app database into the "internalDB" folder of the external files directory.
     */
    private class DatabasePullTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CommonUtils.showProgressDialog(
                    getResources().getString(R.string.al_please_wait),
                    AdminSettingActivity.this);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The same product database name is used for the source file and for the copy's name.
            String internalActualDatabasePath = CommonUtils.getProductDbName(AdminSettingActivity.this);
            File actualFilePath = getApplicationContext().getDatabasePath(
                    internalActualDatabasePath);
            if (actualFilePath.exists()) {
                try {
                    // The copy goes to an "internalDB" folder in the app-specific external files
                    // directory, which is created if it is missing.
                    File file = new File(getExternalFilesDir(null),
                            "internalDB");
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    String copiedPath = file.getAbsolutePath() + File.separator + internalActualDatabasePath;
                    // The result of CommonUtils.copyFile is returned as is, with false passed as
                    // its third argument.
                    boolean isFileMoved =CommonUtils.copyFile(
                            actualFilePath.getAbsolutePath(),
                            copiedPath, false);
                    return isFileMoved;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // False is returned when the database file does not exist or when the copy throws.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();
            // On a false result the progress dialog is dismissed and nothing else is shown.
            if (result) {
                CommonUtils.showToast(AdminSettingActivity.this,
                        getResources().getString(R.string.al_db_pull_success),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                restartApp();

            }
        }

    }

    /**
     * Copies the product database between the sd card folder and the app's database folder,
     * then records the timestamps and restarts the app.
     */
    public class DatabaseClearTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(
                    getResources().getString(R.string.al_please_wait),
                    AdminSettingActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {

            // The database file name serves both as the file to copy and as the name appended to
            // the result path.
            String internalActualDatabasePath = CommonUtils.getProductDbName(AdminSettingActivity.this);

            File actualFilePath = AdminSettingActivity.this
                    .getDatabasePath(internalActualDatabasePath);

            DatabaseCopier copier=new DatabaseCopier(AdminSettingActivity.this);
            // The backup folder path is location, product code and course code, ending in a
            // separator. For example: "/sd/P1/C1/".
            String mBackupUriPath = PrefUtils.getString(
                    "pref_key_sdcard_location",
                    "",
                    AdminSettingActivity.this)
                    + File.separator + CommonUtils.getProductCode(AdminSettingActivity.this)
                    + File.separator + CommonUtils
                    .getCourseCode(AdminSettingActivity.this)
                    + File.separator;

            String mTempPath = actualFilePath.getAbsolutePath();
            // Keeps everything up to and including the last "/" of the database path. For example,
            // "/data/data/app/databases/p.db" gives "/data/data/app/databases/".
            String mTempPathOrigin = mTempPath.substring(0,
                    mTempPath.lastIndexOf("/") + 1);

            if (!mBackupUriPath.equalsIgnoreCase("")) {
                // Passes the file name, the backup folder, the database folder and the database
                // password resource to DatabaseCopier.
                copier.copyDatabase(actualFilePath.getName(),
                        mBackupUriPath, mTempPathOrigin,getResources().getString(R.string.database_password));
            }
            // The returned path is the backup folder plus the file name, for example
            // "/sd/P1/C1/p.db". onPostExecute reads the file's timestamp from it.
            return mBackupUriPath + actualFilePath.getName();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();
            // The activity is finished before the timestamps are written. The calls that follow
            // still use it as a Context.
            finish();
            if (!TextUtils.isEmpty(result)) {
                File file = new File(result);
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                // File.lastModified returns 0 when the file does not exist, and that value would
                // still be formatted here.
                long createdDate = file.lastModified();
                String currentDate = sdf.format(createdDate);
                if (currentDate != null && !currentDate.isEmpty()) {

                    // Stores the formatted timestamp in the content structure and test keys, which
                    // the clear branch had reset to "".
                    PrefUtils.putValue(String.format("%1$s_%2$s_content_structure",
                            CommonUtils.getUserCode(AdminSettingActivity.this),
                            CommonUtils.getProductCode(AdminSettingActivity.this)),
                            currentDate, AdminSettingActivity.this);
                    PrefUtils.putValue(String.format("%1$s_%2$s_test",
                            CommonUtils.getUserCode(AdminSettingActivity.this),
                            CommonUtils.getProductCode(AdminSettingActivity.this)),
                            currentDate, AdminSettingActivity.this);
                }
                CommonUtils.showToast(AdminSettingActivity.this,
                        "User Product data cleared Successfully !",
                        Toast.LENGTH_SHORT, Gravity.CENTER);

                // Relaunches the app in a fresh task so it starts again against the replaced data.
                restartApp();
            }
        }

    }

    /**
     * Sets up the screen in a fixed order. The layout has to be inflated before setupViews looks
     * up views, and setClickListeners and setIconFonts need the fields that setupViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set uncaught exception handler
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            // A resource flag decides whether CrashHandler becomes the default handler for
            // uncaught exceptions on every thread.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(AdminSettingActivity.this));
        }

        // The mobile layout is used under the same condition that applyOrientation uses for
        // portrait.
        if (CommonUtils.isMobileUserAgent(AdminSettingActivity.this)
                || CommonUtils.isPortraitModeEnabled(this)) {
            setContentView(R.layout.activity_admin_setting_mobile);
        } else {
            setContentView(R.layout.activity_admin_setting);
        }

        setupViews();

        setClickListeners();

        setIconFonts();

        applyOrientation();

        // Runs last, so the permissive thread policy covers the click handlers that run later on
        // the main thread.
        this.disableStrictMode();
    }

    /**
     * Has no body. This screen takes no action on this callback.
     */
    @Override
    public void playVideoFile(String uri) {

    }

    @Override
    protected void onDestroy() {


        // Dismissing the shared progress dialog here keeps it from outliving the activity, for
        // example if a task is still running when the screen closes.
        CommonUtils.dismissProgressDialog();

        super.onDestroy();



    }

    @Override
    public void onSuccess(String message) {
        // Both listener callbacks show the given message as a short centred toast.
        CommonUtils.showToast(AdminSettingActivity.this,message,Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onError(String message) {
        CommonUtils.showToast(AdminSettingActivity.this,message,Toast.LENGTH_SHORT, Gravity.CENTER);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 matches the vault launch in initializeDevice. A cancelled result may
        // carry "errorMessage" and "errorCode" extras.
        if (requestCode == 101) {
            // A successful vault result dismisses the progress dialog left up by initializeDevice
            // and starts migration.
            if (resultCode == Activity.RESULT_OK) {
                CommonUtils.dismissProgressDialog();
                new MigrationTask().execute();


            } else if (resultCode == Activity.RESULT_CANCELED) {
                CommonUtils.dismissProgressDialog();
                // A cancelled result with no data, or with no extras, only shows a generic failure
                // toast.
                Bundle bundle = data == null ? null : data.getExtras();
                if (bundle == null) {
                    CommonUtils.showToast(AdminSettingActivity.this,"Initialization failed.",Toast.LENGTH_SHORT,Gravity.CENTER);
                    return;
                }
                String errorMessage = (String) bundle.get("errorMessage");
                // The cast unboxes the stored value, so a cancelled result that has extras must
                // carry "errorCode" as an int.
                int errorCode = (int) bundle.get("errorCode");
                String msg = "Initialization failed. Error Code : " + errorCode + " Error Message : " + errorMessage;
                CommonUtils.showToast(AdminSettingActivity.this,msg,Toast.LENGTH_SHORT,Gravity.CENTER);
            }
        }
    }

    // unlock confirmed: remember it for the current user and product
    @Override
    public void onPositiveClick(Object targetView) {
        PrefUtils.putValue(String.format("%1$s_%2$s_unlock_content",
                        CommonUtils.getUserCode(this),
                        CommonUtils.getProductCode(this)),
                true, this);
        CommonUtils.showToast(AdminSettingActivity.this,getResources().getString(R.string.al_content_unlock_msg),Toast.LENGTH_SHORT,Gravity.CENTER);

    }

    /**
     * Has no body. For the unlock confirmation only the positive answer has an effect.
     */
    @Override
    public void onOkClick(Object targetView) {

    }

    /**
     * Has no body. A No answer leaves the unlock flag unchanged.
     */
    @Override
    public void onNegativeClick(Object targetView) {

    }
}
