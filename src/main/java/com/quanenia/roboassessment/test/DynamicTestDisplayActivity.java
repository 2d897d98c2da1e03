/*
 * Runs a question paper from the local assessment database, one question per page, either as a
 * timed test when the launch bundle's isTest flag is set or as an answer view that shows each
 * correct answer and its recorded time. The bundle is kept in SessionHolder, and LoadTestTask
 * loads the section rows and the shared question list that the pager, the question-number strip,
 * the drawer and the scoring code all index by the same position. In test mode each move away from
 * a question credits its elapsed seconds, marks it skipped when it has no selection and saves a
 * QuestionResult row. Submitting, from the button after a confirmation dialog or directly when the
 * countdown ends, scores every question, stores totals and the finished status, and opens
 * DynamicReportActivity with the figures. The help walkthrough and a pause preference decide when
 * the countdown starts and restarts.
 */
package com.quanenia.roboassessment.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.session.SessionHolder;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.ContentItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionResult;
import com.quanenia.mtbookshelf.core.CrashHandler;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.callback.PositionCallback;
import com.quanenia.roboassessment.dynamicTest.DynamicReportActivity;
import com.quanenia.roboassessment.dynamicTest.adapter.SectionTabAdapter;
import com.quanenia.roboassessment.dynamicTest.fragments.TestTemplateFragment;
import com.quanenia.roboassessment.services.AlwaysOnTop;
import com.quanenia.roboassessment.test.adapter.QuestionAdapter;
import com.quanenia.roboassessment.test.adapter.QuestionPagerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import lorritra.customdialog.DialogListener;
import lorritra.listener.ViewClickListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.HoloCircularProgressBar;
import lorritra.lorritra.PrefUtils;

/**
 * One onClick handles every wired control by comparing the clicked view with the stored fields.
 * The other overrides react to choosing a question by position, a section tab or a drawer item, to
 * the help dialog's next and dismiss events, and to sync and view-binding events, which are left
 * empty.
 */
