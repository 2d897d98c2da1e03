/*
 * Shows the score report for a finished test and routes the user to its solutions. The stored
 * "pref_key_test_type" preference picks one of two modes. In normal mode the scores come from
 * intent extras and are drawn at once. The test data then uploads in the background. In the other
 * mode the locally saved answers are submitted, completion is logged, and the results are fetched
 * from the server before the report is shown. The View Solution button opens the solution screen
 * only if the assignment allows it; for dynamic tests that permission is checked first on this
 * device and then on the server.
 */
package com.quanenia.roboassessment.dynamicTest;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.QuestionBundle;
import com.quanenia.model.TestAssignment;
import com.quanenia.model.TestAttempt;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.response.DynamicTestResponse;
import com.quanenia.intentservices.MTDataSyncService;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;
import com.quanenia.roboassessment.test.TestDisplayActivity;

import java.util.ArrayList;
import java.util.Collections;

import lorritra.listener.AlertListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.FontHelper;
import lorritra.lorritra.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report screen for both test modes. It handles its own button clicks and the OK of the offline
 * notice shown in normal mode.
 */
public class DynamicReportActivity extends AppCompatActivity implements View.OnClickListener, AlertListener  {
    /**
     * The first color goes to the marks-obtained slice and the second to the remaining-marks
     * slice, because setChartData adds its two entries in that order.
     */
    public static final int[] chartColors = {ColorTemplate.rgb("#23c872"), ColorTemplate.rgb("#a9c6d7")};

    /**
     * View references are filled by bindViews, so every method that touches them must run after
     * setContentView and bindViews in onCreate.
     */
    TextView usernameText, resultMessageText;
    TextView questionsLabel, questionsValue;
    TextView attemptLabel, attemptValue;
    TextView skippedLabel, skippedValue;
    TextView timeSpentLabel, timeSpentValue;
    TextView viewReportText, testReportText, dynInfoText, detailText, emailText, downloadText;
    TextView questionsIcon, attemptIcon, skippedIcon, timeSpentIcon;
    TextView viewReportIcon, dynInfoIcon, detailIcon, emailIcon, downloadIcon;
    TextView rightAnswerIcon, rightAnswerValue, rightAnswerLabel;
    TextView wrongAnswerIcon, wrongAnswerValue, wrongAnswerLabel;
    Button closeReportButton, viewSolutionButton, changeSettingButton;
    ScrollView reportContainer;
    RelativeLayout imageDivider, reportRootLayout, noInternetContainer;
    LinearLayout relatedContentLayout, bottomContainer, buttonContainer;
    PieChart progressChart;

    /**
     * Read once in onCreate from preferences, with NORMAL as the default. onCreate and
     * populateFromExtras compare it to NORMAL, and onClick compares it to DYNAMICTEST.
     */
    String testType;
    /**
     * The fields from here to isTextSolution are copied from the launching intent in onCreate.
     * Later they are forwarded unchanged to whichever solution screen is opened.
     */
    String testTypeCode;
    int duration;
    String testCode;
    String solutionStatus;
    String questionPaperCode;
    String productContentCode;
    String testDisplayName;
    /**
     * Boxed Booleans filled by Bundle.getBoolean, which gives false when the key is missing. They
     * stay null only if the intent had no extras at all.
     */
    Boolean isAvSolution;
    Boolean isTextSolution;
    /**
     * OK on the offline notice in normal mode needs no action, so the report stays on screen.
     */
    @Override
    public void onOkClick(Object pData) {

    }

