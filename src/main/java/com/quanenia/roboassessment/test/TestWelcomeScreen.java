/*
 * Pre-test screen that shows a test's details and attempt history, then starts it. Normal tests
 * open TestDisplayActivity from locally stored questions, downloading them first when absent.
 * Dynamic tests log in, compare server time with the test window, download questions or an OMR
 * PDF, reconcile any attempt already recorded on the server, and create or resume an attempt
 * before opening a dynamic test activity. Most API replies reach onSyncStart, which hands them to
 * ServerRequestTask to store data off the main thread and pick the next step by request type. The
 * attemptText view holds the completed-attempt count, which several steps parse to number the next
 * attempt.
 */
package com.quanenia.roboassessment.test;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionBundle;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.RunningAppInfo;
import com.quanenia.model.TestAttempt;
import com.quanenia.model.TestAttemptSummary;
import com.quanenia.model.TestPaper;
import com.quanenia.response.DynamicTestResponse;
import com.quanenia.response.NotificationResponse;
import com.quanenia.mtbookshelf.core.CrashHandler;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.crash.AssessmentResponseParser;
import com.quanenia.roboassessment.test.views.KillBackgroundAppsDialog;
import com.quanenia.sync.DataSyncManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lorritra.listener.AlertListener;
import lorritra.listener.ConfirmCallback;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for Cancel and Start, as the default SyncListener for most API
 * requests started here, and as the AlertListener for OK dialogs shown with this activity as
 * listener. Because of that last role, every such OK dialog lands in onOkClick, not only the
 * app-info one.
 */
