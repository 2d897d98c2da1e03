/*
 * Runs one test or review from start to finish. onCreate reads the extras, and LoadTestTask puts
 * the question list into SessionHolder, where the pages, the number strip and every method here
 * share the same QuestionAttempt objects. Each page change first calls leaveQuestion for the page
 * being left, which credits its time and marks it skipped if it has no answer. The submit button,
 * the back key and the timer all lead to submit, which scores the list. submit then either saves a
 * TestPaper through SaveResultTask or sends the answers one at a time to the server before opening
 * the score screen.
 */
package com.quanenia.roboassessment.test;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.database2.SqliteDataStore;
import com.quanenia.model.ContentItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.TestPaper;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.adapter.QuestionAdapter;
import com.quanenia.roboassessment.test.adapter.QuestionPagerAdapter;
import com.quanenia.roboassessment.testomania.TestScoreActivity;
import com.quanenia.session.SessionHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Shows a chapter, lecture or module test from the product database (or a Testomania test handed
 * over in SessionHolder) one question a page, takes the answers and stores the result. With isTest
 * false it reviews the last finished attempt: each question with the chosen and the right answer.
 * The question pages are QuestionWebViews, which keep the answers in SessionHolder's question list.
 */
public class TestDisplayActivity extends AppCompatActivity implements View.OnClickListener, LayoutCallback {

    private TextView titleText, timeText, previousText, nextText, correctAnswerText, yourAnswerText;
    private Button skipButton, submitButton;
    private LinearLayout bottomTestLayout, bottomAnswerLayout;
    private RecyclerView questionNumbers;
    private ViewPager questionPager;
    private QuestionAdapter numberAdapter;
    private QuestionPagerAdapter pagerAdapter;
    private CountDownTimer countDownTimer;

    private String questionCode, testCode, productContentCode, noOfQuestion, totalMarks, testTypeCode,
            testDisplayName, testomaniaPropertyId;
    /**
     * duration is in minutes, since the timer is given duration * 60 seconds. currentPosition
     * changes only in the page listener, after leaveQuestion has run for the old page.
     */
    private int duration, currentPosition;
    private boolean testMode;
    /**
     * Marks when timing of the current question began. leaveQuestion adds the elapsed whole
     * seconds and restarts it, so no interval is counted twice.
     */
    private long startTime;
    /**
     * Kept so that onTick and onFinish write it and showTime reads it.
     */
    private int secondsLeft;