public class DynamicTestDisplayActivity extends AppCompatActivity implements
        View.OnClickListener, SyncListener, PositionCallback, LayoutCallback, TestTemplateFragment.TemplateCallbacks, DialogListener {

    /**
     * Help steps are 1-based numbers compared with helpStep in showHelp. The test name and the
     * timer are always steps 1 and 2; the remaining numbers shift by one depending on whether the
     * section strip is shown, so setHelpSteps assigns them before each walkthrough.
     */
    private final int HELP_TEST_NAME = 1;
    private final int HELP_TIMER = 2;
    /**
     * Stays 0 unless setHelpSteps runs while the section strip is visible. helpStep starts at 1
     * and only grows or is reset to 1, so a 0 here keeps the sections step out of the walkthrough.
     */
    private int HELP_SECTIONS;
    private int HELP_QUESTION_NO;
    private int HELP_MARK_FOR_REVIEW_CONTAINER;
    private int HELP_MARKFOR_REVIEW;
    private int HELP_SKIP;
    private int HELP_SUBMIT;
    private TextView mTvNext, mTvPrevious, mTvBackButton, mTvTestName, mTvShowTime, mTvCorrectAns, mTvPDF;
    private boolean mIsRandom;
    private RecyclerView mRecyclerView;
    RecyclerView subjectTabRecycler;
    private QuestionAdapter mAdapter;
    protected SectionTabAdapter subjectTabAdapter;
    private GestureDetector mDetector;
    private ProgressBar mMTProgressBar;
    private TestTemplateFragment mNavigationDrawerFragment;
    Button submitButton, markForReviewButton, skipButton;
    TextView correctMarkText, negativeMarkText, timeSpendText, answeredCountText,
            unansweredCountText, notVisitedCountText, reviewCountText, helpText;
    HoloCircularProgressBar progressBar;
    LinearLayout bottomAnswerLayout, bottomTestLayout, questionIndicatorList;
    QuestionPagerAdapter pagerAdapter;
    ViewPager questionViewPager;
    /**
     * Flipped on every countdown tick once fewer than 30 seconds remain; with 500 ms ticks the
     * time label alternates between visible and invisible, giving a one-second blink.
     */
    private boolean blink;
    String testStartedDeviceId, testStartedPaperId, testCode, questionCode, testTypeCode, solutionStatus,
            testDisplayName, noOfQuestion, totalMarks, productContentCode;
    /**
     * previousPosition and currentPosition index SessionHolder's question list, the same list the
     * pager and the number strip display, so one index names one question everywhere. duration and
     * lapsedTime come from the launch bundle in seconds; completeTest caps the reported time at
     * their sum.
     */
    int previousPosition, currentPosition, noOfAttempts, duration, lapsedTime, onlineAssignmentId;
    /**
     * Null until the first startCountDown; onHelpNext and onHelpDismissed test for null so the
     * clock is started only once, and cancelCountDown sets it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Wall-clock milliseconds when timing of the current question began. It is first set in
     * initViews, so loading time is credited to the first question, and updateTimeSpent resets it
     * after each credit.
     */
    long startTime;
    private long timeBlinkInMilliseconds;
    /**
     * isInForeground is cleared in onPause and set again in onResume.
     */
    boolean testMode, isInForeground = true;
    /**
     * Filled with Bundle.getBoolean, which yields false for a missing key, so these are non-null
     * once loadTestBundle has run; isTextSolution is unboxed in LoadTestTask.onPostExecute.
     */
    Boolean isAvSolution, isTextSolution, appliedTemplate;
    Bundle extras;
    DrawerLayout drawerLayout;
    RelativeLayout marksIconContainer;
    /**
     * Set by updateTimer to the starting remaining time, then overwritten on every tick with the
     * milliseconds left, so a timer restarted in onResume continues from where the previous one
     * stopped. showCorrectAnswer also uses it as the ring's full scale.
     */
    private long totalTimeCountInMilliseconds;
    /**
     * Minute-precision timestamp stored with the test result on submit.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Current walkthrough step, starting at 1; onHelpNext increments it and the help icon resets
     * it to 1.
     */
    int helpStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The crash handler is installed for all threads only when the resource flag is true.
        if (getResources().getBoolean(R.bool.is_exception_handler_enabled)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        // Phones, or devices with the portrait preference, get the mobile layout. The same check
        // recurs in initViews, setClickListeners, setOrientationAndStatusBar and
        // updateNavigationButtons, where it decides whether the previous arrow is styled, wired
        // and shown.
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setContentView(R.layout.activity_test_display_mobile_roboassess);
        } else {
            setContentView(R.layout.activity_test_display_roboassess);
        }
        // The countdown cancels itself on any tick while this preference is true, so it is cleared
        // at creation to stop a value left from an earlier run from halting the new clock.
        PrefUtils.setBoolean("pref_pause_test_notification", false, this);
        initViews();

    }

    private void initViews() {
        // The drawer fragment comes from the layout; setUp binds it to the DrawerLayout that the
        // marks icon and onItemSelected open and close from the right edge.
        mNavigationDrawerFragment = (TestTemplateFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_test_template);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_assess);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer_test_template, drawerLayout);

        startTime = System.currentTimeMillis();
        questionIndicatorList = (LinearLayout) findViewById(R.id.questionindicatorlist);
        timeSpendText = (TextView) findViewById(R.id.time_spend);
        progressBar = (HoloCircularProgressBar) findViewById(R.id.progress_bar);
        helpText = (TextView) findViewById(R.id.txt_help);
        CommonUtils.setTextViewStyle(this, helpText, "ũ", getResources().getColor(R.color.test_display_text_color), 0, -1.0f);
        marksIconContainer = (RelativeLayout) findViewById(R.id.marks_icon_container);
        answeredCountText = (TextView) findViewById(R.id.tv_ans);
        unansweredCountText = (TextView) findViewById(R.id.tv_unans);
        notVisitedCountText = (TextView) findViewById(R.id.tv_notvisit);
        reviewCountText = (TextView) findViewById(R.id.tv_review);
        CommonUtils.setTextViewStyle(this, answeredCountText, "ö", Color.parseColor("#63B246"), 0, 10);
        CommonUtils.setTextViewStyle(this, unansweredCountText, "Ā", Color.parseColor("#C42B27"), 0, 10);
        CommonUtils.setTextViewStyle(this, notVisitedCountText, "Ď", Color.parseColor("#C1C1C1"), 0, 10);
        CommonUtils.setTextViewStyle(this, reviewCountText, "Ã", Color.parseColor("#FF8F00"), 0, 10);

        correctMarkText = (TextView) findViewById(R.id.tv_correct_mark);
        negativeMarkText = (TextView) findViewById(R.id.tv_negative_mark);

        // Horizontal strip of question numbers; QuestionAdapter is attached only after
        // LoadTestTask finds questions.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // onPageSelected and onPositionClick call smoothScrollToPosition on this strip, so the
        // override below decides how the chosen number scrolls into view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // snaps the selected question number to the centre while scrolling
                startSmoothScroll(new com.nshmura.snappysmoothscroller.SnappySmoothScroller.Builder().setPosition(position)
                        .setSnapType(com.nshmura.snappysmoothscroller.SnapType.CENTER)
                        .setScrollVectorDetector(new com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector(this)).build(recyclerView.getContext()));
            }
        };

        mRecyclerView.setLayoutManager(linearLayoutManager);

        mTvShowTime = (TextView) findViewById(R.id.txtTime);
        CommonUtils.setTypeface2(this, mTvShowTime, getString(R.string.opensans_regular_2));

        subjectTabRecycler = (RecyclerView) findViewById(R.id.recyclerView_subject_tab);
        // The tabs stay empty until LoadTestTask.onPostExecute hands over the section rows;
        // onPositionClick handles a tab tap.
        subjectTabAdapter = new SectionTabAdapter(this, this, false);
        subjectTabRecycler.setHasFixedSize(true);
        LinearLayoutManager llm_subTab = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        subjectTabRecycler.setLayoutManager(llm_subTab);
        subjectTabRecycler.setAdapter(subjectTabAdapter);

        skipButton = (Button) findViewById(R.id.btnSkip);
        CommonUtils.setTypeface2(this, skipButton, getString(R.string.opensans_regular_2));
        submitButton = (Button) findViewById(R.id.btnSubmit);
        CommonUtils.setTypeface2(this, submitButton, getString(R.string.opensans_regular_2));
        markForReviewButton = (Button) findViewById(R.id.btnMarkForReview);
        CommonUtils.setTypeface2(this, markForReviewButton, getString(R.string.opensans_regular_2));

        mTvBackButton = (TextView) findViewById(R.id.backbutton);
        mTvTestName = (TextView) findViewById(R.id.title);
        CommonUtils.setTypeface2(this, mTvTestName, getString(R.string.opensans_regular_2));

        mTvPDF = (TextView) findViewById(R.id.txtPDF);
        mTvCorrectAns = (TextView) findViewById(R.id.txtCorrectAnswer);
        mTvPrevious = (TextView) findViewById(R.id.txtPrevious);
        mTvNext = (TextView) findViewById(R.id.txtNext);
        bottomTestLayout = (LinearLayout) findViewById(R.id.lnrBottomTest);
        bottomAnswerLayout = (LinearLayout) findViewById(R.id.lnrBottomAnswer);
        CommonUtils.setTypeface2(this, timeSpendText, getString(R.string.opensans_regular_2));
        questionViewPager = (ViewPager) findViewById(R.id.question_view_pager);
        // ViewPager raises any limit below 1 to 1, so the pages beside the current one are still
        // built.
        questionViewPager.setOffscreenPageLimit(0);

        CommonUtils.setPressableBackground(this, skipButton, 1, R.color.white, R.color.gray, R.color.test_display_selcted_question_color, R.color.test_display_selcted_question_color);
        CommonUtils.setPressableBackground(this, markForReviewButton, 1, R.color.white, R.color.gray, R.color.test_display_selcted_question_color, R.color.test_display_selcted_question_color);
        // On the mobile layout the next control gets a bordered pressable look; on tablets both
        // arrows are drawn below as large characters.
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            CommonUtils.setPressableBackground(this, mTvNext, 1, R.color.transparent_bg, R.color.gray, R.color.gray, R.color.test_display_selcted_question_color);
        }
        CommonUtils.setPressableBackground(this, submitButton, 0, R.color.test_display_header_color, R.color.test_display_submit_selector, R.color.transparent_bg, R.color.transparent_bg);
        CommonUtils.setTextViewStyle(this, mTvBackButton, "~", getResources().getColor(R.color.test_display_text_color), 0, -1.0f);

        if (!CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this)) {
            CommonUtils.setTextViewStyle(this, mTvPrevious, "<", Color.BLACK, 0, 40);
            CommonUtils.setPressableBackground(this, mTvPrevious, 0, R.color.transparent_bg, R.color.test_next_previous_selected_color, R.color.transparent_bg, R.color.transparent_bg);
            CommonUtils.setTextViewStyle(this, mTvNext, ">", Color.BLACK, 0, 40);
            CommonUtils.setPressableBackground(this, mTvNext, 0, R.color.transparent_bg, R.color.test_next_previous_selected_color, R.color.transparent_bg, R.color.transparent_bg);
            // The test opens on the first question, so the previous arrow starts hidden;
            // updateNavigationButtons shows it again after a move.
            mTvPrevious.setVisibility(View.INVISIBLE);
        }
        CommonUtils.setTextViewStyle(this, mTvPDF, "þ", Color.WHITE, 0, getResources().getInteger(R.integer.test_pdf_icon_size));
        mTvPDF.setBackground(CommonUtils.createOvalDrawable(getResources().getColor(R.color.test_display_header_color), Color.TRANSPARENT, 0));
        // The loading spinner comes from the core library's resources and stays visible until
        // LoadTestTask.onPostExecute hides it.
        mMTProgressBar = (ProgressBar) findViewById(com.quanenia.core.R.id.contentProgressbar);
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this)) {
            // Resources.getDrawable with a Theme argument needs API 21, so older devices use the
            // single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMTProgressBar.setIndeterminateDrawable(getResources().getDrawable(com.quanenia.core.R.drawable.preloader_bg_mobile, null));
                mMTProgressBar.setProgressDrawable(getResources().getDrawable(com.quanenia.core.R.drawable.preloader_bg_mobile, null));
            } else {
                mMTProgressBar.setIndeterminateDrawable(getResources().getDrawable(com.quanenia.core.R.drawable.preloader_bg_mobile));
                mMTProgressBar.setProgressDrawable(getResources().getDrawable(com.quanenia.core.R.drawable.preloader_bg_mobile));
            }
        }
        setOrientationAndStatusBar();
        setClickListeners();
        // The intent extras replace SessionHolder's bundle only when present; loadTestBundle then
        // reads whatever bundle SessionHolder holds and finishes the activity when there is none.
        extras = getIntent().getExtras();
        if (this.extras != null)
            SessionHolder.getInstance().setBundle(extras);
        loadTestBundle();
    }

    /**
     * Copies the question at position from SessionHolder's list into a QuestionResult and writes
     * it to the assessment database under the started paper id. It scores the answer with
     * calculateMarks and isAnswerCorrect, so the selection must already be final; callers run
     * updateTimeSpent first, which also turns a multiple-choice option list into the stored
     * selection string.
     */
    private void saveQuestion(int position) {
        QuestionResult questionResult = new QuestionResult();
        questionResult.setStudentAnswer(SessionHolder.getInstance().getQuestionList().get(position).getUserSelectedOption());
        questionResult.setAnswerSelected(SessionHolder.getInstance().getQuestionList().get(position).getUserAnswerOptionOrder());
        questionResult.setQuestionSkipped(SessionHolder.getInstance().getQuestionList().get(position).isSkip());
        questionResult.setQuestionSubmitted(SessionHolder.getInstance().getQuestionList().get(position).isSubmit());
        questionResult.setTimeSpent(SessionHolder.getInstance().getQuestionList().get(position).getQuestionDuration());
        // getRightAns is text from the question row; Float.parseFloat throws on null or
        // non-numeric text, so saving needs a numeric right-answer mark on every question.
        questionResult.setQuestionMarks(Float.parseFloat(SessionHolder.getInstance().getQuestionList().get(position).getRightAns()));
        // Skipped questions never get marks obtained set here, so their row keeps the
        // QuestionResult default; completeTest gives them skip marks instead.
        if (!questionResult.isQuestionSkipped())
            questionResult.setQuestionMarksObtained(calculateMarks(SessionHolder.getInstance().getQuestionList().get(position)));
        questionResult.setMarkForReview(SessionHolder.getInstance().getQuestionList().get(position).isMarkForReview());
        questionResult.setAnsweredCorrect(isAnswerCorrect(SessionHolder.getInstance().getQuestionList().get(position)));
        // True only when the question carries the mark-for-review flag and also has a selection; a
        // flagged question with no selection is stored as false.
        if (SessionHolder.getInstance().getQuestionList().get(position).isMarkForReview() &&
                !TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(position).getUserSelectedOption()))
            questionResult.setAnsweredMarkedForReview(true);
        else
            questionResult.setAnsweredMarkedForReview(false);
        // The row is keyed by the started device and paper ids from the bundle plus the
        // paper-question and question ids of the list entry.
        questionResult.setDeviceUniqueID(testStartedDeviceId);
        questionResult.setOnlineStudentAssignmentPaperID(testStartedPaperId);
        questionResult.setPaperQuestionId(SessionHolder.getInstance().getQuestionList().get(position).getPaperQuestionId());
        questionResult.setQuestionId(SessionHolder.getInstance().getQuestionList().get(position).getQuestionId());
        DataManager.getInstance(this).open(getResources().getString(R.string.roboasses_db_name))
                .saveQuestionResult(questionResult, testStartedPaperId, true);
    }

    /**
     * Finishes a confirmed submission: the database updates run off the main thread behind a
     * progress dialog, and the report opens once they complete. The counts and marks are the
     * values completeTest computed before it showed the dialog.
     */
    private void submitResult(final int finalTimeSpent, final int rightCount, final int skippedCount, final float obtainedMarks,
                              final int wrongCount, final Dialog dialog) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                CommonUtils.showProgressDialog(getResources()
                        .getString(R.string.al_please_wait), DynamicTestDisplayActivity.this);
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Writes the totals with a minute-precision finish time, then marks the assignment
                // finished, in the same database that saveQuestion writes per question.
                DataManager.getInstance(DynamicTestDisplayActivity.this)
                        .open(getResources().getString(R.string.roboasses_db_name))
                        .updateTestResult(rightCount, skippedCount, obtainedMarks, wrongCount, testCode, onlineAssignmentId, testStartedDeviceId, "0", noOfAttempts, String.valueOf(finalTimeSpent), dateFormat.format(new Date()), false);
                DataManager.getInstance(DynamicTestDisplayActivity.this).open(getResources().getString(R.string.roboasses_db_name))
                        .updateTestStatus("finished", onlineAssignmentId);
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {

                // The done flag is set before finish so onPause skips the PAUSE log and onStop
                // skips saving the current question again as the activity stops.
                PrefUtils.setBoolean("pref_key_test_done", true, DynamicTestDisplayActivity.this);
                AlwaysOnTop.stopAlwaysOnTop(DynamicTestDisplayActivity.this);
                CommonUtils.dismissProgressDialog();

                // completeTest's direct path builds the same extras, so a new report key has to be
                // added in both places; counts travel as strings, while Duration and
                // onlineAssignmentId are ints and the flags booleans.
                Intent intent = new Intent(DynamicTestDisplayActivity.this, DynamicReportActivity.class);
                intent.putExtra("total_marks", totalMarks);
                intent.putExtra("obtained_marks", String.valueOf(obtainedMarks));
                intent.putExtra("no_of_question", String.valueOf(SessionHolder.getInstance().getQuestionList().size()));
                intent.putExtra("no_of_attempts", String.valueOf(noOfAttempts));
                intent.putExtra("skipped", String.valueOf(skippedCount));
                intent.putExtra("time_spend", String.valueOf(finalTimeSpent));
                intent.putExtra("right_ans_count", String.valueOf(rightCount));
                intent.putExtra("wrong_ans_count", String.valueOf(wrongCount));

                intent.putExtra("testTypeCode", testTypeCode);
                intent.putExtra("testCode", testCode);
                intent.putExtra("solutionStatus", solutionStatus);
                intent.putExtra("QuestionPaperCode", questionCode);
                intent.putExtra("Duration", duration);
                intent.putExtra("ProductContentCode", productContentCode);
                intent.putExtra("isAvSolution", isAvSolution);
                intent.putExtra("isTextSolution", isTextSolution);
                intent.putExtra("testDisplayName", testDisplayName);
                intent.putExtra("AppliedTemplate", appliedTemplate);
                intent.putExtra("testStartedDeviceID", testStartedDeviceId);
                intent.putExtra("testStartedPaperID", testStartedPaperId);
                intent.putExtra("onlineAssignmentId", onlineAssignmentId);
                intent.putExtra("isRandom", mIsRandom);
                // The dialog is dismissed before finish so its window is not left attached to a
                // finishing activity.
                dialog.dismiss();
                finish();
                startActivity(intent);
            }
        }.execute();
    }

    @SuppressLint("JavascriptInterface")
    private void configureWebView(WebView webView) {

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.getJavaScriptCanOpenWindowsAutomatically();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Sends a TEST event with the user code, assignment id, app name and message; onPause sends
     * PAUSE and onResume sends RESUME, both only in test mode.
     */
    private void logEvent(String message) {

        ApiManager.getInstance(this).getApi().sendEventLog(CommonUtils.getUserCode(this),
                String.valueOf(onlineAssignmentId), "TEST", getResources().getString(R.string.app_name), message, AppScreen.RequestType.DYNAMIC_TEST_EVENT_STATUS, this);
    }

    /**
     * Decides right or wrong for one question by comparing its stored selection with the answer
     * text, using a separate rule per question type string. Types not named below, such as
     * multiple choice, fall through to a trimmed, case-sensitive comparison, so a joined selection
     * "1,3" matches only answer text written exactly "1,3".
     */
    private boolean isAnswerCorrect(QuestionAttempt questionItem) {

        // Single choice compares ignoring case but without trimming, so " 2" and "2" differ.
        if (questionItem.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            if (questionItem.getUserSelectedOption().equalsIgnoreCase(questionItem.getAnswerText()))
                return true;
            else
                return false;

        } else if (questionItem.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            // Answer text "true" in any case stands for selection "1"; anything else stands for
            // "0". With answer "TRUE", selection "1" is correct and "0" is not.
            String result;
            if (questionItem.getAnswerText().equalsIgnoreCase("true"))
                result = "1";
            else
                result = "0";
            if (result.equals(questionItem.getUserSelectedOption())) {
                return true;
            } else
                return false;


        } else if (questionItem.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            // flag ends up holding only the last pair's outcome, which is why isWrong is kept
            // apart; with no selection the method returns the initial false. Example: answer
            // "2,1,3" and selection "2,1,4" set isWrong at the third pair and return false.
            boolean flag = false;
            boolean isWrong = false;
            String answerText = questionItem.getAnswerText().trim();

            if (!TextUtils.isEmpty(questionItem.getUserSelectedOption()) && questionItem.getUserSelectedOption().length() > 0) {
                String userAnsArray = questionItem.getUserSelectedOption();

                // The answer is split without a limit, so its trailing empty entries are dropped;
                // the selection is split with -1, so "2,,3" keeps an empty middle entry and
                // positions still line up.
                String[] originalAnsArray = answerText.split(",");
                // Every pair must match for the question to count as correct. Once isWrong is set,
                // later matching pairs cannot flip the result back. A pair missing from the user
                // string counts as wrong, as it earns nothing in calculateMarks.
                String[] userAns = userAnsArray.split("\\,", -1);
                for (int i = 0; i < originalAnsArray.length; i++) {

                    if (i < userAns.length && originalAnsArray[i].trim().equalsIgnoreCase(userAns[i].trim())) {
                        flag = true;

                    } else {
                        isWrong = true;
                        flag = false;
                    }
                }


                if (isWrong == true)
                    return false;


            }
            return flag;


        } else if (questionItem.getQuestionType().equals(AppScreen.QuestionType.FIB.toString())) {
            // A blank selection or blank answer text is wrong. Integer blanks compare numerically
            // after trimming, so " 042" equals "42", and text that does not parse or overflows int
            // is wrong. Text blanks compare trimmed and case-sensitive.
            if (!TextUtils.isEmpty(questionItem.getUserSelectedOption()) && !TextUtils.isEmpty(questionItem.getAnswerText())) {
                if (questionItem.isFIBInteger()) {
                    int userAnswer, correctAnswer;
                    try {
                        userAnswer = Integer.parseInt(questionItem.getUserSelectedOption().trim());
                        correctAnswer = Integer.parseInt(questionItem.getAnswerText().trim());
                        if (userAnswer == correctAnswer)
                            return true;
                        return false;
                    } catch (Exception e) {
                        return false;
                    }

                } else {
                    if (questionItem.getUserSelectedOption().trim().equals(questionItem.getAnswerText().trim())) {
                        return true;
                    } else
                        return false;
                }

            } else return false;

        } else if (questionItem.getAnswerText().trim().equals(questionItem.getUserSelectedOption().trim())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the marks one question earns: its right-answer mark when correct, otherwise its
     * wrong-answer mark when that text is present, otherwise 0. The wrong mark is added as stored,
     * so a stored "-1" deducts one. Match-column questions instead earn a share per correct pair
     * and never lose marks. The correctness rules per type match those in isAnswerCorrect, so a
     * change to one usually belongs in both.
     */
    private float calculateMarks(QuestionAttempt questionItem) {
        float marks = 0;
        if (questionItem.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            // With right "4" and wrong "-1", a matching selection gives 4.0, any other gives -1.0,
            // and an empty wrong mark would give 0.
            if (questionItem.getUserSelectedOption().equalsIgnoreCase(questionItem.getAnswerText()))
                marks += Float.parseFloat(questionItem.getRightAns());
            else if (!TextUtils.isEmpty(questionItem.getWrongAns()))
                marks += Float.parseFloat(questionItem.getWrongAns());

        } else if (questionItem.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            String result;
            if (questionItem.getAnswerText().equalsIgnoreCase("true"))
                result = "1";
            else
                result = "0";
            if (result.equals(questionItem.getUserSelectedOption())) {
                marks += Float.parseFloat(questionItem.getRightAns());
                return marks;
            } else if (!TextUtils.isEmpty(questionItem.getWrongAns())) {
                marks += Float.parseFloat(questionItem.getWrongAns());
            }

        } else if (questionItem.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
            if (questionItem.getAnswerText().trim().equals(questionItem.getUserSelectedOption().trim())) {
                marks += Float.parseFloat(questionItem.getRightAns());
                return marks;
            } else if (!TextUtils.isEmpty(questionItem.getWrongAns())) {
                marks += Float.parseFloat(questionItem.getWrongAns());
            }


        } else if (questionItem.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            String answerText = questionItem.getAnswerText().trim();

            if (!TextUtils.isEmpty(questionItem.getUserSelectedOption())) {

                String[] originalAnsArray = answerText.split(",");

                // Each pair is worth an equal share: right mark "4" with answer "2,1,3,4" gives
                // 1.0 per pair, so selection "2,1,4,3" earns 2.0. Answer text with no commas is
                // one pair worth the full mark.
                float markPerAns = Float.parseFloat(questionItem.getRightAns()) / originalAnsArray.length;
                String userAnsArray = questionItem.getUserSelectedOption();
                String[] userAns = userAnsArray.split("\\,", -1);
                for (int i = 0; i < originalAnsArray.length; i++) {
                    if (i < userAns.length && originalAnsArray[i].trim().equalsIgnoreCase(userAns[i].trim()))
                        marks += markPerAns;

                }

            }

        } else if (questionItem.getQuestionType().equals(AppScreen.QuestionType.FIB.toString())) {

            // Unlike the other types, an empty fill-in-the-blank selection still takes the wrong
            // mark through the outer else branch below.
            if (!TextUtils.isEmpty(questionItem.getUserSelectedOption()) && !TextUtils.isEmpty(questionItem.getAnswerText())) {
                String answerText = questionItem.getAnswerText().trim();
                if (questionItem.isFIBInteger()) {
                    int correctAnswer = 0, userAnswer = 0;
                    boolean isParsed = true;

                    try {
                        correctAnswer = Integer.parseInt(answerText);
                        userAnswer = Integer.parseInt(questionItem.getUserSelectedOption().trim());
                    } catch (Exception e) {
                        isParsed = false;
                    }

                    // A selection or answer that fails to parse falls to the wrong mark, the same
                    // as a number that differs.
                    if (isParsed && userAnswer == correctAnswer) {
                        marks += Float.parseFloat(questionItem.getRightAns());
                        return marks;
                    } else if (!TextUtils.isEmpty(questionItem.getWrongAns())) {
                        marks += Float.parseFloat(questionItem.getWrongAns());
                    }
                } else {
                    if (questionItem.getUserSelectedOption().trim().equals(answerText)) {
                        marks += Float.parseFloat(questionItem.getRightAns());
                        return marks;
                    } else if (!TextUtils.isEmpty(questionItem.getWrongAns())) {
                        marks += Float.parseFloat(questionItem.getWrongAns());
                    }

                }

            } else if (!TextUtils.isEmpty(questionItem.getWrongAns())) {
                marks += Float.parseFloat(questionItem.getWrongAns());
            }

        } else if (questionItem.getAnswerText().trim().equals(questionItem.getUserSelectedOption().trim())) {
            marks += Float.parseFloat(questionItem.getRightAns());
            return marks;
        } else if (!TextUtils.isEmpty(questionItem.getWrongAns())) {
            marks += Float.parseFloat(questionItem.getWrongAns());
        }
        return marks;
    }

    /**
     * In test mode adds the seconds since startTime to the question's stored duration and restarts
     * startTime. Seconds are truncated and the remainder dropped: a question with 40 s stored,
     * left 25.9 s after startTime, ends at 65 s. For multiple choice it also rebuilds the
     * selection string from the chosen options, so it must run before anything scores or saves the
     * question.
     */
    private void updateTimeSpent(int position) {

        if (testMode) {
            int currentDuration = SessionHolder.getInstance().getQuestionList().get(position).getQuestionDuration(), totalTimeSpent = 0;
            if (currentDuration != 0)
                totalTimeSpent = SessionHolder.getInstance().getQuestionList().get(position).getQuestionDuration();
            totalTimeSpent += (int) ((System.currentTimeMillis() - startTime) / 1000);

            SessionHolder.getInstance().getQuestionList().get(position).setQuestionDuration(totalTimeSpent);
            // Options are sorted as strings before joining, so ["3","1"] becomes "1,3" and "10"
            // sorts before "2"; the list itself is sorted in place. A null or empty list clears
            // the selection, which later makes the question count as skipped.
            if (SessionHolder.getInstance().getQuestionList().get(position).getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
                ArrayList<String> selectedOptions = SessionHolder.getInstance().getQuestionList().get(position).getMultipleSelectedOption();
                if (selectedOptions != null && selectedOptions.size() > 0) {
                    Collections.sort(selectedOptions);
                    String joinedOptions = "";
                    if (selectedOptions.size() > 1) {
                        for (int index = 0; index < selectedOptions.size(); index++) {
                            joinedOptions += (index == (selectedOptions.size() - 1)) ? selectedOptions.get(index) : selectedOptions.get(index) + ",";
                        }
                        SessionHolder.getInstance().getQuestionList().get(position).setUserSelectedOption(joinedOptions.trim());
                    } else
                        SessionHolder.getInstance().getQuestionList().get(position).setUserSelectedOption(joinedOptions + selectedOptions.get(0));
                } else
                    SessionHolder.getInstance().getQuestionList().get(position).setUserSelectedOption("");
            }

            // Timing restarts for whichever question is shown next.
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Copies the launch values from SessionHolder's bundle into fields and starts LoadTestTask;
     * without a bundle the activity finishes at once. Bundle getters give null, 0 or false for
     * missing keys, so a bundle lacking isTest opens in non-test mode.
     */
    private void loadTestBundle() {
        Bundle bundle = SessionHolder.getInstance().getBundle();
        if (bundle != null) {
            appliedTemplate = bundle.getBoolean("AppliedTemplate");
            questionCode = bundle.getString("QuestionCode");
            testMode = bundle.getBoolean("isTest");
            duration = bundle.getInt("Duration");
            productContentCode = bundle.getString("ProductContentCode");
            testCode = bundle.getString("TestCode");
            noOfQuestion = bundle.getString("NoofQuestion");
            totalMarks = bundle.getString("TotalMarks");
            testTypeCode = bundle.getString("testTypeCode");
            solutionStatus = bundle.getString("solutionStatus");
            isAvSolution = bundle.getBoolean("isAvSolution");
            isTextSolution = bundle.getBoolean("isTextSolution");
            testDisplayName = bundle.getString("testDisplayName");
            testStartedDeviceId = bundle.getString("testStartedDeviceID");
            testStartedPaperId = bundle.getString("testStartedPaperID");
            onlineAssignmentId = bundle.getInt("onlineAssignmentId");
            noOfAttempts = bundle.getInt("noofattempts");
            lapsedTime = bundle.getInt("lapsedTime");
            mIsRandom = bundle.getBoolean("isRandom");
            mTvTestName.setText(testDisplayName);


            // A load still running is cancelled and any progress dialog dismissed before a new one
            // starts, so only one task fills SessionHolder's list.
            if (mTask != null) {
                if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mTask.cancel(true);
                    CommonUtils.dismissProgressDialog();
                }
                mTask = null;
            }
            mTask = new LoadTestTask();
            mTask.execute();

        } else
            finish();

    }

    /**
     * Kept so loadTestBundle and onDestroy can cancel an unfinished load.
     */
    private LoadTestTask mTask;

    /**
     * Loads in the background the section rows for the tab strip, the question list into
     * SessionHolder and the remaining seconds for the countdown; onPostExecute then builds the
     * pager, number strip, marks and timer from them.
     */
    private class LoadTestTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Section rows from getSectionsForAssignment; the questions themselves go to SessionHolder
         * through fetchQuestionPaper.
         */
        ArrayList<QuestionAttempt> questions;
        @Override
        protected void onPreExecute() {
            // Submit is disabled during loading in test mode, since submitTest indexes the
            // question list and the strip adapter, which do not exist yet; onPostExecute enables
            // it again.
            if (testMode) {
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.4f);
            }
            correctMarkText.setVisibility(View.GONE);
            negativeMarkText.setVisibility(View.GONE);

        }

        @Override
        protected Integer doInBackground(Void... params) {

            questions = DataManager.getInstance(DynamicTestDisplayActivity.this).open(getResources()
                    .getString(R.string.roboasses_db_name)).getSectionsForAssignment(onlineAssignmentId, true);

            // In test mode the freshly fetched questions replace earlier stored attempts for this
            // device id (deleted only when the new list is non-empty), are saved as the new
            // attempt, and the assignment is marked started. Non-test mode only fetches.
            if (testMode) {
                fetchQuestionPaper();
                ArrayList<QuestionAttempt> questionAttempts = SessionHolder.getInstance().getQuestionList();
                if (questionAttempts.size() > 0)
                    DataManager.getInstance(DynamicTestDisplayActivity.this).open(getResources().getString(R.string.roboasses_db_name)).deleteStudentAttempts(testStartedDeviceId);

                DataManager.getInstance(DynamicTestDisplayActivity.this).open(getResources().getString(R.string.roboasses_db_name)).saveQuestionAnswers(questionAttempts, testStartedDeviceId, testStartedPaperId, false);
                DataManager.getInstance(DynamicTestDisplayActivity.this).open(getResources()
                        .getString(R.string.roboasses_db_name)).updateTestStatus("started", onlineAssignmentId);
            } else {
                fetchQuestionPaper();
            }

            String lapsedTimeRecord = DataManager.getInstance(DynamicTestDisplayActivity.this).open(getResources()
                    .getString(R.string.roboasses_db_name)).getAnswerSummary(testStartedDeviceId);

            // Remaining time is duration minus the first underscore-separated field of the answer
            // summary, read after the writes above. Example: duration 1800 and summary "600_..."
            // give 1200. An empty summary, a first field of 0 or a field that fails to parse leave
            // the full duration; no lower bound is applied.
            if (lapsedTimeRecord.isEmpty())
                return duration;
            else {
                String[] lapsedTimeValues = lapsedTimeRecord.split("_");
                int timerDuration = duration;
                try {
                    if (Integer.parseInt(lapsedTimeValues[0]) != 0)
                        timerDuration = duration - Integer.parseInt(lapsedTimeValues[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return timerDuration;
            }
        }

        @Override
        protected void onPostExecute(Integer timeDuration) {

            super.onPostExecute(timeDuration);

            mMTProgressBar.setVisibility(View.GONE);
            // Without a text solution the solution button is shown dimmed and disabled.
            if (!isTextSolution) {
                mTvPDF.setEnabled(false);
                mTvPDF.setAlpha(0.4f);
            }
            if (testMode) {
                bottomTestLayout.setVisibility(View.VISIBLE);
                bottomAnswerLayout.setVisibility(View.GONE);
            } else {
                helpText.setVisibility(View.GONE);
            }
            questionIndicatorList.setVisibility(View.VISIBLE);

            findViewById(R.id.marks_container).setVisibility(View.VISIBLE);
            subjectTabRecycler.setVisibility(View.VISIBLE);
            // Tabs appear only when section rows exist; setHelpSteps reads this visibility, so it
            // is settled here before the walkthrough starts below.
            if (questions != null && questions.size() > 0) {

                subjectTabRecycler.setVisibility(View.VISIBLE);
                subjectTabAdapter.setTabs(questions);
                subjectTabAdapter.notifyDataSetChanged();
            } else {
                subjectTabRecycler.setVisibility(View.GONE);
            }

            // In test mode the timer label is set first; the clock starts here only when the
            // walkthrough is off, otherwise onHelpNext or onHelpDismissed start it when the
            // walkthrough ends, so reading help costs no test time.
            if (testMode) {

                AlwaysOnTop.startAlwaysOnTop(DynamicTestDisplayActivity.this);

                updateTimer(timeDuration);
                if (!PrefUtils.getBoolean("pref_key_is_help_show_dynamic_test_display_page", true, DynamicTestDisplayActivity.this)) {
                    startCountDown();
                }

                if (PrefUtils.getBoolean("pref_key_is_help_show_dynamic_test_display_page", true, DynamicTestDisplayActivity.this)) {
                    setHelpSteps();
                    showHelp();
                }

                submitButton.setAlpha(1);
                submitButton.setEnabled(true);

            }

            // With no questions the activity finishes; otherwise the number strip and the pager
            // are both built over the same SessionHolder list.
            if (SessionHolder.getInstance().getQuestionList() != null && SessionHolder.getInstance().getQuestionList().size() > 0) {
                mAdapter = new QuestionAdapter(DynamicTestDisplayActivity.this, DynamicTestDisplayActivity.this, false, true);
                mRecyclerView.setAdapter(mAdapter);


                pagerAdapter = new QuestionPagerAdapter(DynamicTestDisplayActivity.this);
                ArrayList<QuestionAttempt> list = SessionHolder.getInstance().getQuestionList();
                pagerAdapter.setData(list, testMode, mTvNext);
                questionViewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                // The first page is selected 100 ms after the adapter is set.
                questionViewPager.postDelayed(new Runnable() {
                    public void run() {
                        questionViewPager.setCurrentItem(0);
                    }
                }, 100);
                // Section sequences are 1-based with 0 meaning none: sequence 2 selects tab index
                // 1.
                if (SessionHolder.getInstance().getQuestionList().get(0).getSectionSequence() != 0) {
                    subjectTabAdapter.setSelectedTab((SessionHolder.getInstance().getQuestionList().get(0).getSectionSequence() - 1));
                    subjectTabRecycler.smoothScrollToPosition(0);
                }
                correctMarkText.setVisibility(View.VISIBLE);
                correctMarkText.setText(String.format(getResources().getString(R.string.dyn_test_correct_mark), SessionHolder.getInstance().getQuestionList().get(0).getRightAns()));
                negativeMarkText.setVisibility(View.VISIBLE);
                negativeMarkText.setText(String.format(getResources().getString(R.string.dyn_test_negative_mark), SessionHolder.getInstance().getQuestionList().get(0).getWrongAns()));

                // Page changes are the main save point in test mode. Value 1 in
                // onPageScrollStateChanged is ViewPager's dragging state, so the position is noted
                // as a swipe begins.
                questionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int position) {
                        if (position == 1)
                            previousPosition = currentPosition;
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page being left gets its seconds added, is marked skipped with no
                        // option order when it has no selection, and is saved; the new page's time
                        // counts from the reset startTime.
                        previousPosition = currentPosition;
                        currentPosition = position;
                        if (testMode) {

                            updateTimeSpent(previousPosition);

                            if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(previousPosition).getUserSelectedOption())) {
                                SessionHolder.getInstance().getQuestionList().get(previousPosition).setIsSkip(true);
                                SessionHolder.getInstance().getQuestionList().get(previousPosition).setIsSubmit(false);
                                SessionHolder.getInstance().getQuestionList().get(previousPosition).setUserAnswerOptionOrder("");
                            }
                            saveQuestion(previousPosition);
                        }
                        mAdapter.setSelectedPosition(position);
                        mAdapter.notifyDataSetChanged();
                        // The mark-for-review button's text and colours follow the new question's
                        // flag.
                        if (SessionHolder.getInstance().getQuestionList().get(currentPosition).isMarkForReview()) {
                            markForReviewButton.setTextColor(Color.WHITE);
                            markForReviewButton.setText(getResources().getString(R.string.unmark_review));
                            CommonUtils.setPressableBackground(DynamicTestDisplayActivity.this, markForReviewButton, 1, R.color.unmark_review, R.color.gray, R.color.unmark_review, R.color.gray);
                        } else {
                            markForReviewButton.setTextColor(getResources().getColor(R.color.test_display_selcted_question_color));
                            markForReviewButton.setText(getResources().getString(R.string.mark_for_review));
                            CommonUtils.setPressableBackground(DynamicTestDisplayActivity.this, markForReviewButton, 1, R.color.white, R.color.gray, R.color.test_display_selcted_question_color, R.color.test_display_selcted_question_color);
                        }

                        // The tab strip follows the section of the question now shown.
                        if (SessionHolder.getInstance().getQuestionList().get(position).getSectionSequence() != 0) {
                            subjectTabAdapter.setSelectedTab((SessionHolder.getInstance().getQuestionList().get(position).getSectionSequence() - 1));

                            subjectTabRecycler.smoothScrollToPosition((SessionHolder.getInstance().getQuestionList().get(position).getSectionSequence() - 1));
                        }

                        updateNavigationButtons();
                        mRecyclerView.smoothScrollToPosition(position);
                        correctMarkText.setText(String.format(getResources().getString(R.string.dyn_test_correct_mark), SessionHolder.getInstance().getQuestionList().get(position).getRightAns()));
                        negativeMarkText.setText(String.format(getResources().getString(R.string.dyn_test_negative_mark), SessionHolder.getInstance().getQuestionList().get(position).getWrongAns()));

                    }
                });
                // In non-test mode the first question's answer and time are shown at once; later
                // pages refresh them through updateNavigationButtons.
                if (!testMode)
                    showCorrectAnswer();
            } else {
                finish();
            }
        }
    }

    /**
     * Numbers the walkthrough after the timer: with the section strip visible, sections is 3 and
     * question numbers through submit run 4 to 8; without it they run 3 to 7. HELP_SUBMIT is also
     * the last step onHelpNext shows before starting the clock.
     */
    private void setHelpSteps() {

        if (subjectTabRecycler.getVisibility() == View.VISIBLE) {
            HELP_SECTIONS = 3;

            HELP_QUESTION_NO = 4;

            HELP_MARK_FOR_REVIEW_CONTAINER = 5;

            HELP_MARKFOR_REVIEW = 6;

            HELP_SKIP = 7;

            HELP_SUBMIT = 8;


        } else {

            HELP_QUESTION_NO = 3;

            HELP_MARK_FOR_REVIEW_CONTAINER = 4;

            HELP_MARKFOR_REVIEW = 5;

            HELP_SKIP = 6;

            HELP_SUBMIT = 7;

        }
    }

    /**
     * Closes out the current question as a page change would, marking it skipped when empty,
     * crediting its time and saving it, then scores the whole test. The confirmation flag is false
     * only when the countdown ends.
     */
    private void submitTest(boolean showConfirmationDialog) {
        if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(currentPosition).getUserSelectedOption())) {
            SessionHolder.getInstance().getQuestionList().get(currentPosition).setIsSkip(true);
            SessionHolder.getInstance().getQuestionList().get(currentPosition).setIsSubmit(false);
            SessionHolder.getInstance().getQuestionList().get(currentPosition).setUserAnswerOptionOrder("");
        }
        mAdapter.notifyDataSetChanged();
        updateTimeSpent(mAdapter.getSelectedPosition());
        saveQuestion(mAdapter.getSelectedPosition());
        correctMarkText.setText(String.format(getResources().getString(R.string.dyn_test_correct_mark), SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).getRightAns()));
        negativeMarkText.setText(String.format(getResources().getString(R.string.dyn_test_negative_mark), SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).getWrongAns()));
        completeTest(showConfirmationDialog);
    }

    /**
     * Scores every question in SessionHolder's list. A skipped question earns its skip mark, or 0
     * when that text is empty; an answered one earns calculateMarks and counts right when
     * isAnswerCorrect agrees. Wrong answers are not counted directly but derived from the totals.
     */
    private void completeTest(boolean showConfirmationDialog) {


        int timeSpentInSec = 0, rightCount = 0, skippedCount = 0;
        float currentMarks, obtainedMarks = 0;
        QuestionAttempt questionItem;

        for (int index = 0; index < SessionHolder.getInstance().getQuestionList().size(); index++) {
            questionItem = SessionHolder.getInstance().getQuestionList().get(index);

            timeSpentInSec += questionItem.getQuestionDuration();
            // The three-part test reduces to: skip flag set, or selection empty. A question with a
            // selection but the skip flag still set counts as skipped and earns no answer marks.
            if (questionItem.isSkip() || (TextUtils.isEmpty(questionItem.getUserSelectedOption()) && !questionItem.isSkip()) ||
                    (!TextUtils.isEmpty(questionItem.getUserSelectedOption()) && questionItem.isSkip())
                    ) {
                skippedCount += 1;
                currentMarks = !TextUtils.isEmpty(questionItem.getSkipMarks()) ? Float.parseFloat(questionItem.getSkipMarks()) : 0;
                obtainedMarks += currentMarks;
            }

            if (!TextUtils.isEmpty(questionItem.getUserSelectedOption()) && !questionItem.isSkip()) {
                obtainedMarks += calculateMarks(questionItem);

                if (isAnswerCorrect(questionItem))
                    rightCount += 1;

            }
        }
        // Reported time is the smaller of the allowed time (duration plus lapsedTime) and the
        // summed per-question seconds: 1800 allowed with 1950 summed reports 1800, and 1200 summed
        // reports 1200.
        int finalTimeSpent = duration + lapsedTime;
        if (finalTimeSpent > timeSpentInSec)
            finalTimeSpent = timeSpentInSec;

        final int rightCountFinal = rightCount;
        final float obtainedMarksFinal = obtainedMarks;
        final int skippedCountFinal = skippedCount;
        final int finalTimeSpentt = finalTimeSpent;

        // Wrong is the question total minus right and skipped: 10 questions with 6 right and 3
        // skipped give 1 wrong. The total comes from the bundle's NoofQuestion, falling back to
        // the list size; parseInt throws on non-numeric text.
        if (noOfQuestion == null)
            noOfQuestion = String.valueOf(SessionHolder.getInstance().getQuestionList().size());
        final int wrongCount = Integer.parseInt(noOfQuestion) - rightCountFinal - skippedCountFinal;
        if (showConfirmationDialog) {

            // This path waits for Yes and writes in submitResult's background task; No only closes
            // the dialog and the test goes on with the clock still running.
            final Dialog dialog = new Dialog(DynamicTestDisplayActivity.this, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.test_result_alert_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();

            TextView alertSubTitle = (TextView) dialog.findViewById(R.id.testAlertSubtitle);
            final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
            final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
            LinearLayout alertLayout = (LinearLayout) dialog.findViewById(R.id.test_result_alert_dialog);
            int stroke_width = 2;
            float[] radii = {8, 8, 8, 8, 8, 8, 8, 8};
            Drawable mSelectedDrawable = CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff")
                    , radii, stroke_width, Color.parseColor("#ffffff"));

            alertLayout.setBackground(mSelectedDrawable);

            CommonUtils.setTypeface2(this, alertSubTitle, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, btnNo, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, btnYes, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(this, dialog.findViewById(R.id.testAlertTitle), getString(R.string.opensans_regular_2));

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            if (noOfQuestion == null)
                noOfQuestion = String.valueOf(SessionHolder.getInstance().getQuestionList().size());


            // The subtitle appears only when some questions are skipped and names their count.
            if (skippedCountFinal == 0) {
                alertSubTitle.setVisibility(View.GONE);
            } else {
                alertSubTitle.setVisibility(View.VISIBLE);
                alertSubTitle.setText(String.format(getResources().getString(R.string.test_alert_subtitle), String.valueOf(skippedCountFinal)));

            }

            btnYes.setOnClickListener(new ViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    submitResult(finalTimeSpentt, rightCountFinal, skippedCountFinal, obtainedMarksFinal, wrongCount, dialog);

                }
            });

        } else {
            // The countdown path writes synchronously on the main thread, passing true where
            // submitResult passes false as the last argument. The done flag is set first so
            // onPause and onStop skip their logging and saving as the activity finishes.
            PrefUtils.setBoolean("pref_key_test_done", true, DynamicTestDisplayActivity.this);
            AlwaysOnTop.stopAlwaysOnTop(this);

            DataManager.getInstance(this).open(getResources().getString(R.string.roboasses_db_name))
                    .updateTestResult(rightCount, skippedCount, obtainedMarks, wrongCount, testCode, onlineAssignmentId, testStartedDeviceId, "0", noOfAttempts, String.valueOf(finalTimeSpent), dateFormat.format(new Date()), true);
            DataManager.getInstance(this).open(getResources()
                    .getString(R.string.roboasses_db_name)).updateTestStatus("finished", onlineAssignmentId);

            Intent intent = new Intent(this, DynamicReportActivity.class);
            intent.putExtra("total_marks", totalMarks);
            intent.putExtra("obtained_marks", String.valueOf(obtainedMarks));
            intent.putExtra("no_of_question", String.valueOf(SessionHolder.getInstance().getQuestionList().size()));
            intent.putExtra("no_of_attempts", String.valueOf(noOfAttempts));
            intent.putExtra("skipped", String.valueOf(skippedCount));
            intent.putExtra("time_spend", String.valueOf(finalTimeSpent));
            intent.putExtra("right_ans_count", String.valueOf(rightCount));
            intent.putExtra("wrong_ans_count", String.valueOf(wrongCount));
            intent.putExtra("testTypeCode", testTypeCode);
            intent.putExtra("testCode", testCode);
            intent.putExtra("solutionStatus", solutionStatus);
            intent.putExtra("QuestionPaperCode", questionCode);
            intent.putExtra("Duration", duration);
            intent.putExtra("ProductContentCode", productContentCode);
            intent.putExtra("isAvSolution", isAvSolution);
            intent.putExtra("isTextSolution", isTextSolution);
            intent.putExtra("testDisplayName", testDisplayName);
            intent.putExtra("testStartedDeviceID", testStartedDeviceId);
            intent.putExtra("testStartedPaperID", testStartedPaperId);
            intent.putExtra("onlineAssignmentId", onlineAssignmentId);
            intent.putExtra("isRandom", mIsRandom);
            finish();
            startActivity(intent);
        }

    }

    /**
     * Shows one walkthrough bubble for helpStep, anchored to the view that step describes, with
     * this activity as the dialog's listener. The last step, HELP_SUBMIT, changes the button text,
     * flags the bubble as last and passes false for the hide option. A step matching none gets no
     * anchor, empty texts and pointer 0.
     */
    private void showHelp() {

        View anchorView = null;
        int step = helpStep;
        int pointer = 1;
        String title = "", next = getResources().getString(R.string.next), body = "";
        boolean isLast = false;
        boolean isHideHelp = PrefUtils.getBoolean("pref_key_is_help_show_dynamic_test_display_page", true, DynamicTestDisplayActivity.this);
        if (step == HELP_TEST_NAME) {
            anchorView = mTvTestName;
            title = getResources().getString(R.string.test_name);
            body = getResources().getString(R.string.test_name_desc);
        } else if (step == HELP_TIMER) {
            anchorView = progressBar;
            title = getResources().getString(R.string.timer);
            body = getResources().getString(R.string.timer_desc);
            pointer = 0;
        } else if (step == HELP_SECTIONS) {
            anchorView = subjectTabRecycler;
            title = getResources().getString(R.string.help_section);
            body = getResources().getString(R.string.help_section_desc);
        } else if (step == HELP_QUESTION_NO) {
            anchorView = mRecyclerView;
            title = getResources().getString(R.string.question_no);
            body = getResources().getString(R.string.question_no_desc);
        } else if (step == HELP_MARK_FOR_REVIEW_CONTAINER) {
            anchorView = marksIconContainer;
            title = getResources().getString(R.string.markreview_cotainer);
            body = getResources().getString(R.string.markreview_cotainer_desc);
        } else if (step == HELP_MARKFOR_REVIEW) {
            anchorView = markForReviewButton;
            title = getResources().getString(R.string.markreview);
            body = getResources().getString(R.string.markreview_desc);
        } else if (step == HELP_SKIP) {
            anchorView = skipButton;
            title = getResources().getString(R.string.skip);
            body = getResources().getString(R.string.skip_desc);
        } else if (step == HELP_SUBMIT) {
            anchorView = submitButton;
            title = getResources().getString(R.string.submit);
            body = getResources().getString(R.string.submit_desc);
            next = getResources().getString(R.string.gotit);
            pointer = 1;
            isLast = true;
            isHideHelp = false;
        } else {
            pointer = 0;
        }
        CommonUtils.showCustomDialog(this, anchorView, title, next, body, isLast, isHideHelp, pointer, this, PrefUtils.getBoolean("pref_key_is_help_skip_show_dynamic_test_display_page", false, DynamicTestDisplayActivity.this));

    }

    /**
     * Answer panel for the current question in non-test mode: hides the test buttons, shows the
     * back button, formats the correct answer by question type and shows the question's recorded
     * seconds.
     */
    private void showCorrectAnswer() {

        timeSpendText.setText(getResources().getString(R.string.time_spend));
        bottomTestLayout.setVisibility(View.INVISIBLE);
        bottomAnswerLayout.setVisibility(View.VISIBLE);
        mTvBackButton.setVisibility(View.VISIBLE);
        String insterAnswerText = String.format(getResources().getString(R.string.correct_answer_placeholder), SessionHolder.getInstance().getQuestionList()
                .get(currentPosition).getAnswerText());
        // Single-choice answer text is a 1-based option number passed to
        // CommonUtils.indexToLetterA; parseInt throws if it is not numeric. Boolean and unlisted
        // types show the raw answer text.
        if (SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionType().equals(
                AppScreen.QuestionType.SINGLECHOICE.toString()))
            insterAnswerText = String.format(getResources().getString(R.string.correct_answer_placeholder),
                    CommonUtils.indexToLetterA(Integer.parseInt(SessionHolder.getInstance().getQuestionList().get(currentPosition).getAnswerText())));
        else if (SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionType().equals(
                AppScreen.QuestionType.BOOLEANCHOICE.toString()))
            insterAnswerText = String.format(getResources().getString(R.string.correct_answer_placeholder), SessionHolder.getInstance().getQuestionList()
                    .get(currentPosition).getAnswerText());
        else if (SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionType().equals(
                AppScreen.QuestionType.MULTICHOICE.toString())) {
            String answerText = SessionHolder.getInstance().getQuestionList().get(currentPosition).getAnswerText();
            // Digits 1 to 6 become A to F throughout the text, so "1,3" shows as "A,C"; higher
            // digits stay, and "10" would show as "A0".
            answerText = SessionHolder.getInstance().getQuestionList().get(currentPosition).getAnswerText().replaceAll("1", "A").replaceAll("2", "B").replaceAll("3", "C")
                    .replaceAll("4", "D").replaceAll("5", "E").replaceAll("6", "F");
            insterAnswerText = String.format(getResources().getString(R.string.correct_answer_placeholder), answerText);
        } else if (SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionType().equals(
                AppScreen.QuestionType.MATCHCOLUMN.toString())) {
            String answerText = SessionHolder.getInstance().getQuestionList().get(currentPosition).getAnswerText();
            if (!TextUtils.isEmpty(answerText)) {

                // Each non-empty entry at index i becomes the label indexToLetterA(i + 1), an
                // arrow and the entry with colons turned into commas, followed by " ; ". The
                // trailing separator is then cut and digits 1 to 6 become P to U, so entries "2"
                // and "1:3" end as " L1->Q ; L2->P,R", where L1 and L2 are the labels.
                String[] userAnsArray = answerText.split(",");

                answerText = " ";
                for (int index = 0; index < userAnsArray.length; index++) {
                    if (!userAnsArray[index].isEmpty())
                        answerText += CommonUtils.indexToLetterA(index + 1) + "->" + userAnsArray[index].replace(":", ",") + " ; ";
                }

                answerText = answerText.substring(0, answerText.length() - 3).replace("1", "P").replace("2", "Q").replace("3", "R").replace("4", "S").replace("5", "T").replace("6", "U");
            }
            insterAnswerText = answerText;
        }

        mTvCorrectAns.setText(insterAnswerText);
        // Shows the stored seconds for this question as mm:ss: 125 s becomes "02:05". The ring
        // shows the same seconds as a fraction of totalTimeCountInMilliseconds, or of the test
        // duration when no timer has run.
        if (SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionDuration() == 0) {
            mTvShowTime.setText("00:00");
            progressBar.setProgress(0f);

        } else {
            String time = String.format("%02d", Long.parseLong(String.valueOf(SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionDuration())) / 60) + ":" +
                    String.format("%02d", Long.parseLong(String.valueOf(SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionDuration())) % 60);
            mTvShowTime.setText(time);

            long timeSpent = Long.parseLong(String.valueOf(SessionHolder.getInstance().getQuestionList().get(currentPosition).getQuestionDuration()));

            long totalSeconds = totalTimeCountInMilliseconds > 0 ? totalTimeCountInMilliseconds / 1000 : duration;
            float percent = totalSeconds > 0 ? 1.0f / (float) totalSeconds : 0f;

            progressBar.setProgress(percent * timeSpent);

        }
    }

    /**
     * Every control shares onClick; the previous arrow is wired only on the tablet layout, where
     * it is also styled.
     */
    private void setClickListeners() {
        if (!CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this)) {

            mTvPrevious.setOnClickListener(this);
        }
        mTvNext.setOnClickListener(this);
        mTvBackButton.setOnClickListener(this);
        mTvPDF.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        marksIconContainer.setOnClickListener(this);
        markForReviewButton.setOnClickListener(this);
        helpText.setOnClickListener(this);


    }

    /**
     * Locks rotation to the sensor's portrait or landscape pair to suit the chosen layout, colours
     * the status bar on API 21 and later, and makes the window fullscreen.
     */
    private void setOrientationAndStatusBar() {

        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this) || CommonUtils.isPortraitModeEnabled(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(getResources().getColor(R.color.course_test_statusbar));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Converts the remaining seconds to milliseconds for the countdown and shows them as minutes
     * and seconds: 1200 gives "20:00" above "min". It also sets the 30-second blink threshold, so
     * it must run before startCountDown.
     */
    private void updateTimer(int timeDuration) {
        long time = timeDuration * 1000;
        totalTimeCountInMilliseconds = time;
        timeBlinkInMilliseconds = 30 * 1000;
        String timer = String.format("%02d", timeDuration / 60) + ":" +
                String.format("%02d", timeDuration % 60);
        mTvShowTime.setText(timer + "\nmin");

    }

    /**
     * Starts a countdown over totalTimeCountInMilliseconds that ticks every 500 ms and submits the
     * test without confirmation when it ends.
     */
    private void startCountDown() {

        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 500) {

            // Fixed when this timer is created, so after a restart the ring measures from the
            // restart point: started with 600000 ms left, a tick at 540000 ms shows 60 × 1/600 =
            // 0.1.
            long totalSeconds =
                    totalTimeCountInMilliseconds / 1000;
            float percent = 1.0f /
                    (float) (totalTimeCountInMilliseconds / 1000);

            @Override
            public void onTick(long millisUntilFinished) {

                // Saved on every tick so onResume can restart from the time left.
                totalTimeCountInMilliseconds = millisUntilFinished;
                // While the pause preference is true the timer cancels itself; onResume clears the
                // preference and starts a new one.
                if (PrefUtils.getBoolean("pref_pause_test_notification", false, DynamicTestDisplayActivity.this)) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                } else {
                    long seconds = millisUntilFinished / 1000;
                    long timeSpentInSeconds = totalSeconds - seconds;

                    long timeEnd = seconds % 60;

                    float progress = percent * timeSpentInSeconds;
                    progressBar.setProgress(progress);

                    mTvShowTime.setTextAppearance(getApplicationContext(), R.style.boldText);
                    if (millisUntilFinished < timeBlinkInMilliseconds) {
                        mTvShowTime.setTextAppearance(getApplicationContext(), R.style.boldText);
                        if (blink)
                            mTvShowTime.setVisibility(View.VISIBLE);
                        else
                            mTvShowTime.setVisibility(View.INVISIBLE);

                        blink = !blink;
                    }

                    // Remaining time as mm:ss: 125400 ms left gives 125 s and "02:05".
                    String time = String.format("%02d", seconds / 60) + ":" +
                            String.format("%02d", timeEnd);
                    mTvShowTime.setText(time);
                }
            }

            @Override
            public void onFinish() {
                // Time is up: submitTest(false) saves the current question and writes the results
                // without asking.
                submitTest(false);
                // Restores the label in case the last blink left it invisible.
                mTvShowTime.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Stops the clock; the null lets the help callbacks start a new one later.
     */
    private void cancelCountDown() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Replaces SessionHolder's question list with the questions for this test code, started paper
     * id and assignment, passing the bundle's random flag; called from LoadTestTask's background
     * thread.
     */
    private void fetchQuestionPaper() {
        SessionHolder.getInstance().setQuestionList(DataManager.getInstance(this).open(getResources()
                .getString(R.string.roboasses_db_name)).getQuestionsForTest(String.valueOf(testCode), testStartedPaperId, onlineAssignmentId, false, mIsRandom, this));
    }

    /**
     * Shows the current question's explanation in a WebView inside a bottom-anchored dialog; the
     * HTML is built on a background thread and loaded when ready.
     */
    private void showSolutionDialog() {

        boolean isMobile = false;
        if (CommonUtils.isMobileUserAgent(this) || CommonUtils.isPortraitModeEnabled(this))
            isMobile = true;

        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        // Clearing the dim flag keeps the question visible behind the dialog.
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.test_textual_solution);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        dialog.show();

        RelativeLayout textSolutionExplLayout = (RelativeLayout) dialog.findViewById(R.id.textexplcontainer);
        final WebView textSolutionWebView = (WebView) dialog.findViewById(R.id.textexplwebview);
        configureWebView(textSolutionWebView);
        TextView crossIcon = (TextView) dialog.findViewById(R.id.tvclosetextexpl);
        crossIcon.setBackground(CommonUtils.createOvalDrawable(Color.TRANSPARENT, Color.BLACK, 2));

        CommonUtils.setTextViewStyle(this, crossIcon, "x", Color.BLACK, -1, isMobile ? 15 : 25);
        float[] radii = {8, 8, 8, 8, 8, 8, 8, 8};
        Drawable mSelectedDrawable = CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff")
                , radii, 2, Color.parseColor("#ffffff"));

        textSolutionExplLayout.setBackground(mSelectedDrawable);

        final boolean mobileFlag = isMobile;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(Void... params) {
                // Before KitKat the page is written to a file and loaded by file URL; later
                // versions load the string directly with the asset folder as base URL so asset
                // references resolve.
                String data = buildHtml(SessionHolder.getInstance().getQuestionList().get(currentPosition).getExplanation(), mobileFlag);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    CommonUtils.writeTestFile(DynamicTestDisplayActivity.this, data, getResources().getString(R.string.test_html_file_name));
                return data;
            }

            @Override
            protected void onPostExecute(String data) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    textSolutionWebView.loadUrl("file:///" + getExternalFilesDir(null) + File.separator + "TEST" + File.separator + getResources().getString(R.string.test_html_file_name));
                else
                    textSolutionWebView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

            }
        }.execute();

        CommonUtils.setPressableBackground(this, crossIcon, 1, R.color.transparent_bg, R.color.transparent_bg, R.color.white, R.color.white);
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * On the tablet layout the arrows and skip are first enabled, then the previous arrow hides on
     * the first question, and the next arrow hides and skip disables on the last; a one-question
     * test matches only the first case. On mobile only the next control is handled. In non-test
     * mode it also refreshes the answer panel.
     */
    private void updateNavigationButtons() {

        if (!CommonUtils.isMobileUserAgent(this) && !CommonUtils.isPortraitModeEnabled(this)) {
            mTvPrevious.setVisibility(View.VISIBLE);
            skipButton.setEnabled(true);
            mTvNext.setVisibility(View.VISIBLE);
            if (mAdapter.getSelectedPosition() == 0) {
                mTvPrevious.setVisibility(View.INVISIBLE);
            } else if ((mAdapter.getSelectedPosition()) == mAdapter.getItemCount() - 1) {
                mTvNext.setVisibility(View.INVISIBLE);
                skipButton.setEnabled(false);
            }
        } else
            mTvNext.setVisibility(View.VISIBLE);
        if (!testMode)
            showCorrectAnswer();

    }

    private String getFontFaceStyles() {

        StringBuilder builder = new StringBuilder();
        builder.append("@font-face {font-family:\"symbol\";");
        builder.append("src: url(\"file:///android_asset/fonts/symbol.ttf\");}\n");
        builder.append("@font-face {font-family:\"Rupee Foradian\";");
        builder.append("src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");}");
        return builder.toString();
    }


    /**
     * Wraps explanation markup in a page using the mobile or tablet stylesheet plus style.css and
     * jQuery. Extra font faces are declared only when the text names one of the two Akruti fonts,
     * in any letter case. The explanation is inserted as-is, so its own markup renders.
     */
    private String buildHtml(String test, Boolean isMobile) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html>");
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        if (isMobile)
            builder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template.css\" type=\"text/css\" />");
        else
            builder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/mt_template_tablet.css\" type=\"text/css\" />");

        builder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />");
        // The delimiter comes from the product preference, with the resource value as default.
        String delimeter = PrefUtils.getString("pref_product_delimeter", getResources().getString(R.string.mathjax_default_dbdelimeter), this);

        if (test.toLowerCase().contains("akrutidevnatraj") || test.toLowerCase().contains("akruti_marathi")) {

            builder.append("<style type=\"text/css\">" + "\n"
                    + "@font-face {font-family:\"Renfrew\";" + "\n"
                    + "src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}" + "\n" +
                    "@font-face {font-family:\"Akruti\";" + "\n"
                    + "src: url(\"file:///android_asset/fonts/AakritiRegular.ttf\");}" + "\n" +
                    "@font-face {font-family:\"Akruti_Marathi\";" + "\n"
                    + "src: url(\"file:///android_asset/fonts/AKRUTI_L.ttf\");}" + "\n" +
                    "@font-face {font-family:\"akrutidevnatraj\";" + "src: url(\"file:///android_asset/fonts/akrutidevnatrajnormal.ttf\");}" + "\n"
            );

            builder.append(getFontFaceStyles());

            builder.append("\n");
            builder.append("</style>");
        }

        builder.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");
        // Text containing the delimiter gets the MathJax configuration and a 3000 ms fade-in;
        // other text appears at once.
        if (test.contains(delimeter)) {
            builder.append(CommonUtils.buildMathJaxConfig(delimeter));
            builder.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(3000);\n" +
                    "});</script>");

        } else {
            builder.append("<script>\n" +
                    "$(document).ready(function(){\n" +
                    "        $(\"#div1\").fadeIn(0);\n" +
                    "});</script>");
        }
        builder.append("</head>");
        builder.append("<body>");
        builder.append("<form id='sampleform'>");
        builder.append("<h3>");
        // The div starts hidden and is revealed by the fade-in script. The size comes from
        // getDimension, converted from device pixels to CSS pixels.
        builder.append("<div id=\"div1\" style=\"font-size:" + (getResources().getDimension(R.dimen.test_display_question_text_size) / getResources().getDisplayMetrics().density) + "px;display:none;\">" + test + "</div>");
        builder.append("</h3>");
        builder.append("</form>");
        builder.append("</body></html>");
        return builder.toString();
    }

    /**
     * Moves from the question at oldPosition to the one at position. In test mode an empty
     * question being left is marked skipped and its selection cleared before its time is credited;
     * when the page actually changes, setting the pager runs onPageSelected, which saves the
     * question being left.
     */
    @Override
    public void onSelectionChanged(int position, int oldPosition) {

        QuestionAttempt questionItem;

        questionItem = SessionHolder.getInstance().getQuestionList().get(oldPosition);
        if (TextUtils.isEmpty(questionItem.getUserSelectedOption()) && testMode) {
            SessionHolder.getInstance().getQuestionList().get(oldPosition).setIsSkip(true);
            SessionHolder.getInstance().getQuestionList().get(oldPosition).setIsSubmit(false);
            SessionHolder.getInstance().getQuestionList().get(oldPosition).setUserAnswerOptionOrder("");
            SessionHolder.getInstance().getQuestionList().get(oldPosition).setUserSelectedOption("");
        }
        // Time is credited to the question being left, not the newly selected one.
        updateTimeSpent(oldPosition);
        mAdapter.setSelectedPosition(position);
        questionViewPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        previousPosition = currentPosition;
        currentPosition = position;
        updateNavigationButtons();
        correctMarkText.setText(String.format(getResources().getString(R.string.dyn_test_correct_mark), SessionHolder.getInstance().getQuestionList().get(position).getRightAns()));
        negativeMarkText.setText(String.format(getResources().getString(R.string.dyn_test_negative_mark), SessionHolder.getInstance().getQuestionList().get(position).getWrongAns()));

    }

    /**
     * Previous, next and skip compute a target position and fall through to the pager move at the
     * end; every other control acts and returns.
     */
    @Override
    public void onClick(View v) {

        int position;

        if (v == mTvPrevious) {
            if (mAdapter.getSelectedPosition() <= -1)
                return;

            if (mAdapter.getSelectedPosition() != 0) {
                position = mAdapter.getSelectedPosition() - 1;
            } else
                position = mAdapter.getSelectedPosition();
        } else if (v == mTvNext) {
            // Skip is enabled again on each Next; on the last question Next stays put and disables
            // skip.
            skipButton.setEnabled(true);

            if (mAdapter.getSelectedPosition() >= mAdapter.getItemCount())
                return;
            // on the last question stay there and disable skipping
            if (mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1) {
                position = mAdapter.getSelectedPosition();
                skipButton.setEnabled(false);

            } else {
                position = mAdapter.getSelectedPosition() + 1;

            }
        } else if (v == skipButton) {

            // On the last question skip does nothing. Otherwise the answer, option order and
            // multiple-choice list are cleared, the question is flagged skipped, and its
            // mark-for-review flag is dropped only when an answer was present, before moving to
            // the next question.
            if (mAdapter.getSelectedPosition() >= mAdapter.getItemCount() - 1)
                return;
            if (mAdapter.getSelectedPosition() == mAdapter.getItemCount() - 1) {
                position = mAdapter.getSelectedPosition();

            } else {
                SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setIsSkip(true);
                SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setIsSubmit(false);
                if (!TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).getUserSelectedOption())) {
                    SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setIsMarkForReview(false);
                }
                SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setUserAnswerOptionOrder("");
                SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setUserSelectedOption("");
                SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setMultipleSelectedOption(null);
                position = mAdapter.getSelectedPosition() + 1;
            }
        } else if (v == markForReviewButton) {

            // Toggles the mark-for-review flag and restyles the button; nothing is saved here,
            // since the flag is stored when the question is left.
            if (!SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).isMarkForReview()) {
                SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setIsMarkForReview(true);
                markForReviewButton.setTextColor(Color.WHITE);
                markForReviewButton.setText(getResources().getString(R.string.unmark_review));
                CommonUtils.setPressableBackground(this, markForReviewButton, 1, R.color.unmark_review, R.color.gray, R.color.unmark_review, R.color.gray);

            } else {
                SessionHolder.getInstance().getQuestionList().get(mAdapter.getSelectedPosition()).setIsMarkForReview(false);
                markForReviewButton.setTextColor(getResources().getColor(R.color.test_display_selcted_question_color));
                markForReviewButton.setText(getResources().getString(R.string.mark_for_review));
                CommonUtils.setPressableBackground(this, markForReviewButton, 1, R.color.white, R.color.gray, R.color.test_display_selcted_question_color, R.color.test_display_selcted_question_color);

            }
            mAdapter.notifyDataSetChanged();

            return;

        } else if (v == submitButton) {
            submitTest(true);
            return;
        } else if (v == mTvPDF) {

            // With no explanation a toast appears; otherwise an analytics event is tracked before
            // the dialog opens.
            if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(currentPosition).getExplanation())) {
                Toast.makeText(getApplication(), getResources().getString(R.string.al_no_explanation),
                        Toast.LENGTH_LONG).show();
            } else {
                HashMap<String, Object> props = new HashMap<>();
                props.put("Action_performed", "test_solution_viewed");
                props.put("test_name", testDisplayName);
                props.put("Text_solution_clicked", "Yes");
                CommonUtils.trackEvent(this, props, "Test");
                showSolutionDialog();
            }
            return;
        } else if (v == mTvBackButton) {
            onBackPressed();
            return;
        } else if (v == marksIconContainer) {

            // Toggles the right drawer; the icon rotates forward on open and back on close.
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                marksIconContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45_reverse));
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
                marksIconContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45));
            }
            return;
        } else if (v == helpText) {
            // Restarts the walkthrough at step 1 with step numbers recomputed for the current tab
            // visibility.
            helpStep = 1;
            setHelpSteps();
            showHelp();
            return;
        } else {
            return;
        }

        // Setting the page runs onPageSelected, which in test mode credits and saves the question
        // being left.
        questionViewPager.setCurrentItem(position);

        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Removes the given fragment in a committed transaction; onBackPressed uses it to drop the
     * drawer fragment.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * Cancels an unfinished load. In test mode it also stops the clock and the overlay and clears
     * SessionHolder's bundle and question list, so a later launch cannot pick them up; in non-test
     * mode onBackPressed clears the list instead.
     */
    @Override
    protected void onDestroy() {
        CommonUtils.dismissProgressDialog();
        if(mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
                CommonUtils.dismissProgressDialog();
            }
            mTask = null;
        }
        if (testMode) {
            cancelCountDown();
            AlwaysOnTop.stopAlwaysOnTop(this);
            SessionHolder.getInstance().setBundle(null);
            if (SessionHolder.getInstance().getQuestionList() != null) {
                SessionHolder.getInstance().getQuestionList().clear();
                SessionHolder.getInstance().setQuestionList(null);

            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        isInForeground = false;
        // PAUSE is logged only while a test is still in progress.
        if (testMode && !PrefUtils.getBoolean("pref_key_test_done", false, this))
            logEvent("PAUSE");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
        // When the pause preference is true the running timer cancelled itself on a tick; here the
        // preference is cleared and a fresh timer starts from the saved remaining milliseconds,
        // provided a timer had been created.
        if (PrefUtils.getBoolean("pref_pause_test_notification", false, this)) {

            PrefUtils.setBoolean("pref_pause_test_notification", false, this);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                startCountDown();
            }

        }

        if (testMode)
            logEvent("RESUME");

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        // A test in progress that leaves the screen gets its current question credited and saved
        // here, since no page change will do it; skipped once the done flag is set after
        // submission.
        if (testMode && !PrefUtils.getBoolean("pref_key_test_done", false, this)) {

            updateTimeSpent(currentPosition);
            if (TextUtils.isEmpty(SessionHolder.getInstance().getQuestionList().get(currentPosition).getUserSelectedOption())) {
                SessionHolder.getInstance().getQuestionList().get(currentPosition).setIsSkip(true);
                SessionHolder.getInstance().getQuestionList().get(currentPosition).setIsSubmit(false);
                SessionHolder.getInstance().getQuestionList().get(currentPosition).setUserAnswerOptionOrder("");
            }

            saveQuestion(currentPosition);
        }

        super.onStop();
    }

    @Override
    public void onItemSelected(int position, int oldPosition) {
        // Jumping to the chosen page runs onPageSelected's save; the drawer then closes with the
        // reverse rotation if it is open.
        questionViewPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            marksIconContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45_reverse));
        }
    }

    @Override
    public void onViewBound(ContentItem contentItem, Boolean isDownloading, LinearLayout container) {
        //Do’t delete
    }

    @Override
    public void onSyncStart(SyncItem syncItem) {
        //Do’t delete

    }

    @Override
    public void onSyncEnd(SyncItem syncItem) {
        //Do’t delete
    }

    @Override
    public void onPositionClick(Object obj, int position) {
        // A section tab tap selects the tab and jumps to the question whose 1-based getQuestionNo
        // the tapped item carries: question number 11 opens page 10. The pager and the number
        // strip are both set directly.
        subjectTabAdapter.setSelectedTab(position);
        subjectTabRecycler.smoothScrollToPosition(position);
        Animation slideOutAnimation = AnimationUtils.loadAnimation(this,
                android.R.anim.slide_out_right);
        questionViewPager.startAnimation(slideOutAnimation);
        QuestionAttempt questionItem = (QuestionAttempt) obj;
        questionViewPager.setCurrentItem(questionItem.getQuestionNo() - 1);
        pagerAdapter.notifyDataSetChanged();
        mAdapter.setSelectedPosition(questionItem.getQuestionNo() - 1);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(questionItem.getQuestionNo() - 1);
    }

    @Override
    public void onFilterApplied(boolean refresh, QuestionAdapter mAdapter) {
        // The parameter shadows the field, so this.mAdapter is the strip that gets refreshed. The
        // icon animation follows the refresh flag the same way onClick animates opening and
        // closing the drawer.
        this.mAdapter.notifyDataSetChanged();
        if (refresh)
            marksIconContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45));
        else
            marksIconContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_45_reverse));

    }

    @Override
    public void onHelpNext(boolean isSkipHelp) {
        // Skipping help records the skip preference and turns the walkthrough off for later
        // visits. helpStep then advances: steps up to HELP_SUBMIT are shown, and moving past it
        // starts the countdown if none exists. With the section strip, tapping on from step 8 sets
        // helpStep to 9 and starts the clock.
        if (isSkipHelp) {
            PrefUtils.setBoolean("pref_key_is_help_skip_show_dynamic_test_display_page", true, DynamicTestDisplayActivity.this);
            if (PrefUtils.getBoolean("pref_key_is_help_show_dynamic_test_display_page", true, DynamicTestDisplayActivity.this))
                PrefUtils.setBoolean("pref_key_is_help_show_dynamic_test_display_page", false, DynamicTestDisplayActivity.this);
        }
        helpStep++;
        if (helpStep != 0 && helpStep <= HELP_SUBMIT) {
            showHelp();
        }
        if (helpStep > HELP_SUBMIT) {
            if (countDownTimer == null)
                startCountDown();
        }
    }
    
    @Override
    public void onHelpDismissed() {
        // Dismissing the walkthrough starts the clock if none exists and turns help off for later
        // visits.
        if (countDownTimer == null)
            startCountDown();
        PrefUtils.setBoolean("pref_key_is_help_show_dynamic_test_display_page", false, DynamicTestDisplayActivity.this);
    }

    public void onHelpHideChanged(boolean isHideHelp) {
        // The preference stores whether to show help, the inverse of the hide option.
        PrefUtils.setBoolean("pref_key_is_help_show_dynamic_test_display_page", !isHideHelp, DynamicTestDisplayActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a test, so it ends only by submitting or by the timer. In
        // non-test mode the activity finishes, the shared question list is emptied, the adapters
        // refresh and the drawer fragment is removed.
        if (testMode)
            return;
        super.onBackPressed();
        if (SessionHolder.getInstance().getQuestionList() != null) {
            SessionHolder.getInstance().getQuestionList().clear();
            SessionHolder.getInstance().setQuestionList(null);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
            if (mNavigationDrawerFragment != null)
                replaceFragment(mNavigationDrawerFragment);
        }
    }
}