public class TestWelcomeScreen extends Activity implements OnClickListener,
        SyncListener, AlertListener {
    /**
     * Copied from intent extras in onCreate. In normal mode, questionCode and totalMarks can later
     * be replaced from the local TestPaper. noOfQuestions must be a numeric string: it is passed
     * to Integer.parseInt when scoring an attempt and when creating a new one, so a non-numeric
     * value throws there.
     */
    String chapterCode, contentTypeCode, testCode, productContentCode,
            questionCode, noOfQuestions, testCategory, testTypeCode, timeTableId;
    /**
     * In minutes. Normal tests receive it unchanged, both from openTestDisplay and after a
     * question download. Dynamic tests and attempt records receive it multiplied by 60, so those
     * screens work in seconds.
     */
    int durationMinutes;
    /**
     * Boxed flags. isAvSolution and isTextSolution are filled only from a TestPaper found in the
     * product database. Otherwise they stay null and are forwarded to the test screen that way.
     */
    Boolean isTest, isAvSolution, isTextSolution;
    String testDisplayName;
    TextView titleText, typeTitleText, questionTitleText, timeTitleText,
            attemptTitleText, bestAttemptTitleText, firstAttemptTitleText,
            lastAttemptTitleText, attemptCountText, marksText,
            contentText, messageText;
    TextView typeText, questionText, timeText, attemptText, bestAttemptText,
            firstAttemptText, lastAttemptText;
    Button cancelButton, startButton;
    /**
     * Mode string read from the "pref_key_test_type" preference, with NORMAL as the default, and
     * compared case-insensitively with TestMode names. A value that is neither NORMAL nor
     * DYNAMICTEST makes startTestOrDownload return without doing anything.
     */
    String testType;
    /**
     * Set once in onCreate from the test database for dynamic tests. A later question download
     * records the download in the database but does not update this field.
     */
    boolean isDownloaded;
    Boolean appliedTemplate;
    String solutionStatus;
    String totalMarks;
    /**
     * Keys the local attempt, answer and download records, the OMR PDF folder and file name, and
     * the per-assignment random-sequence preference. It also identifies the assignment to the
     * server.
     */
    int onlineAssignmentId;
    int testPaperId;
    /**
     * Window bounds in "yyyy-MM-dd'T'HH:mm:ss" form from the intent. checkServerTime parses them
     * and stores serverDate and startDate, which the post-download countdown reuses.
     */
    String startDateTime, endDateTime;
    Date serverDate, startDate;
    /**
     * Countdown to the test start. onDestroy cancels it so its ticks stop updating views once the
     * activity is gone.
     */
    private CountDownTimer cTimer;
    LinearLayout infoContainer;
    ProgressBar progressBar;
    /**
     * Used only to format the end time in the "test ended" message: 12-hour clock with an AM/PM
     * marker and English names whatever the device locale is.
     */
    final SimpleDateFormat serverDateFormat = new SimpleDateFormat(
            "dd/MM/yyyy hh:mm aa", Locale.ENGLISH);
    /**
     * Attempt limit from the intent. The resume dialog hides Start Over when the pending attempt
     * number equals this value.
     */
    int maxAttemptNum = 0;
    /**
     * Forwarded to the OMR test activity. Together with isShowOMR, it decides whether an
     * unfinished attempt is reopened directly or offered through the resume dialog.
     */
    boolean isShowEOMR;
    /**
     * Read from the "IsShowQuestionInSinglePage" extra. It selects the OMR path throughout: the
     * OMR download request, the PDF check, the OMR submit call and DynamicTestOMRActivity.
     */
    boolean isShowOMR;
    boolean isRandom;
    /**
     * From the "isquestionChanged" extra. In normal mode it makes Start ask before using the local
     * questions: online the user may re-download, offline the user can only dismiss.
     */
    boolean isQuestionChanged = false;
    int testId;
    /**
     * Set by onOkClick. Once true, later app scans in this activity skip the kill-apps popup and
     * go straight to starting the test.
     */
    Boolean killAppPopupShown = false;
    /**
     * Doubles as a busy guard. onClick starts a scan only while this is null, so each branch that
     * finishes a start attempt resets it to let Start work again.
     */
    AppScanTask appScanTask = null;

    /**
     * Scores the locally stored answers of the unfinished attempt identified by deviceID, writes
     * the result and marks the assignment finished. It then returns the assignment's unsynced
     * bundles for upload. Start Over calls it from a background thread; lapsed is the elapsed
     * seconds from the answer summary.
     */
    private ArrayList<QuestionBundle> saveAttemptAndFetch(String deviceID, int lapsed, boolean isOmr) {
        // Loads one QuestionAttempt per question of this attempt, each carrying the stored answer,
        // the selected option, the skip flag and the mark values.
        ArrayList<QuestionAttempt> questionAttemptsList = DataManager.getInstance(this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getQuestionsWithAnswers(deviceID, String.valueOf(testCode), onlineAssignmentId);

        int rightAnsCount = 0;
        int skippedQuestionCount = 0;
        float marksObtained = 0;

        // OMR attempts are not scored on the device. The loop is skipped, so right, skipped and
        // marks stay 0, and the wrong count below equals the question count.
        if (!isOmr) {
            for (int i = 0; i < questionAttemptsList.size(); i++) {

                QuestionAttempt questionAttempt = questionAttemptsList.get(i);

                // The three clauses reduce to "skip flag set or no option selected". For example,
                // option "B" with the skip flag set still counts as skipped. It earns the skip
                // marks, parsed as a float, or 0 when that field is empty.
                if (questionAttempt.isSkip() || (TextUtils.isEmpty(questionAttempt.getUserSelectedOption()) && !questionAttempt.isSkip()) || (!TextUtils.isEmpty(questionAttempt.getUserSelectedOption()) && questionAttempt.isSkip())) {
                    skippedQuestionCount++;
                    marksObtained = marksObtained + (!TextUtils.isEmpty(questionAttempt.getSkipMarks()) ? Float.parseFloat(questionAttempt.getSkipMarks()) : 0);
                }
                // Only answered, non-skipped questions are scored. calculateScore may add the
                // stored wrong-answer value, so a negative value lowers the total. Only fully
                // correct answers raise rightAnsCount.
                if (!TextUtils.isEmpty(questionAttempt.getUserSelectedOption()) && !questionAttempt.isSkip()) {
                    marksObtained = marksObtained + calculateScore(questionAttempt);
                    if (isAnswerCorrect(questionAttempt)) {
                        rightAnsCount++;
                    }
                }
            }
        }


        // score calculation
        int wrongAnsCount = Integer.parseInt(noOfQuestions) - (rightAnsCount + skippedQuestionCount);

        // Completion timestamp in the device's default locale and time zone, in the same format
        // used for attempt dates elsewhere on this screen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String att = attemptText.getText().toString().trim();

        // The attempt being closed is the displayed completed count plus one. Integer.parseInt
        // throws if attemptText does not hold a plain integer.
        int _attempt = Integer.parseInt(att) + 1;

        // Writes the counts, marks, attempt number, lapsed seconds and completion time to the
        // local attempt record for this test, assignment and device id.
        DataManager.getInstance(this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestResult(rightAnsCount, skippedQuestionCount, marksObtained, wrongAnsCount, testCode, onlineAssignmentId, deviceID, "0", _attempt, String.valueOf(lapsed), sdf.format(new Date()), false);
        // The status is set to "finished" after the result is written, so the unsynced query below
        // sees a completed attempt.
        DataManager.getInstance(this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestStatus("finished", onlineAssignmentId);

        // The bundles pair each unsynced attempt with its question results. The caller uploads
        // each one and starts a new attempt after the server confirms it.
        ArrayList<QuestionBundle> bundles = DataManager.getInstance(getBaseContext()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getUnsyncedTestData(onlineAssignmentId);
        return bundles;
    }

    /**
     * Dynamic-mode entry point from onCreate. It shows a progress dialog, hides the message,
     * disables Start, then logs in with the stored credentials. A successful login chains into
     * checkServerTime, which alone decides whether Start becomes usable. Offline, only the message
     * text changes.
     */
    private void authenticateUser() {
        if (CommonUtils.isNetworkConnected(this)) {
            CommonUtils.showProgressDialog(
                    getResources()
                            .getString(
                                    R.string.al_please_wait),
                    this);
            messageText.setVisibility(View.GONE);
            startButton.setEnabled(false);
            startButton.setAlpha(0.4f);
            // Credentials saved at sign-in. A missing preference gives an empty string, which the
            // server is left to reject.
            String userEmail = PrefUtils.getString(
                    "pref_key_user_name", "", this);
            String password = PrefUtils.getString(
                    "pref_key_user_password", "", this);
            ApiManager
                    .getInstance(this)
                    .getApi()
                    .loginUser(
                            userEmail,
                            password,
                            RequestType.USER_AUTHENTICATION_TOKEN_GENERATION,
                            new SyncListener() {

                                @Override
                                public void onSyncStart(SyncItem item) {
                                    // The progress dialog is left up on purpose: checkServerTime's
                                    // callback dismisses it once the window check is done.
                                    checkServerTime();
                                }

                                @Override
                                public void onSyncEnd(SyncItem errorItem) {
                                    CommonUtils.dismissProgressDialog();
                                    // An empty or missing error name gets the generic message.
                                    // Otherwise the server's text is shown, except for code 600,
                                    // which returns with no toast.
                                    if (errorItem == null
                                            || errorItem.getName() == null
                                            || errorItem.getName().equals("")) {
                                        CommonUtils
                                                .showToast(
                                                        TestWelcomeScreen.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.generic_error),
                                                        android.widget.Toast.LENGTH_SHORT,
                                                        Gravity.CENTER);
                                    } else {

                                        if (errorItem.getCode() == 600) {
                                            return;
                                        }
                                        CommonUtils
                                                .showToast(
                                                        TestWelcomeScreen.this,
                                                        errorItem.getName(),
                                                        android.widget.Toast.LENGTH_SHORT,
                                                        Gravity.CENTER);

                                    }
                                }

                            });
        } else {
            // Offline, only the message text is set. The message view was not hidden and Start not
            // disabled on this path.
            messageText.setText(getResources().getString(R.string.al_no_internet_msg));
        }
    }

    /**
     * Opens the normal-mode test screen with the duration in minutes and the completed-attempt
     * count, which parseIntSafe reads from attemptText. It finishes this screen, so Back from the
     * test does not return here.
     */
    private void openTestDisplay(int mDuration) {
        Intent intent = new Intent(this, TestDisplayActivity.class);
        intent.putExtra("QuestionCode", questionCode);
        intent.putExtra("Duration", mDuration);
        intent.putExtra("isTest", isTest);
        intent.putExtra("TestCode", testCode);
        intent.putExtra("ProductContentCode", productContentCode);
        intent.putExtra("NoofQuestion", noOfQuestions);
        intent.putExtra("TotalMarks", totalMarks);
        intent.putExtra("testTypeCode", testTypeCode);
        intent.putExtra("isAvSolution", isAvSolution);
        intent.putExtra("isTextSolution", isTextSolution);
        intent.putExtra("testDisplayName", testDisplayName);
        intent.putExtra("solutionStatus", solutionStatus);
        intent.putExtra("noofattempts", CommonUtils.parseIntSafe(attemptText.getText().toString().trim()));
        intent.putExtra("isRandom", isRandom);
        startActivity(intent);
        finish();
    }

    /**
     * Shows answered, unanswered and remaining-time figures for an unfinished dynamic attempt.
     * Resume reopens that attempt with its lapsed time. Start Over scores and uploads the old
     * attempt, then proceedToTest creates a fresh one. deviceStartedId and paperStartedId identify
     * the unfinished attempt.
     */
    private void showResumeDialog(final int duration, final String deviceStartedId, final String paperStartedId, final String answered,
                                  final String unAnswered, final String timeRemaining, final int lapsedTime) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dynamic_test_generic_msg_popup);

        // Touching outside closes the dialog without action, leaving the user on this screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();


        LinearLayout dynamicTestGenericLayout = (LinearLayout) dialog.findViewById(R.id.dyn_test_generic_msg_container);

        TextView dyn_test_generic_msg1 = (TextView) dialog.findViewById(R.id.dyn_test_generic_msg1);
        TextView dyn_test_generic_msg2 = (TextView) dialog.findViewById(R.id.dyn_test_generic_msg2);

        TextView answeredTitle = (TextView) dialog.findViewById(R.id.txtAnsweredTitle);
        TextView txtAnswered = (TextView) dialog.findViewById(R.id.txtAnswered);
        txtAnswered.setText(answered);

        TextView unAnsweredTitle = (TextView) dialog.findViewById(R.id.txtUnAnsweredTitle);
        TextView txtUnAnswered = (TextView) dialog.findViewById(R.id.txtUnAnswered);
        txtUnAnswered.setText(unAnswered);

        TextView timeRemainingTitle = (TextView) dialog.findViewById(R.id.txtTimeRemainingTitle);
        final TextView txtTimeRemaining = (TextView) dialog.findViewById(R.id.txtTimeRemaining);
        txtTimeRemaining.setText(timeRemaining);
        final Button btnResume = (Button) dialog.findViewById(R.id.btn_dyn_test_resume);
        final Button btnStartOver = (Button) dialog.findViewById(R.id.btn_dyn_test_start_over);

        // Hides Start Over when the pending attempt is the last one allowed. For example, with 2
        // completed and a limit of 3, the pending attempt is number 3, so only Resume is offered.
        if ((CommonUtils.parseIntSafe(attemptText.getText().toString().trim()) + 1) == maxAttemptNum) {
            btnStartOver.setVisibility(View.GONE);
        }

        CommonUtils.setTypeface2(TestWelcomeScreen.this, dyn_test_generic_msg1, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(TestWelcomeScreen.this, dyn_test_generic_msg2, getResources().getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(TestWelcomeScreen.this, answeredTitle, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(TestWelcomeScreen.this, txtAnswered, getResources().getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(TestWelcomeScreen.this, unAnsweredTitle, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(TestWelcomeScreen.this, txtUnAnswered, getResources().getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(TestWelcomeScreen.this, timeRemainingTitle, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(TestWelcomeScreen.this, txtTimeRemaining, getResources().getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(TestWelcomeScreen.this, btnResume, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(TestWelcomeScreen.this, btnStartOver, getResources().getString(R.string.opensans_regular_2));


        CommonUtils.setPressableBackground(this, btnResume, 1, R.color.transparent_bg, R.color.all_selection_color, R.color.test_list_back_top, R.color.setting_button_pressed);
        CommonUtils.setPressableBackground(this, btnStartOver, 1, R.color.test_list_back_top, R.color.test_list_back_top, R.color.setting_button_pressed, R.color.setting_button_pressed);

        // White panel with eight equal corner values and a 1-unit gray border behind the dialog
        // content.
        dynamicTestGenericLayout.setBackground(CommonUtils.createRoundedDrawable(Color.WHITE, new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 1, Color.GRAY));

        btnResume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The recorded lapsed seconds are passed on so the test screen can continue the
                // timer where the attempt left off.
                openDynamicTest(deviceStartedId, paperStartedId, lapsedTime);
            }
        });

        btnStartOver.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start Over needs a connection: the old attempt must be uploaded before a new
                // attempt can be created on the server.
                if (CommonUtils.isNetworkConnected(TestWelcomeScreen.this)) {
                    CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait),
                            TestWelcomeScreen.this);
                    // Scoring and database writes run in doInBackground. The upload calls and UI
                    // changes run in onPostExecute on the main thread.
                    AsyncTask<Void, Void, ArrayList<QuestionBundle>> saveTask = new AsyncTask<Void, Void, ArrayList<QuestionBundle>>() {
                        @Override
                        protected ArrayList<QuestionBundle> doInBackground(Void... voids) {
                            // isShowOMR is passed as isOmr, so OMR attempts are closed locally
                            // with a zero score.
                            ArrayList<QuestionBundle> bundles = saveAttemptAndFetch(deviceStartedId, lapsedTime, isShowOMR);

                            return bundles;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<QuestionBundle> bundles) {
                            super.onPostExecute(bundles);
                            // Each unsynced bundle is flagged as submitted, stamped with the
                            // current time and uploaded separately.
                            for (QuestionBundle bundle : bundles) {

                                TestAttempt individualVO = bundle.getIndividualVO();
                                individualVO.setTestSubmitted(true);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                individualVO.setCompletedDate(sdf.format(new Date()));

                                // The endpoint is chosen by the stored attempt's single-page flag,
                                // not by this screen's isShowOMR.
                                if (bundle.getIndividualVO().getShowQuestionInSinglePage()) {

                                    ApiManager.getInstance(getBaseContext())
                                            .getApi()
                                            .submitOmrTest(
                                                    individualVO,
                                                    bundle.getQuestionList(),
                                                    AppScreen.RequestType.USER_SEND_DYNAMIC_TEST_DETAILS,
                                                    new SyncListener() {
                                                        @Override
                                                        public void onSyncStart(SyncItem item) {

                                                            // Both the dialog and the progress dialog close as
                                                            // soon as any reply arrives, before the reply is
                                                            // checked.
                                                            dialog.dismiss();
                                                            CommonUtils.dismissProgressDialog();
                                                            DynamicTestResponse response =
                                                                    (DynamicTestResponse) item;
                                                            TestAttempt individualVO =
                                                                    response.getDynamicTestIndividualVo();
                                                            boolean isSuccessfullySubmitted = false;
                                                            try {
                                                                JSONObject testJsonObject =
                                                                        new JSONObject(
                                                                                response.getName());
                                                                // Success means the reply JSON has a non-null
                                                                // "Success" value. Only then is the attempt marked
                                                                // synced, the completed count shown in attemptText
                                                                // raised by one, and proceedToTest(true) called to
                                                                // start the next attempt. A parse error leaves the
                                                                // user on this screen with nothing started.
                                                                if (!testJsonObject.isNull("Success")) {
                                                                    isSuccessfullySubmitted = true;
                                                                    DataManager
                                                                            .getInstance(getBaseContext())
                                                                            .getTestDataManager(
                                                                                    getResources().getString(
                                                                                            R.string.roboasses_db_name))
                                                                            .markIndividualSynced(
                                                                                    individualVO);

                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (isSuccessfullySubmitted) {
                                                                int _attempt = CommonUtils.parseIntSafe(attemptText.getText().toString().trim()) + 1;
                                                                attemptText.setText(String.valueOf(_attempt));
                                                                proceedToTest(true);
                                                            }
                                                        }

                                                        @Override
                                                        public void onSyncEnd(SyncItem item) {
                                                            // Upload failures are handed to the activity's
                                                            // shared handler, which dismisses progress and shows
                                                            // the error toast.
                                                            TestWelcomeScreen.this.onSyncEnd(item);
                                                        }
                                                    });
                                } else {

                                    ApiManager.getInstance(getBaseContext())
                                            .getApi()
                                            .submitTest(
                                                    individualVO,
                                                    bundle.getQuestionList(),
                                                    AppScreen.RequestType.USER_SEND_DYNAMIC_TEST_DETAILS,
                                                    new SyncListener() {
                                                        @Override
                                                        public void onSyncStart(SyncItem item) {
                                                            dialog.dismiss();
                                                            CommonUtils.dismissProgressDialog();
                                                            DynamicTestResponse response =
                                                                    (DynamicTestResponse) item;
                                                            TestAttempt individualVO =
                                                                    response.getDynamicTestIndividualVo();
                                                            boolean isSuccessfullySubmitted = false;
                                                            try {
                                                                JSONObject testJsonObject =
                                                                        new JSONObject(
                                                                                response.getName());
                                                                if (!testJsonObject.isNull("Success")) {
                                                                    isSuccessfullySubmitted = true;
                                                                    DataManager
                                                                            .getInstance(getBaseContext())
                                                                            .getTestDataManager(
                                                                                    getResources().getString(
                                                                                            R.string.roboasses_db_name))
                                                                            .markIndividualSynced(
                                                                                    individualVO);

                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            if (isSuccessfullySubmitted) {
                                                                int _attempt = CommonUtils.parseIntSafe(attemptText.getText().toString().trim()) + 1;
                                                                attemptText.setText(String.valueOf(_attempt));
                                                                proceedToTest(true);
                                                            }
                                                        }

                                                        @Override
                                                        public void onSyncEnd(SyncItem item) {
                                                            TestWelcomeScreen.this.onSyncEnd(item);
                                                        }
                                                    });
                                }
                            }
                        }
                    };
                    saveTask.execute();
                } else {
                    // Offline, the resume dialog stays open and only a toast is shown.
                    CommonUtils.showToast(TestWelcomeScreen.this,
                            getResources()
                                    .getString(
                                            R.string.al_no_internet_msg),
                            android.widget.Toast.LENGTH_LONG, android.view.Gravity.CENTER);
                }
            }
        });

    }

    /**
     * Opens the dynamic test screen, OMR or regular. The duration is in seconds and noofattempts
     * is the attempt being taken, the completed count plus one; "app" carries the raw completed
     * count. The device and paper ids name the attempt, and lapsed seconds let the timer continue.
     * This screen then finishes.
     */
    private void openDynamicTest(String deviceStartedId, String paperStartedId, int lapsed) {
        Intent intent;
        if (isShowOMR) {
            intent = new Intent(this, DynamicTestOMRActivity.class);
            // The PDF path is externalFilesDir/userCode/assignmentId/assignmentId.pdf.
            // checkServerTime and ServerRequestTask build the same path to test for and store the
            // download, so all three must agree.
            intent.setData(Uri.fromFile(new File((getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(this) +
                    File.separator + onlineAssignmentId + File.separator + onlineAssignmentId + ".pdf"))));


            intent.putExtra("QuestionCode", questionCode);
            intent.putExtra("Duration", durationMinutes * 60);
            intent.putExtra("isTest", isTest);
            intent.putExtra("TestCode", testCode);
            intent.putExtra("ProductContentCode", productContentCode);
            intent.putExtra("NoofQuestion", noOfQuestions);
            intent.putExtra("TotalMarks", totalMarks);
            intent.putExtra("testTypeCode", testTypeCode);
            intent.putExtra("isAvSolution", isAvSolution);
            // Both dynamic screens always receive true for isTextSolution, whatever the field
            // holds.
            intent.putExtra("isTextSolution", true);
            intent.putExtra("testDisplayName", testDisplayName);
            intent.putExtra("solutionStatus", solutionStatus);
            intent.putExtra("noofattempts", Integer.parseInt(attemptText.getText().toString().trim()) + 1);
            intent.putExtra("app", attemptText.getText().toString().trim());
            intent.putExtra("AppliedTemplate", appliedTemplate);
            intent.putExtra("testStartedDeviceID", deviceStartedId);
            intent.putExtra("testStartedPaperID", paperStartedId);
            intent.putExtra("onlineAssignmentId", onlineAssignmentId);
            intent.putExtra("lapsedTime", lapsed);
            // The OMR screen gets isShowEOMR under the key "IsShowOMR". The regular screen gets
            // isRandom in its place.
            intent.putExtra("IsShowOMR", isShowEOMR);

        } else {

            intent = new Intent(this, DynamicTestDisplayActivity.class);
            intent.setData(Uri.fromFile(new File("mnt/sdcard/2016.pdf")));

            intent.putExtra("QuestionCode", questionCode);
            intent.putExtra("Duration", durationMinutes * 60);
            intent.putExtra("isTest", isTest);
            intent.putExtra("TestCode", testCode);
            intent.putExtra("ProductContentCode", productContentCode);
            intent.putExtra("NoofQuestion", noOfQuestions);
            intent.putExtra("TotalMarks", totalMarks);
            intent.putExtra("testTypeCode", testTypeCode);
            intent.putExtra("isAvSolution", isAvSolution);
            intent.putExtra("isTextSolution", true);
            intent.putExtra("testDisplayName", testDisplayName);
            intent.putExtra("solutionStatus", solutionStatus);
            intent.putExtra("noofattempts", Integer.parseInt(attemptText.getText().toString().trim()) + 1);
            intent.putExtra("app", attemptText.getText().toString().trim());
            intent.putExtra("AppliedTemplate", appliedTemplate);
            intent.putExtra("testStartedDeviceID", deviceStartedId);
            intent.putExtra("testStartedPaperID", paperStartedId);
            intent.putExtra("onlineAssignmentId", onlineAssignmentId);
            intent.putExtra("lapsedTime", lapsed);
            intent.putExtra("isRandom", isRandom);
        }
        startActivity(intent);

        finish();

    }

    /**
     * Shows a ticking countdown to the start time and enables Start when it ends. millisInFuture
     * is the start time minus the server time. onTick runs every 500 ms and fills the progress bar
     * with the elapsed share; for example, 150000 ms left of 600000 is 75 percent.
     */
    private void startCountdown(Date startDate, final long millisInFuture) {
        messageText.setVisibility(View.VISIBLE);
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
        // Fixed text naming the start date and time, built once and repeated in every tick's
        // message.
        final String startDt = sdfDate.format(startDate) + " at " + sdfTime.format(startDate);

        cTimer = new CountDownTimer(millisInFuture, 500) {
            public void onTick(long millisUntilFinished) {
                double progress = ((millisInFuture - millisUntilFinished) / (double) millisInFuture) * 100;

                progressBar.setProgress((int) progress);

                // For example, 3725000 ms left gives 5 seconds, 2 minutes and 1 hour, shown as
                // "01:02:05". Hours are not wrapped, so very long waits show more than two hour
                // digits.
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                long hours = millisUntilFinished / (1000 * 60 * 60);
                String msg = String.format(getResources().getString(R.string.test_start_time_message), startDt, String.format("%02d:%02d:%02d", hours, minutes, seconds));
                messageText.setText(msg);
            }

            // When the countdown ends, Start is only re-enabled. The test does not start and
            // server time is not checked again; the next tap goes through the normal Start flow.
            public void onFinish() {
                startButton.setEnabled(true);
                startButton.setAlpha(1f);
            }
        };
        cTimer.start();
    }

    /**
     * Resumes or creates a dynamic attempt. If the local database has an unsubmitted attempt, its
     * answer summary is read and the attempt is reopened, directly or through the resume dialog.
     * Otherwise, when online, a blank TestAttempt is built and submitted. The reply comes back
     * through onSyncStart to ServerRequestTask, which saves it and opens the test.
     */
    private void proceedToTest(boolean isOnline) {
        String tStartedId_ = DataManager.getInstance(this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getLastUnsubmittedDeviceId(onlineAssignmentId);
        if (!TextUtils.isEmpty(tStartedId_)) {

            // The paper id is looked up for attempt number completed plus one, the attempt now in
            // progress.
            final String tStartedId_single_paper = DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getPaperIdForAttempt(Integer.parseInt(attemptText.getText().toString().trim()) + 1, onlineAssignmentId);
            String timeRecord = DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getAnswerSummary(tStartedId_);
            // The summary is underscore-separated: lapsed seconds, then answered and unanswered
            // text. An empty summary leads to no further action on this path.
            if (!timeRecord.isEmpty()) {
                // Example: "300_12_8" for a 30-minute test gives 1800 minus 300, so 1500 seconds
                // remain, shown as "25:00". The resume dialog then shows 12 answered and 8
                // unanswered.
                String[] split = timeRecord.split("_");
                int lapsed = Integer.parseInt(split[0]);
                int timeRemaining_ = 0;
                // A lapsed value of zero gives the full duration, the same as the subtraction
                // would.
                if (lapsed != 0) {
                    lapsed = Integer.parseInt(split[0]);
                    timeRemaining_ = (durationMinutes * 60) - lapsed;
                } else {
                    lapsed = Integer.parseInt(split[0]);
                    timeRemaining_ = durationMinutes * 60;
                }
                // Minutes are not wrapped into hours, so an unstarted 90-minute test shows
                // "90:00".
                String strRemainingTime = String.format("%02d", timeRemaining_ / 60) + ":" + String.format("%02d", timeRemaining_ % 60);

                CommonUtils.dismissProgressDialog();

                // An OMR test without EOMR is reopened straight away with a lapsed time of 0. In
                // every other case the user chooses through the resume dialog.
                if (isShowOMR && !isShowEOMR) {
                    openDynamicTest(tStartedId_, tStartedId_single_paper, 0);
                } else {
                    showResumeDialog(timeRemaining_, tStartedId_, tStartedId_single_paper, split[1], split[2], strRemainingTime, Integer.parseInt(split[0]));
                }
            }
        } else {
            if (isOnline) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                final TestAttempt individualVO = new TestAttempt();

                String asgCode = PrefUtils.getString("pref_key_device_code", "", this);

                // The id is "ADT" plus the user code, a dash, 10 random alphanumerics, an
                // underscore and this device's code. When the user code has no underscore,
                // splitting the id on "_" puts the device code at index 1, which the
                // existing-attempt check compares with this device.
                individualVO.setDeviceUniqueID("ADT" + CommonUtils.getUserCode(this) + "-" + CommonUtils.randomAlphanumeric(10) + "_" + asgCode);
                // The new attempt is numbered as the completed count plus one.
                individualVO.setAttemptNumber(Integer.parseInt(attemptText.getText().toString().trim()) + 1);

                // Float.parseFloat throws if totalMarks is null or not numeric.
                individualVO.setTotalMarks(Float.parseFloat(totalMarks));
                individualVO.setMarksObtained(0f);

                individualVO.setTotalQuestion(Integer.parseInt(noOfQuestions));
                individualVO.setSkipQuestionCount(0);
                individualVO.setRightAnswerCount(0);
                individualVO.setWrongAnswerCount(0);
                individualVO.setAttemptedDate(sdf.format(new Date()));
                individualVO.setCompletedDate("");
                individualVO.setSolutionViewed(false);
                individualVO.setTestSubmitted(false);
                individualVO.setTestTime(durationMinutes * 60);
                individualVO.setTotalTimeConsume(0);
                individualVO.setOnlineStudentAssignmentID(onlineAssignmentId);
                individualVO.setTestPaperId(testPaperId);
                individualVO.setStartedByUser(true);

                // For randomised tests, the per-assignment flag
                // "<assignmentId>_pref_create_new_random_seq" asks for a fresh question order
                // once. The sequence is regenerated, the flag is cleared, and the current sequence
                // is attached to the attempt.
                if (isRandom) {

                    if (PrefUtils.getBoolean(String.format("%1$s_pref_create_new_random_seq", String.valueOf(onlineAssignmentId)), false, this)) {
                        DataManager.getInstance(this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).refreshRandomSequence(onlineAssignmentId, true);
                        PrefUtils.putBoolean(String.format("%1$s_pref_create_new_random_seq", String.valueOf(onlineAssignmentId)), false, this);
                    }

                    individualVO.setRandomSequence(DataManager
                            .getInstance(this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getRandomSequence(onlineAssignmentId));

                }

                // The empty result list registers the attempt before any answers exist. Passing
                // this as listener routes the reply to onSyncStart and then ServerRequestTask.
                if (isShowOMR) {
                    ApiManager.getInstance(this).getApi().submitOmrTest(individualVO, new ArrayList<QuestionResult>(), RequestType.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, this);
                } else {
                    ApiManager.getInstance(this).getApi().submitTest(individualVO, new ArrayList<QuestionResult>(), RequestType.USER_SEND_DYNAMIC_TEST_DETAILS, this);
                }

            } else {
                // Offline, no attempt is created. Only progress is dismissed and a toast shown.
                CommonUtils.dismissProgressDialog();
                CommonUtils.showToast(this, "Please connect to the Internet for starting Dynamic Test.", android.widget.Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * Decides full correctness for the right-answer count. Single choice compares
     * case-insensitively. For boolean questions, answer text "true" maps to "1" and anything else
     * to "0", compared with the stored selection. Match column needs every expected pair to match.
     * All other types, including multi-choice, need an exact trimmed match, which is
     * case-sensitive.
     */
    private boolean isAnswerCorrect(QuestionAttempt questionAttempt) {
        if (questionAttempt.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            if (questionAttempt.getUserSelectedOption().equalsIgnoreCase(questionAttempt.getAnswerText())) {
                return true;
            } else {
                return false;
            }
        } else if (questionAttempt.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {

            String strData = (questionAttempt.getAnswerText().equalsIgnoreCase("true")) ? "1" : "0";
            if (strData.equals(questionAttempt.getUserSelectedOption())) {
                return true;
            } else {
                return false;
            }

        } else if (questionAttempt.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            String rightAnswer = questionAttempt.getAnswerText().trim();
            if (!TextUtils.isEmpty(questionAttempt.getUserSelectedOption()) && questionAttempt.getUserSelectedOption().length() > 0) {
                String optionAnswer = questionAttempt.getUserSelectedOption();
                String[] arrCRA = rightAnswer.split(",");
                // A limit of -1 keeps trailing empty entries, so positions stay aligned with the
                // expected pairs. For example, the expected answer "A,B,C" against the selection
                // "A,B," fails at the third, empty position.
                String[] arrOptionAnswer = optionAnswer.split("\\,", -1);
                boolean isTrue = true;
                for (int i = 0; i < arrCRA.length; i++) {
                    // Missing positions count as mismatches. Extra selected entries beyond the
                    // expected length are ignored.
                    isTrue = isTrue && i < arrOptionAnswer.length && arrCRA[i].equalsIgnoreCase(arrOptionAnswer[i]);
                }

                if (isTrue) {
                    return true;
                }

            }
        } else {
            if (questionAttempt.getAnswerText().trim().equals(questionAttempt.getUserSelectedOption().trim())) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Marks for one answered, non-skipped question. A full match earns the right-answer marks. A
     * mismatch earns the stored wrong-answer value, or 0 when that field is empty. Match column
     * gives partial credit instead and never applies wrong-answer marks. Multi-choice and
     * match-column types are matched case-insensitively here, while single-choice and boolean
     * types are matched exactly.
     */
    private float calculateScore(QuestionAttempt questionAttempt) {
        float score = 0;
        if (questionAttempt.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            if (questionAttempt.getUserSelectedOption().equalsIgnoreCase(questionAttempt.getAnswerText())) {
                score = score + Float.parseFloat(questionAttempt.getRightAns());
                return score;
            } else {
                if (TextUtils.isEmpty(questionAttempt.getWrongAns())) {
                    return score;
                } else {
                    score = score + Float.parseFloat(questionAttempt.getWrongAns());
                    return score;
                }
            }
        } else if (questionAttempt.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            // Same boolean mapping as isAnswerCorrect, so scoring and right-answer counting agree
            // for true/false questions.
            String eAns = (questionAttempt.getAnswerText().equalsIgnoreCase("true")) ? "1" : "0";
            if (eAns.equals(questionAttempt.getUserSelectedOption())) {
                score = score + Float.parseFloat(questionAttempt.getRightAns());
                return score;
            } else {
                if (TextUtils.isEmpty(questionAttempt.getWrongAns())) {
                    return score;
                } else {
                    score = score + Float.parseFloat(questionAttempt.getWrongAns());
                    return score;
                }
            }
        } else if (questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
            if (questionAttempt.getAnswerText().trim().equals(questionAttempt.getUserSelectedOption().trim())) {
                score = score + Float.parseFloat(questionAttempt.getRightAns());
                return score;
            } else {
                if (TextUtils.isEmpty(questionAttempt.getWrongAns())) {
                    return score;
                } else {
                    score = score + Float.parseFloat(questionAttempt.getWrongAns());
                    return score;
                }

            }
        } else if (questionAttempt.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            String rightAnswer = questionAttempt.getAnswerText().trim();
            if (!TextUtils.isEmpty(questionAttempt.getUserSelectedOption())) {
                String[] arrCRA = rightAnswer.split(",");
                // each matching pair earns an equal share of the question's marks
                float mul = Float.parseFloat(questionAttempt.getRightAns()) / arrCRA.length;
                String optionAnswer = questionAttempt.getUserSelectedOption();
                String[] arrOptionAnswer = optionAnswer.split("\\,", -1);
                // Example: 4 marks over "A,B,C,D" against "A,C,C,D" gives 1 mark per pair and 3
                // matches, so 3 marks. Positions past the end of the selection earn nothing.
                for (int i = 0; i < arrCRA.length; i++) {
                    if (i < arrOptionAnswer.length) {
                        if (arrCRA[i].equalsIgnoreCase(arrOptionAnswer[i])) {
                            score = score + mul;
                        }
                    }
                }
            }
            return score;
        } else {
            if (questionAttempt.getAnswerText().trim().equals(questionAttempt.getUserSelectedOption().trim())) {
                score = score + Float.parseFloat(questionAttempt.getRightAns());
                return score;
            } else {
                if (TextUtils.isEmpty(questionAttempt.getWrongAns())) {
                    return score;
                } else {
                    score = score + Float.parseFloat(questionAttempt.getWrongAns());
                    return score;
                }
            }
        }
    }

    /**
     * Fills the detail labels. In normal mode it also reads the score summary and the test paper
     * from the product database. For dynamic tests, the attempt labels were already set from
     * intent extras in onCreate and are left as they are.
     */
    private void populateDetails() {
        contentText.setText(String
                .format(getResources().getString(R.string.test_welcome_content),
                        testDisplayName) + " " + getResources().getString(R.string.test_welcome_sub_content) + " " + getResources().getString(R.string.test_welcome_sub_content_recomm));
        questionText.setText(noOfQuestions);
        typeText.setText(testCategory);
        timeText.setText(String.valueOf(durationMinutes) + " min");

        // Only normal tests use the product database. Dynamic tests get their stats from the
        // intent and their paper data from the server.
        if (testType.equalsIgnoreCase(AppScreen.TestMode.NORMAL.toString())) {
            String mDbName = CommonUtils.getProductDbName(this);

            String summaryText = DataManager.getInstance(this).openDb(mDbName,
                    false).getTestScoreSummary(productContentCode, CommonUtils.getUserCode(this));
            if (TextUtils.isEmpty(summaryText)) {
                attemptText.setText("0");
                bestAttemptText.setText("NA");
                firstAttemptText.setText("NA");
                lastAttemptText.setText("NA");
            } else {
                // The summary holds best, first and last attempt values, then the attempt count,
                // separated by commas. A limit of -1 keeps empty fields so indices 0 to 3 exist.
                // Empty fields show as "NA", or "0" for the count.
                String[] summaries = summaryText.split(",", -1);
                attemptText
                        .setText(TextUtils.isEmpty(summaries[3]) ? "0" : summaries[3]);
                bestAttemptText
                        .setText(TextUtils.isEmpty(summaries[0]) ? "NA" : summaries[0]);
                firstAttemptText
                        .setText(TextUtils.isEmpty(summaries[1]) ? "NA" : summaries[1]);
                lastAttemptText
                        .setText(TextUtils.isEmpty(summaries[2]) ? "NA" : summaries[2]);
            }

            // Refreshes question codes, total marks and solution flags from the stored paper.
            // These override intent values and feed openTestDisplay.
            TestPaper testPaper = DataManager.getInstance(this).openDb(
                    mDbName, false).getTestPaper(String.valueOf(testCode));
            if (testPaper != null) {
                questionCode = testPaper.getPaperQuestionCode();
                totalMarks = testPaper.getPaperTotalMarks();
                isAvSolution = testPaper.isAVSolution();
                isTextSolution = testPaper.isTextSolution();
            }
        }
    }

    /**
     * Binds the layout's views. testType must already be set, because it decides whether the
     * message is shown and whether the info box appears. onClick later checks that box's
     * visibility.
     */
    private void bindViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        typeTitleText = (TextView) findViewById(R.id.txtTypeTitle);
        questionTitleText = (TextView) findViewById(R.id.txtQuestionTitle);
        timeTitleText = (TextView) findViewById(R.id.txtTimeTitle);
        attemptTitleText = (TextView) findViewById(R.id.txtAttemptTitle);
        bestAttemptTitleText = (TextView) findViewById(R.id.txtBestAttemptTitle);
        firstAttemptTitleText = (TextView) findViewById(R.id.txtFirstAttemptTitle);
        lastAttemptTitleText = (TextView) findViewById(R.id.txtlastAttemptTitle);
        typeText = (TextView) findViewById(R.id.txtType);
        questionText = (TextView) findViewById(R.id.txtQuestion);
        timeText = (TextView) findViewById(R.id.txtTime);
        attemptText = (TextView) findViewById(R.id.txtAttempt);
        bestAttemptText = (TextView) findViewById(R.id.txtBestAttempt);
        firstAttemptText = (TextView) findViewById(R.id.txtFirstAttempt);
        lastAttemptText = (TextView) findViewById(R.id.txtlastAttempt);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        startButton = (Button) findViewById(R.id.btnStart);
        contentText = (TextView) findViewById(R.id.txtContent);
        attemptCountText = (TextView) findViewById(R.id.tvAttempt);
        marksText = (TextView) findViewById(R.id.tvMarks);
        messageText = (TextView) findViewById(R.id.txtMessage);
        if (testType.equalsIgnoreCase(AppScreen.TestMode.DYNAMICTEST
                .toString())) {
            messageText.setVisibility(View.VISIBLE);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar_test_starter);
        TextView txtKillApp = (TextView) findViewById(R.id.tv_kill_app);

        TextView tvNote = (TextView) findViewById(R.id.tv_info);
        infoContainer = (LinearLayout) findViewById(R.id.info_container);

        // Styles the note view with the given character and colour through CommonUtils.
        CommonUtils.setTextViewStyle(this, tvNote, "\u0169", Color.parseColor("#216cb5"), 0, -1f);

        // On Lollipop and later the close-other-apps note is always shown. Below Lollipop it is
        // shown only in normal mode, otherwise the info box is hidden. A hidden box is what makes
        // Start run AppScanTask first, so scanning happens only on pre-Lollipop devices outside
        // normal mode.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            txtKillApp.setText(String.format(getResources().getString(R.string.msg_kill_other_App),
                    getResources().getString(R.string.custom_app_name)));
        } else {
            if (testType != null && testType.equalsIgnoreCase(AppScreen.TestMode.NORMAL.toString())) {
                txtKillApp.setText(String.format(
                        getResources().getString(R.string.msg_kill_other_App),
                        getResources().getString(R.string.custom_app_name)));
            } else {
                infoContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies bold to the values and headings and regular to the labels and buttons, using
     * CommonUtils font names.
     */
    private void applyFonts() {
        CommonUtils.setTypeface2(this, typeText, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, questionText, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, timeText, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, attemptText, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, bestAttemptText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, firstAttemptText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, lastAttemptText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, contentText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, titleText, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, typeTitleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, questionTitleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, timeTitleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, attemptTitleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, bestAttemptTitleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, firstAttemptTitleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, lastAttemptTitleText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, cancelButton, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, startButton, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, attemptCountText, getString(R.string.opensans_bold_3));
        CommonUtils.setTypeface2(this, marksText, getString(R.string.opensans_bold_3));
    }

    /**
     * Phones, or devices with portrait mode enabled, are locked to sensor portrait; others to
     * sensor landscape. On API 21 and up, the translucent flag is cleared and system-bar drawing
     * is enabled so setStatusBarColor takes effect.
     */
    private void setOrientationAndStatusBar() {
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.course_test_statusbar));
        }
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Cancel behaves like Back. Start begins the test directly when the info box is visible. When
     * it is hidden, a background app scan runs first, and a second scan cannot start while
     * appScanTask is set.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            onBackPressed();
        } else if (v == startButton) {
            if (infoContainer.getVisibility() == View.VISIBLE) {
                startTestOrDownload();
            } else {
                if (appScanTask == null) {
                    appScanTask = new AppScanTask();
                    appScanTask.execute();
                }

            }
        }
    }

    /**
     * Routes Start by mode. Normal mode opens local questions, asks first when they changed, or
     * downloads them when online. Without a connection it can only open questions already stored.
     * Dynamic mode needs a connection and, from API 20, usage-access permission before
     * fetchDynamicTestData runs. Any message gathered along the way is shown as a toast at the
     * end.
     */
    private void startTestOrDownload() {
        String msg = null;
        final ConfirmCallback confirmCallback;

        if (testType.equalsIgnoreCase(AppScreen.TestMode.NORMAL.toString())) {
            String mDbName = CommonUtils.getProductDbName(this);

            if (CommonUtils.isNetworkConnected(this)) {
                // The question count comes from the product database and decides between opening
                // the test and downloading.
                int questionCount = DataManager.getInstance(this).openDb(mDbName, false).getQuestionsByCodes(questionCode).size();
                if (questionCount > 0) {
                    if (isQuestionChanged) {

                        confirmCallback = new ConfirmCallback() {
                            @Override
                            public void onPositiveClick(Object data) {
                                // Clearing the guard before the download lets Start be pressed
                                // again once the flow returns here.
                                appScanTask = null;
                                CommonUtils.showProgressDialog(getResources().getString(R.string.msg_question_download), TestWelcomeScreen.this);
                                ApiManager.getInstance(TestWelcomeScreen.this).getApi().fetchTestQuestions("", String.valueOf(testCode),
                                        RequestType.USER_TEST_QUESTION_DETAILS, TestWelcomeScreen.this);

                            }

                            @Override
                            public void onNegativeClick(Object data) {
                                appScanTask = null;
                            }
                        };

                        CommonUtils.showYesNoDialog(
                                startButton,
                                this,
                                getResources().getString(R.string.title_question_updated),
                                getResources().getString(R.string.msg_question_avl_updated_online),
                                confirmCallback);

                    } else {
                        openTestDisplay(durationMinutes);
                    }
                } else {
                    appScanTask = null;
                    CommonUtils.showProgressDialog(getResources().getString(R.string.msg_question_download), this);
                    ApiManager.getInstance(this).getApi().fetchTestQuestions("", String.valueOf(testCode),
                            RequestType.USER_TEST_QUESTION_DETAILS, this);

                }
            } else {

                if (DataManager.getInstance(this).openDb(mDbName, false).getQuestionsByCodes(questionCode).size() > 0) {
                    if (isQuestionChanged) {
                        confirmCallback = new ConfirmCallback() {
                            // Offline, updated questions cannot be fetched, so both answers only
                            // reset the guard and the test is not opened.
                            @Override
                            public void onPositiveClick(Object data) {
                                appScanTask = null;

                            }

                            @Override
                            public void onNegativeClick(Object data) {
                                appScanTask = null;
                            }
                        };

                        CommonUtils.showYesNoDialog(
                                startButton,
                                this,
                                getResources().getString(R.string.title_question_updated),
                                getResources().getString(R.string.msg_question_avl_updated_offline),
                                confirmCallback);

                    } else {
                        openTestDisplay(durationMinutes);
                    }
                } else {
                    appScanTask = null;
                    msg = getString(R.string.msg_question_notavl_offline);
                }
            }
        } else if (testType.equalsIgnoreCase(AppScreen.TestMode.DYNAMICTEST.toString())) {
            if (CommonUtils.isNetworkConnected(this)) {
                // Without usage access, the settings screen is opened and this flow stops. The
                // user has to tap Start again after granting access.
                if (Build.VERSION.SDK_INT > 19 && !hasUsageStatsPermission()) {
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1001);
                    return;
                }
                fetchDynamicTestData();
            } else {
                appScanTask = null;
                msg = getResources().getString(R.string.al_no_internet_msg);
            }
        } else {
            return;
        }

        if (msg != null) {
            CommonUtils.showToast(TestWelcomeScreen.this,
                    msg,
                    android.widget.Toast.LENGTH_LONG, android.view.Gravity.CENTER);
        }
    }

    /**
     * The Start label decides the request. The "start download" label, set by checkServerTime
     * before the window opens, means download only: the OMR sheet and PDF, or the question
     * details. Any other label asks the server for existing attempt data, whose handling in
     * ServerRequestTask chooses between blocking, downloading, resuming and creating an attempt.
     */
    private void fetchDynamicTestData() {
        if (startButton.getText().toString().equals(getResources().getString(R.string.start_download))) {
            appScanTask = null;
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), TestWelcomeScreen.this);
            if (isShowOMR) {
                ApiManager.getInstance(TestWelcomeScreen.this)
                        .getApi()
                        .fetchOmrQuestionDetails("Downloading Test  1 of 1",
                                String.valueOf(testCode),
                                String.valueOf(onlineAssignmentId),
                                RequestType.DYNAMIC_TEST_OMR_QUESTION_DETAILS,
                                TestWelcomeScreen.this);

            } else {
                ApiManager.getInstance(TestWelcomeScreen.this)
                        .getApi()
                        .fetchTestQuestionDetails("Downloading Test  1 of 1",
                                String.valueOf(testCode),
                                String.valueOf(onlineAssignmentId),
                                RequestType.DYNAMIC_TEST_QUESTION_DETAILS,
                                TestWelcomeScreen.this);
            }

        } else {
            appScanTask = null;
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), this);
            ApiManager.getInstance(TestWelcomeScreen.this)
                    .getApi()
                    .fetchAttemptedTestData(
                            CommonUtils.getUserCode(TestWelcomeScreen.this),
                            String.valueOf(onlineAssignmentId),
                            true, true, 0,
                            RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA,
                            TestWelcomeScreen.this);
        }
    }

    /**
     * Fetches the configuration and compares the server's "today" with the test window. After the
     * end, Start stays disabled with an end message. Before the start, a countdown runs if content
     * is ready; otherwise Start is relabelled for download. Inside the window, Start is enabled
     * unless CommonUtils.isDifferenceOverTwoHours flags the device clock against server time.
     */
    private void checkServerTime() {
        ApiManager
                .getInstance(TestWelcomeScreen.this)
                .getApi()
                .fetchConfiguration("", "", RequestType.CONFIGURATION, new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem item) {
                        try {
                            JSONObject _json = new JSONObject(item.getName());
                            JSONObject _config = _json.getJSONObject("config");
                            if (CommonUtils.hasJsonKey(_config, "today")) {
                                try {
                                    // Server time is "yyyy-MM-dd HH:mm:ss" and the window bounds
                                    // use the ISO 'T' form. A parse failure falls into the catch,
                                    // leaving Start disabled as authenticateUser set it.
                                    serverDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(_config.getString("today"));
                                    startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(startDateTime);
                                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date endDate = null;

                                    endDate = sdfDate.parse(endDateTime);

                                    // Stores the server date in "pref_today_date" for other
                                    // screens to read.
                                    PrefUtils.putString("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(serverDate), TestWelcomeScreen.this);

                                    // Past the end, Start is only dimmed here. It is still
                                    // disabled from authenticateUser.
                                    if (serverDate.after(endDate)) {
                                        messageText.setVisibility(View.VISIBLE);
                                        messageText.setText(String.format(getResources().getString(R.string.test_end_time_message), serverDateFormat.format(endDate)));
                                        progressBar.setVisibility(View.GONE);
                                        startButton.setAlpha(0.4f);
                                    } else if (serverDate.before(startDate)) {


                                        // OMR readiness needs both the database flag and the PDF
                                        // on disk. Non-OMR readiness uses isDownloaded as read in
                                        // onCreate.
                                        if (isShowOMR) {

                                            File pdfFile = new File((getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(TestWelcomeScreen.this) +
                                                    File.separator + onlineAssignmentId + File.separator + onlineAssignmentId + ".pdf"));

                                            boolean isPdfDownloaded = (DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources()
                                                    .getString(R.string.roboasses_db_name)).isPdfDownloaded(onlineAssignmentId) && pdfFile.exists());

                                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                                Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);
                                            }
                                            if (isPdfDownloaded) {
                                                // Example: a start at 10:00 and server time 09:45
                                                // gives a 900000 ms countdown. From then on it runs
                                                // on the device timer, not on server time.
                                                long diff = startDate.getTime() - serverDate.getTime();
                                                startCountdown(startDate, diff);
                                                startButton.setEnabled(false);
                                            } else {
                                                messageText.setVisibility(View.VISIBLE);

                                                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                                                String startDt = displayDateFormat.format(startDate) + " at " + sdfTime.format(startDate);
                                                messageText.setText(String.format(getResources().getString(R.string.start_download_msg_before), startDt));

                                                // This label is what fetchDynamicTestData checks to
                                                // choose a download-only request.
                                                startButton.setEnabled(true);
                                                startButton.setAlpha(1f);
                                                startButton.setText(getResources().getString(R.string.start_download));
                                            }
                                        } else {
                                            if (isDownloaded) {
                                                long diff = startDate.getTime() - serverDate.getTime();
                                                startCountdown(startDate, diff);
                                                startButton.setEnabled(false);
                                            } else {
                                                messageText.setVisibility(View.VISIBLE);

                                                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                                SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                                                String startDt = displayDateFormat.format(startDate) + " at " + sdfTime.format(startDate);
                                                messageText.setText(String.format(getResources().getString(R.string.start_download_msg_before), startDt));

                                                startButton.setEnabled(true);
                                                startButton.setAlpha(1f);
                                                startButton.setText(getResources().getString(R.string.start_download));
                                            }
                                        }
                                    } else {
                                        // Inside the window, the device clock is compared with
                                        // server time. A large gap disables Start and shows both
                                        // times in an OK dialog.
                                        if (CommonUtils.isDifferenceOverTwoHours(new Date(), serverDate)) {
                                            startButton.setEnabled(false);
                                            startButton.setAlpha(0.5f);
                                            CommonUtils.showOkDialog(startButton, TestWelcomeScreen.this, getResources().getString(R.string.device_date_alert_title), String.format(getResources().getString(R.string.device_date_alert_message), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(serverDate), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())), TestWelcomeScreen.this);
                                        } else {
                                            startButton.setEnabled(true);
                                            startButton.setAlpha(1f);
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissed after every reply, parsed or not. This also ends the progress
                        // dialog opened in authenticateUser.
                        CommonUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onSyncEnd(SyncItem item) {
                        CommonUtils.dismissProgressDialog();

                        // A reply with no name gets the generic error. Any other failure is
                        // reported with the no-internet message, whatever the server returned.
                        String message;
                        int length;
                        if (item == null || item.getName() == null || item.getName().equals("")) {
                            message = getResources()
                                    .getString(R.string.generic_error);
                            length = android.widget.Toast.LENGTH_SHORT;
                        } else {
                            message = getResources()
                                    .getString(R.string.al_no_internet_msg);
                            length = android.widget.Toast.LENGTH_LONG;
                        }

                        CommonUtils.showToast(
                                TestWelcomeScreen.this,
                                message,
                                length, Gravity.CENTER);
                    }
                });
    }

    /**
     * Runs only when the "validityfilter" preference equals "v", ignoring case; the default is
     * "D". Both callbacks lower the per-user, per-product counter
     * "<userCode>_<productCode>_key_user_test_count" by one, never below zero, so the count drops
     * whether the request succeeds or fails.
     */
    private void updateAccessCount() {
        String validityfilter = PrefUtils.getString("validityfilter", "D", this);
        if (validityfilter.equalsIgnoreCase("v")) {
            ApiManager.getInstance(this).getApi().fetchVideoAccessCount(CommonUtils.getUserCode(this), CommonUtils.getProductCode(this), false, AppScreen.RequestType.PREMIUM_USER_VIDEO_ACCESS_COUNT, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem item) {
                    int pref_key_user_test_count = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(TestWelcomeScreen.this), CommonUtils.getProductCode(TestWelcomeScreen.this)), 0, TestWelcomeScreen.this);
                    if (pref_key_user_test_count > 0) {
                        PrefUtils.putInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(TestWelcomeScreen.this), CommonUtils.getProductCode(TestWelcomeScreen.this)), (pref_key_user_test_count - 1), TestWelcomeScreen.this);
                    }
                }

                @Override
                public void onSyncEnd(SyncItem item) {
                    int pref_key_user_test_count = PrefUtils.getInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(TestWelcomeScreen.this), CommonUtils.getProductCode(TestWelcomeScreen.this)), 0, TestWelcomeScreen.this);
                    if (pref_key_user_test_count > 0) {
                        PrefUtils.putInt(String.format("%1$s_%2$s_key_user_test_count", CommonUtils.getUserCode(TestWelcomeScreen.this), CommonUtils.getProductCode(TestWelcomeScreen.this)), (pref_key_user_test_count - 1), TestWelcomeScreen.this);
                    }
                }
            });
        }
    }

    /**
     * Asks AppOpsManager whether this app may read usage stats. Only MODE_ALLOWED counts as
     * granted; the default or any other mode, or a missing package entry, gives false.
     */
    private boolean hasUsageStatsPermission() {
        boolean granted = false;

        ApplicationInfo applicationicInfo;
        try {
            applicationicInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationicInfo.uid, applicationicInfo.packageName);

            if (mode == AppOpsManager.MODE_ALLOWED) {
                granted = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            granted = false;
        }

        return granted;
    }

    /**
     * The order matters here. No-title is requested before setContentView, as Android requires.
     * The layout is chosen by device type. testType is read before bindViews, which depends on it.
     * Extras are read before populateDetails. Dynamic tests then start the login and time check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (CommonUtils.isMobileUserAgent(this)) {
            setContentView(R.layout.activity_test_welcome_screen_mobile);
        } else if (CommonUtils.isPortraitModeEnabled(this)) {
            setContentView(R.layout.activity_test_welcome_screen_portrait);
        } else {
            setContentView(R.layout.activity_test_welcome_screen);
        }

        testType = PrefUtils.getString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), this);

        bindViews();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            testDisplayName = bundle.getString("testDisplayName");
            chapterCode = bundle.getString("ChapterCode");
            contentTypeCode = bundle.getString("ContentTypeCode");
            testCode = bundle.getString("TestCode");
            productContentCode = bundle.getString("ProductContentCode");
            durationMinutes = bundle.getInt("Duration");
            isTest = bundle.getBoolean("isTest");
            noOfQuestions = bundle.getString("NoofQuestion");
            testCategory = bundle.getString("TestCategory");
            testTypeCode = bundle.getString("testTypeCode");
            timeTableId = bundle.getString("TimeTableId");
            solutionStatus = bundle.getString("solutionStatus");
            isQuestionChanged = bundle.getBoolean("isquestionChanged");

            if (testType.equalsIgnoreCase(AppScreen.TestMode.DYNAMICTEST.toString())) {
                // For dynamic tests, the attempt count and best, first and last results come from
                // the intent, not the database. The count is written as a plain integer that later
                // parses rely on.
                attemptText.setText("" + bundle.getInt("attempts"));
                bestAttemptText.setText(bundle.getString("bestAttempt"));
                firstAttemptText.setText(bundle.getString("firstAttempt"));
                lastAttemptText.setText(bundle.getString("lastAttempt"));
                appliedTemplate = bundle.getBoolean("AppliedTemplate");
                totalMarks = bundle.getString("TotalMarks");
                onlineAssignmentId = bundle.getInt("onlineStudentAssignmentID");
                testPaperId = bundle.getInt("testPaperID");
                // A missing or empty "testID" becomes 0. A non-numeric value throws.
                testId = Integer.parseInt(TextUtils.isEmpty(bundle.getString("testID"))?"0":bundle.getString("testID"));
                startDateTime = bundle.getString("startDateTime");
                endDateTime = bundle.getString("endDateTime");
                maxAttemptNum = bundle.getInt("maxAttemptNum");
                isShowEOMR = bundle.getBoolean("IsShowEOMR");
                isShowOMR = bundle.getBoolean("IsShowQuestionInSinglePage");
                isRandom=bundle.getBoolean("isRandom");

                Log.d("SAN","mIsRandom--->"+isRandom);


                // Read once here. Later downloads update only the database, so this value stays as
                // read here.
                isDownloaded = DataManager
                        .getInstance(this)
                        .getTestDataManager(
                                getResources().getString(
                                        R.string.roboasses_db_name))
                        .isQuestionsDownloaded(onlineAssignmentId);

            }
        }

        populateDetails();
        setOrientationAndStatusBar();
        setClickListeners();
        applyFonts();

        if (testType.equalsIgnoreCase(AppScreen.TestMode.DYNAMICTEST.toString())) {
            authenticateUser();
        }

    }

    /**
     * Shared reply callback for requests started with this activity as listener. Replies without a
     * name, or with an empty one, are dropped. The six listed request types are processed in
     * ServerRequestTask; other types are ignored.
     */
    @Override
    public void onSyncStart(SyncItem result) {
        AppScreen.RequestType requestType = result.getRequest();
        if (result == null || result.getName() == null
                || result.getName().equals("")) {
            return;
        }

        switch (requestType) {
            case USER_TEST_QUESTION_DETAILS:
            case DYNAMIC_TEST_QUESTION_DETAILS:
            case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA:
            case USER_SEND_DYNAMIC_TEST_DETAILS:
            case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
            case DYNAMIC_TEST_OMR_QUESTION_DETAILS:

                new ServerRequestTask(requestType).execute(result);
                break;
        }
    }

    /**
     * Shared failure callback. It dismisses progress and shows the server's message or a generic
     * error. Code 600 returns silently.
     */
    @Override
    public void onSyncEnd(SyncItem item) {
        CommonUtils.dismissProgressDialog();

        String message;
        if (item == null || item.getName() == null || item.getName().equals("")) {
            message = getResources()
                    .getString(R.string.generic_error);
        } else {

            if (item.getCode() == 600) {
                return;
            }
            message = item.getName();
        }
        CommonUtils.showToast(this, message, android.widget.Toast.LENGTH_SHORT,
                Gravity.CENTER);
    }

    /**
     * Processes one reply. doInBackground parses and stores it off the main thread and returns
     * data or a flag. onPostExecute then picks the next step on the main thread using the request
     * type given to the constructor.
     */
    public class ServerRequestTask extends
            AsyncTask<SyncItem, Void, Object> {

        RequestType requestType;

        public ServerRequestTask(RequestType requestType) {
            super();
            this.requestType = requestType;
        }

        @Override
        protected Object doInBackground(SyncItem... params) {
            switch (requestType) {

                case DYNAMIC_TEST_QUESTION_DETAILS:
                case DYNAMIC_TEST_OMR_QUESTION_DETAILS:
                case USER_TEST_QUESTION_DETAILS: {
                    // All three question-download types are parsed by
                    // DataSyncManager.parseOmrSheet, which returns a file URL used only for the
                    // OMR PDF. An empty second response value is treated as 0.
                    NotificationResponse response = (NotificationResponse) params[0];
                    String fileURL = new DataSyncManager().parseOmrSheet(params[0].getName(), response.getResponseMessageTypeOne(),
                            Integer.parseInt(TextUtils.isEmpty(response.getResponseMessageTypeTwo()) ? "0" : response.getResponseMessageTypeTwo()), requestType, isRandom, TestWelcomeScreen.this);

                    // For OMR only, the PDF is fetched unless it is both recorded and present on
                    // disk. Any result other than "fail" marks it downloaded, so later checks find
                    // it.
                    if (requestType == RequestType.DYNAMIC_TEST_OMR_QUESTION_DETAILS) {
                        File pdfFile = new File((getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(TestWelcomeScreen.this) +
                                File.separator + onlineAssignmentId + File.separator + onlineAssignmentId + ".pdf"));
                        boolean isPdfDownloaded = (DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources()
                                .getString(R.string.roboasses_db_name)).isPdfDownloaded(onlineAssignmentId) && pdfFile.exists());

                        if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                            Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);
                        }
                        if (!isPdfDownloaded) {
                            String localPath = getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(TestWelcomeScreen.this) + File.separator + onlineAssignmentId + File.separator;
                            String resultPdf = CommonUtils.downloadFileWithToken(fileURL, onlineAssignmentId + ".pdf", localPath, "");
                            if (!resultPdf.equals("fail")) {
                                DataManager.getInstance(TestWelcomeScreen.this)
                                        .getTestDataManager(
                                                getResources().getString(
                                                        R.string.roboasses_db_name))
                                        .markPdfDownloaded(onlineAssignmentId);
                            }
                        }
                    }
                }
                break;

                // Returns the saved attempt summary as a string that onPostExecute casts to
                // String. It is "WEB", a device-coded id containing "_", or empty when no attempt
                // exists.
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA: {
                    String deviceUniqueID = PrefUtils.getString("pref_key_device_code", "", TestWelcomeScreen.this);
                    return new AssessmentResponseParser()
                            .saveTestSubmission(
                                    TestWelcomeScreen.this,
                                    params[0].getName(), deviceUniqueID, isShowOMR);
                }

                // Saves a newly created attempt. The reply JSON must contain
                // "OnlineStudentAssignmentPaperID", which is stored on the attempt with the
                // single-page flag. The attempt is saved together with its question results and a
                // summary whose best and first marks come from the intent, "0" when absent.
                // Returns TRUE on success; a missing key or any exception returns null.
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS: {

                    TestAttemptSummary summaryInfo = new TestAttemptSummary();
                    summaryInfo.setOnlineStudentAssignmentId(onlineAssignmentId);
                    summaryInfo.setTestId(testId);
                    summaryInfo.setTestCode(testCode);
                    summaryInfo.setBestAttemptMarks(((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("bestAttempt")) ? getIntent().getExtras().getString("bestAttempt") : "0"));
                    summaryInfo.setFirstAttemptMarks(((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("firstAttempt")) ? getIntent().getExtras().getString("firstAttempt") : "0"));

                    DynamicTestResponse response = (DynamicTestResponse) params[0];
                    try {
                        JSONObject testJsonObject = new JSONObject(response.getName());
                        if (CommonUtils.hasJsonKey(testJsonObject, "OnlineStudentAssignmentPaperID")) {
                            String onLineStudentAssignmentPaperID = testJsonObject.getString("OnlineStudentAssignmentPaperID");
                            ArrayList<TestAttempt> testAttemptList = new ArrayList<TestAttempt>();
                            TestAttempt individualVO = response.getDynamicTestIndividualVo();
                            individualVO.setOnlineStudentAssignmentPaperID(onLineStudentAssignmentPaperID);
                            individualVO.setShowQuestionInSinglePage(isShowOMR);

                            testAttemptList.add(individualVO);

                            ArrayList<QuestionResult> questionresultList = DataManager
                                    .getInstance(TestWelcomeScreen.this)
                                    .getTestDataManager(
                                            getResources().getString(
                                                    R.string.roboasses_db_name))
                                    .getQuestionResults(String.valueOf(testCode), response.getDynamicTestIndividualVo().getDeviceUniqueID(), onLineStudentAssignmentPaperID);


                            DataManager
                                    .getInstance(TestWelcomeScreen.this)
                                    .getTestDataManager(
                                            getResources().getString(
                                                    R.string.roboasses_db_name))
                                    .saveTestSubmission(summaryInfo, testAttemptList, questionresultList);
                            return Boolean.TRUE;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            String message = null;
            switch (requestType) {

                // Normal-mode download finished. The test paper is reloaded, and the test opens
                // only if the paper has question codes and those questions are now stored. The
                // access count is then decremented.
                case USER_TEST_QUESTION_DETAILS:
                    CommonUtils.dismissProgressDialog();

                    String mDbName = CommonUtils.getProductDbName(TestWelcomeScreen.this);
                    TestPaper testPaper = DataManager.getInstance(TestWelcomeScreen.this).openDb(mDbName, false).getTestPaper(String.valueOf(testCode));

                    if (testPaper != null) {
                        questionCode = testPaper.getPaperQuestionCode();
                        totalMarks = testPaper.getPaperTotalMarks();
                        isAvSolution = testPaper.isAVSolution();
                        isTextSolution = testPaper.isTextSolution();
                    }

                    if (!TextUtils.isEmpty(questionCode)) {
                        boolean testQuestionsExist = DataManager.getInstance(TestWelcomeScreen.this).openDb(mDbName, false).getQuestionsByCodes(questionCode).size() > 0;
                        if (testQuestionsExist) {
                            Intent intent = new Intent(TestWelcomeScreen.this, TestDisplayActivity.class);
                            intent.putExtra("QuestionCode", questionCode);
                            // Duration is passed in minutes, matching openTestDisplay.
                            intent.putExtra("Duration", durationMinutes);
                            intent.putExtra("isTest", isTest);
                            intent.putExtra("TestCode", testCode);
                            intent.putExtra("ProductContentCode", productContentCode);
                            intent.putExtra("NoofQuestion", noOfQuestions);
                            intent.putExtra("TotalMarks", totalMarks);
                            intent.putExtra("testTypeCode", testTypeCode);
                            intent.putExtra("isAvSolution", isAvSolution);
                            intent.putExtra("isTextSolution", isTextSolution);
                            intent.putExtra("testDisplayName", testDisplayName);
                            intent.putExtra("solutionStatus", solutionStatus);
                            intent.putExtra("noofattempts", CommonUtils.parseIntSafe(attemptText
                                    .getText().toString().trim()));
                            intent.putExtra("isRandom", isRandom);
                            startActivity(intent);
                            finish();
                            updateAccessCount();
                        } else {
                            message = getString(R.string.msg_question_not_avl);
                        }
                    } else {
                        message = getString(R.string.msg_test_not_avl);
                    }

                    if (message != null) {
                        CommonUtils.showToast(TestWelcomeScreen.this, message, Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
                    }
                    return;

                case DYNAMIC_TEST_OMR_QUESTION_DETAILS: {

                    // After a download-only fetch, Start returns to its start label, stays
                    // disabled, and a countdown runs to the start time. The countdown uses the
                    // server and start times saved earlier. Otherwise the download was part of
                    // starting, so proceedToTest continues.
                    if (startButton.getText().toString().equals(getResources().getString(R.string.start_download))) {
                        startButton.setEnabled(false);
                        startButton.setAlpha(0.5f);
                        startButton.setText(getResources().getString(R.string.test_welcome_button_start));
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(TestWelcomeScreen.this, getResources().getString(R.string.test_download_complete), android.widget.Toast.LENGTH_LONG, Gravity.CENTER);
                        startCountdown(startDate, startDate.getTime() - serverDate.getTime());
                    } else {
                        proceedToTest(true);
                    }
                }

                break;

                case DYNAMIC_TEST_QUESTION_DETAILS:

                    // Records the question download in the database for this assignment.
                    DataManager
                            .getInstance(TestWelcomeScreen.this)
                            .getTestDataManager(
                                    getResources().getString(
                                            R.string.roboasses_db_name))
                            .markDownloadQuestions(onlineAssignmentId);

                    if (startButton.getText().toString().equals(getResources().getString(R.string.start_download))) {
                        startButton.setEnabled(false);
                        startButton.setAlpha(0.5f);
                        startButton.setText(getResources().getString(R.string.test_welcome_button_start));
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(TestWelcomeScreen.this, getResources().getString(R.string.test_download_complete), android.widget.Toast.LENGTH_LONG, Gravity.CENTER);
                        startCountdown(startDate, startDate.getTime() - serverDate.getTime());

                    } else {
                        proceedToTest(true);
                    }

                    break;

                // Reconciles with the attempt the server knows about. "WEB" blocks with an alert.
                // A local unsubmitted attempt is resumed only if its device code, index 1 after
                // splitting on "_", matches this device. A server attempt from this device is
                // resumed after any needed download; one from another device blocks. An id without
                // an underscore leads to no action.
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA: {
                    String existingAttempt = (String) result;
                    if (!TextUtils.isEmpty(existingAttempt)) {
                        if (existingAttempt.equals("WEB")) {
                            CommonUtils.dismissProgressDialog();
                            CommonUtils.showOkDialog(bestAttemptText, TestWelcomeScreen.this, "Alert", getResources().getString(R.string.dyn_test_started_on_another_device), TestWelcomeScreen.this);
                        } else {
                            final String tStartedId = DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getLastUnsubmittedDeviceId(onlineAssignmentId);
                            if (!TextUtils.isEmpty(tStartedId)) {
                                String deviceCode = PrefUtils.getString("pref_key_device_code", "", TestWelcomeScreen.this);
                                String[] split = tStartedId.split("_");
                                if (split != null && split.length > 1) {
                                    if (deviceCode.equalsIgnoreCase(split[1])) {
                                        proceedToTest(true);
                                    } else {
                                        CommonUtils.dismissProgressDialog();
                                        CommonUtils.showOkDialog(bestAttemptText, TestWelcomeScreen.this, "Alert", getResources().getString(R.string.dyn_test_started_on_another_device), TestWelcomeScreen.this);
                                    }
                                }
                            } else {
                                String[] split = existingAttempt.split("_");
                                if (split != null && split.length > 1) {
                                    String deviceCode = split[1];
                                    String pref_key_device_code = PrefUtils.getString("pref_key_device_code", "", TestWelcomeScreen.this);
                                    if (pref_key_device_code.equalsIgnoreCase(deviceCode)) {
                                        if (!isDownloaded) {
                                            ApiManager.getInstance(TestWelcomeScreen.this).getApi().fetchTestQuestionDetails("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), RequestType.DYNAMIC_TEST_QUESTION_DETAILS, TestWelcomeScreen.this);
                                        } else {
                                            proceedToTest(true);
                                        }
                                    } else {
                                        CommonUtils.dismissProgressDialog();
                                        CommonUtils.showOkDialog(bestAttemptText, TestWelcomeScreen.this, "Alert", getResources().getString(R.string.dyn_test_started_on_another_device), TestWelcomeScreen.this);
                                    }
                                }
                            }
                        }
                    } else {
                        if (isShowOMR) {
                            File pdfFile = new File((getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(TestWelcomeScreen.this) +
                                    File.separator + onlineAssignmentId + File.separator + onlineAssignmentId + ".pdf"));
                            boolean isPdfDownloaded = (DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources()
                                    .getString(R.string.roboasses_db_name)).isPdfDownloaded(onlineAssignmentId) && pdfFile.exists());
                            if (getResources().getBoolean(R.bool.is_debug_enabled)) {
                                Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);
                            }

                            if (!isPdfDownloaded) {
                                ApiManager.getInstance(TestWelcomeScreen.this).getApi().fetchOmrQuestionDetails("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), RequestType.DYNAMIC_TEST_OMR_QUESTION_DETAILS, TestWelcomeScreen.this);
                            } else {
                                proceedToTest(true);
                            }
                        } else {

                            if (!isDownloaded) {
                                ApiManager.getInstance(TestWelcomeScreen.this).getApi().fetchTestQuestionDetails("Downloading Test  1 of 1", String.valueOf(testCode), String.valueOf(onlineAssignmentId), RequestType.DYNAMIC_TEST_QUESTION_DETAILS, TestWelcomeScreen.this);
                            } else {
                                proceedToTest(true);
                            }
                        }

                    }
                }


                break;

                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    // A null result means the attempt could not be saved, so a generic error is
                    // shown and no test opens.
                    if (result == null) {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(TestWelcomeScreen.this, getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                        break;
                    }
                    // Looks up the device id and paper id just saved for attempt completed plus
                    // one, then opens that attempt with no lapsed time.
                    String tStartedId = DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getDeviceIdForAttempt(Integer.parseInt(attemptText.getText().toString().trim()) + 1, onlineAssignmentId);
                    String tStartedId_single_paper = DataManager.getInstance(TestWelcomeScreen.this).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getPaperIdForAttempt(Integer.parseInt(attemptText.getText().toString().trim()) + 1, onlineAssignmentId);
                    CommonUtils.dismissProgressDialog();
                    openDynamicTest(tStartedId, tStartedId_single_paper, 0);
                    break;
            }
        }
    }

    /**
     * Finds other apps with a running process, so the user can be asked to close them before a
     * test. doInBackground matches installed apps to running processes by process name, excluding
     * this app. onPostExecute shows the kill-apps dialog on pre-Lollipop devices, or else
     * continues to startTestOrDownload.
     */
    public class AppScanTask extends AsyncTask<Void, Void, ArrayList<RunningAppInfo>> {


        @Override
        protected ArrayList<RunningAppInfo> doInBackground(Void... params) {

            ArrayList<RunningAppInfo> runningAppInfos = new ArrayList<>();
            final PackageManager pm = getPackageManager();
            List<ApplicationInfo> packageInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);


            for (ApplicationInfo packageInfo_ : packageInfo) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> mylist_ = am.getRunningAppProcesses();
                if (mylist_ != null && mylist_.size() > 0) {
                    final RunningAppInfo process_info = new RunningAppInfo();
                    // The first running process whose name matches the app's process name is
                    // recorded. The loop then stops, so each app appears at most once.
                    for (final ActivityManager.RunningAppProcessInfo process : mylist_) {
                        if (packageInfo_.processName != null && process.processName != null) {
                            if (packageInfo_.processName.equals(process.processName)) {
                                if (!packageInfo_.processName.equalsIgnoreCase(getPackageName())) {
                                    process_info.setAppInfo(packageInfo_);
                                    process_info.setProcess(process);
                                    try {
                                        Class c = pm.getClass();
                                        // getPackageSizeInfo is called by reflection with a stats
                                        // observer. The size arrives in a later callback and is
                                        // written into the entry, possibly after the list has been
                                        // returned.
                                        Method mthd = c.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                        mthd.invoke(pm, packageInfo_.packageName, new IPackageStatsObserver.Stub() {
                                            @Override
                                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                                long cacheSize = pStats.cacheSize;
                                                long dataSize = pStats.dataSize;
                                                long codeSize = pStats.codeSize;
                                                String strSize = Formatter.formatShortFileSize(TestWelcomeScreen.this, (cacheSize + dataSize + codeSize));
                                                Log.d("SAN", "process.packageName->" + process.processName + "|" + cacheSize + "|" + codeSize + "|" + dataSize + "|strSize-->" + strSize);
                                                process_info.setSize(strSize);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        }

                    }
                    if (process_info.getAppInfo() != null) {
                        runningAppInfos.add(process_info);
                    }
                }
            }

            if (runningAppInfos != null && runningAppInfos.size() > 0) {
                // Finding any app turns the popup preference back on. onOkClick turns it off.
                PrefUtils.putBoolean("pref_key_killapp_popup_show", true, TestWelcomeScreen.this);
            }
            return runningAppInfos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), TestWelcomeScreen.this);
            // Start is disabled and unfocusable while scanning, then restored in onPostExecute.
            startButton.setEnabled(false);
            startButton.setFocusableInTouchMode(false);
            startButton.setFocusable(false);
        }

        @Override
        protected void onPostExecute(ArrayList<RunningAppInfo> result) {
            super.onPostExecute(result);
            CommonUtils.dismissProgressDialog();

            startButton.setEnabled(true);
            startButton.setFocusableInTouchMode(true);
            startButton.setFocusable(true);
            // The popup appears only below Lollipop, when the preference allows it and it has not
            // been dismissed in this activity. On other devices, or after dismissal, the scan
            // result is ignored and startTestOrDownload runs.
            if (PrefUtils.getBoolean("pref_key_killapp_popup_show", true, TestWelcomeScreen.this) && !killAppPopupShown && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (result != null && result.size() > 0) {
                    KillBackgroundAppsDialog killBackgroundAppsDialog = new KillBackgroundAppsDialog(TestWelcomeScreen.this);
                    killBackgroundAppsDialog.setChapters(result, TestWelcomeScreen.this);
                    killBackgroundAppsDialog.show();
                    // The guard is cleared when the kill dialog is shown. In the OK-dialog branch,
                    // onOkClick clears it instead.
                    appScanTask = null;
                } else {
                    CommonUtils.showOkDialog(startButton, TestWelcomeScreen.this, "App Info", getResources().getString(R.string.msg_kill_other_App), TestWelcomeScreen.this);
                }
            } else {
                startTestOrDownload();
            }
        }
    }

    @Override
    public void onOkClick(Object data) {
        killAppPopupShown = true;
        PrefUtils.putBoolean("pref_key_killapp_popup_show", false, TestWelcomeScreen.this);
        appScanTask = null;
    }

    @Override
    protected void onDestroy() {
        if (cTimer != null) {
            cTimer.cancel();
        }
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }

}
