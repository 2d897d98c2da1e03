/*
 * Shows the student's assigned dynamic tests in a list and turns each tap on a test, or on one of
 * its option icons, into a chain of server calls, local database reads and screen launches. Server
 * calls report back through SyncListener: onSyncStart receives a reply to handle and onSyncEnd
 * receives a failure. Parsing and database writes run in TestDataTask or inline AsyncTasks, whose
 * onPostExecute starts the next step. One shared progress dialog is shown when a flow begins and
 * dismissed wherever it ends. Submissions update entries of mArrTestList in place.
 */
package com.quanenia.roboassessment.dynamicTest.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.database2.DynamicTestDataManager;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionBundle;
import com.quanenia.model.TestAssignment;
import com.quanenia.model.TestAttempt;
import com.quanenia.response.DynamicTestResponse;
import com.quanenia.response.NotificationResponse;
import com.quanenia.sync.DataSyncManager;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.ResultCallback;
import com.quanenia.roboassessment.crash.AssessmentResponseParser;
import com.quanenia.roboassessment.dynamicTest.DynamicTestListActivity;
import com.quanenia.roboassessment.dynamicTest.adapter.DynamicTestAdapter;
import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;
import com.quanenia.roboassessment.test.DynamicTestOMRActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lorritra.WebViewActivity;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;
import lorritra.listener.AlertListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the ResultCallback that onActivityCreated hands to DynamicTestAdapter, so the
 * adapter's row events arrive in onResult, onResultPair, onResultText and onError.
 */
public class DynamicTestListFragment extends Fragment implements ResultCallback {
    /**
     * Root of the inflated fragment_dyn_test_list layout, kept from onCreateView.
     */
    View mRootView;
    /**
     * Created in onActivityCreated with this fragment as its callback; setTestList passes it only
     * non-empty lists.
     */
    DynamicTestAdapter mTestListAdapter;
    /**
     * Found in onCreateView and given its layout manager and adapter in onActivityCreated;
     * setTestList hides it when the list is null or empty.
     */
    private RecyclerView mRecyclerViewList;
    /**
     * Last list given to setTestList. The submission flows find entries in it by online student
     * assignment id and change their status and attempt count in place, so it has to be set before
     * a submission finishes.
     */
    private ArrayList<TestAssignment> mArrTestList;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change or process restart.
     */
    public DynamicTestListFragment() {
    }