    /**
     * Handles the three buttons wired in setClickListeners. Close finishes the screen. View
     * Solution branches on the test mode. Change Setting opens the system Wi-Fi settings so the
     * user can reconnect and come back.
     */
    @Override
    public void onClick(View pViewId) {
        if (pViewId == closeReportButton) {
            finish();
        } else if (pViewId == viewSolutionButton) {
            // For dynamic tests, the permission to view solutions is checked first in the local
            // test database and only otherwise asked of the server.
            if (testType.equalsIgnoreCase(AppScreen.TestMode.DYNAMICTEST.toString())) {
                int lOnlineAssignmentId = getIntent().getExtras().getInt("onlineAssignmentId");
                // Reads the locally stored "viewsolution" flag for this assignment. loadReportInfo
                // writes that flag after a server check, so the network is needed only until
                // permission has been granted once.
                boolean isViewSolution = DataManager.getInstance(DynamicReportActivity.this)
                        .getTestDataManager(getResources().getString(R.string.roboasses_db_name))
                        .isFlagSet(lOnlineAssignmentId, "viewsolution");
                // A set flag opens the solution with an empty message. The message is used only
                // when access is refused, so it is unused on this path.
                if (isViewSolution) {
                    openSolution(true, "");
                } else {
                    // Without the local flag, loadReportInfo fetches the flags, saves them, and
                    // then calls openSolution itself.
                    loadReportInfo(lOnlineAssignmentId);
                }

            } else {
                // Any other test type opens the regular solution viewer with isTest false. The
                // intent carries the paper code under "QuestionCode", although it was read as
                // "QuestionPaperCode".
                Intent lIntent = new Intent(DynamicReportActivity.this, TestDisplayActivity.class);
                lIntent.putExtra("isRandom", getIntent().getExtras().getBoolean("isRandom"));
                lIntent.putExtra("isTest", false);
                lIntent.putExtra("QuestionCode", questionPaperCode);
                lIntent.putExtra("TestCode", testCode);
                lIntent.putExtra("testTypeCode", testTypeCode);
                lIntent.putExtra("solutionStatus", solutionStatus);
                lIntent.putExtra("Duration", duration);
                lIntent.putExtra("ProductContentCode", productContentCode);
                lIntent.putExtra("isAvSolution", isAvSolution);
                lIntent.putExtra("isTextSolution", isTextSolution);
                lIntent.putExtra("testDisplayName", testDisplayName);
                startActivity(lIntent);
                // Finishing means Back from the solution screen does not return to this report.
                finish();
            }
        } else if (pViewId == changeSettingButton) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }

    }

    /**
     * Starts the background upload of this test's data. It needs a connection and a non-empty user
     * code, and it passes the test code, product code and user code to the sync service.
     */
    private void syncTestData() {
        if (CommonUtils.isNetworkConnected(this)) {
            if (!CommonUtils.getUserCode(DynamicReportActivity.this).isEmpty()) {
                MTDataSyncService.startTestUpload(DynamicReportActivity.this, testCode, CommonUtils.getProductCode(this), CommonUtils.getUserCode(DynamicReportActivity.this));
            }
        }
    }

    /**
     * Sets up the screen and then takes one of two paths. Normal tests draw their results from the
     * extras at once. Other tests submit the stored answers and show results only after the server
     * replies, or show the no-internet panel when offline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode has to be known before anything else, because populateFromExtras reads testType
        // to decide whether to enable the solution button.
        testType = PrefUtils.getString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), this);

        // Both layouts must contain every id that bindViews looks up. The later steps dereference
        // those views without null checks.
        boolean portrait = CommonUtils.isPortraitModeEnabled(this);
        int layout = portrait ? R.layout.activity_dyn_report_normal_test_portrait : R.layout.activity_dyn_report_normal_test;
        setContentView(layout);
        // The order matters: views are bound first, then styled, then fonts, orientation and
        // listeners are applied. Each step after the first uses fields that bindViews sets.
        bindViews();
        applyIconStyles();
        applyTextFonts();
        configureScreen();
        setClickListeners();

        // Extras are copied into fields before populateFromExtras runs, because that method reads
        // testTypeCode and solutionStatus from the fields.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            testTypeCode = extras.getString("testTypeCode");
            testCode = extras.getString("testCode");
            solutionStatus = extras.getString("solutionStatus");
            questionPaperCode = extras.getString("QuestionPaperCode");
            duration = extras.getInt("Duration");
            productContentCode = extras.getString("ProductContentCode");
            // If these keys are missing, Bundle.getBoolean gives false, which is boxed into the
            // fields.
            isAvSolution = extras.getBoolean("isAvSolution");
            isTextSolution = extras.getBoolean("isTextSolution");
            testDisplayName = extras.getString("testDisplayName");
        }

        // In normal mode every score is already in the intent, so the report is visible and
        // animated right away, with no server round trip.
        if (testType.equalsIgnoreCase(AppScreen.TestMode.NORMAL.toString())) {
            reportRootLayout.setVisibility(View.VISIBLE);
            populateFromExtras();
            animateCards();
            // The upload happens only when online. Offline, a dialog tells the user, and its OK
            // goes to onOkClick, which does nothing.
            if (CommonUtils.isNetworkConnected(this)) {
                syncTestData();
            } else {
                // usernameText only serves as the view handed to the dialog helper. Any bound view
                // would work.
                CommonUtils.showOkDialog(usernameText, this, "Internet", getString(R.string.al_test_submit_internet_not_available_msg), this);
            }
        } else {
            // Other modes need the server both to submit the answers and to fetch results. The
            // progress dialog stays up until one of the callbacks in submitTestDetails dismisses
            // it.
            if (CommonUtils.isNetworkConnected(this)) {
                CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), this);
                submitTestDetails(getIntent().getExtras().getInt("onlineAssignmentId"),
                        getIntent().getExtras().getString("testStartedDeviceID"));
            } else {
                // Offline, the report is hidden and the no-internet panel is shown instead. The
                // panel holds the Change Setting button.
                noInternetContainer.setVisibility(View.VISIBLE);
                reportRootLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Submits a dynamic test and then shows its result. The call chain is: load the saved answers
     * off the main thread, submit them, log a COMPLETED or PARTIAL_COMPLETED event, and, for
     * completed tests, fetch and show the results. Each server failure dismisses the progress
     * dialog and shows an alert whose OK finishes the activity.
     */
    private void submitTestDetails(final int onlineAssignmentId, final String deviceId) {
        // AsyncTask keeps the database read off the main thread. onPostExecute then runs back on
        // the main thread, where the API call and later UI updates start.
        new AsyncTask<Void, QuestionBundle, QuestionBundle>() {
            @Override
            protected QuestionBundle doInBackground(Void... params) {
                // The saved answers are found by assignment id and the id of the device that
                // started the test. The result is used without a null check in onPostExecute.
                return DataManager.getInstance(getBaseContext())
                        .getTestDataManager(getResources().getString(com.quanenia.core.R.string.roboasses_db_name))
                        .getQuestionBundle(onlineAssignmentId, deviceId);
            }

            @Override
            protected void onPostExecute(QuestionBundle questionBundle) {
                super.onPostExecute(questionBundle);
                // The bundle is sent as two parts, the individual record and the question list,
                // under the request type for dynamic test details.
                ApiManager.getInstance(getBaseContext())
                        .getApiService()
                        .submitTest(questionBundle.getIndividualVO(), questionBundle.getQuestionList(),
                                AppScreen.RequestType.USER_SEND_DYNAMIC_TEST_DETAILS,
                                new SyncListener() {
                                    @Override
                                    public void onSyncStart(SyncItem pSyncItem) {
                                        // In these listeners onSyncStart receives the server
                                        // response. This cast requires the submit call to deliver
                                        // a DynamicTestResponse.
                                        DynamicTestResponse dynamicTestResponse = (DynamicTestResponse) pSyncItem;
                                        final TestAttempt testAttempt = dynamicTestResponse.getDynamicTestIndividualVo();
                                        JSONObject lIndividualTestInfo = null;
                                        try {
                                            // The response body is in the item's name as a JSON
                                            // string. If it does not parse, the catch block below
                                            // runs.
                                            lIndividualTestInfo = new JSONObject(dynamicTestResponse.getName());
                                            // isNull is true when "Success" is missing or JSON
                                            // null. Any other value counts as success; the value
                                            // itself is not inspected.
                                            if (!lIndividualTestInfo.isNull("Success")) {
                                                // Marks the local attempt as synced before the event
                                                // log is sent. A later failure in the event log
                                                // therefore does not undo this.
                                                DataManager.getInstance(getBaseContext())
                                                        .getTestDataManager(getResources().getString(R.string.roboasses_db_name))
                                                        .markIndividualSynced(testAttempt);
                                                // A fully submitted test goes on to the COMPLETED
                                                // event and the result fetch. A partial one only
                                                // logs PARTIAL_COMPLETED and no result is fetched.
                                                if (testAttempt.isTestSubmitted()) {
                                                    ApiManager.getInstance(getBaseContext())
                                                            .getApiService()
                                                            .sendEventLog(CommonUtils.getUserCode(getBaseContext()), String.valueOf(testAttempt.getOnlineStudentAssignmentID()),
                                                                    "TEST",
                                                                    getResources().getString(com.quanenia.core.R.string.custom_app_name),
                                                                    "COMPLETED",
                                                                    AppScreen.RequestType.DYNAMIC_TEST_EVENT_STATUS,
                                                                    new SyncListener() {
                                                                        @Override
                                                                        public void onSyncStart(SyncItem pSyncItem) {
                                                                            // Sets a per-assignment flag so a new random
                                                                            // sequence is made next time. For assignment id 57
                                                                            // the key becomes "57_pref_create_new_random_seq".
                                                                            PrefUtils.putBoolean(
                                                                                    String.format("%1$s_pref_create_new_random_seq",
                                                                                            String.valueOf(testAttempt.getOnlineStudentAssignmentID())), true, getBaseContext());
                                                                            // The local status becomes "submitted" only after
                                                                            // the server has accepted the COMPLETED event.
                                                                            DataManager.getInstance(getBaseContext())
                                                                                    .getTestDataManager(getResources().getString(com.quanenia.core.R.string.roboasses_db_name))
                                                                                    .updateTestStatus("submitted", testAttempt.getOnlineStudentAssignmentID());
                                                                            // The results URL is the root URL from preferences,
                                                                            // falling back to the resource default, plus a path
                                                                            // formatted with the assignment id and the
                                                                            // assignment paper id, in that order.
                                                                            String lURL = PrefUtils.getString("pref_api_root_url", getResources().getString((R.string.service_url_root)), DynamicReportActivity.this) +
                                                                                    String.format(getResources().getString(R.string.service_url_get_dynamic_test_results),
                                                                                            String.valueOf(testAttempt.getOnlineStudentAssignmentID()),
                                                                                            testAttempt.getOnlineStudentAssignmentPaperID()
                                                                                    );
                                                                            // Last step of the chain. On success the report is
                                                                            // shown filled with server values; on failure an
                                                                            // alert appears whose OK closes the screen.
                                                                            ApiManager.getInstance(DynamicReportActivity.this)
                                                                                    .getApiService()
                                                                                    .fetchUrl(lURL, AppScreen.RequestType.DYNAMIC_TEST_GET_TEST_RESULTS, new SyncListener() {
                                                                                        @Override
                                                                                        public void onSyncStart(SyncItem pSyncItem) {
                                                                                            CommonUtils.dismissProgressDialog();
                                                                                            // The report becomes visible only now and the
                                                                                            // no-internet panel is hidden, so the user never
                                                                                            // sees an empty report in this mode.
                                                                                            reportRootLayout.setVisibility(View.VISIBLE);
                                                                                            noInternetContainer.setVisibility(View.GONE);
                                                                                            showTestResult(pSyncItem.getName());
                                                                                        }

                                                                                        @Override
                                                                                        public void onSyncEnd(SyncItem pSyncItem) {
                                                                                            // An empty error text falls back to the generic
                                                                                            // server-error string. The same fallback is used in
                                                                                            // every failure callback in this method.
                                                                                            CommonUtils.dismissProgressDialog();
                                                                                            CommonUtils.showOkDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert",
                                                                                                    TextUtils.isEmpty(pSyncItem.getName()) ? getResources().getString(R.string.server_unknown_error) : pSyncItem.getName(), new AlertListener() {
                                                                                                        @Override
                                                                                                        public void onOkClick(Object pData) {
                                                                                                            finish();
                                                                                                        }
                                                                                                    });
                                                                                        }
                                                                                    });
                                                                        }

                                                                        @Override
                                                                        public void onSyncEnd(SyncItem pSyncItem) {
                                                                            CommonUtils.dismissProgressDialog();
                                                                            // On a failed COMPLETED event, the alert's OK would
                                                                            // finish the activity, but the finish call right
                                                                            // after the dialog already does so.
                                                                            CommonUtils.showOkDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert",
                                                                                    TextUtils.isEmpty(pSyncItem.getName()) ? getResources().getString(R.string.server_unknown_error) : pSyncItem.getName(), new AlertListener() {
                                                                                        @Override
                                                                                        public void onOkClick(Object pData) {
                                                                                            finish();
                                                                                        }
                                                                                    });
                                                                            finish();
                                                                        }
                                                                    });
                                                } else {
                                                    // A test that is not fully submitted is logged as
                                                    // PARTIAL_COMPLETED. Either outcome only dismisses
                                                    // the progress dialog and leaves the screen as it
                                                    // is.
                                                    ApiManager.getInstance(getBaseContext())
                                                            .getApiService()
                                                            .sendEventLog(CommonUtils.getUserCode(getBaseContext()), String.valueOf(testAttempt.getOnlineStudentAssignmentID()),
                                                                    "TEST",
                                                                    getResources().getString(com.quanenia.core.R.string.custom_app_name),
                                                                    "PARTIAL_COMPLETED",
                                                                    AppScreen.RequestType.DYNAMIC_TEST_EVENT_STATUS,
                                                                    new SyncListener() {
                                                                        @Override
                                                                        public void onSyncStart(SyncItem pSyncItem) {
                                                                            CommonUtils.dismissProgressDialog();
                                                                        }

                                                                        @Override
                                                                        public void onSyncEnd(SyncItem pSyncItem) {
                                                                            CommonUtils.dismissProgressDialog();
                                                                        }
                                                                    });
                                                }

                                            } else {
                                                // Reached when "Success" is absent or null. Nothing
                                                // is marked synced, and the screen shows an alert
                                                // and then finishes.
                                                CommonUtils.dismissProgressDialog();
                                                CommonUtils.showOkDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert",
                                                        "Some error occurred", new AlertListener() {
                                                            @Override
                                                            public void onOkClick(Object pData) {
                                                                finish();
                                                            }
                                                        });
                                                finish();

                                            }
                                        } catch (JSONException e) {
                                            // A response that is not valid JSON closes the
                                            // progress dialog and shows an error that closes
                                            // the activity.
                                            CommonUtils.dismissProgressDialog();
                                            e.printStackTrace();
                                            CommonUtils.showOkDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert",
                                                    getResources().getString(R.string.server_unknown_error), new AlertListener() {
                                                        @Override
                                                        public void onOkClick(Object pData) {
                                                            finish();
                                                        }
                                                    });
                                        }

                                    }

                                    // Failure of the submit call itself. A non-empty server
                                    // message is shown both as a centered toast and in the alert,
                                    // and the screen then finishes.
                                    @Override
                                    public void onSyncEnd(SyncItem pSyncItem) {
                                        if (pSyncItem != null && pSyncItem.getName() != null && !pSyncItem.getName().equals(""))
                                            CommonUtils.showToast(DynamicReportActivity.this, pSyncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                        CommonUtils.dismissProgressDialog();
                                        CommonUtils.showOkDialog(new View(DynamicReportActivity.this), DynamicReportActivity.this, "Alert",
                                                TextUtils.isEmpty(pSyncItem.getName()) ? getResources().getString(R.string.server_unknown_error) : pSyncItem.getName(), new AlertListener() {
                                                    @Override
                                                    public void onOkClick(Object pData) {
                                                        finish();
                                                    }
                                                });
                                        finish();
                                    }
                                });
            }
        }.execute();
    }

    /**
     * Fills the report from the results JSON. The key "TestResult" holds an object. Each count is
     * copied as text only if its key is present, so a missing key leaves that view's layout text
     * in place.
     */
    private void showTestResult(String response) {
        try {
            JSONObject lIndividualResult = new JSONObject(response);
            if (!lIndividualResult.isNull("TestResult")) {
                JSONObject lTestResultObject = lIndividualResult.getJSONObject("TestResult");
                // Marks default to 0 when absent. With both missing, the chart gets setupChart(0,
                // 0, 0) and the center reads "Marks\n0/0".
                Float markObtained = 0f;
                Float totalMark = 0f;
                Long lNoOfQuestions = 0L;

                if (CommonUtils.hasJsonKey(lTestResultObject, "Questions")) {
                    questionsValue.setText(lTestResultObject.getString("Questions"));
                }
                if (CommonUtils.hasJsonKey(lTestResultObject, "Attempts")) {
                    attemptValue.setText(lTestResultObject.getString("Attempts"));
                }
                if (CommonUtils.hasJsonKey(lTestResultObject, "Skipped")) {
                    skippedValue.setText(lTestResultObject.getString("Skipped"));
                }

                if (CommonUtils.hasJsonKey(lTestResultObject, "MarksObtained")) {
                    // Marks arrive as strings and are parsed. A non-numeric value throws and is
                    // caught below, which stops filling the rest of the report.
                    markObtained = Float.parseFloat(lTestResultObject.getString("MarksObtained"));
                }
                if (CommonUtils.hasJsonKey(lTestResultObject, "TotalMarks")) {
                    totalMark = Float.parseFloat(lTestResultObject.getString("TotalMarks"));
                }
                // The remaining slice is total minus obtained. For 30 of 40 marks the slices are
                // 30 and 10, so the green arc covers 75% of the half circle.
                setupChart(markObtained, totalMark - markObtained, totalMark);

                if (CommonUtils.hasJsonKey(lTestResultObject, "RightAnswer")) {
                    rightAnswerValue.setText(lTestResultObject.getString("RightAnswer"));
                }
                if (CommonUtils.hasJsonKey(lTestResultObject, "WrongAnswer")) {
                    wrongAnswerValue.setText(lTestResultObject.getString("WrongAnswer"));
                }
                if (CommonUtils.hasJsonKey(lTestResultObject, "TimeSpent")) {
                    timeSpentValue.setText(lTestResultObject.getString("TimeSpent"));
                }
            }

        } catch (Exception ex) {
            // a malformed result leaves the report as it is
        }

    }

    /**
     * Asks the server for this assignment's report and solution permissions. It stores them
     * locally, then opens the solution or tells the user why not. A failed request does nothing,
     * so the button simply seems not to respond.
     */
    private void loadReportInfo(final int onlineAssignmentId) {
        ApiManager.getInstance(DynamicReportActivity.this)
                .getApiService()
                .fetchDynamicTestInfo(CommonUtils.getUserCode(DynamicReportActivity.this),
                        "" + onlineAssignmentId,
                        AppScreen.RequestType.DYNAMIC_TEST_REPORT_INFO,
                        new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem pSyncItem) {
                                // onSyncStart carries the response JSON as the item's name. The
                                // assignment record starts with only its id and is filled from
                                // whichever keys are present.
                                String jsonstring = pSyncItem.getName();
                                TestAssignment testAssignment = new TestAssignment();
                                testAssignment.setOnlineStudentAssignmentID(onlineAssignmentId);
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonstring);
                                    // Each permission can come as a boolean "Is..." key and as a
                                    // string key. Both setter forms are called when present, with
                                    // the string form applied second.
                                    if (jsonObject.has("IsViewSolution"))
                                        testAssignment.setViewSolution(jsonObject.getBoolean("IsViewSolution"));
                                    if (jsonObject.has("ViewSolution"))
                                        testAssignment.setViewSolution(jsonObject.getString("ViewSolution"));
                                    if (jsonObject.has("IsViewReport"))
                                        testAssignment.setViewReport(jsonObject.getBoolean("IsViewReport"));
                                    if (jsonObject.has("ViewReport"))
                                        testAssignment.setViewReport(jsonObject.getString("ViewReport"));
                                    if (jsonObject.has("IsViewDiagnostic"))
                                        testAssignment.setViewDiagnostic(jsonObject.getBoolean("IsViewDiagnostic"));
                                    if (jsonObject.has("ViewDiagnostic"))
                                        testAssignment.setViewDiagnostic(jsonObject.getString("ViewDiagnostic"));
                                    if (jsonObject.has("IsEmailDiagnostic"))
                                        testAssignment.setViewEmail(jsonObject.getBoolean("IsEmailDiagnostic"));
                                    if (jsonObject.has("EmailDiagnostic"))
                                        testAssignment.setViewEmail(jsonObject.getString("EmailDiagnostic"));
                                    if (jsonObject.has("IsDownloadDiagnostic"))
                                        testAssignment.setViewDownload(jsonObject.getBoolean("IsDownloadDiagnostic"));
                                    if (jsonObject.has("DownloadDiagnostic"))
                                        testAssignment.setViewDownload(jsonObject.getString("DownloadDiagnostic"));

                                    // The flags are saved before any navigation, so a granted
                                    // "viewsolution" flag lets onClick skip this request next
                                    // time.
                                    DataManager.getInstance(DynamicReportActivity.this)
                                            .getTestDataManager(getResources().getString(R.string.roboasses_db_name))
                                            .updateTestSolutionFlags(testAssignment);
                                    // The decision uses the flags just parsed, not a new read from
                                    // the database.
                                    boolean openSolution = testAssignment.isViewSolution();
                                    String solutionMsg = testAssignment.getViewSolution();
                                    openSolution(openSolution, solutionMsg);
                                } catch (JSONException e) {
                                    // A response that is not JSON is only logged. No toast or
                                    // navigation follows.
                                    e.printStackTrace();
                                }
                            }

                            // Request failures are ignored here, with no message to the user.
                            @Override
                            public void onSyncEnd(SyncItem pSyncItem) {

                            }
                        });
    }

    /**
     * Opens the dynamic solution screen when access is allowed. Otherwise it shows the server's
     * message, or a default one when the message is empty, as a long centered toast and stays on
     * the report.
     */
    private void openSolution(boolean openSolution, String solutionMsg) {
        if (openSolution) {
            Intent intent = new Intent(DynamicReportActivity.this, DynamicTestDisplayActivity.class);
            // The device id, paper id, assignment id, template and random flags are taken straight
            // from this activity's intent. The remaining values come from the fields set in
            // onCreate.
            intent.putExtra("AppliedTemplate", getIntent().getExtras().getBoolean("AppliedTemplate"));
            intent.putExtra("testStartedDeviceID", getIntent().getExtras().getString("testStartedDeviceID"));
            intent.putExtra("testStartedPaperID", getIntent().getExtras().getString("testStartedPaperID"));
            intent.putExtra("onlineAssignmentId", getIntent().getExtras().getInt("onlineAssignmentId"));
            intent.putExtra("isRandom", getIntent().getExtras().getBoolean("isRandom"));
            // isTest false puts the display screen into solution mode rather than test-taking
            // mode.
            intent.putExtra("isTest", false);
            intent.putExtra("QuestionCode", questionPaperCode);
            intent.putExtra("TestCode", testCode);
            intent.putExtra("testTypeCode", testTypeCode);
            intent.putExtra("solutionStatus", solutionStatus);
            intent.putExtra("Duration", duration);
            intent.putExtra("ProductContentCode", productContentCode);
            intent.putExtra("isAvSolution", isAvSolution);
            intent.putExtra("isTextSolution", isTextSolution);
            intent.putExtra("testDisplayName", testDisplayName);
            startActivity(intent);
            // Finishing means Back from the solution screen does not return to this report.
            finish();
        } else {
            // Both null and "" count as empty, so a refusal without a server message still gets
            // the common solution message.
            if (TextUtils.isEmpty(solutionMsg)) {
                CommonUtils.showToast(this, getResources().getString(R.string.al_solution_comman_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                CommonUtils.showToast(this, solutionMsg, Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * Builds the two-slice dataset, obtained marks then remaining marks, with the shared colors
     * and font. Called only from setupChart, after the chart has been configured.
     */
    private void setChartData(float currentValue, float remainingValue) {
        String typePath = getString(R.string.opensans_regular_2);
        Typeface tf = FontHelper.getTypeface(this, typePath);

        ArrayList<PieEntry> lChartData = new ArrayList<PieEntry>();
        // Empty labels keep any text from being drawn next to the slices.
        lChartData.add(new PieEntry(currentValue, ""));
        lChartData.add(new PieEntry(remainingValue, ""));
        PieDataSet chartDataSet = new PieDataSet(lChartData, "");
        chartDataSet.setSliceSpace(1f);
        chartDataSet.setSelectionShift(3f);
        // setColors with two colors maps the first to the obtained slice and the second to the
        // remaining slice.
        chartDataSet.setColors(chartColors);

        PieData chartData = new PieData(chartDataSet);
        // Values are formatted as percentages to match setUsePercentValues, but the transparent
        // text color below stops them from being drawn.
        chartData.setValueFormatter(new PercentFormatter());
        chartData.setValueTextSize(11f);
        // A transparent value color hides the slice percentages. The marks appear only in the
        // center text.
        chartData.setValueTextColor(Color.TRANSPARENT);
        chartData.setValueTypeface(tf);
        progressChart.setData(chartData);
        progressChart.invalidate();

    }

    /**
     * Turns the pie into a half-circle gauge. It adjusts the layout, styles the chart, loads the
     * data, animates it, and writes "Marks\nobtained/total" in the center. It is called once per
     * report, from populateFromExtras or showTestResult.
     */
    private void setupChart(float currentValue, float remainingValue, float totalMarks) {
        String typePath = getString(R.string.opensans_regular_2);
        Typeface tf = FontHelper.getTypeface(this, typePath);
        progressChart.setBackgroundColor(Color.TRANSPARENT);
        // The negative bottom margin from adjustChartLayout is set before drawing, so only the
        // upper half of the chart shows.
        adjustChartLayout();

        // With percent values each slice is its share of obtained plus remaining, which equals
        // total marks.
        progressChart.setUsePercentValues(true);
        progressChart.getDescription().setEnabled(false);
        progressChart.setDrawHoleEnabled(true);
        progressChart.setHoleColor(Color.WHITE);
        progressChart.setTransparentCircleColor(Color.WHITE);
        progressChart.setTransparentCircleAlpha(110);
        // A hole radius of 78% of the chart radius leaves a thin ring, which makes the gauge look
        // like an arc.
        progressChart.setHoleRadius(78f);
        progressChart.setTransparentCircleRadius(41f);
        progressChart.setDrawCenterText(true);
        progressChart.setRotationEnabled(false);
        progressChart.setHighlightPerTapEnabled(true);
        // A 180° maximum angle starting at 180° draws the slices across the upper half, from the
        // left side clockwise to the right.
        progressChart.setMaxAngle(180f);
        progressChart.setRotationAngle(180f);
        // Shifts the center text by -20 on the y axis, which moves it up into the visible half.
        progressChart.setCenterTextOffset(0f, -20f);

        // Data is set after styling so the first draw already uses every setting above.
        setChartData(currentValue, remainingValue);
        progressChart.animateY(1400, Easing.EasingOption.EaseInOutExpo);
        progressChart.animateX(1400, Easing.EasingOption.EaseInOutExpo);

        Legend l = progressChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is configured and then disabled, so no legend is drawn.
        l.setEnabled(false);
        // Marks print without a trailing ".0" when whole. For 30.0 of 40.0 the center reads
        // "Marks\n30/40", and for 12.5 of 20.0 it reads "Marks\n12.50/20".
        String marks = "Marks\n"
                + formatMarks(String.valueOf(currentValue)) + "/"
                + formatMarks(String.valueOf(totalMarks));
        progressChart.setCenterTextTypeface(tf);
        progressChart.setCenterText(marks);
        progressChart.setCenterTextSize(25f);


    }

    /**
     * Formats a float's string form for display. Whole numbers lose their fractional part and
     * other numbers get two decimals. A string without a dot is returned unchanged. The input must
     * parse as a float, or parseFloat throws.
     */
    private String formatMarks(String marks) {
        String returnValue;

        if (marks.contains(".")) {
            // "12.0" is whole, so everything from the dot onward (".0") is removed, giving "12".
            if ((Float.parseFloat(marks) % 1) == 0) {
                returnValue = marks.replace(marks.substring(marks.indexOf("."), marks.length()), "");
            } else {
                // "12.5" is not whole, so it is formatted with two decimals as "12.50", using the
                // default locale.
                returnValue = String.format("%.2f", Float.parseFloat(marks));
            }
        } else {
            returnValue = marks;
        }
        return returnValue;
    }

    /**
     * Looks up every view in the inflated layout and sets the greeting. It must run right after
     * setContentView and before any styling, listener or data step.
     */
    private void bindViews() {
        usernameText = (TextView) this.findViewById(R.id.dyn_username);
        // The greeting inserts the user's first name into the localized greeting resource.
        usernameText.setText(String.format(
                getResources().getString(R.string.testo_hi_user),
                CommonUtils.getFirstName(this)));
        resultMessageText = (TextView) this.findViewById(R.id.dyn_result_message);

        questionsLabel = (TextView) this.findViewById(R.id.txt_rpt_Questions);
        questionsValue = (TextView) this.findViewById(R.id.txt_rpt_QuestionsValue);

        attemptLabel = (TextView) this.findViewById(R.id.txt_rpt_Attempt);
        attemptValue = (TextView) this.findViewById(R.id.txt_rpt_AttemptValue);

        skippedLabel = (TextView) this.findViewById(R.id.txt_rpt_skipped);
        skippedValue = (TextView) this.findViewById(R.id.txt_rpt_skippedValue);

        timeSpentLabel = (TextView) this.findViewById(R.id.txt_rpt_timespend);
        timeSpentValue = (TextView) this.findViewById(R.id.txt_rpt_timespendValue);

        viewReportText = (TextView) this.findViewById(R.id.txt_viewreport);
        testReportText = (TextView) this.findViewById(R.id.txt_testreport);
        dynInfoText = (TextView) this.findViewById(R.id.txt_dyn_info);
        detailText = (TextView) this.findViewById(R.id.txt_detail);
        emailText = (TextView) this.findViewById(R.id.txt_email);
        downloadText = (TextView) this.findViewById(R.id.txt_download);

        questionsIcon = (TextView) this.findViewById(R.id.txt_rpt_Questions_icon);
        attemptIcon = (TextView) this.findViewById(R.id.txt_rpt_Attempt_icon);
        skippedIcon = (TextView) this.findViewById(R.id.txt_rpt_skipped_icon);
        timeSpentIcon = (TextView) this.findViewById(R.id.txt_rpt_timespend_icon);
        viewReportIcon = (TextView) this.findViewById(R.id.txt_viewreport_icon);
        dynInfoIcon = (TextView) this.findViewById(R.id.txt_dyn_info_icon);
        detailIcon = (TextView) this.findViewById(R.id.txt_detail_icon);
        emailIcon = (TextView) this.findViewById(R.id.txt_email_icon);
        downloadIcon = (TextView) this.findViewById(R.id.txt_download_icon);

        closeReportButton = (Button) this.findViewById(R.id.btnCloseReport);
        viewSolutionButton = (Button) this.findViewById(R.id.btnViewSolution);
        progressChart = (PieChart) this.findViewById(R.id.arc_progress_chart);
        reportContainer = (ScrollView) findViewById(R.id.report_main_container);
        imageDivider = (RelativeLayout) findViewById(R.id.image_divider);
        relatedContentLayout = (LinearLayout) findViewById(R.id.dynamic_related_content);
        bottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
        buttonContainer = (LinearLayout) findViewById(R.id.button_container);

        rightAnswerIcon = (TextView) findViewById(R.id.txt_rpt_rightans_icon);
        rightAnswerValue = (TextView) findViewById(R.id.txt_rpt_rightansValue);
        rightAnswerLabel = (TextView) findViewById(R.id.txt_rpt_rightans);
        wrongAnswerIcon = (TextView) findViewById(R.id.txt_rpt_wrongAns_icon);
        wrongAnswerValue = (TextView) findViewById(R.id.txt_rpt_wrongAnsValue);
        wrongAnswerLabel = (TextView) findViewById(R.id.txt_rpt_wrongAns);

        // These last three views belong to the offline state. onCreate switches between the report
        // root and the no-internet panel.
        changeSettingButton = (Button) findViewById(R.id.btn_change_setting);
        reportRootLayout = (RelativeLayout) findViewById(R.id.activity_dyn_report);
        noInternetContainer = (RelativeLayout) findViewById(R.id.no_internet_container);

    }

    /**
     * Applies an icon-font glyph, color and size to each icon TextView. The six stat icons use the
     * normal-test size dimension and the five link icons use the dynamic size. It also gives the
     * three buttons their backgrounds and the Change Setting button its font.
     */
    private void applyIconStyles() {
        // The glyph strings are character codes in the icon font applied by setTextViewStyle. Each
        // string is shown as one icon, not as text.
        CommonUtils.setTextViewStyle(this, questionsIcon, "\u0182",
                Color.parseColor("#a9c7d8"), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size_normal_test));
        CommonUtils.setTextViewStyle(this, attemptIcon, "\u0186",
                Color.parseColor("#aad297"), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size_normal_test));
        CommonUtils.setTextViewStyle(this, skippedIcon, "\u0185",
                Color.parseColor("#afb0b0"), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size_normal_test));
        CommonUtils.setTextViewStyle(this, timeSpentIcon, "\u0189",
                Color.parseColor("#f5cc6e"), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size_normal_test));
        CommonUtils.setTextViewStyle(this, rightAnswerIcon, "\u0137",
                Color.parseColor("#23c872"), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size_normal_test));
        CommonUtils.setTextViewStyle(this, wrongAnswerIcon, "\u0138",
                Color.parseColor("#ed4a4a"), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size_normal_test));

        // The report, detail, email and download icons share one color resource. The info icon
        // uses the question-text color.
        CommonUtils.setTextViewStyle(this, viewReportIcon, "p",
                getResources().getColor(R.color.dyn_view_report), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size));
        CommonUtils.setTextViewStyle(this, dynInfoIcon, "\u0169",
                getResources().getColor(R.color.dyn_question_text), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size));
        CommonUtils.setTextViewStyle(this, detailIcon, "p",
                getResources().getColor(R.color.dyn_view_report), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size));
        CommonUtils.setTextViewStyle(this, emailIcon, "\u0154",
                getResources().getColor(R.color.dyn_view_report), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size));
        CommonUtils.setTextViewStyle(this, downloadIcon, "D",
                getResources().getColor(R.color.dyn_view_report), 0, getResources().getDimension(R.dimen.dynamic_tst_icon_size));

        // The close and view-solution buttons get pressed and normal backgrounds from the given
        // color resources.
        CommonUtils.setPressableBackground(this, closeReportButton,
                1, R.color.transparent_bg,
                R.color.all_selection_color, R.color.dyn_view_report,
                R.color.dyn_view_report);

        CommonUtils.setPressableBackground(this, viewSolutionButton,
                0, R.color.test_display_header_color,
                R.color.test_display_header_color, R.color.transparent_bg,
                R.color.transparent_bg);

        CommonUtils.setTypeface2(this, changeSettingButton, getString(R.string.opensans_regular_2));

        // Gives the Change Setting button a rounded two-color background.
        CommonUtils.setRoundedBackground(this, changeSettingButton, 2,
                R.color.no_internet_enable_botton_color_primary, R.color.no_internet_enable_botton_color_secondary,
                R.color.no_internet_enable_botton_color_primary, R.color.no_internet_enable_botton_color_secondary,
                5);

    }

    /**
     * Applies the same regular font to every label, value and button text on the report, so the
     * style is the same in both layouts.
     */
    private void applyTextFonts() {

        CommonUtils.setTypeface2(this, resultMessageText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, questionsLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, questionsValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, attemptLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, attemptValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, skippedLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, skippedValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, timeSpentLabel, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, timeSpentValue, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, viewReportText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, testReportText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, dynInfoText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, detailText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, emailText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, downloadText, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, closeReportButton, getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(this, viewSolutionButton, getString(R.string.opensans_regular_2));

    }

    /**
     * This activity handles all three clicks itself. onClick tells them apart by comparing the
     * view to the bound fields.
     */
    private void setClickListeners() {
        closeReportButton.setOnClickListener(this);
        viewSolutionButton.setOnClickListener(this);
        changeSettingButton.setOnClickListener(this);

    }

    /**
     * Locks the orientation and colors the status bar. Phones, and devices with portrait mode
     * enabled, follow the sensor within portrait; all others follow it within landscape.
     */
    private void configureScreen() {
        boolean isMobileDevice = CommonUtils.isMobileUserAgent(this);
        // This uses the same portrait check that chose the layout in onCreate, so the orientation
        // lock matches the inflated layout.
        if (isMobileDevice || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // setStatusBarColor exists from Lollipop on, and it takes effect only when translucent
        // status is cleared and system-bar backgrounds are drawn.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Fills the report from the extras of a normal test and decides whether View Solution is
     * enabled. Marks and time spent must be numeric strings, or parsing throws. testTypeCode must
     * be non-null when the content-unlock check runs.
     */
    private void populateFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            questionsValue.setText(extras.getString("no_of_question"));
            attemptValue.setText(extras.getString("no_of_attempts"));
            skippedValue.setText(extras.getString("skipped"));
            // Remaining marks are total minus obtained. For obtained "30" and total "40" the chart
            // gets 30, 10 and 40.
            setupChart(Float.parseFloat(extras.getString("obtained_marks")),
                    Float.parseFloat(extras.getString("total_marks")) - Float.parseFloat(extras.getString("obtained_marks")),
                    Float.parseFloat(extras.getString("total_marks")));
            rightAnswerValue.setText(extras.getString("right_ans_count"));
            wrongAnswerValue.setText(extras.getString("wrong_ans_count"));

            // Time spent comes in whole seconds. For 3725 that gives hours 3725/3600 = 1, minutes
            // (3725 % 3600)/60 = 2 and seconds 3725 % 60 = 5, shown as "01:02:05".
            long lTimeSPend = Long.parseLong(extras.getString("time_spend"));
            long hours = lTimeSPend / 3600L;
            long minutes = (lTimeSPend % 3600L) / 60L;
            long seconds = lTimeSPend % 60L;
            timeSpentValue.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            // The per-user, per-product unlock flag skips this check entirely. In that case the
            // button keeps the enabled state set in the layout.
            if (testType.equalsIgnoreCase(AppScreen.TestMode.NORMAL.toString()) && !PrefUtils.getBoolean(String.format("%1$s_%2$s_unlock_content", CommonUtils.getUserCode(this),
                    CommonUtils.getProductCode(this)), false, this)) {
                // Test type code "02", or solution status "R", enables solutions whatever the
                // subscription. solutionStatus is null-checked, but testTypeCode is not.
                if (testTypeCode.equalsIgnoreCase("02") || (solutionStatus != null && solutionStatus.equalsIgnoreCase("R"))) {
                    viewSolutionButton.setEnabled(true);
                } else if (CommonUtils.getSubscriptionType(this).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUMPLUS.toString())
                        || CommonUtils.getSubscriptionType(this).equalsIgnoreCase(AppScreen.SubscriptionType.PRIMIUM.toString())) {
                    // Premium and premium-plus subscribers can view solutions for any test. The
                    // comparison is case-insensitive.
                    viewSolutionButton.setEnabled(true);
                } else {
                    // All other subscriptions get a disabled button, so its clicks never reach
                    // onClick.
                    viewSolutionButton.setEnabled(false);
                }
            }
        }
    }


    /**
     * Runs the overshoot animation on the six stat cards. The questions card always starts at 400
     * ms. The other five get the five offsets in random order, so each appears at a different time
     * on every visit.
     */
    private void animateCards() {
        Animation anim = null;
        ArrayList<Integer> offsetValues = new ArrayList<Integer>(5);
        offsetValues.add(400);
        offsetValues.add(750);
        offsetValues.add(900);
        offsetValues.add(1000);
        offsetValues.add(1200);
        // Shuffling assigns each offset exactly once. For example, Attempt might start at 1000 ms
        // and Skipped at 400 ms.
        Collections.shuffle(offsetValues);

        // A new Animation is loaded for each card, because each one needs its own start offset.
        anim = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        anim.setStartOffset(400);
        findViewById(R.id.lnr_rpt_question).startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        anim.setStartOffset(offsetValues.get(0));
        findViewById(R.id.lnr_rpt_Attempt).startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        anim.setStartOffset(offsetValues.get(1));
        findViewById(R.id.lnr_rpt_right_ans).startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        anim.setStartOffset(offsetValues.get(2));
        findViewById(R.id.lnr_rpt_wrongAns).startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        anim.setStartOffset(offsetValues.get(3));
        findViewById(R.id.lnr_rpt_skipped).startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.overshoot);
        anim.setStartOffset(offsetValues.get(4));
        findViewById(R.id.lnr_rpt_timespend).startAnimation(anim);
    }

    /**
     * The margin is 65% of the display height. On a 1920-pixel-tall display that is (int)(1920 ×
     * 0.65) = 1248, so the bottom margin becomes -1248.
     */
    private void adjustChartLayout() {
        // pulls the chart down so that only its upper half is visible
        int heightOffset = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.65);
        // The cast requires the chart's parent in both layouts to be a RelativeLayout. Other
        // parents would throw ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressChart.getLayoutParams();
        params.setMargins(0, 0, 0, -heightOffset);
        progressChart.setLayoutParams(params);
    }
}