    /** Attempts are stamped to the second, so two attempts of one day keep their order. */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_display);

        titleText = (TextView) findViewById(R.id.title);
        timeText = (TextView) findViewById(R.id.txtTime);
        previousText = (TextView) findViewById(R.id.txtPrevious);
        nextText = (TextView) findViewById(R.id.txtNext);
        correctAnswerText = (TextView) findViewById(R.id.txtCorrectAnswer);
        yourAnswerText = (TextView) findViewById(R.id.txtYourAnswer);
        skipButton = (Button) findViewById(R.id.btnSkip);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        bottomTestLayout = (LinearLayout) findViewById(R.id.lnrBottomTest);
        bottomAnswerLayout = (LinearLayout) findViewById(R.id.lnrBottomAnswer);
        questionNumbers = (RecyclerView) findViewById(R.id.recyclerView);
        // The question numbers run in one horizontal strip above the pager.
        questionNumbers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        questionPager = (ViewPager) findViewById(R.id.question_view_pager);

        previousText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.backbutton).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no test to load, and every field below would stay null, so the
        // screen closes straight away.
        if (extras == null) {
            finish();
            return;
        }
        questionCode = extras.getString("QuestionCode");
        duration = extras.getInt("Duration");
        testCode = extras.getString("TestCode");
        productContentCode = extras.getString("ProductContentCode");
        noOfQuestion = extras.getString("NoofQuestion");
        totalMarks = extras.getString("TotalMarks");
        testTypeCode = extras.getString("testTypeCode");
        testDisplayName = extras.getString("testDisplayName");
        testomaniaPropertyId = extras.getString("testomaniaPropertyId");
        // A Testomania test comes with its questions in SessionHolder and is always taken.
        testMode = extras.getBoolean("isTest") || testomaniaPropertyId != null;
        titleText.setText(testDisplayName);

        // Until the load finishes the pager and number strip have no adapters, so nothing here may
        // touch them before onPostExecute.
        new LoadTestTask().execute();
    }

    /** Reads the questions off the main thread, then shows them. */
    private class LoadTestTask extends AsyncTask<Void, Void, ArrayList<QuestionAttempt>> {

        @Override
        protected ArrayList<QuestionAttempt> doInBackground(Void... params) {
            // The Testomania list is returned as already set, not read from the database.
            if (testomaniaPropertyId != null) {
                return SessionHolder.getInstance().getQuestionList();
            }
            SqliteDataStore store = DataManager.getInstance(TestDisplayActivity.this).getDatabase(CommonUtils.getProductDbName(TestDisplayActivity.this), false);
            if (testMode) {
                return store.getQuestionsByCodes(questionCode);
            }
            // Review: the summary is "best,first,last,attempts,first id,last id"; the last attempt's
            // answers are joined to the paper's questions.
            String summary = store.getTestScoreSummary(productContentCode, CommonUtils.getUserCode(TestDisplayActivity.this));
            // For a summary such as "8,5,8,3,11,17", values[4] is "11" and values[5] is "17", the
            // first and last attempt ids passed to getTestQuestions. With fewer than six parts
            // there is no attempt to join, so the plain questions are shown.
            String[] values = summary.split(",");
            if (values.length < 6) {
                return store.getQuestionsByCodes(questionCode);
            }
            TestPaper attempts = store.getTestQuestions(values[4], values[5], questionCode, testTypeCode);
            ArrayList<QuestionAttempt> questions = attempts.getQuestionLastAttemptList();
            if (questions != null) {
                // Copying the stored answer into the selected option lets the review pages and
                // showAnswers read it from the same field that test mode fills.
                for (QuestionAttempt question : questions) {
                    question.setUserSelectedOption(question.getAttemptedAns());
                }
            }
            return questions;
        }

        @Override
        protected void onPostExecute(ArrayList<QuestionAttempt> questions) {
            // A null or empty list leaves nothing to show. The toast and finish happen before
            // SessionHolder is touched.
            if (questions == null || questions.isEmpty()) {
                CommonUtils.showToast(TestDisplayActivity.this, getString(R.string.msg_question_notavl_offline), Toast.LENGTH_LONG, Gravity.CENTER);
                finish();
                return;
            }
            // From here on, every method reads the questions from SessionHolder rather than this
            // parameter.
            SessionHolder.getInstance().setQuestionList(questions);
            // Only when the caller gave no count does the number of loaded questions stand in.
            if (noOfQuestion == null) {
                noOfQuestion = String.valueOf(questions.size());
            }
            numberAdapter = new QuestionAdapter(TestDisplayActivity.this, TestDisplayActivity.this, false, true);
            questionNumbers.setAdapter(numberAdapter);
            pagerAdapter = new QuestionPagerAdapter(TestDisplayActivity.this);
            // The pages are editable in test mode; in review they show the chosen and right answers.
            pagerAdapter.setData(questions, testMode, nextText);
            questionPager.setAdapter(pagerAdapter);
            questionPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // This must run before currentPosition changes, or the time and skip mark
                    // would go to the page just opened.
                    leaveQuestion(currentPosition);
                    currentPosition = position;
                    numberAdapter.setSelectedPosition(position);
                    numberAdapter.notifyDataSetChanged();
                    updateNavigation();
                }
            });
            if (testMode) {
                bottomTestLayout.setVisibility(View.VISIBLE);
                bottomAnswerLayout.setVisibility(View.GONE);
                startTime = System.currentTimeMillis();
                // For example, a 30-minute test counts down from 1800 seconds.
                startCountDown(duration * 60);
            } else {
                bottomTestLayout.setVisibility(View.GONE);
                bottomAnswerLayout.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
            }
            // Sets the arrows, the skip button and, in review, the answers for the first page.
            updateNavigation();
        }
    }

    /**
     * In test mode the time on the question is credited to it, and a question left without an
     * answer is recorded as skipped, as the online test screen does.
     */
    private void leaveQuestion(int position) {
        if (!testMode) {
            return;
        }
        // Needs the list in SessionHolder and a valid position. Both hold once onPostExecute has
        // run.
        QuestionAttempt question = SessionHolder.getInstance().getQuestionList().get(position);
        // For example, leaving 42.9 seconds after startTime adds 42, because integer division
        // drops the fraction.
        question.setQuestionDuration(question.getQuestionDuration() + (int) ((System.currentTimeMillis() - startTime) / 1000));
        startTime = System.currentTimeMillis();
        if (question.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
            // Multi-choice picks are scored as the sorted, comma-joined option numbers.
            ArrayList<String> picks = question.getMultipleSelectedOption();
            if (picks != null && !picks.isEmpty()) {
                // Sorting makes the order of taps irrelevant, so picks "3" then "1" become "1,3",
                // to be matched against the stored key.
                Collections.sort(picks);
                question.setUserSelectedOption(TextUtils.join(",", picks));
            } else {
                // No picks clears the option, so the check below marks the question skipped.
                question.setUserSelectedOption("");
            }
        }
        // This applies to every question type, so any question left without a choice counts as
        // skipped.
        if (TextUtils.isEmpty(question.getUserSelectedOption())) {
            markSkipped(question);
        }
    }

    /**
     * Clears every answer field as well as setting the flags, so a skipped question carries no
     * earlier pick into scoring.
     */
    private static void markSkipped(QuestionAttempt question) {
        question.setIsSkip(true);
        question.setIsSubmit(false);
        question.setUserSelectedOption("");
        question.setUserAnswerOptionOrder("");
        question.setMultipleSelectedOption(null);
    }

    private void updateNavigation() {
        int last = SessionHolder.getInstance().getQuestionList().size() - 1;
        previousText.setVisibility(currentPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        nextText.setVisibility(currentPosition == last ? View.INVISIBLE : View.VISIBLE);
        // On the last question there is nothing to skip to, and onClick guards the same bound.
        skipButton.setEnabled(currentPosition != last);
        questionNumbers.scrollToPosition(currentPosition);
        if (!testMode) {
            showAnswers(SessionHolder.getInstance().getQuestionList().get(currentPosition));
        }
    }

    /** Review: the right answer and the one chosen in the last attempt, as option letters. */
    private void showAnswers(QuestionAttempt question) {
        correctAnswerText.setText(String.format(getString(R.string.correct_answer_placeholder), answerLabel(question, question.getAnswerText())));
        String chosen = question.getUserSelectedOption();
        yourAnswerText.setText(String.format(getString(R.string.test_your_answer_placeholder),
                TextUtils.isEmpty(chosen) ? getString(R.string.test_not_answered) : answerLabel(question, chosen)));
    }

    /**
     * Empty answers give "". Single choice maps the option number through indexToLetterA.
     * Multi-choice replaces digits 1 to 6, so "1,3" becomes "A,C". Other types are shown as
     * stored.
     */
    private static String answerLabel(QuestionAttempt question, String answer) {
        if (TextUtils.isEmpty(answer)) {
            return "";
        }
        if (question.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            return CommonUtils.indexToLetterA(CommonUtils.parseIntSafe(answer));
        }
        if (question.getQuestionType().equals(AppScreen.QuestionType.MULTICHOICE.toString())) {
            return answer.replace("1", "A").replace("2", "B").replace("3", "C")
                    .replace("4", "D").replace("5", "E").replace("6", "F");
        }
        return answer;
    }

    private void startCountDown(int seconds) {
        secondsLeft = seconds;
        showTime();
        // Ticks each second. onTick gets the milliseconds left, whole seconds of which are shown.
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                secondsLeft = (int) (millisUntilFinished / 1000);
                showTime();
            }

            @Override
            public void onFinish() {
                // When the time is up the test is submitted as it stands.
                secondsLeft = 0;
                showTime();
                // Credits the open question and marks it skipped if needed, then submits without
                // the confirm dialog.
                leaveQuestion(currentPosition);
                submit();
            }
        }.start();
    }

    private void showTime() {
        // For example, 125 seconds shows as "02:05".
        timeText.setText(String.format("%02d:%02d", secondsLeft / 60, secondsLeft % 60));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch checks its bound. setCurrentItem fires the page listener, which runs
        // leaveQuestion for the page left.
        if (id == R.id.txtPrevious && currentPosition > 0) {
            questionPager.setCurrentItem(currentPosition - 1);
        } else if (id == R.id.txtNext && currentPosition < SessionHolder.getInstance().getQuestionList().size() - 1) {
            questionPager.setCurrentItem(currentPosition + 1);
        } else if (id == R.id.btnSkip && currentPosition < SessionHolder.getInstance().getQuestionList().size() - 1) {
            // Clears any pick before moving. The listener then credits the time spent on it.
            markSkipped(SessionHolder.getInstance().getQuestionList().get(currentPosition));
            questionPager.setCurrentItem(currentPosition + 1);
        } else if (id == R.id.btnSubmit) {
            // Closing the current question first makes the dialog's skip count include it. The
            // strip is redrawn to show the new states.
            leaveQuestion(currentPosition);
            numberAdapter.notifyDataSetChanged();
            confirmSubmit();
        } else if (id == R.id.backbutton) {
            onBackPressed();
        }
    }

    /** A tapped question number: the pager moves there (the page listener records the one left). */
    @Override
    public void onSelectionChanged(int position, int previousPosition) {
        questionPager.setCurrentItem(position);
    }

    @Override
    public void onViewBound(ContentItem item, Boolean isTest, LinearLayout layout) {
    }

    /**
     * Uses the same test as submit, so the number in the dialog matches the number scored as
     * skipped.
     */
    private int skippedCount() {
        int skipped = 0;
        for (QuestionAttempt question : SessionHolder.getInstance().getQuestionList()) {
            if (question.isSkip() || TextUtils.isEmpty(question.getUserSelectedOption())) {
                skipped++;
            }
        }
        return skipped;
    }

    private void confirmSubmit() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.test_result_alert_dialog);
        // A transparent window lets the layout's own background shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        TextView subtitle = (TextView) dialog.findViewById(R.id.testAlertSubtitle);
        int skipped = skippedCount();
        // The note on unanswered questions shows only when there are some.
        if (skipped == 0) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(String.format(getString(R.string.test_alert_subtitle), String.valueOf(skipped)));
        }
        dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is closed before scoring, since submit may finish the activity.
                submit();
            }
        });
        dialog.show();
    }

    /**
     * Scores the answers: an unanswered or skipped question earns its skip marks, an answered one
     * its right or wrong marks. The attempt goes to the product database as not yet synced, or
     * for Testomania to the server, which computes the result.
     */
    private void submit() {
        // Cancelling here stops onFinish from submitting a second time after a manual submit.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        ArrayList<QuestionAttempt> questions = SessionHolder.getInstance().getQuestionList();
        int right = 0, skipped = 0, timeSpent = 0;
        float obtained = 0;
        for (QuestionAttempt question : questions) {
            timeSpent += question.getQuestionDuration();
            // Each question records its right-answer marks as its marks.
            question.setQuestionmarks(question.getRightAns());
            if (question.isSkip() || TextUtils.isEmpty(question.getUserSelectedOption())) {
                skipped++;
                question.setIsSkip(true);
                question.setAttemptedAns("");
                // Empty skip marks count as 0. For example, with right "4", wrong "-1" and skip
                // "0", three right, one wrong and one skipped give 4*3 - 1 + 0 = 11.
                obtained += TextUtils.isEmpty(question.getSkipMarks()) ? 0 : Float.parseFloat(question.getSkipMarks());
            } else {
                question.setAttemptedAns(question.getUserSelectedOption());
                boolean correct = isAnswerCorrect(question);
                question.setIsAnswerCorrect(correct);
                if (correct) {
                    right++;
                    obtained += Float.parseFloat(question.getRightAns());
                } else if (!TextUtils.isEmpty(question.getWrongAns())) {
                    obtained += Float.parseFloat(question.getWrongAns());
                }
            }
        }
        // For Testomania the local totals are not saved. The per-question fields set above, such
        // as attemptedAns and isSkip, travel with each question instead.
        if (testomaniaPropertyId != null) {
            sendTestomaniaAnswers(0);
            return;
        }
        TestPaper paper = new TestPaper();
        paper.setStudentUserCode(CommonUtils.getUserCode(this));
        paper.setCenterCode(PrefUtils.getString("pref_uservo_productvo_centercode", "", this));
        // The batch is the user's own when one is stored, as the test lists read it.
        String batchCode = PrefUtils.getString("pref_user_batch_code", "", this);
        paper.setBatchCode(TextUtils.isEmpty(batchCode) ? PrefUtils.getString("pref_uservo_productvo_batchcode", "", this) : batchCode);
        paper.setProductCode(CommonUtils.getProductCode(this));
        paper.setProductContentCode(productContentCode);
        paper.setTestCode(testCode);
        paper.setTestTypeCode(testTypeCode);
        // The paper's duration is in minutes as given, while the attempt duration is the summed
        // seconds spent on the questions.
        paper.setPaperTotalDuration(duration);
        paper.setTestAttemptDuration(String.valueOf(timeSpent));
        paper.setPaperTotalMarks(totalMarks);
        paper.setPaperTotalQuestion(noOfQuestion);
        paper.setObtainedMarks(obtained);
        paper.setRightAnswerCount(right);
        paper.setSkipQuestionCount(skipped);
        // Wrong is whatever is neither right nor skipped. For example, 5 questions with 3 right
        // and 1 skipped give 1.
        paper.setWrongAnswerCount(questions.size() - right - skipped);
        float total = TextUtils.isEmpty(totalMarks) ? 0 : Float.parseFloat(totalMarks);
        // For example, 11 out of 20 gives 55. Empty or zero total marks give 0 instead of
        // dividing.
        paper.setPercentage(total > 0 ? obtained * 100 / total : 0);
        paper.setTestAttemptDate(dateFormat.format(new Date()));
        paper.setQuestionList(questions);
        new SaveResultTask(paper).execute();
    }

    /** Single choice ignores case; a true/false key "true" is answered "1"; others match as stored. */
    private static boolean isAnswerCorrect(QuestionAttempt question) {
        // Only answered questions reach here, so the chosen option is non-empty. A null key
        // becomes "", which then matches nothing.
        String chosen = question.getUserSelectedOption().trim();
        String key = question.getAnswerText() == null ? "" : question.getAnswerText().trim();
        if (question.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString())) {
            return chosen.equalsIgnoreCase(key);
        }
        if (question.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
            // For example, key "TRUE" matches chosen "1", and key "false" matches chosen "0".
            return (key.equalsIgnoreCase("true") ? "1" : "0").equals(chosen);
        }
        // Multi-choice and other types must match exactly, for example the sorted "1,3".
        return chosen.equals(key);
    }

    /**
     * Writes the attempt off the main thread. Only after the write are the done flags set and the
     * screen closed.
     */
    private class SaveResultTask extends AsyncTask<Void, Void, Void> {
        private final TestPaper paper;

        SaveResultTask(TestPaper paper) {
            this.paper = paper;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DataManager.getInstance(TestDisplayActivity.this).getDatabase(CommonUtils.getProductDbName(TestDisplayActivity.this), false).saveTestResult(paper);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The test lists reload their rows for this test type when they come back.
            PrefUtils.putBoolean("pref_key_test_done", true, TestDisplayActivity.this);
            PrefUtils.putString("pref_key_test_type_done", testTypeCode, TestDisplayActivity.this);
            finish();
        }
    }

    /** Sends the answers one after the other; after the last, the server's result is shown. */
    private void sendTestomaniaAnswers(final int index) {
        // Each call sends one question. Success starts the call for the next index, so with 3
        // questions indexes 0, 1 and 2 are sent, and index 3 opens the score screen.
        final ArrayList<QuestionAttempt> questions = SessionHolder.getInstance().getQuestionList();
        if (index == 0) {
            // The progress dialog opens once, on the first call, and stays up for the whole chain.
            CommonUtils.showProgressDialog(getString(R.string.please_wait), this);
        }
        if (index == questions.size()) {
            CommonUtils.dismissProgressDialog();
            Intent intent = new Intent(this, TestScoreActivity.class);
            intent.putExtra("totalMarks", totalMarks);
            intent.putExtra("testomaniaPropertyId", testomaniaPropertyId);
            startActivity(intent);
            finish();
            return;
        }
        ApiManager.getInstance(this).getApi().fetchTestomaniaQuestion(questions.get(index),
                AppScreen.RequestType.USER_TESTOMANIA_QUESTION_DETAILS, new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem item) {
                        sendTestomaniaAnswers(index + 1);
                    }

                    // A failure stops the chain where it is. The dialog closes and the server's
                    // message, or a generic one, is shown, and this screen stays open.
                    @Override
                    public void onSyncEnd(SyncItem item) {
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(TestDisplayActivity.this, item == null || TextUtils.isEmpty(item.getName())
                                ? getString(R.string.generic_error) : item.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                });
    }

    /** A test is left only by submitting it (or when its time is up); a review closes. */
    @Override
    public void onBackPressed() {
        // In a test, back records the current question and asks to submit instead of closing.
        if (testMode) {
            leaveQuestion(currentPosition);
            confirmSubmit();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a running timer from submitting after the screen is gone, and any open
        // progress dialog is closed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        CommonUtils.dismissProgressDialog();
        super.onDestroy();
    }
}