    private String buildFontFaceCss() {
        return "@font-face {font-family:\"symbol\";src: url(\"file:///android_asset/fonts/symbol.ttf\");}\n" +
                "@font-face {font-family:\"Rupee Foradian\";src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");}";
    }

    /**
     * Only looks the list view up; its layout manager and adapter are attached later in
     * onActivityCreated, once the activity exists.
     */
    private void initRecyclerView(View parent) {
        mRecyclerViewList = (RecyclerView) parent.findViewById(R.id.dynamic_test_recycler_list);
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.getJavaScriptCanOpenWindowsAutomatically();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Routes one option-menu action for a test; action is "viewsolution", "view",
     * "viewdiagnostic", "email" or "download", as sent by createOptionsPopup and onResultText.
     * Tests with an empty category code or code "4" need a recorded attempt and then check a
     * stored per-action flag. Other categories support only viewing the solution, which goes
     * through the same server time check as starting a test.
     */
    private void handleTestAction(final TestAssignment test, final String action) {
        // TextUtils.isEmpty covers both null and "", so a test without a category code takes the
        // same path as category "4".
        if (TextUtils.isEmpty(test.getTestCategoryCode()) || test.getTestCategoryCode().equals("4")) {
            // With a last attempt number of 0 nothing is requested; only a toast appears, and its
            // wording depends on whether the action is viewsolution.
            if (test.getLastAttemptNumber() != 0) {
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // Runs off the main thread because it reads the local database. A set flag
                        // for this assignment id and action lets the action go ahead at once. An
                        // unset flag sends it through fetchReportInfo, which asks the server
                        // first.
                        boolean isDownloaded = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).isFlagSet(test.getOnlineStudentAssignmentID(), action);
                        return isDownloaded;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // Flag set: a single-page solution takes the OMR path, which downloads the
                        // questions first unless they are marked downloaded. Any other solution
                        // goes to fetchSolutionOrReport, and report actions go straight to the
                        // report request with success assumed.
                        if (result) {
                            if (action.equals("viewsolution")) {
                                if (test.isShowQuestionInSinglePage()) {
                                    if (test.isDownloadQuestions()) {
                                        fetchOmrFirstLastData(test);
                                    } else {
                                        downloadOmrQuestions(test);
                                    }
                                } else {
                                    fetchSolutionOrReport(test, true, "");
                                }
                            } else {
                                showReportOrSolution(test, action, true, "");
                            }
                        } else {
                            fetchReportInfo(test, action);
                        }
                    }
                }.execute();
            } else {
                CommonUtils.showToast(getActivity(), action.equals("viewsolution") ? getResources().getString(R.string.al_solution_not_available) : getResources().getString(R.string.al_report_not_available), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else {
            // Other categories: viewing a solution goes through startTestSubmission with true,
            // which opens it only after the server time has passed the assignment end. Every other
            // action just names itself in the toast, for example "email is not available.".
            if (action.equals("viewsolution")) {
                startTestSubmission(test, true);
            } else {
                CommonUtils.showToast(getActivity(), action + " is not available.", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * Requests the report for the test and action and opens what the server returns. The request
     * carries the user code, test id, online assigned test id and the assignment id as a string.
     * When isSuccess is false, no request is made.
     */
    private void showReportOrSolution(final TestAssignment test, final String action, boolean isSuccess, String message) {
        if (isSuccess) {
            ApiManager.getInstance(getActivity()).getService().requestTestReport(CommonUtils.getUserCode(getActivity()), test.getTestID(),
                    test.getOnlineAssignedTestId(), test.getOnlineStudentAssignmentID() + "", action, AppScreen.RequestType.DYNAMIC_TEST_REPORT,
                    new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncStatus) {
                            // Closing the dialog before parsing means every outcome below,
                            // including a JSON error, leaves it closed.
                            CommonUtils.dismissProgressDialog();
                            String response = syncStatus.getName();
                            try {
                                JSONObject jObj = new JSONObject(response);
                                // Only a "Success" key is acted on. Its value is opened as a URL
                                // for download and view actions and shown as the toast text for
                                // email. A reply without that key ends here with no message.
                                if (jObj.has("Success")) {
                                    String url = jObj.getString("Success");
                                    if (action.equals("download")) {
                                        // Download hands the URL to any app that handles
                                        // ACTION_VIEW, not to the in-app WebView.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(browserIntent);
                                    } else if (action.equals("email")) {
                                        CommonUtils.showToast(getActivity(), url, Toast.LENGTH_LONG, Gravity.CENTER);
                                    } else {
                                        // Viewing and diagnostic reports open in WebViewActivity
                                        // with back navigation, a loader and the report header
                                        // text.
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        intent.putExtra("url", url);
                                        intent.putExtra("isbackEnabled", true);
                                        intent.putExtra("statusbartype", "D");
                                        intent.putExtra("showLoader", true);
                                        intent.putExtra("showHeader", getResources().getString(R.string.dyn_view_report_header));
                                        startActivity(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncResult) {
                            CommonUtils.dismissProgressDialog();
                            if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                CommonUtils.dismissProgressDialog();
                                CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                            } else {
                                CommonUtils.dismissProgressDialog();
                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }
                    });
        } else {
            // No request is made here, so the dialog opened by the caller is closed at this point;
            // an empty message falls back to the common report text.
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(getActivity(), !TextUtils.isEmpty(message) ? message : getResources().getString(R.string.al_report_comman_msg), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Entry point for starting a test (viewsolution false) or viewing its solution (true) outside
     * category "4". It needs a connection because fetchTestConfig compares the assignment window
     * with the server clock. The dialog shown here is dismissed by whichever branch of that chain
     * ends the flow.
     */
    private void startTestSubmission(final TestAssignment test, boolean viewsolution) {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());
            fetchTestConfig(test, viewsolution);
        } else {
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * Opens the solution once access is granted. For category "4" it prefers the stored paper of
     * the last attempt and downloads question details and attempt data only when that paper has no
     * answered questions. Other categories show the subjective solution HTML, cached in the
     * database by paper id after the first download. When isSuccess is false it closes the dialog
     * and shows message, or the common solution text when message is empty.
     */
    private void fetchSolutionOrReport(final TestAssignment test, boolean isSuccess, String message) {
        if (isSuccess) {
            if (test.getTestCategoryCode().equals("4")) {
                final String paperId = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getPaperIdForAttempt(test.getLastAttemptNumber(), test.getOnlineStudentAssignmentID());
                // An empty paper id means no stored paper for the last attempt, so the
                // answered-question query is skipped and the download path is taken.
                boolean isavailable = !paperId.isEmpty() ? DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).hasAnsweredQuestions(paperId) : false;
                if (isavailable) {
                    CommonUtils.dismissProgressDialog();
                    openTestDisplay(test, paperId);
                } else {
                    if (CommonUtils.isNetworkConnected(getActivity())) {
                        // The download continues in TestDataTask: it parses the question details,
                        // fetches the stored first and last attempts, and opens the display with
                        // the paper id found for the last attempt.
                        ApiManager.getInstance(getActivity()).getService().fetchTestQuestionDetails("Downloading Test  1 of 1", test.getTestCode(), test.getOnlineStudentAssignmentID() + "",
                                AppScreen.RequestType.DYNAMIC_TEST_QUESTION_DETAILS,
                                new SyncListener() {
                                    @Override
                                    public void onSyncStart(SyncItem syncStatus) {
                                        new TestDataTask(AppScreen.RequestType.DYNAMIC_TEST_QUESTION_DETAILS, test, false, false, false).execute(syncStatus);
                                    }

                                    @Override
                                    public void onSyncEnd(SyncItem syncResult) {
                                        CommonUtils.dismissProgressDialog();
                                        if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                            // Code 600 ends the flow with no toast. The dialog was
                                            // already closed above, so a rerun after login goes
                                            // ahead without it; the rerun reaches this same
                                            // handling again.
                                            if (syncResult.getCode() == 600) {
                                            } else if (syncResult.getCode() == 601) {
                                                // session expired: log in again, then retry the download
                                                String userName = PrefUtils.getPref("pref_key_user_name", "", getActivity());
                                                // Stored credentials default to empty strings, so a
                                                // missing login is still sent, as empty values.
                                                String password = PrefUtils.getPref("pref_key_user_password", "", getActivity());
                                                loginAndRetry(userName, password, () -> fetchSolutionOrReport(test, true, ""));
                                            } else {
                                                CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                            }
                                        } else {
                                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                        }
                                    }
                                });
                    } else {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }
            } else {
                // Subjective solutions are cached per online student assignment paper id; an empty
                // string sends the request to the server.
                String dbSolution = DynamicTestDataManager.getInstance(getActivity(), getResources().getString(R.string.roboasses_db_name)).getSubjSolution(test.getOnlineStudentAssignmentPaperId());
                if (dbSolution.isEmpty()) {
                    // On success the HTML is stored before it is shown, so the next view takes the
                    // cached branch without a network call. A reply without
                    // "SubjectiveSolutionHtml", or with bad JSON, ends with the dialog closed and
                    // nothing opened.
                    ApiManager.getInstance(getActivity()).getService().fetchSubjectSolution(test.getTestCode(), AppScreen.RequestType.DYNAMIC_TEST_SUBJECTIVE_SOLUTION,
                            new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncStatus) {
                                    CommonUtils.dismissProgressDialog();
                                    String response = syncStatus.getName();
                                    try {
                                        JSONObject jObj = new JSONObject(response);

                                        if (jObj.has("SubjectiveSolutionHtml")) {
                                            String html = jObj.getString("SubjectiveSolutionHtml");
                                            DynamicTestDataManager.getInstance(getActivity(), getResources().getString(R.string.roboasses_db_name)).updateSubjSolution(html, test.getOnlineStudentAssignmentPaperId());
                                            openTestHtml(html, test.getTestName());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onSyncEnd(SyncItem syncResult) {
                                    CommonUtils.dismissProgressDialog();
                                }
                            });
                } else {
                    CommonUtils.dismissProgressDialog();
                    openTestHtml(dbSolution, test.getTestName());
                }
            }
        } else {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(getActivity(), !TextUtils.isEmpty(message) ? message : getResources().getString(R.string.al_solution_comman_msg), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Logs in again after a session-expired answer and, once logged in, runs retry, which repeats
     * the download. A failed login closes the progress dialog and shows its message.
     */
    private void loginAndRetry(String userName, String password, final Runnable retry) {
        ApiManager.getInstance(getActivity()).getService().loginUser(userName, password, AppScreen.RequestType.USER_AUTHENTICATION_TOKEN_GENERATION, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem loginResult) {
                // The login reply itself is not read; retry starts the original request again from
                // the beginning.
                retry.run();
            }

            @Override
            public void onSyncEnd(SyncItem loginResult) {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showToast(getActivity(), loginResult != null && !TextUtils.isEmpty(loginResult.getName()) ? loginResult.getName() : getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        });
    }

    /**
     * Loads the stored first and last attempt data of a single-page test and then shows its
     * solution. Online, TestDataTask saves the reply and its onPostExecute calls
     * fetchSolutionOrReport. Offline, the fetch is skipped and fetchSolutionOrReport works with
     * whatever is already stored.
     */
    private void fetchOmrFirstLastData(final TestAssignment test) {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            ApiManager.getInstance(getActivity()).getService().fetchAttemptedTestData(CommonUtils.getUserCode(getActivity()), test.getOnlineStudentAssignmentID() + "",
                    true, true, 1, AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR,
                    new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncStatus) {
                            new TestDataTask(AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR, test, false, false, false).execute(syncStatus);
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncResult) {
                            CommonUtils.dismissProgressDialog();
                            if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                // 600 stops quietly, 601 logs in again and reruns this method for
                                // the same test, and any other code shows the server's message.
                                if (syncResult.getCode() == 600) {
                                } else if (syncResult.getCode() == 601) {
                                    String userName = PrefUtils.getPref("pref_key_user_name", "", getActivity());
                                    String password = PrefUtils.getPref("pref_key_user_password", "", getActivity());
                                    loginAndRetry(userName, password, () -> fetchOmrFirstLastData(test));
                                } else {
                                    CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            } else {
                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }
                    });
        } else {
            fetchSolutionOrReport(test, true, "");
        }
    }

    /**
     * Asks the server which solution and report actions are open for the test. It writes the
     * answer onto the TestAssignment and into the database, then continues with the flag and
     * message that belong to action.
     */
    private void fetchReportInfo(final TestAssignment test, final String action) {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            ApiManager.getInstance(getActivity()).getService().fetchDynamicTestInfo(CommonUtils.getUserCode(getActivity()), test.getOnlineStudentAssignmentID() + "",
                    AppScreen.RequestType.DYNAMIC_TEST_REPORT_INFO,
                    new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncStatus) {
                            String response = syncStatus.getName();
                            try {
                                JSONObject jObj = new JSONObject(response);
                                String message = "";
                                boolean isSuccess = false;

                                // Each option can arrive as a boolean Is* key and as a string key,
                                // applied in that order. The string becomes the toast message when
                                // the option is closed. Missing keys leave the test's earlier
                                // values in place.
                                if (jObj.has("IsViewSolution")) {
                                    test.setViewSolution(jObj.getBoolean("IsViewSolution"));
                                }
                                if (jObj.has("ViewSolution")) {
                                    test.setViewSolution(jObj.getString("ViewSolution"));
                                }
                                if (jObj.has("IsViewReport")) {
                                    test.setViewReport(jObj.getBoolean("IsViewReport"));
                                }
                                if (jObj.has("ViewReport")) {
                                    test.setViewReport(jObj.getString("ViewReport"));
                                }
                                if (jObj.has("IsViewDiagnostic")) {
                                    test.setViewDiagnostic(jObj.getBoolean("IsViewDiagnostic"));
                                }
                                if (jObj.has("ViewDiagnostic")) {
                                    test.setViewDiagnostic(jObj.getString("ViewDiagnostic"));
                                }
                                if (jObj.has("IsEmailDiagnostic")) {
                                    test.setViewEmail(jObj.getBoolean("IsEmailDiagnostic"));
                                }
                                if (jObj.has("EmailDiagnostic")) {
                                    test.setViewEmail(jObj.getString("EmailDiagnostic"));
                                }
                                if (jObj.has("IsDownloadDiagnostic")) {
                                    test.setViewDownload(jObj.getBoolean("IsDownloadDiagnostic"));
                                }
                                if (jObj.has("DownloadDiagnostic")) {
                                    test.setViewDownload(jObj.getString("DownloadDiagnostic"));
                                }
                                // The flags are saved before any branch runs, including the
                                // branches that fail and only show a message.
                                DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestSolutionFlags(test);

                                // An action outside this chain leaves isSuccess false and message
                                // empty, so showReportOrSolution shows the common report text.
                                if (action.equals("viewsolution")) {
                                    isSuccess = test.isViewSolution();
                                    message = test.getViewSolution();
                                } else if (action.equals("viewdiagnostic")) {
                                    isSuccess = test.isViewDiagnostic();
                                    message = test.getViewDiagnostic();
                                } else if (action.equals("email")) {
                                    isSuccess = test.isViewEmail();
                                    message = test.getViewEmail();
                                } else if (action.equals("download")) {
                                    isSuccess = test.isViewDownload();
                                    message = test.getViewDownload();
                                } else if (action.equals("view")) {
                                    isSuccess = test.isViewReport();
                                    message = test.getViewReport();
                                }
                                // Example: a single-page test with the e-OMR option and
                                // IsViewSolution true takes the OMR path, downloading questions
                                // first when they are not marked downloaded. With IsViewSolution
                                // false it shows the ViewSolution text, or the common solution
                                // text. Tests without both options go to fetchSolutionOrReport,
                                // which handles the false case itself.
                                if (action.equals("viewsolution")) {
                                    if (test.isShowQuestionInSinglePage() && test.isShowEOMR()) {
                                        if (isSuccess) {
                                            if (test.isDownloadQuestions()) {
                                                fetchOmrFirstLastData(test);
                                            } else {
                                                downloadOmrQuestions(test);
                                            }
                                        } else {
                                            CommonUtils.dismissProgressDialog();
                                            CommonUtils.showToast(getActivity(), !TextUtils.isEmpty(message) ? message : getResources().getString(R.string.al_solution_comman_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                                        }
                                    } else {
                                        fetchSolutionOrReport(test, isSuccess, message);
                                    }
                                } else {
                                    showReportOrSolution(test, action, isSuccess, message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonUtils.dismissProgressDialog();
                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncResult) {
                            CommonUtils.dismissProgressDialog();
                            if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                            } else {
                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }
                    });
        } else {
            CommonUtils.dismissProgressDialog();
            CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
        }
    }

    /**
     * Uses the server's current time to decide whether the test may start or its solution be
     * shown, then starts it. The config reply must hold a "config" object with a "today" string in
     * "yyyy-MM-dd HH:mm:ss". Assignment start and end use "yyyy-MM-dd'T'HH:mm:ss"; anything else
     * ends in the ParseException branch with a generic error.
     */
    private void fetchTestConfig(final TestAssignment test, final boolean isViewSolution) {
        ApiManager.getInstance(getActivity()).getService().fetchConfiguration("", "", AppScreen.RequestType.CONFIGURATION,
                new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncStatus) {
                        try {
                            JSONObject json = new JSONObject(syncStatus.getName());
                            json = json.getJSONObject("config");
                            if (CommonUtils.hasJsonKey(json, "today")) {
                                String todayDate = json.getString("today");

                                try {
                                    Date serverDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayDate);
                                    Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(test.getTestAssignStartDate());
                                    Date endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(test.getTestAssignSEndDate());
                                    // Keeps the server time in the preferences, formatted with the
                                    // same pattern it was parsed with.
                                    PrefUtils.setPref("pref_today_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(serverDate), getActivity());

                                    // The English locale keeps month names in the toasts the same
                                    // whatever the device language.
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);


                                    // Solutions open only strictly after the end time; at exactly
                                    // the end time after() is false and the common solution
                                    // message appears.
                                    if (isViewSolution) {
                                        if (serverDate.after(endDate)) {
                                            fetchSolutionOrReport(test, true, "");
                                        } else {
                                            CommonUtils.dismissProgressDialog();
                                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_solution_comman_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                                        }
                                    } else {
                                        // Starting: past the end time shows the end, before the
                                        // start time shows the start, each formatted as day, short
                                        // English month, year and time. Only times inside the
                                        // window go on.
                                        if (serverDate.after(endDate)) {
                                            CommonUtils.dismissProgressDialog();
                                            CommonUtils.showToast(getActivity(), String.format(getResources().getString(R.string.test_end_time_message), sdf.format(endDate)), Toast.LENGTH_SHORT, Gravity.CENTER);
                                        } else if (serverDate.before(startDate)) {
                                            CommonUtils.dismissProgressDialog();
                                            CommonUtils.showToast(getActivity(), String.format(getResources().getString(R.string.start_test_before_start_time_message), sdf.format(startDate)), Toast.LENGTH_SHORT, Gravity.CENTER);
                                        } else {
                                            // Inside the window, when
                                            // CommonUtils.isDifferenceOverTwoHours reports true
                                            // for device and server times, a dialog shows both
                                            // times and the test does not start; its OK handler
                                            // does nothing more.
                                            if (CommonUtils.isDifferenceOverTwoHours(new Date(), serverDate)) {
                                                CommonUtils.dismissProgressDialog();
                                                CommonUtils.showOkDialog(getActivity(), getActivity(), getResources().getString(R.string.device_date_alert_title), String.format(getResources().getString(R.string.device_date_alert_message), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(serverDate), new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date())), new AlertListener() {
                                                    @Override
                                                    public void onOkClick(Object anything) {
                                                    }
                                                });
                                            } else {
                                                // Single-page tests download an OMR sheet and its
                                                // PDF and open DynamicTestOMRActivity; other tests
                                                // open the subjective paper as HTML through
                                                // fetchSubjectivePaper.
                                                if (test.isShowQuestionInSinglePage()) {
                                                    ApiManager.getInstance(getActivity()).getService().fetchOmrQuestionDetails("Downloading Test  1 of 1", String.valueOf(test.getTestCode()), test.getOnlineStudentAssignmentID() + "", AppScreen.RequestType.DYNAMIC_TEST_OMR_QUESTION_DETAILS,
                                                            new SyncListener() {
                                                                @Override
                                                                public void onSyncStart(SyncItem syncStatus) {
                                                                    new AsyncTask<SyncItem, Void, Object>() {
                                                                        @Override
                                                                        protected void onPreExecute() {
                                                                            super.onPreExecute();
                                                                        }

                                                                        @Override
                                                                        protected Object doInBackground(SyncItem... objects) {
                                                                            // Reads the syncStatus captured from the enclosing
                                                                            // callback rather than the varargs, which are empty
                                                                            // because execute() gets no arguments. The cast
                                                                            // expects this request type to answer with a
                                                                            // NotificationResponse.
                                                                            NotificationResponse resp = (NotificationResponse) syncStatus;
                                                                            // The returned string is the URL that is downloaded
                                                                            // below as the PDF.
                                                                            String url = new DataSyncManager().parseOmrSheet(resp.getName(), test.getTestCode(), test.getOnlineStudentAssignmentID(), AppScreen.RequestType.DYNAMIC_TEST_OMR_QUESTION_DETAILS, false, getActivity());

                                                                            // The PDF lives at <external files dir>/<user
                                                                            // code>/<assignment id>/<assignment id>.pdf; for
                                                                            // assignment 42 the path ends in /42/42.pdf.
                                                                            // onPostExecute rebuilds the same path for the
                                                                            // intent.
                                                                            File file = new File(getActivity().getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(getActivity()) + File.separator + test.getOnlineStudentAssignmentID() + File.separator + test.getOnlineStudentAssignmentID() + ".pdf");

                                                                            boolean isPdfDownloaded = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).isPdfDownloaded(test.getOnlineStudentAssignmentID());

                                                                            // The database flag counts only while the file still
                                                                            // exists, so a deleted PDF is downloaded again.
                                                                            if (!file.exists())
                                                                                isPdfDownloaded = false;

                                                                            if (getResources().getBoolean(R.bool.is_debug_enabled))
                                                                                Log.d("SAN", "isPdfDownloaded-->" + isPdfDownloaded);

                                                                            if (!isPdfDownloaded) {
                                                                                String path = getActivity().getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(getActivity())
                                                                                        + File.separator + test.getOnlineStudentAssignmentID()+ File.separator;
                                                                                // Any result other than "fail" marks the PDF
                                                                                // downloaded. "fail" returns Boolean.FALSE, which
                                                                                // onPostExecute turns into a generic error. The null
                                                                                // return, also used when the file was already there,
                                                                                // means go ahead.
                                                                                String result = CommonUtils.downloadFileWithToken(url, test.getOnlineStudentAssignmentID() + ".pdf", path, "");
                                                                                if (!result.equals("fail")) {
                                                                                    DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).markPdfDownloaded(test.getOnlineStudentAssignmentID());
                                                                                } else {
                                                                                    return Boolean.FALSE;
                                                                                }
                                                                            }
                                                                            return null;
                                                                        }

                                                                        @Override
                                                                        protected void onPostExecute(Object value) {
                                                                            // Boolean.FALSE is the only failure value; null
                                                                            // opens the OMR screen.
                                                                            if (Boolean.FALSE.equals(value)) {
                                                                                CommonUtils.dismissProgressDialog();
                                                                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                                                                return;
                                                                            }
                                                                            // The OMR screen gets the PDF as its data URI, the
                                                                            // paper id as QuestionCode, the duration as stored,
                                                                            // isTest true, zero attempts and zero elapsed time.
                                                                            Intent intent = new Intent(getActivity(), DynamicTestOMRActivity.class);
                                                                            intent.setData(Uri.fromFile(new File(getActivity().getExternalFilesDir(null) + File.separator + CommonUtils.getUserCode(getActivity()) + File.separator + test.getOnlineStudentAssignmentID() + File.separator + test.getOnlineStudentAssignmentID() + ".pdf")));
                                                                            intent.putExtra("QuestionCode", test.getOnlineStudentAssignmentPaperId());
                                                                            intent.putExtra("Duration", test.getPaperTotalDuration());
                                                                            intent.putExtra("isTest", true);
                                                                            intent.putExtra("TestCode", test.getTestCode());
                                                                            intent.putExtra("ProductContentCode", "");
                                                                            intent.putExtra("NoofQuestion", "");
                                                                            intent.putExtra("TotalMarks", "");
                                                                            intent.putExtra("testTypeCode", "");
                                                                            intent.putExtra("isAvSolution", false);
                                                                            intent.putExtra("isTextSolution", true);
                                                                            intent.putExtra("testDisplayName", test.getTestName());
                                                                            intent.putExtra("solutionStatus", false);
                                                                            intent.putExtra("noofattempts", 0);
                                                                            intent.putExtra("app", "");
                                                                            intent.putExtra("AppliedTemplate", false);
                                                                            intent.putExtra("testStartedDeviceID", "");
                                                                            intent.putExtra("testStartedPaperID", "");
                                                                            intent.putExtra("onlineAssignmentId", test.getOnlineStudentAssignmentID());
                                                                            intent.putExtra("lapsedTime", 0);
                                                                            intent.putExtra("IsShowOMR", false);
                                                                            startActivity(intent);
                                                                        }
                                                                    }.execute();
                                                                }

                                                                @Override
                                                                public void onSyncEnd(SyncItem syncResult) {
                                                                    CommonUtils.dismissProgressDialog();
                                                                    if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                                                        CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_LONG, Gravity.CENTER);
                                                                    } else {
                                                                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    fetchSubjectivePaper(test);
                                                }
                                            }
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    CommonUtils.dismissProgressDialog();
                                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            } else {
                                CommonUtils.dismissProgressDialog();
                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.dismissProgressDialog();
                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }

                    @Override
                    public void onSyncEnd(SyncItem syncResult) {
                        CommonUtils.dismissProgressDialog();
                        if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                        } else {
                            CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                });
    }

    /**
     * Downloads the question details of a single-page test. Through TestDataTask it then marks
     * them downloaded, fetches the stored first and last attempts and opens the solution. Offline
     * it falls back to fetchSolutionOrReport with the local data.
     */
    private void downloadOmrQuestions(final TestAssignment test) {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());
            ApiManager.getInstance(getActivity()).getService().fetchTestQuestionDetails("Downloading Test  1 of 1", test.getTestCode(), test.getOnlineStudentAssignmentID() + "",
                    AppScreen.RequestType.DYNAMIC_TEST_QUESTION_DETAILS_OMR,
                    new SyncListener() {

                        @Override
                        public void onSyncStart(SyncItem syncStatus) {
                            new TestDataTask(AppScreen.RequestType.DYNAMIC_TEST_QUESTION_DETAILS_OMR, test, false, false, false).execute(syncStatus);
                        }

                        // Unlike the other handlers, this one leaves the dialog open on 601, so it
                        // stays up through the login; the rerun of this method shows it again.
                        @Override
                        public void onSyncEnd(SyncItem syncResult) {
                            if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                if (syncResult.getCode() == 600) {
                                    CommonUtils.dismissProgressDialog();
                                } else if (syncResult.getCode() == 601) {
                                    String userName = PrefUtils.getPref("pref_key_user_name", "", getActivity());
                                    String password = PrefUtils.getPref("pref_key_user_password", "", getActivity());
                                    loginAndRetry(userName, password, () -> downloadOmrQuestions(test));
                                } else {
                                    CommonUtils.dismissProgressDialog();
                                    CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                }
                            } else {
                                CommonUtils.dismissProgressDialog();
                                CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        }
                    });
        } else {
            fetchSolutionOrReport(test, true, "");
        }
    }

    /**
     * Opens the stored paper of an attempt in DynamicTestDisplayActivity with isTest false and
     * solutionStatus "R". paperId is passed as both started device id and started paper id. The
     * duration is multiplied by 60, so 30 becomes 1800, while the OMR and welcome screens receive
     * it as stored.
     */
    private void openTestDisplay(TestAssignment test, String paperId) {
        CommonUtils.dismissProgressDialog();
        Intent intent = new Intent(getActivity(), DynamicTestDisplayActivity.class);
        intent.putExtra("QuestionCode", "");
        intent.putExtra("Duration", test.getPaperTotalDuration() * 60);
        intent.putExtra("isTest", false);
        intent.putExtra("TestCode", test.getTestCode());
        intent.putExtra("ProductContentCode", "");
        intent.putExtra("NoofQuestion", test.getPaperTotalQuestion());
        intent.putExtra("TotalMarks", test.getPaperTotalMarks());
        intent.putExtra("testTypeCode", "");
        intent.putExtra("isAvSolution", false);
        intent.putExtra("isTextSolution", true);
        intent.putExtra("testDisplayName", test.getTestName());
        intent.putExtra("solutionStatus", "R");
        intent.putExtra("AppliedTemplate", true);
        intent.putExtra("testStartedDeviceID", paperId);
        intent.putExtra("testStartedPaperID", paperId);
        intent.putExtra("onlineAssignmentId", test.getOnlineStudentAssignmentID());
        intent.putExtra("isRandom", test.isRandom());
        startActivity(intent);
    }

    /**
     * Sends each stored, unsynced attempt of a test to the server, either before the test is
     * opened again (openWelcomeScreen true) or as a plain sync (false). An attempt still marked
     * started is first scored and closed locally when the assignment has ended, or when it is the
     * last allowed attempt. Attempts closed that way are sent as forced submissions.
     */
    private void submitPreviousAttempt(final TestAssignment test, final boolean openWelcomeScreen) {
        if (CommonUtils.isNetworkConnected(getActivity())) {
            boolean started = false;
            try {
                // Example: end time passed and status "started" gives true. Before the end, 3
                // allowed attempts, last attempt 3 and status "started" give true, while last
                // attempt 2 gives false. An unparseable end date keeps false.
                if (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(test.getTestAssignSEndDate()).before(new Date())) {
                    if (!TextUtils.isEmpty(test.getTestStatus()) && test.getTestStatus().equals("started")) {
                        started = true;
                    }
                } else {
                    if (test.getNoofAttempts() > 0 && test.getNoofAttempts() == test.getLastAttemptNumber() && !TextUtils.isEmpty(test.getTestStatus()) && test.getTestStatus().equals("started")) {
                        started = true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Copied into a final local so the anonymous AsyncTask and callbacks below can read
            // it.
            final boolean finalStarted = started;
            new AsyncTask<Void, Void, ArrayList<QuestionBundle>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait_submiting_previus_attempt), getActivity());
                }

                @Override
                protected ArrayList<QuestionBundle> doInBackground(Void... voids) {
                    ArrayList<QuestionBundle> unsyncTestAttepmt = new ArrayList<>();
                    // computeAndSaveResult reads and writes the database, so it runs in
                    // doInBackground.
                    unsyncTestAttepmt = computeAndSaveResult(test, finalStarted);
                    return unsyncTestAttepmt;
                }

                @Override
                protected void onPostExecute(final ArrayList<QuestionBundle> unsyncItems) {
                    super.onPostExecute(unsyncItems);
                    if (unsyncItems.size() > 0) {
                        for (int i = 0; i < unsyncItems.size(); i++) {
                            final int finalI = i;

                            // A forced close marks each bundle submitted, sets the current time in
                            // "yyyy-MM-dd HH:mm" as completion date and sets the forceful flag
                            // before sending.
                            if (finalStarted) {
                                unsyncItems.get(i).getIndividualVO().setTestSubmitted(true);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                unsyncItems.get(i).getIndividualVO().setCompletedDate(simpleDateFormat.format(new Date()));
                                unsyncItems.get(i).getIndividualVO().setForcefulSubmit(finalStarted);
                            }

                            // Each bundle takes its endpoint from its own single-page flag, not
                            // from the test's flag.
                            if (unsyncItems.get(i).getIndividualVO().getShowQuestionInSinglePage()) {
                                ApiManager.getInstance(getActivity()).getService().submitOmrTest(unsyncItems.get(i).getIndividualVO(), unsyncItems.get(i).getQuestionList(), AppScreen.RequestType.USER_SEND_OMR_DYNAMIC_TEST_DETAILS,
                                        new SyncListener() {
                                            @Override
                                            public void onSyncStart(SyncItem syncStatus) {
                                                // Only the task for the last index gets isLast true,
                                                // so only its reply updates the list, closes the
                                                // dialog and opens the welcome screen or shows the
                                                // success toast. Earlier replies are only saved. A
                                                // failed request still closes the dialog and shows a
                                                // toast.
                                                if (finalI == unsyncItems.size() - 1) {
                                                    new TestDataTask(AppScreen.RequestType.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, test, true, openWelcomeScreen, finalStarted).execute(syncStatus);
                                                } else {
                                                    new TestDataTask(AppScreen.RequestType.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, test, false, openWelcomeScreen, finalStarted).execute(syncStatus);
                                                }
                                            }

                                            @Override
                                            public void onSyncEnd(SyncItem syncResult) {
                                                CommonUtils.dismissProgressDialog();
                                                if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                                    CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                                } else {
                                                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                                }
                                            }
                                        });
                            } else {
                                ApiManager.getInstance(getActivity()).getService().submitTest(unsyncItems.get(i).getIndividualVO(), unsyncItems.get(i).getQuestionList(), AppScreen.RequestType.USER_SEND_DYNAMIC_TEST_DETAILS,
                                        new SyncListener() {
                                            @Override
                                            public void onSyncStart(SyncItem syncStatus) {
                                                if (finalI == unsyncItems.size() - 1) {
                                                    new TestDataTask(AppScreen.RequestType.USER_SEND_DYNAMIC_TEST_DETAILS, test, true, openWelcomeScreen, finalStarted).execute(syncStatus);
                                                } else {
                                                    new TestDataTask(AppScreen.RequestType.USER_SEND_DYNAMIC_TEST_DETAILS, test, false, openWelcomeScreen, finalStarted).execute(syncStatus);
                                                }
                                            }

                                            @Override
                                            public void onSyncEnd(SyncItem syncResult) {
                                                CommonUtils.dismissProgressDialog();
                                                if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                                    CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                                } else {
                                                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        // Nothing to send: either open the welcome screen at once or mark the test
                        // submitted in the shared list and redraw it.
                        CommonUtils.dismissProgressDialog();
                        if (openWelcomeScreen) {
                            openWelcomeScreen(test);
                        } else {
                            for (TestAssignment item : mArrTestList) {
                                if (item.getOnlineStudentAssignmentID() == test.getOnlineStudentAssignmentID()) {
                                    item.setTestStatus("submitted");
                                }
                            }
                            setTestList(mArrTestList);
                        }
                    }
                }
            }.execute();
        } else {
            CommonUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }

    /**
     * When started is true, it scores the last unsubmitted attempt from its stored answers, saves
     * the totals as a finished attempt and sets the test status to "finished". It always returns
     * the attempts still waiting to be synced.
     */
    private ArrayList<QuestionBundle> computeAndSaveResult(TestAssignment test, boolean started) {
        ArrayList<QuestionBundle> score = new ArrayList<>();
        if (started) {
            String unsaved = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getLastUnsubmittedDeviceId(test.getOnlineStudentAssignmentID());
            ArrayList<QuestionAttempt> atmpts = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getQuestionsWithAnswers(unsaved, String.valueOf(test.getTestCode()), test.getOnlineStudentAssignmentID());

            int correctAnswers = 0;
            int skipped = 0;
            float totalMarksScored = 0;
            // Scoring runs only for tests not shown on a single page; for the others, correct,
            // skipped and marks stay 0.
            if (!test.isShowQuestionInSinglePage()) {
                for (int i = 0; i < atmpts.size(); i++) {
                    QuestionAttempt currentQuestion = atmpts.get(i);
                    // The condition reduces to "skip flag set or no option selected". Only skipped
                    // questions can add skip marks, and only when those marks are present.
                    if ((currentQuestion.isSkip()) || (TextUtils.isEmpty(currentQuestion.getUserSelectedOption()) && !currentQuestion.isSkip()) || (!TextUtils.isEmpty(currentQuestion.getUserSelectedOption()) && currentQuestion.isSkip())) {
                        skipped++;

                        if (!TextUtils.isEmpty(currentQuestion.getSkipMarks())) {
                            float skippedMark = Float.parseFloat(currentQuestion.getSkipMarks());
                            totalMarksScored += skippedMark;
                        }
                    }
                    // Answered means a non-empty selection with the skip flag clear. Such a
                    // question adds its mark from scoreAnswer and counts as correct when
                    // isAnswerCorrect agrees. Example: a single-choice question answered wrongly
                    // with wrong marks "-1" adds -1 and does not raise correctAnswers.
                    if (!TextUtils.isEmpty(currentQuestion.getUserSelectedOption()) && !currentQuestion.isSkip()) {//answered question
                        totalMarksScored += scoreAnswer(currentQuestion);

                        if (isAnswerCorrect(currentQuestion)) {
                            correctAnswers++;
                        }
                    }
                }
            }
            // Wrong answers are derived, not counted: 20 paper questions, 12 correct and 3 skipped
            // give 5. A non-numeric total question count throws NumberFormatException.
            int wrongAnswers = Integer.parseInt(test.getPaperTotalQuestion()) - correctAnswers - skipped;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The closed attempt is saved as one past the last recorded attempt number.
            int currentAttempt = test.getLastAttemptNumber() + 1;
            String paperId = "";
            // The paper id is the part of the stored answer summary before the first underscore,
            // so "A_B_C" gives "A". It stays empty with no device id or no summary.
            if (!TextUtils.isEmpty(unsaved)) {
                String answersummary = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getAnswerSummary(unsaved);
                if (!TextUtils.isEmpty(answersummary))
                    paperId = answersummary.split("_")[0];
            }
            DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestResult(correctAnswers, skipped, totalMarksScored, wrongAnswers, test.getTestCode(), test.getOnlineStudentAssignmentID(), unsaved, "0", currentAttempt, paperId, simpleDateFormat.format(new Date()), false);
            DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestStatus("finished", test.getOnlineStudentAssignmentID());
        }
        ArrayList<QuestionBundle> unsyncTestAttepmts = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getUnsyncedTestData(test.getOnlineStudentAssignmentID());
        return unsyncTestAttepmts;
    }

    /**
     * Says whether an answered question is fully correct, by type. Single choice compares ignoring
     * case. Boolean choice turns the answer text into "1" for "true" in any case, else "0", and
     * compares that exactly with the selection. Match-column needs each expected item to match in
     * order, and any other type needs trimmed, case-sensitive equality.
     */
    private boolean isAnswerCorrect(QuestionAttempt question) {
        if (question.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            if (question.getUserSelectedOption().equalsIgnoreCase(question.getAnswerText()))
                return true;
            else
                return false;
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            String ansVal = question.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (ansVal.equals(question.getUserSelectedOption()))
                return true;
            else
                return false;
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            // Example: expected "A,B,C" against "a,b,c" is correct. Against "A,B" it fails at the
            // third item because the user list is too short. Against "A,B,C,D" it is correct
            // because extra user items are never checked. Splitting with limit -1 keeps trailing
            // empty items, so "A,B," has three items.
            String correctAns = question.getAnswerText().trim();
            if (!TextUtils.isEmpty(question.getUserSelectedOption()) && question.getUserSelectedOption().length() > 0) {
                String userAnswer = question.getUserSelectedOption();
                String[] correctAnswers = correctAns.split(",");
                String[] answers = userAnswer.split("\\,", -1);
                boolean correct = false;
                for (int i = 0; i < correctAnswers.length; i++) {
                    correct = i < answers.length && correctAnswers[i].equalsIgnoreCase(answers[i]);
                    if (!correct)
                        break;
                }
                return correct;
            }
            return false;
        } else {
            if (question.getAnswerText().trim().equals(question.getUserSelectedOption().trim()))
                return true;
            else
                return false;
        }

    }

    /**
     * Returns the marks for one answered question: the right-answer marks when correct, else the
     * wrong-answer marks when present, else 0. Match-column questions earn a share of the
     * right-answer marks for each matching item and never get wrong-answer marks. Float.parseFloat
     * throws on non-numeric marks.
     */
    private float scoreAnswer(QuestionAttempt question) {
        if (question.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            if (question.getUserSelectedOption().equalsIgnoreCase(question.getAnswerText())) {
                return Float.parseFloat(question.getRightAns());
            } else {
                if (!TextUtils.isEmpty(question.getWrongAns())) {
                    return Float.parseFloat(question.getWrongAns());
                }
            }
        } else if (question.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            String ansVal = question.getAnswerText().equalsIgnoreCase("true") ? "1" : "0";
            if (ansVal.equals(question.getUserSelectedOption())) {
                return Float.parseFloat(question.getRightAns());
            } else {
                if (!TextUtils.isEmpty(question.getWrongAns())) {
                    return Float.parseFloat(question.getWrongAns());
                }
            }
        } else if (question.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
            if (question.getAnswerText().trim().equals(question.getUserSelectedOption().trim())) {
                return Float.parseFloat(question.getRightAns());
            } else {
                if (!TextUtils.isEmpty(question.getWrongAns()))
                    return Float.parseFloat(question.getWrongAns());
            }
        } else if (question.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            String correctAnswer = question.getAnswerText().trim();
            float mark = 0;
            if (!TextUtils.isEmpty(question.getUserSelectedOption())) {
                String[] correctAnswers = correctAnswer.split(",");
                // Example: right marks "4" over expected "A,B,C,D" give 1.0 per item. The answer
                // "A,X,C," matches the first and third items and scores 2.0; items beyond the
                // user's list earn nothing.
                float markPerItem = Float.parseFloat(question.getRightAns()) / correctAnswers.length;
                String userAnswer = question.getUserSelectedOption();
                String[] answers = userAnswer.split("\\,", -1);
                for (int i = 0; i < correctAnswers.length; i++) {
                    if (i < answers.length) {
                        if (correctAnswers[i].equalsIgnoreCase(answers[i])) {
                            mark += markPerItem;
                        }
                    }
                }
            }
            return mark;
        } else {
            if (question.getAnswerText().trim().equals(question.getUserSelectedOption().trim()))
                return Float.parseFloat(question.getRightAns());
            else {
                if (!TextUtils.isEmpty(question.getWrongAns()))
                    return Float.parseFloat(question.getWrongAns());
            }
        }
        return 0;
    }

    /**
     * HtmlWebViewTask builds and writes the page off the main thread and then opens it in
     * WebViewActivity; the user agent check picks the phone or tablet stylesheet.
     */
    private void openTestHtml(String html, String title) {
        boolean isMobile = CommonUtils.isMobileUserAgent(getActivity());
        new HtmlWebViewTask(html, title, isMobile).execute();
    }

    /**
     * Builds the dropdown of options for one test row. Each icon TextView gets a blue glyph
     * string, the same strings that onResultText matches. Tapping a container runs
     * handleTestAction with its action and then dismisses the popup.
     */
    public PopupWindow createOptionsPopup(final TestAssignment test) {
        final PopupWindow popup = new PopupWindow(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.dynamic_test_options_popup, null);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        LinearLayout lnr = (LinearLayout) popupView.findViewById(R.id.lnrPopupWindow);

        TextView infoText = (TextView) popupView.findViewById(R.id.info_icon);
        TextView infoValueText = (TextView) popupView.findViewById(R.id.info_text);

        TextView viewSolutionText = (TextView) popupView.findViewById(R.id.vs_icon);
        TextView viewSolutionValueText = (TextView) popupView.findViewById(R.id.vs_text);
        TextView reportText = (TextView) popupView.findViewById(R.id.r_icon);
        TextView reportValueText = (TextView) popupView.findViewById(R.id.r_text);
        TextView viewDiagnosticText = (TextView) popupView.findViewById(R.id.vdr_icon);
        TextView viewDiagnosticValueText = (TextView) popupView.findViewById(R.id.vdr_text);
        TextView emailText = (TextView) popupView.findViewById(R.id.er_icon);
        TextView emailValuteText = (TextView) popupView.findViewById(R.id.er_text);
        TextView downloadText = (TextView) popupView.findViewById(R.id.dr_icon);
        TextView downloadValuteText = (TextView) popupView.findViewById(R.id.dr_text);

        CommonUtils.setTypeface2(getActivity(), infoValueText, getResources().getString(R.string.opensans_regular_2));

        CommonUtils.setTypeface2(getActivity(), viewSolutionValueText, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), reportValueText, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), viewDiagnosticValueText, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), emailValuteText, getResources().getString(R.string.opensans_regular_2));
        CommonUtils.setTypeface2(getActivity(), downloadValuteText, getResources().getString(R.string.opensans_regular_2));

        CommonUtils.setTextViewStyle(getActivity(), infoText, "\u0169", getResources().getColor(R.color.blue), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), viewSolutionText, "\u0160", getResources().getColor(R.color.blue), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), reportText, "\u0155", getResources().getColor(R.color.blue), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), viewDiagnosticText, "\u0158", getResources().getColor(R.color.blue), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), emailText, "\u0154", getResources().getColor(R.color.blue), 0, -1);
        CommonUtils.setTextViewStyle(getActivity(), downloadText, "D", getResources().getColor(R.color.blue), 0, -1);

        LinearLayout infoContainer = (LinearLayout) popupView.findViewById(R.id.info_container);
        LinearLayout viewsolutionContainer = (LinearLayout) popupView.findViewById(R.id.viewsolution_container);
        LinearLayout reportContainer = (LinearLayout) popupView.findViewById(R.id.report_container);
        LinearLayout viewdetailreportContainer = (LinearLayout) popupView.findViewById(R.id.view_detail_report_container);
        LinearLayout emailContainer = (LinearLayout) popupView.findViewById(R.id.email_container);
        LinearLayout downloadContainer = (LinearLayout) popupView.findViewById(R.id.download_container);

        CommonUtils.setPressableBackground(getActivity(), infoContainer, 0, R.color.white, R.color.all_selection_color, R.color.white, R.color.white);
        CommonUtils.setPressableBackground(getActivity(), viewsolutionContainer, 0, R.color.white, R.color.all_selection_color, R.color.white, R.color.white);
        CommonUtils.setPressableBackground(getActivity(), reportContainer, 0, R.color.white, R.color.all_selection_color, R.color.white, R.color.white);
        CommonUtils.setPressableBackground(getActivity(), viewdetailreportContainer, 0, R.color.white, R.color.all_selection_color, R.color.white, R.color.white);
        CommonUtils.setPressableBackground(getActivity(), emailContainer, 0, R.color.white, R.color.all_selection_color, R.color.white, R.color.white);
        CommonUtils.setPressableBackground(getActivity(), downloadContainer, 0, R.color.white, R.color.all_selection_color, R.color.white, R.color.white);

        infoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTestInfoDialog(test.getInstructions());
            }
        });

        // Category "4" shows all five actions and "3" shows only the solution; any other code
        // keeps the visibility set in the layout.
        if (test.getTestCategoryCode().equalsIgnoreCase("4")) {
            viewsolutionContainer.setVisibility(View.VISIBLE);
            reportContainer.setVisibility(View.VISIBLE);
            viewdetailreportContainer.setVisibility(View.VISIBLE);
            emailContainer.setVisibility(View.VISIBLE);
            downloadContainer.setVisibility(View.VISIBLE);
        } else if (test.getTestCategoryCode().equalsIgnoreCase("3")) {
            viewsolutionContainer.setVisibility(View.VISIBLE);
            reportContainer.setVisibility(View.GONE);
            viewdetailreportContainer.setVisibility(View.GONE);
            emailContainer.setVisibility(View.GONE);
            downloadContainer.setVisibility(View.GONE);
        }

        // The info row only opens the instructions, so it is hidden when a test has none.
        if (TextUtils.isEmpty(test.getInstructions()))
            infoContainer.setVisibility(View.GONE);
        else
            infoContainer.setVisibility(View.VISIBLE);

        viewsolutionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTestAction(test, "viewsolution");
                popup.dismiss();
            }
        });

        reportContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTestAction(test, "view");
                popup.dismiss();
            }
        });

        viewdetailreportContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTestAction(test, "viewdiagnostic");
                popup.dismiss();
            }
        });

        emailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTestAction(test, "email");
                popup.dismiss();
            }
        });

        downloadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTestAction(test, "download");
                popup.dismiss();
            }
        });


        // Sized to wrap its content; the view becomes the popup content only after every listener
        // is set.
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(popupView);
        return popup;
    }

    /**
     * Opens the question paper of a test not shown on a single page as HTML. It uses the database
     * copy cached under the assignment paper id, or downloads, stores and shows it. Offline with
     * no cached copy, the no-internet message is shown.
     */
    private void fetchSubjectivePaper(final TestAssignment test) {
        String dbPaper = DynamicTestDataManager.getInstance(getActivity(), getResources().getString(R.string.roboasses_db_name)).getSubjPaper(test.getOnlineStudentAssignmentPaperId());
        if (dbPaper.isEmpty()) {
            if (CommonUtils.isNetworkConnected(getActivity())) {
                ApiManager.getInstance(getActivity()).getService().fetchPaperDetails(test.getTestCode(), AppScreen.RequestType.DYNAMIC_TEST_SUBJECTIVE_PAPER,
                        new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncStatus) {
                                CommonUtils.dismissProgressDialog();
                                String response = syncStatus.getName();
                                try {
                                    JSONObject jObj = new JSONObject(response);

                                    if (jObj.has("SubjectiveTestHtml")) {
                                        String html = jObj.getString("SubjectiveTestHtml");
                                        DynamicTestDataManager.getInstance(getActivity(), getResources().getString(R.string.roboasses_db_name)).updateSubjPaper(html, test.getOnlineStudentAssignmentPaperId());
                                        openTestHtml(html, test.getTestName());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSyncEnd(SyncItem syncResult) {
                                CommonUtils.dismissProgressDialog();
                            }
                        });
            } else {
                CommonUtils.dismissProgressDialog();
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else {
            openTestHtml(dbPaper, test.getTestName());
            CommonUtils.dismissProgressDialog();
        }
    }

    /**
     * Shows the test instructions in a title-less, translucent dialog with a WebView and a round
     * close button. The HTML is built off the main thread and loaded in onPostExecute. The dialog
     * is shown before its views are styled, and the close button or a touch outside dismisses it.
     */
    private void showTestInfoDialog(final String instruction) {
        final boolean isMobile = CommonUtils.isMobileUserAgent(getActivity());
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dynamic_test_information);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.getWindow().getAttributes().windowAnimations = R.style.Theme_Dialog_Translucent;
        dialog.show();

        RelativeLayout child1 = (RelativeLayout) dialog.findViewById(R.id.textexplcontainer);
        final WebView webView = (WebView) dialog.findViewById(R.id.textexplwebview);
        configureWebView(webView);

        TextView textView = (TextView) dialog.findViewById(R.id.tvclosetextexpl);
        // Oval with a stroke width of 2 in black; the close label uses size 15 on phones and 25 on
        // tablets.
        textView.setBackground(CommonUtils.createOvalDrawable(0, Color.BLACK, 2));
        CommonUtils.setTextViewStyle(getActivity(), textView, "x", Color.BLACK, Color.WHITE, isMobile ? 15 : 25);
        child1.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));

        CommonUtils.setPressableBackground(getActivity(), textView, 1, R.color.transparent_bg, R.color.transparent_bg, R.color.white, R.color.white);

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... strings) {
                String html = buildQuestionHtml(instruction, isMobile);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    CommonUtils.writeTestFile(getActivity(), html, getResources().getString(R.string.dyn_test_info_file_name));
                }

                return html;
            }

            @Override
            protected void onPostExecute(String html) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Expects writeTestFile to have placed the file under this name in the TEST
                    // folder of the external files dir.
                    webView.loadUrl("file:///" + getActivity().getExternalFilesDir(null) + File.separator + "TEST" + File.separator + getResources().getString(R.string.dyn_test_info_file_name));
                } else {
                    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                }
            }
        }.execute();
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Wraps instruction or question HTML in a page that loads stylesheets, fonts, jQuery and, for
     * text without Akruti fonts, MathJax from the app assets. The content sits in a hidden div1
     * that jQuery fades in once the document is ready.
     */
    private String buildQuestionHtml(String question, boolean isMobile) {
        StringBuilder htmlBuider = new StringBuilder();
        htmlBuider.append("<!DOCTYPE html>");
        htmlBuider.append("<html>");
        htmlBuider.append("<head>");
        htmlBuider.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");

        if (isMobile) {
            htmlBuider.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />");
        } else {
            htmlBuider.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");
        }

        htmlBuider.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");
        // Text naming an Akruti font gets the Indic font faces and no MathJax. Other text gets a
        // MathJax config with $...$ and \( \) as inline delimiters, plus the MathJax script.
        if (question.toLowerCase().contains("akrutidevnatraj") || question.toLowerCase().contains("akruti_marathi")) {
            htmlBuider.append("<style type=\"text/css\">\n" +
                    "@font-face {font-family:\"Renfrew\";\n" +
                    "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti\";\n" +
                    "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti_Marathi\";\n" +
                    "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n" +
                    "@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n");

            htmlBuider.append(buildFontFaceCss());
            htmlBuider.append("\n");
            htmlBuider.append("</style>");
        } else {
            htmlBuider.append("<script type=\"text/x-mathjax-config\">\n" +
                    "            MathJax.Hub.Config({\n" +
                    "        tex2jax: {inlineMath: [[\"$\",\"$\"],[\"\\\\(\",\"\\\\)\"]]},\n" +
                    "        webFont: \"STIX-Web\",\n" +
                    "                imageFont: null,\n" +
                    "                MathMenu: { showRenderer: false },\n" +
                    "        showMathMenu: false\n" +
                    "    });\n" +
                    "    </script>");
            htmlBuider.append("<style type=\"text/css\">\n" +
                    "@font-face {font-family:\"Renfrew\";\n" +
                    "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n");
            htmlBuider.append(buildFontFaceCss());
            htmlBuider.append("\n");
            htmlBuider.append("</style>");
            htmlBuider.append("<script type=\"text/javascript\" src=\"file:///android_asset/MathJax/MathJax.js?config=TeX-AMS_HTML-full\"></script>");
        }
        htmlBuider.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");

        // Content with "$$" fades in over 3000 ms; other content appears at once through a 0 ms
        // fade.
        if (question.contains("$$"))
            htmlBuider.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(3000);\n" +
                    "});</script>");
        else
            htmlBuider.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(0);\n" +
                    "});</script>");
        htmlBuider.append("</head>");
        htmlBuider.append("<body>");
        htmlBuider.append("<form id='sampleform'>");
        htmlBuider.append("<h3>");

        // Converts the dimension from pixels back to density-independent units: 36 px at density
        // 3.0 gives 12.0px in the CSS. The content is inserted without escaping.
        htmlBuider.append("<div id=\"div1\" style=\"font-size:" + (getResources().getDimension(R.dimen.test_display_question_text_size) / getResources().getDisplayMetrics().density) + "px;display:none;\">" + question + "</div>");
        htmlBuider.append("</h3>");
        htmlBuider.append("</form>");
        htmlBuider.append("</body></html>");
        return htmlBuider.toString();
    }

    /**
     * Builds the full page for subjective papers and solutions, with the HTML placed in the body
     * as given. The math delimiter comes from the preferences, falling back to the
     * mathjax_default_dbdelimeter resource. MathJax setup is added only when the content contains
     * that delimiter.
     */
    private String buildHtmlPage(String question, boolean isMobile) {
        StringBuilder htmlBuider = new StringBuilder();
        htmlBuider.append("<!DOCTYPE html>");
        htmlBuider.append("<html>");
        htmlBuider.append("<head>");
        htmlBuider.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");

        if (isMobile) {
            htmlBuider.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />");
        } else {
            htmlBuider.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");
        }
        htmlBuider.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");
        String delimeter = PrefUtils.getPref("pref_product_delimeter", getResources().getString(R.string.mathjax_default_dbdelimeter), getActivity());


        if (question.toLowerCase().contains("akrutidevnatraj") || question.toLowerCase().contains("akruti_marathi")) {
            htmlBuider.append("<style type=\"text/css\">\n" +
                    "@font-face {font-family:\"Renfrew\";\n" +
                    "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti\";\n" +
                    "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}\n" +
                    "@font-face {font-family:\"Akruti_Marathi\";\n" +
                    "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}\n" +
                    "@font-face {font-family:\"akrutidevnatraj\";src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}\n");
            htmlBuider.append(buildFontFaceCss());
            htmlBuider.append("\n");
            htmlBuider.append("</style>");
        }

        htmlBuider.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");
        // Content containing the delimiter gets the MathJax config from CommonUtils and the 3000
        // ms fade; other content gets the 0 ms fade.
        if (question.contains(delimeter)) {
            htmlBuider.append(CommonUtils.buildMathJaxConfig(delimeter));
            htmlBuider.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(3000);\n" +
                    "});</script>");
        } else
            htmlBuider.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(0);\n" +
                    "});</script>");
        htmlBuider.append("</head>");
        htmlBuider.append("<body>");
        htmlBuider.append(question);

        htmlBuider.append("</body></html>");
        return htmlBuider.toString();
    }

    /**
     * A tap on a test row from the adapter; the result is cast to TestAssignment.
     */
    @Override
    public void onResult(Object result) {
        onTestClicked((TestAssignment) result);
    }

    /**
     * Category "4" tests first send any pending attempts and then open TestWelcomeScreen. Other
     * categories go through the server time check and open the OMR sheet or subjective paper
     * directly.
     */
    private void onTestClicked(TestAssignment test) {
        if (test.getTestCategoryCode().equals("4")) {
            if (CommonUtils.isNetworkConnected(getActivity())) {
                submitPreviousAttempt(test, true);
            } else {
                CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_no_internet_msg), Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else {
            startTestSubmission(test, false);
        }
    }

    /**
     * Passes the test's attempt history, limits and display options to TestWelcomeScreen.
     * AppliedTemplate is true for any non-zero template value; isAvSolution, isTextSolution and
     * solutionStatus are sent as empty strings.
     */
    private void openWelcomeScreen(TestAssignment test) {
        Intent intent = new Intent(getActivity(), TestWelcomeScreen.class);
        intent.putExtra("QuestionCode", "");
        intent.putExtra("Duration", test.getPaperTotalDuration());
        intent.putExtra("isTest", true);
        intent.putExtra("TestCode", test.getTestCode());
        intent.putExtra("ProductContentCode", "");
        intent.putExtra("NoofQuestion", test.getPaperTotalQuestion());
        intent.putExtra("TotalMarks", test.getPaperTotalMarks());
        intent.putExtra("testTypeCode", "");
        intent.putExtra("isAvSolution", "");
        intent.putExtra("isTextSolution", "");
        intent.putExtra("testDisplayName", test.getTestName());
        intent.putExtra("solutionStatus", "");
        intent.putExtra("TestCategory", test.getTestCategoryCode());
        intent.putExtra("attempts", test.getLastAttemptNumber());
        intent.putExtra("firstAttempt", test.getFirstAttempt());
        intent.putExtra("lastAttempt", test.getLastAttempt());
        intent.putExtra("bestAttempt", test.getBestAttempt());
        intent.putExtra("AppliedTemplate", test.getAppliedTemplate() != 0);
        intent.putExtra("onlineStudentAssignmentID", test.getOnlineStudentAssignmentID());
        intent.putExtra("maxAttemptNum", test.getNoofAttempts());
        intent.putExtra("testPaperID", test.getTestPaperID());
        intent.putExtra("testID", test.getTestID());
        intent.putExtra("startDateTime", test.getTestAssignStartDate());
        intent.putExtra("endDateTime", test.getTestAssignSEndDate());
        intent.putExtra("IsShowEOMR", test.isShowEOMR());
        intent.putExtra("IsShowQuestionInSinglePage", test.isShowQuestionInSinglePage());
        intent.putExtra("IsDownloadQuestions", test.isDownloadQuestions());
        intent.putExtra("isRandom", test.isRandom());
        startActivity(intent);
    }

    /**
     * Shows the options popup under the tapped text view, shifted 100 pixels left and 18 pixels
     * down.
     */
    @Override
    public void onResultPair(Object anchor, Object result) {
        TestAssignment assignment = (TestAssignment) result;
        TextView textView = (TextView) anchor;
        PopupWindow popup = createOptionsPopup(assignment);
        popup.showAsDropDown(textView, -100, 18);
    }

    /**
     * Replaces the shown list. A call made while the fragment is detached is dropped and
     * mArrTestList keeps its old value. A null or empty list is stored but hides the RecyclerView
     * and leaves the adapter's items unchanged.
     */
    public void setTestList(ArrayList<TestAssignment> testList) {
        if (getActivity() == null || !isAdded())
            return;
        mArrTestList = testList;
        if (mArrTestList != null && mArrTestList.size() > 0) {
            mRecyclerViewList.setVisibility(View.VISIBLE);
            mTestListAdapter.setItems(mArrTestList);
        } else {
            mRecyclerViewList.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter's error path for a test: it syncs the test's pending attempts without opening
     * the welcome screen. When nothing is pending, the test is marked submitted in the list.
     */
    @Override
    public void onError(Object errorResult) {
        TestAssignment test = (TestAssignment) errorResult;
        submitPreviousAttempt(test, false);
    }

    @Override
    public void onResultText(Object result, String message) {
        TestAssignment test = (TestAssignment) result;
        if (message.equals("\u0169")) {
            showTestInfoDialog(test.getInstructions());
        } else if (message.equals("\u0160")) {
            handleTestAction(test, "viewsolution");
        } else if (message.equals("\u0155")) {
            handleTestAction(test, "view");
        } else if (message.equals("\u0158")) {
            handleTestAction(test, "viewdiagnostic");
        } else if (message.equals("\u0154")) {
            handleTestAction(test, "email");
        } else if (message.equals("D")) {
            handleTestAction(test, "download");
        } else if (message.equals("\u0110")) {
            onTestClicked(test);
        }
    }

    /**
     * Runs after onCreateView, so the RecyclerView found there can take its vertical layout
     * manager and the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTestListAdapter = new DynamicTestAdapter(getActivity(), this);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerViewList.setLayoutManager(mLinearLayoutManager);
        mRecyclerViewList.setAdapter(mTestListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Inflates without attaching to container because the framework adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dyn_test_list, container, false);
        initRecyclerView(mRootView);
        return mRootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Writes a built page to a file in the background and opens it in WebViewActivity with the
     * given title as header. The file name comes from the test_html_file_name resource.
     */
    private class HtmlWebViewTask extends AsyncTask<Void, Void, String> {
        String html;
        String title;
        boolean isMobile;

        public HtmlWebViewTask(String html, String title, boolean isMobile) {
            this.html = html;
            this.title = title;
            this.isMobile = isMobile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String testHtml = buildHtmlPage(html, isMobile);
            CommonUtils.writeTestFile(getActivity(), testHtml, getResources().getString(R.string.test_html_file_name));
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The URL is rebuilt from the external files dir, the TEST folder and the same
            // resource name passed to writeTestFile.
            String path = "file:///" + getActivity().getExternalFilesDir(null) + File.separator + "TEST" + File.separator + getResources().getString(R.string.test_html_file_name);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", path);
            intent.putExtra("isbackEnabled", true);
            intent.putExtra("statusbartype", "D");
            intent.putExtra("showLoader", false);
            intent.putExtra("showHeader", title);
            startActivity(intent);
        }
    }

    /**
     * Handles a server reply off the main thread and starts the next step from onPostExecute.
     * requestType picks the branch. isLast marks the final reply of a batch of submissions,
     * showOnSubmit opens the welcome screen after that batch, and isSubmitFinal adds one to the
     * test's attempt count in the list.
     */
    public class TestDataTask extends AsyncTask<SyncItem, Void, Object> {
        AppScreen.RequestType requestType;
        TestAssignment test;
        boolean isLast;
        boolean showOnSubmit;
        boolean isSubmitFinal;

        public TestDataTask(AppScreen.RequestType type, TestAssignment test, boolean lastItem, boolean showOnSubmit, boolean isSubmitFinal) {
            requestType = type;
            this.test = test;
            isLast = lastItem;
            this.showOnSubmit = showOnSubmit;
            this.isSubmitFinal = isSubmitFinal;
        }

        @Override
        protected Object doInBackground(SyncItem... response) {
            switch (requestType) {
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    // A submission reply carries the attempt that was sent. A non-null "Success"
                    // marks that attempt synced, and a submitted attempt also sets the test status
                    // to "submitted"; only then is TRUE returned. Bad JSON, or a missing or null
                    // "Success", falls through to null.
                    DynamicTestResponse subjResp = (DynamicTestResponse) response[0];
                    TestAttempt item = subjResp.getDynamicTestIndividualVo();
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response[0].getName());
                        if (!object.isNull("Success")) {
                            DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).markIndividualSynced(item);
                            if (item.isTestSubmitted()) {
                                DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestStatus("submitted", item.getOnlineStudentAssignmentID());
                            }
                            return Boolean.TRUE;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DYNAMIC_TEST_QUESTION_DETAILS_OMR:
                case DYNAMIC_TEST_QUESTION_DETAILS:
                    // The paper id and the assignment id come in the reply's two message fields;
                    // an empty second field gives assignment id 0.
                    NotificationResponse questionResp = (NotificationResponse) response[0];
                    String paperId = questionResp.getResponseMessageTypeOne();
                    int assignId = Integer.parseInt(!TextUtils.isEmpty(questionResp.getResponseMessageTypeTwo()) ? questionResp.getResponseMessageTypeTwo() : "0");
                    new DataSyncManager().parseOmrSheet(response[0].getName(), paperId, assignId, requestType, test.isRandom(), getActivity());
                    break;
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR:
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA:
                    // Saved with this device's code from the preferences. The saved result is
                    // returned, but both onPostExecute branches for these types ignore it.
                    String deviceID = PrefUtils.getPref("pref_key_device_code", "", getActivity());
                    return new AssessmentResponseParser().saveTestSubmission(getActivity(), response[0].getName(), deviceID, false);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object object) {
            switch (requestType) {
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    // Only the last reply of a batch acts. A failed one shows a generic error. A
                    // successful one marks the test submitted in the shared list, adds an attempt
                    // for a forced submission, asks the host DynamicTestListActivity to reload its
                    // tests, then opens the welcome screen or confirms the upload.
                    if (isLast && !Boolean.TRUE.equals(object)) {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else if (isLast) {
                        for (TestAssignment item : mArrTestList) {
                            if (item.getOnlineStudentAssignmentID() == test.getOnlineStudentAssignmentID()) {
                                item.setTestStatus("submitted");
                                if (isSubmitFinal) {
                                    int attempts = item.getLastAttemptNumber() + 1;
                                    item.setLastAttemptNumber(attempts);
                                }
                            }
                        }
                        ((DynamicTestListActivity) getActivity()).refreshTests();
                        CommonUtils.dismissProgressDialog();
                        if (showOnSubmit) {
                            openWelcomeScreen(test);
                        } else {
                            CommonUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.alert_successfully_submit_data), Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                    break;
                // The parsed questions are marked downloaded and the done preference is set before
                // the stored attempts are requested; that reply comes back into a new TestDataTask
                // of the first/last type.
                case DYNAMIC_TEST_QUESTION_DETAILS_OMR:
                    DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).markDownloadQuestions(test.getOnlineStudentAssignmentID());
                    PrefUtils.setPref("pref_key_test_done", true, getActivity());
                    ApiManager.getInstance(getActivity()).getService().fetchAttemptedTestData(CommonUtils.getUserCode(getActivity()), test.getOnlineStudentAssignmentID() + "",
                            true, true, 1, AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR,
                            new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncStatus) {
                                    new TestDataTask(AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR, test, false, false, false).execute(syncStatus);
                                }

                                @Override
                                public void onSyncEnd(SyncItem syncResult) {
                                    CommonUtils.dismissProgressDialog();
                                    if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                        if (syncResult.getCode() == 600) {
                                        } else if (syncResult.getCode() == 601) {
                                            String userName = PrefUtils.getPref("pref_key_user_name", "", getActivity());
                                            String password = PrefUtils.getPref("pref_key_user_password", "", getActivity());
                                            // The retry passes this same listener, so its reply is
                                            // handled exactly like the first one.
                                            loginAndRetry(userName, password, () -> ApiManager.getInstance(getActivity()).getService().fetchAttemptedTestData(CommonUtils.getUserCode(getActivity()), test.getOnlineStudentAssignmentID() + "", true, true, 1, AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR, this));
                                        } else {
                                            CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                        }
                                    } else {
                                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                }
                            });
                    break;
                case DYNAMIC_TEST_QUESTION_DETAILS:
                    DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).markDownloadQuestions(test.getOnlineStudentAssignmentID());
                    PrefUtils.setPref("pref_key_test_done", true, getActivity());
                    ApiManager.getInstance(getActivity()).getService().fetchAttemptedTestData(CommonUtils.getUserCode(getActivity()), test.getOnlineStudentAssignmentID() + "",
                            true, true, 1, AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA,
                            new SyncListener() {
                                @Override
                                public void onSyncStart(SyncItem syncStatus) {
                                    new TestDataTask(AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA, test, false, false, false).execute(syncStatus);
                                }

                                @Override
                                public void onSyncEnd(SyncItem syncResult) {
                                    CommonUtils.dismissProgressDialog();
                                    if (syncResult != null && syncResult.getName() != null && !syncResult.getName().equals("")) {
                                        if (syncResult.getCode() == 600) {
                                        } else if (syncResult.getCode() == 601) {
                                            String userName = PrefUtils.getPref("pref_key_user_name", "", getActivity());
                                            String password = PrefUtils.getPref("pref_key_user_password", "", getActivity());
                                            loginAndRetry(userName, password, () -> ApiManager.getInstance(getActivity()).getService().fetchAttemptedTestData(CommonUtils.getUserCode(getActivity()), test.getOnlineStudentAssignmentID() + "", true, true, 1, AppScreen.RequestType.DYNAMIC_GET_EXISTING_FIRST_LAST_DATA, this));
                                        } else {
                                            CommonUtils.showToast(getActivity(), syncResult.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                                        }
                                    } else {
                                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                                    }
                                }
                            });
                    break;
                // With the OMR data saved, fetchSolutionOrReport now either finds the stored paper
                // or downloads the rest.
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA_OMR:
                    CommonUtils.dismissProgressDialog();
                    fetchSolutionOrReport(test, true, "");
                    break;
                // Looks up the paper of the last attempt again after saving; if none is found, the
                // common solution message is shown and the display is not opened.
                case DYNAMIC_GET_EXISTING_FIRST_LAST_DATA:
                    CommonUtils.dismissProgressDialog();
                    final String paperId = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getPaperIdForAttempt(test.getLastAttemptNumber(), test.getOnlineStudentAssignmentID());
                    if (TextUtils.isEmpty(paperId)) {
                        CommonUtils.showToast(getActivity(), getResources().getString(R.string.al_solution_comman_msg), Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        openTestDisplay(test, paperId);
                    }
            }
        }
    }
}
