/*
 * Runs a timed test whose question paper is a PDF shown with MuPDF, with an OMR answer fragment in
 * a right-side drawer. onCreate sets up the window and then reads the intent extras, which derive
 * the document password, set the timer length, find the views and configure the drawer fragment.
 * After click binding, it loads the document from a content stream or a file path and attaches the
 * reader view. When the help tour is no longer due and the OMR sheet is shown, the countdown
 * starts at once. Otherwise a step-by-step help overlay comes first, and the timer starts when
 * help is dismissed or the fragment reports the test ended. The preference
 * "pref_key_is_help_show_omr" is state that many methods read and write. The remaining time is
 * kept in totalTimeCountInMilliseconds.
 */
package com.quanenia.roboassessment.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.Hit;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.OutlineActivityData;
import com.artifex.mupdfdemo.SearchTaskResult;
import com.quanenia.mtbookshelf.core.CrashHandler;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.dynamicTest.fragments.DynamicTestOMRFragement;
import com.quanenia.session.SessionHolder;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lorritra.listener.AlertListener;
import lorritra.customdialog.DialogListener;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.CryptoHelper;
import lorritra.lorritra.Base64Helper;
import lorritra.lorritra.PrefUtils;

public class DynamicTestOMRActivity extends AppCompatActivity implements View.OnClickListener, FilePicker.FilePickerSupport,
        DynamicTestOMRFragement.OnTestActionListener, DialogListener {


    private DrawerLayout mDrawer;
    private TextView mTvDrawerIcon, mTvShowTime, mTvBack;
    private TextView mTvTestName;
    private DynamicTestOMRFragement mNavFragment;
    private TextView mTvHelp;
    private AlertDialog.Builder mAlertBuilder;
    private MuPDFCore core;
    private String mFileName;
    private MuPDFReaderView mDocView;
    private String mPassword;
    FrameLayout mPdfContainer;
    int mDuration;
    int mOnlineAssignmentId;
    private boolean isTest;
    private boolean isShowOMR;
    /**
     * Flipped on every tick during the last 30 seconds to switch the timer text between visible
     * and invisible.
     */
    private boolean blink;
    /**
     * Starts as the full duration in ms. Each countdown tick overwrites it with the time still
     * left.
     */
    private long totalTimeCountInMilliseconds;
    private long timeBlinkInMilliseconds;
    /**
     * Seconds already used, taken from the extras and passed on to the drawer fragment.
     */
    int mLapsedTime;
    private CountDownTimer countDownTimer;
    /**
     * The current help step, counted from 1 and matching the HELP_ constants.
     */
    int mHelpStep = 1;
    /**
     * The final help step. It is HELP_DRAWER_ICON when the OMR sheet is shown and HELP_TIMER
     * otherwise, so the drawer step is skipped without it.
     */
    int mLastHelpStep;
    private final int HELP_QUESTION_PAPER = 1, HELP_TIMER = 2, HELP_DRAWER_ICON = 3;
    private View mPaperHelpContainer;

    private MuPDFCore openFromPath(String path) {
        // The file name is the text after the last slash, or the whole path when there is none.
        // For example, "/sdcard/t/paper.pdf" gives "paper.pdf", which becomes the key for the
        // saved page in setupDocumentView.
        int lastSlashPos = path.lastIndexOf('/');
        mFileName = new String(lastSlashPos == -1
                ? path
                : path.substring(lastSlashPos + 1));
        System.out.println("Trying to open " + path);
        try {
            core = new MuPDFCore(this, path);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            // Any failure to open returns null, which loadDocument turns into the "cannot open"
            // dialog.
            return null;
        }
        return core;
    }

    private MuPDFCore openFromBytes(byte buffer[], String magic) {
        System.out.println("Trying to open byte buffer");
        try {
            // Opens from memory. magic is the intent's MIME type, passed through unchanged.
            core = new MuPDFCore(this, buffer, magic);
            OutlineActivityData.set(null);
        } catch (Exception e) {
            System.out.println(e);
            return null;
        }
        return core;
    }

    /**********
     * Prepare timer according to duration
     *
     * @param timerDuration duration in sec
     */

    private void setTimerDuration(int timerDuration) {
        // For example, a duration of 1800 s gives 1,800,000 ms.
        totalTimeCountInMilliseconds = 1000 * timerDuration; //timer exact value

        timeBlinkInMilliseconds = 30 * 1000;
    }

    /**
     * Load file to render
     */
    private void loadDocument(Bundle savedInstanceState) {
        mAlertBuilder = new AlertDialog.Builder(this);
        // Takes any object kept across the last configuration change. When that is null, the
        // document is opened from the intent below.
        core = (MuPDFCore) getLastNonConfigurationInstance();

        if (savedInstanceState != null && savedInstanceState.containsKey("FileName")) {
            mFileName = savedInstanceState.getString("FileName");
        }

        if (core == null) {
            Intent intent = getIntent();
            byte buffer[] = null;
            // The intent must carry a data URI, because the startsWith check below dereferences
            // it.
            Uri uri = intent.getData();
            System.out.println("URI to open is: " + uri);
            // Content URIs are read fully into memory. Every other URI is treated as a file path
            // further down.
            if (uri.toString().startsWith("content://")) {
                String reason = null;
                Cursor cursor;
                try {
                    InputStream is = getContentResolver().openInputStream(uri);
                    buffer = IOUtils.toByteArray(is);
                    is.close();
                } catch (OutOfMemoryError e) {
                    System.out.println("Out of memory during buffer reading");
                    reason = e.toString();
                } catch (Exception e) {
                    // If the stream can't be read, the code asks the provider for its "_data"
                    // column. When that column holds a path, the URI is replaced so the path
                    // branch below opens the file.
                    System.out.println("Exception reading from stream: " + e);
                    // Handle view requests from the Transformer Prime's file manager
                    try {
                        cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                        if (cursor.moveToFirst()) {
                            String str = cursor.getString(0);
                            if (str == null) {
                                reason = "Couldn't parse data in intent";
                            } else {
                                uri = Uri.parse(str);
                            }
                        }
                        cursor.close();
                    } catch (Exception e2) {
                        System.out.println("Exception in Transformer Prime file manager code: " + e2);
                        reason = e2.toString();
                    }
                }
                // Any recorded reason shows a dialog whose button finishes the activity, and
                // loading stops here.
                if (reason != null) {
                    Resources res = getResources();
                    AlertDialog alert = mAlertBuilder.create();
                    alert.setTitle(String.format(res.getString(com.quanenia.mtbookshelf.R.string.cannot_open_document_Reason), reason));
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(com.quanenia.mtbookshelf.R.string.dismiss),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    alert.show();
                    return;
                }
            }
            // Bytes that were read are opened in memory. Otherwise the percent-decoded URI path is
            // opened, so "%20" becomes a space.
            if (buffer != null) {
                core = openFromBytes(buffer, intent.getType());
            } else {
                core = openFromPath(Uri.decode(uri.getEncodedPath()));
            }
            SearchTaskResult.set(null);
            if (core != null && core.needsPassword()) {
                // mPassword is set in readIntentExtras, which onCreate calls before this method.
                core.authenticatePassword(mPassword);
            }
            // A document with zero pages is treated the same as one that failed to open.
            if (core != null && core.countPages() == 0) {
                core = null;
            }
        }
        // Covers both open failures and empty documents. Either the button or cancelling the
        // dialog closes the activity.
        if (core == null) {
            AlertDialog alert = mAlertBuilder.create();
            alert.setTitle(com.quanenia.mtbookshelf.R.string.cannot_open_document);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(com.quanenia.mtbookshelf.R.string.dismiss),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            alert.show();
            return;
        }
        setupDocumentView(savedInstanceState);

    }

    private void bindClickListeners() {
        mTvDrawerIcon.setOnClickListener(this);
        mTvHelp.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mTvDrawerIcon) {
            // Toggling the drawer by hand also marks the help tour as no longer due.
            PrefUtils.putBoolean("pref_key_is_help_show_omr", false, this);
            if (!mDrawer.isDrawerOpen(Gravity.RIGHT)) {
                mDrawer.openDrawer(Gravity.RIGHT);
                CommonUtils.setTextViewStyle(this, mTvDrawerIcon, "é", Color.WHITE, 0, -1);
                mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45));
            } else {
                mDrawer.closeDrawer(Gravity.RIGHT);
                CommonUtils.setTextViewStyle(this, mTvDrawerIcon, "è", Color.WHITE, 0, -1);
                mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45_reverse));
            }
        } else if (view == mTvHelp) {
            // Help always restarts at the first step. After that, the drawer is closed and its
            // icon reset if it was open.
            mHelpStep = 1;
            showHelpOverlay();
            if (!mDrawer.isDrawerOpen(Gravity.RIGHT)) return;
            mDrawer.closeDrawer(Gravity.RIGHT);
            CommonUtils.setTextViewStyle(this, mTvDrawerIcon, "è", Color.WHITE, 0, -1);
            mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45_reverse));
        } else if (view == mTvBack) {
            finish();
        }
    }

    private void readIntentExtras() {
        Intent in = getIntent();
        Bundle extras = in.getExtras();
        // "TestCode" must be present. It serves as the key, the input and the password of the
        // decryption, whose output, Base64-encoded, becomes the PDF password.
        String mtbCode = extras.getString("TestCode");

        byte[] KeyByte = mtbCode.toString().getBytes();

        //Defining encrypted file decryption password

        String passwordString = mtbCode;
        byte[] plainTextByte = new byte[0];
        try {
            plainTextByte = CryptoHelper.decrypt(KeyByte, mtbCode, passwordString);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mPassword = Base64Helper.encode(plainTextByte);
        // Missing int extras read as 0, so a missing duration gives a zero-length timer.
        mDuration = extras.getInt("Duration");
        setTimerDuration(mDuration);
        mLapsedTime = extras.getInt("lapsedTime");
        isTest = extras.getBoolean("isTest");
        isShowOMR = extras.getBoolean("IsShowOMR");
        String noofquestion = extras.getString("NoofQuestion");
        String testStartedDeviceID = extras.getString("testStartedDeviceID");
        String testStartedPaperID = extras.getString("testStartedPaperID");
        String testDisplayName = extras.getString("testDisplayName");
        mOnlineAssignmentId = extras.getInt("onlineAssignmentId");
        int noofAttepmts = extras.getInt("noofattempts");

        // The fragment and drawer come from the layout set in onCreate, so setContentView must run
        // before this method.
        mNavFragment = (DynamicTestOMRFragement) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_dynamictest_omr_template);
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout_assess);
        mNavFragment.setupTest(R.id.navigation_drawer_dynamictest_omr_template, mDrawer,
                mtbCode, mDuration, mLapsedTime, isTest, testStartedDeviceID, testStartedPaperID, mOnlineAssignmentId, noofquestion, testDisplayName, noofAttepmts, isShowOMR);
        mPdfContainer = (FrameLayout) findViewById(R.id.pdf_container);
        mTvDrawerIcon = (TextView) findViewById(R.id.drawer_toggle_icon);
        mTvShowTime = (TextView) findViewById(R.id.txtTime);
        mTvTestName = (TextView) findViewById(R.id.title);
        mTvTestName.setText(extras.getString("testDisplayName"));
        // For example, 1800 s shows "30:00" followed by a line break and "min".
        mTvShowTime.setText(String.format("%02d", mDuration / 60) + ":" + String.format("%02d", mDuration % 60) + " \nmin");
        mTvHelp = (TextView) findViewById(R.id.txt_omr_help);
        mPaperHelpContainer = findViewById(R.id.container_paper_help);
        mTvBack = (TextView) findViewById(R.id.backbutton);
        CommonUtils.setTextViewStyle(this, mTvBack, "~", getResources().getColor(R.color.test_display_text_color), 0, -1);
        CommonUtils.setTextViewStyle(this, mTvDrawerIcon, "è", Color.WHITE, 0, -1);
        CommonUtils.setTextViewStyle(this, mTvHelp, "ũ", Color.WHITE, 0, -1);

        // Without the OMR sheet, the drawer icon and the help button are hidden and the back
        // button is shown, and the help tour ends at the timer step.
        if (isShowOMR) {
            mTvDrawerIcon.setVisibility(View.VISIBLE);
            mLastHelpStep = HELP_DRAWER_ICON;
        } else {
            mTvDrawerIcon.setVisibility(View.GONE);
            mLastHelpStep = HELP_TIMER;
            mTvHelp.setVisibility(View.GONE);
            mTvBack.setVisibility(View.VISIBLE);
        }

    }

    private void showHelpOverlay() {
        String title = "", buttonText = getResources().getString(R.string.next), description = "";
        boolean isLastHelp = false;
        View anchorView = null;
        int anchorPosition = 0;
        // Starts from the stored preference. Only the timer step forces it to false, and only when
        // that step is the last one.
        boolean isShowAtOnce = PrefUtils.getBoolean("pref_key_is_help_show_omr", true, this);
        if (mHelpStep == HELP_QUESTION_PAPER) {
            anchorView = mPaperHelpContainer;
            title = getResources().getString(R.string.help_question_paper);
            description = getResources().getString(R.string.help_question_paper_desc);
            anchorPosition = 1;
        } else if (mHelpStep == HELP_TIMER) {
            anchorView = mTvShowTime;
            title = getResources().getString(R.string.timer);
            description = getResources().getString(R.string.timer_desc);
            anchorPosition = 1;
            // Only the timer step can be marked last and get the final button text. The
            // drawer-icon step keeps the "next" label.
            if (mHelpStep == mLastHelpStep) {
                isLastHelp = true;
                buttonText = getResources().getString(R.string.gotit);
                //After last help , we are making shownatonce preference false
                isShowAtOnce = false;
            }

        } else if (mHelpStep == HELP_DRAWER_ICON) {
            anchorView = mTvDrawerIcon;
            title = getResources().getString(R.string.help_drawer_icon);
            description = getResources().getString(R.string.help_drawer_icon_desc);
            anchorPosition = 0;
        }


        // This activity is the DialogListener, so the dialog's buttons call back into onHelpNext
        // and onHelpDismissed. The skip preference is read fresh on every call.
        CommonUtils.showCustomDialog(this, anchorView, title, buttonText, description, isLastHelp, isShowAtOnce, anchorPosition, this, PrefUtils.getBoolean("pref_key_is_help_skip_show_omr", false, this));
    }


    @Override
    public void performPickFor(FilePicker picker) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash handler is installed only when the resource flag enables it.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        setContentView(CommonUtils.isMobileUserAgent(this) ? R.layout.activity_dynamic_test_omr_mobile : R.layout.activity_dynamic_test_omr);
        setupWindow();
        // The order matters. readIntentExtras finds the views that bindClickListeners uses and
        // sets the password that loadDocument needs.
        readIntentExtras();
        bindClickListeners();

        loadDocument(savedInstanceState);

    }


    public void setupDocumentView(Bundle savedInstanceState) {
        if (core == null)
            return;

        mDocView = new MuPDFReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                // Moves are ignored once no document core is held.
                if (core == null)
                    return;
                super.onMoveToChild(i);
            }

            @Override
            protected void onTapMainDocArea() {
            }

            @Override
            protected void onDocMotion() {
            }

            @Override
            protected void onHit(Hit item) {
            }
        };
        mDocView.setAdapter(new MuPDFPageAdapter(this,this, core));
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Restores the page stored under "page" plus the file name in the activity's private
        // preferences. When none is stored, it uses page 0.
        mDocView.setDisplayedViewIndex(pref.getInt("page" + mFileName, 0));
        mPdfContainer.addView(mDocView);

        //Start test countdowntimer when the help is not shown, otherwise show the help first
        if (!PrefUtils.getBoolean("pref_key_is_help_show_omr", true, this)) {

            // Here the timer starts only when the OMR sheet is shown. In other cases it starts
            // later through onHelpDismissed or onTestEnded.
            if (isShowOMR) {
                startCountdown();
                mNavFragment.recordStartTime();
            }

        } else if (isShowOMR) showHelpOverlay();
    }


    private void startCountdown() {
        // Ticks every 500 ms, counting from whatever remaining time totalTimeCountInMilliseconds
        // holds when the timer is created.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {
            long totalSeconds = totalTimeCountInMilliseconds / 1000;
            float iteration = 1f / (totalTimeCountInMilliseconds / 1000);

            @Override
            public void onTick(long millisUntilFinished) {
                // Keep the remaining time
                totalTimeCountInMilliseconds = millisUntilFinished;
                boolean isPausedforNotification = PrefUtils.getBoolean("pref_pause_test_notification", false, DynamicTestOMRActivity.this);

                // A pause setting cancels the timer but keeps the reference. Because of that, the
                // null checks in onHelpDismissed and onTestEnded will not start another timer.
                if (isPausedforNotification) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                } else {
                    long timeLeft = millisUntilFinished / 1000;


                    mTvShowTime.setTextAppearance(getApplicationContext(), R.style.boldText);

                    // Below 30 seconds, visibility flips on every 500 ms tick, so the text blinks
                    // once per second.
                    if (millisUntilFinished < timeBlinkInMilliseconds) {            //timer blink

                        mTvShowTime.setTextAppearance(getApplicationContext(), R.style.boldText);
                        if (blink) {
                            mTvShowTime.setVisibility(View.VISIBLE);
                        } else {
                            mTvShowTime.setVisibility(View.INVISIBLE);
                        }
                        blink = !blink; // toggle
                    }
                    // For example, 754,300 ms left gives timeLeft 754, which shows "12:34 min".
                    // getTimeSpent later parses this text.
                    mTvShowTime.setText(String.format("%02d", timeLeft / 60) + ":" + String.format
                            ("%02d", timeLeft % 60) + " min");
                }
            }

            @Override
            public void onFinish() {
                // With the OMR sheet, the fragment shows its result dialog. Without it, an OK
                // dialog sets "pref_key_test_done" and closes the activity.
                if (isShowOMR) {
                    mNavFragment.showResultDialog(false);
                } else {
                    CommonUtils.showOkDialog(this, DynamicTestOMRActivity.this,
                            getResources().getString(R.string.test_confirmation), getResources().getString(R.string.test_timer_over_msg), new AlertListener() {
                                @Override
                                public void onOkClick(Object data) {
                                    PrefUtils.putBoolean("pref_key_test_done", true, DynamicTestOMRActivity.this);
                                    finish();
                                }
                            });
                }

                // Makes the timer visible again, since the last blink may have hidden it.
                mTvShowTime.setVisibility(View.VISIBLE);
            }


        }.start();
    }


    @Override
    public void onTestEnded() {
        // Starts the timer only when none has been created yet.
        if (countDownTimer == null) startCountdown();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void setupWindow() {
        CommonUtils.isMobileUserAgent(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The status bar color call is guarded for API 21 and above.
            window.setStatusBarColor(this.getResources().getColor(R.color.course_test_statusbar));
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    public void onBackPressed() {
        // During a test that shows the OMR sheet, back does nothing. Otherwise the activity
        // finishes and the session's shared question list is cleared.
        if (isTest && isShowOMR) {
            return;
        }
        super.onBackPressed();
        if (SessionHolder.getInstance().getQuestionList() != null) {
            SessionHolder.getInstance().getQuestionList().clear();
            SessionHolder.getInstance().setQuestionList((ArrayList) null);
        }
    }


    @Override
    public void onHelpNext(boolean isChecked) {
        // When the box is checked, the preference is written true, read back and then written
        // false, so the net result is false.
        if (isChecked) {
            PrefUtils.putBoolean("pref_key_is_help_show_omr", true, this);
            if (PrefUtils.getBoolean("pref_key_is_help_show_omr", true, this))
                PrefUtils.putBoolean("pref_key_is_help_show_omr", false, this);
        }


        mHelpStep++;
        // For example, with the OMR sheet the last step is 3. Next moves through steps 1 to 3, and
        // the step after 3 opens the drawer. Without the sheet, the tour stops after step 2.
        if (mHelpStep != 0 && mHelpStep <= mLastHelpStep) {           //show the next help step
            showHelpOverlay();
        }
        if (mHelpStep > mLastHelpStep &&isShowOMR) {         //all help shown, open the OMR drawer
            mDrawer.openDrawer(Gravity.RIGHT);
        }

    }

    @Override
    public void onHelpDismissed() {
        // Dismissing help starts the timer if none exists yet and marks the tour as no longer due.
        if (countDownTimer == null) startCountdown();
        PrefUtils.putBoolean("pref_key_is_help_show_omr", false, DynamicTestOMRActivity.this);
    }


    public void setHelpShown(boolean shown) {
        // The value is stored inverted, so shown=true writes false, meaning help is no longer due.
        PrefUtils.putBoolean("pref_key_is_help_show_omr", !shown, this);
    }


    /**
     * Stops the timer and returns the minutes spent on the test
     **/
    @Override
    public String getTimeSpent() {

        // Cancels the timer, then parses both the full duration and the on-screen remaining time
        // as "mm:ss" and takes the difference in whole minutes. For example, "30:00" minus "12:34"
        // is 1046 s, which gives "17". With no timer, or when parsing fails, it returns "".
        if (countDownTimer != null) {
            countDownTimer.cancel();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
            String totalDurationTime = String.format("%02d", mDuration / 60) + ":" + String.format("%02d", mDuration % 60);
            String timeLeft = mTvShowTime.getText().toString();

            Date totalTime = null, leftTime = null;
            long timeSpent = 0;
            try {
                totalTime = simpleDateFormat.parse(totalDurationTime);
                leftTime = simpleDateFormat.parse(timeLeft);
                timeSpent = (totalTime.getTime() - leftTime.getTime()) / (60 * 1000);
                return timeSpent + "";
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";

    }

    @Override
    public void onOmrVisibilityChanged(boolean visible) {
        // Rotates the drawer icon and swaps its glyph to match the drawer state, using the same
        // pair of glyphs as onClick.
        if (visible) {
            mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45));
            CommonUtils.setTextViewStyle(this, mTvDrawerIcon, "é", Color.WHITE, 0, -1);
        } else {
            mTvDrawerIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45_reverse));
            CommonUtils.setTextViewStyle(this, mTvDrawerIcon, "è", Color.WHITE, 0, -1);
        }
    }
}
