/*
 * Runs a test's answer-sheet screen inside a right-side drawer. It loads the test's questions into
 * the shared SessionHolder list and shows them in a vertical list, with a horizontal section tab
 * strip when sections exist. It also shows how many questions are answered. Each time a question
 * changes, ScoreComputeTask recounts the answered questions, rewrites each answer as one string,
 * adds the elapsed seconds to the changed question and saves its result to the local database.
 * Confirming the submit dialog records the test as finished and uploads unsynced data. setupTest
 * must run before the drawer is used, and the host must implement OnTestActionListener.
 */
package com.quanenia.roboassessment.dynamicTest.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanenia.session.SessionHolder;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionBundle;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.TestAttempt;
import com.quanenia.response.DynamicTestResponse;
import com.quanenia.roboassessment.R;
import com.quanenia.roboassessment.callback.IntCallback;
import com.quanenia.roboassessment.callback.PositionCallback;
import com.quanenia.roboassessment.dynamicTest.adapter.OmrQuestionAdapter;
import com.quanenia.roboassessment.dynamicTest.adapter.SectionTabAdapter;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lorritra.customdialog.DialogListener;
import lorritra.listener.AlertListener;
import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, index-change, tab-position, help-dialog and alert listener. The
 * adapters and dialogs created here receive `this` and call straight back into these methods. All
 * state lives in fields that UI callbacks and background tasks share with SessionHolder's question
 * list.
 */
public class DynamicTestOMRFragement extends Fragment implements View.OnClickListener, IntCallback, PositionCallback, DialogListener, AlertListener {

    /**
     * Added to the host's reported time spent to form the score string stored when the test is
     * finished.
     */
    int baseScore;
    /**
     * Passed unchanged to updateTestResult when the test is finished.
     */
    int attemptNumber;
    protected SectionTabAdapter subjectTabAdapter;
    RecyclerView subjectTabList;
    LinearLayoutManager subjectTabLayoutManager;
    /**
     * Set in onAttach and cleared in onDetach. Callbacks that fire after detach see null here.
     */
    private DynamicTestOMRFragement.OnTestActionListener mListener;
    Button submitButton;
    ProgressBar progressBar;
    /**
     * Set by setupTest. When false, onStop never saves the last changed question.
     */
    private boolean mIsShowOMR;
    private DrawerLayout mDrawerLayout;
    /**
     * View looked up in the activity by setupTest. isDrawerOpen asks the drawer layout about this
     * view.
     */
    private View mFragmentContainerView;
    private OmrQuestionAdapter mOMRAdapter;
    private RecyclerView mOMRList;
    /**
     * Start, in epoch milliseconds, of the interval charged to the next changed question. It is
     * reset by recordStartTime, by each score computation, by updateProgress and when the help
     * walkthrough ends.
     */
    long startTime;
    /**
     * Index of the question last reported through onIndexChanged. -1 means none has been reported
     * yet, which makes onStop skip its save.
     */
    int lastIndex = -1;
    /**
     * Passed by setupTest and possibly null. showResultDialog fills it with the loaded question
     * count in that case.
     */
    String totalQuestions;
    String studentId, subjectCode, paperCode, testName;
    /**
     * Keys the section, question, status and unsynced-data lookups in the test data manager.
     */
    int testId;
    private boolean isTest;
    int timeLimit;
    /**
     * Help step numbers are assigned by setHelpSteps and compared against helpStep. A step whose
     * number is never assigned stays 0, and helpStep never equals 0 because it starts at 1 and
     * only increases.
     */
    private int HELP_SUBMIT;
    DragScrollBar omrScrollBar;
    /**
     * The most recently started score task, kept so that a newer index change can cancel it before
     * it reports.
     */
    ScoreComputeTask scoreTask;
    /**
     * Set once the user confirms submission. After that, onStop no longer saves the current
     * question.
     */
    boolean testSubmitted = false;
    private int HELP_OPTIONS;
    private int HELP_SECTIONS;
    /**
     * 1-based position in the help walkthrough. setHelpSteps resets it and onHelpNext advances it.
     */
    int helpStep = 1;
    private android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;
    /**
     * Target view that the options step of the help walkthrough points at.
     */
    View helpContainer;

    /**
     * Contract the host activity must fulfil. getTimeSpent must return a decimal integer string,
     * because the submit paths pass it to Integer.parseInt and a non-numeric value throws
     * NumberFormatException there.
     */
    public interface OnTestActionListener {
        public void onTestEnded();
        public String getTimeSpent();
        void onOmrVisibilityChanged(boolean isOpen);
    }

    /**
     * Restarts the timing interval. Time before this call is not charged to any question.
     */
    public void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Binds every view used elsewhere and attaches the section tab adapter with a horizontal
     * layout. It must run before setListeners, showHelp and the load task in onActivityCreated,
     * all of which read these fields.
     */
    private void initViews(View rootView) {
        mOMRList = (RecyclerView) rootView.findViewById(R.id.omr_list);
        omrScrollBar = (DragScrollBar) rootView.findViewById(R.id.dragScrollBar);
        com.turingtechnologies.materialscrollbar.FastScrollerUtil.initHeaderScroller(mOMRList);
        subjectTabList = (RecyclerView) rootView.findViewById(R.id.recyclerView_subject_tab);

        subjectTabAdapter = new SectionTabAdapter(getActivity(),this,true);
        subjectTabList.setHasFixedSize(true);
        subjectTabLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        subjectTabList.setLayoutManager(subjectTabLayoutManager);
        subjectTabList.setAdapter(subjectTabAdapter);

        submitButton = (Button) rootView.findViewById(R.id.btnendtwst);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_test_end);
        // Placeholder progress that stays shown until the load task in onActivityCreated sets the
        // real answered ratio.
        progressBar.setProgress(20);
        mOMRList.setHasFixedSize(true);
        helpContainer = rootView.findViewById(R.id.option_help_container);
        // Creating a new RecyclerView.LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            // Overriding smoothScrollToPosition makes smooth scrolls on the question list settle
            // with the target row snapped to the start (top) of the list.
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                startSmoothScroll(new com.nshmura.snappysmoothscroller.SnappySmoothScroller.Builder().setPosition(position)
                        .setSnapType(com.nshmura.snappysmoothscroller.SnapType.START)
                        .setScrollVectorDetector(new com.nshmura.snappysmoothscroller.LinearLayoutScrollVectorDetector(this))
                        .build(recyclerView.getContext()));
            }
        };

        // Assign layout manager to the RecyclerView
        mOMRList.setLayoutManager(mLayoutManager);
    }

    /**
     * Called with the index of the question just changed. The index is recorded for onStop, and a
     * fresh ScoreComputeTask is started so that the answer count and the saved result reflect that
     * change.
     */
    @Override
    public void onIndexChanged(int currentIndex) {
        lastIndex = currentIndex;
        // cancel(false) does not interrupt a computation that is already running, so its save
        // still completes. Only its onPostExecute is dropped.
        if (scoreTask != null && scoreTask.getStatus() != AsyncTask.Status.FINISHED) {
            scoreTask.cancel(false);
        }
        scoreTask = null;
        scoreTask = new ScoreComputeTask();
        // The Integer[] becomes the raw task's params array unchanged, because an Integer[] is
        // already an Object[]. That is why doInBackground can cast params back to Integer[]. By
        // default, execute runs tasks one after another on AsyncTask's serial executor.
        scoreTask.execute(new Integer[]{currentIndex});
    }

    /**
     * Raw AsyncTask whose single parameter is the changed question's index and whose result is the
     * number of answered questions. doInBackground runs off the UI thread and mutates shared
     * SessionHolder questions and startTime. onPostExecute updates the progress views on the UI
     * thread.
     */
    public class ScoreComputeTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return computeScore((Integer[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Not called for a task cancelled before it finishes, so only the latest task updates
            // the progress bar and button text.
            updateProgress((Integer)o);
        }

        /**
         * Converts the answered count into a percentage and button label. For example, 7 answered
         * out of 20 gives (int)(7/20.0*100) = 35 and the text "7/20  Submit". An empty question
         * list divides by zero in double arithmetic, and the cast turns NaN into 0.
         */
        protected void updateProgress(Integer o) {
            int v = SessionHolder.getInstance().getQuestionList().size();
            progressBar.setProgress((int) (o / (double) v * 100));
            submitButton.setText((o + "/" + v) + "  Submit");
            startTime = System.currentTimeMillis();
        }

        /**
         * Walks every question in the session list. A question counts as answered according to its
         * type, and the answer of multi-choice, fill-in-the-blank and match-column questions is
         * rebuilt into one string in userSelectedOption. It then charges elapsed time to the
         * question at index[0] and saves that question only. Types other than the five checked
         * here are neither counted nor rewritten.
         */
        protected Integer computeScore(Integer... index) {
            int count = 0;

            for (QuestionAttempt vo : SessionHolder.getInstance().getQuestionList()) {
                // Single-choice and boolean questions count when an option is set and is not the
                // "-1" marker. Their stored answer is left as is.
                if (vo.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString()) || vo.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
                    if (TextUtils.isEmpty(vo.getUserSelectedOption()) || vo.getUserSelectedOption().equalsIgnoreCase("-1")) {
                        continue;
                    }
                    count++;
                } else if (vo.getQuestionType().equals(AppScreen.QuestionType.MULTICHOICE.toString())) {
                    String joinedOptions = "";
                    // Any non-empty selection counts. The list returned by the question is sorted
                    // in place and joined with commas, so a selection of ["C", "A"] is stored as
                    // "A,C".
                    ArrayList<String> multipleSelectedOptions = vo.getMultipleSelectedOption();
                    if (multipleSelectedOptions != null && multipleSelectedOptions.size() > 0) {
                        count++;
                        Collections.sort(multipleSelectedOptions);
                        if (multipleSelectedOptions.size() > 1) {
                            for (int k = 0; k < multipleSelectedOptions.size(); k++) {
                                joinedOptions = joinedOptions + (k == multipleSelectedOptions.size() - 1 ? multipleSelectedOptions.get(k) : multipleSelectedOptions.get(k) + ",");
                            }
                            joinedOptions = joinedOptions.trim();
                        } else {
                            joinedOptions = joinedOptions + multipleSelectedOptions.get(0);
                        }
                    }
                    // Runs even when nothing is selected. In that case an empty string replaces
                    // whatever answer the question held before.
                    vo.setUserSelectedOption(joinedOptions);

                } else if (vo.getQuestionType().equals(AppScreen.QuestionType.FIB.toString())) {
                    // Maps blank index to the chosen value, with -1 marking an unfilled blank. The
                    // question counts as answered as soon as one blank holds anything other than
                    // -1.
                    HashMap<Integer, Integer> hashMapValues = vo.getHashMapFIBValues();

                    if (hashMapValues != null && hashMapValues.size() > 0) {
                        boolean fibAttempted = false;
                        for (Map.Entry<Integer, Integer> integerIntegerEntry : hashMapValues.entrySet()) {
                            if (integerIntegerEntry.getValue() != -1) {
                                fibAttempted = true;
                                count++;
                                break;
                            }
                        }
                        if (fibAttempted) {
                            // Writes one comma-terminated entry for each blank index below
                            // getOptionCount, up to index 5, with "-1" for indexes missing from
                            // the map. For example, optionCount 3 and map {0:2, 2:5} build
                            // "2,-1,5," before the trailing comma is cut.
                            StringBuilder sb = new StringBuilder();
                            if (0 < vo.getOptionCount()) {
                                if (hashMapValues.containsKey(0)) {
                                    sb.append(hashMapValues.get(0) + ",");
                                } else {
                                    sb.append("-1,");
                                }
                            }
                            if (1 < vo.getOptionCount()) {
                                if (hashMapValues.containsKey(1)) {
                                    sb.append(hashMapValues.get(1) + ",");
                                } else {
                                    sb.append("-1,");
                                }
                            }
                            if (2 < vo.getOptionCount()) {
                                if (hashMapValues.containsKey(2)) {
                                    sb.append(hashMapValues.get(2) + ",");
                                } else {
                                    sb.append("-1,");
                                }
                            }
                            if (3 < vo.getOptionCount()) {
                                if (hashMapValues.containsKey(3)) {
                                    sb.append(hashMapValues.get(3) + ",");
                                } else {
                                    sb.append("-1,");
                                }
                            }
                            if (4 < vo.getOptionCount()) {
                                if (hashMapValues.containsKey(4)) {
                                    sb.append(hashMapValues.get(4) + ",");
                                } else {
                                    sb.append("-1,");
                                }
                            }
                            if (5 < vo.getOptionCount()) {
                                if (hashMapValues.containsKey(5)) {
                                    sb.append(hashMapValues.get(5) + ",");
                                } else {
                                    sb.append("-1,");
                                }
                            }
                            // The builder is empty only when getOptionCount is 0 or less, and then
                            // the previous answer is kept. An unattempted blank map also keeps the
                            // previous answer, because this block is skipped.
                            if (sb.length() > 0) {
                                vo.setUserSelectedOption(sb.toString().substring(0, sb.length() - 1));
                            }
                        }
                    }
                } else if (vo.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
                    // Maps column keys 1 to 6 to the items chosen for them. The question counts as
                    // answered when any list is non-empty. Each list is sorted and joined with
                    // ":", and columns are separated by commas while getColumnACount exceeds the
                    // column number.
                    HashMap<Integer, ArrayList<String>> hashMapMatchColumnValues = vo.getHashMapMatchColumnValues();
                    String answerString = "";

                    if (hashMapMatchColumnValues != null && hashMapMatchColumnValues.size() > 0) {
                        boolean matchAnswered = false;
                        for (Map.Entry<Integer, ArrayList<String>> integerArrayListEntry : hashMapMatchColumnValues.entrySet()) {
                            ArrayList<String> value = integerArrayListEntry.getValue();
                            if (value != null && value.size() > 0) {
                                matchAnswered = true;
                                count++;
                                break;
                            }
                        }
                        if (matchAnswered) {
                            StringBuilder sb = new StringBuilder();
                            // Worked example: getColumnACount 3 and map {1:["b","a"], 3:["c"]}
                            // give "a:b", then ",", then nothing for the missing key 2, then ",",
                            // then "c". The result is "a:b,,c", with the empty slot keeping later
                            // columns in position.
                            if (hashMapMatchColumnValues.containsKey(1)) {
                                ArrayList<String> strings = hashMapMatchColumnValues.get(1);
                                if (strings != null && strings.size() > 0) {
                                    Collections.sort(strings);
                                    if (strings.size() > 1) {
                                        for (int k = 0; k < strings.size(); k++) {
                                            if (k == strings.size() - 1) {
                                                sb.append(strings.get(k));
                                            } else {
                                                sb.append(strings.get(k) + ":");
                                            }
                                        }
                                    } else
                                        sb.append(strings.get(0));
                                }
                            }
                            if (vo.getColumnACount() > 1) {
                                sb.append(",");
                            }
                            if (hashMapMatchColumnValues.containsKey(2)) {
                                ArrayList<String> strings = hashMapMatchColumnValues.get(2);
                                if (strings != null && strings.size() > 0) {
                                    Collections.sort(strings);
                                    if (strings.size() > 1) {
                                        for (int k = 0; k < strings.size(); k++) {
                                            if (k == strings.size() - 1) {
                                                sb.append(strings.get(k));
                                            } else {
                                                sb.append(strings.get(k) + ":");
                                            }
                                        }
                                    } else
                                        sb.append(strings.get(0));

                                }
                            }
                            if (vo.getColumnACount() > 2) {
                                sb.append(",");
                            }
                            if (hashMapMatchColumnValues.containsKey(3)) {
                                ArrayList<String> strings = hashMapMatchColumnValues.get(3);
                                if (strings != null && strings.size() > 0) {
                                    Collections.sort(strings);
                                    if (strings.size() > 1) {
                                        for (int k = 0; k < strings.size(); k++) {
                                            if (k == strings.size() - 1) {
                                                sb.append(strings.get(k));
                                            } else {
                                                sb.append(strings.get(k) + ":");
                                            }
                                        }
                                    } else
                                        sb.append(strings.get(0));

                                }
                            }
                            if (vo.getColumnACount() > 3) {
                                sb.append(",");
                            }
                            if (hashMapMatchColumnValues.containsKey(4)) {
                                ArrayList<String> strings = hashMapMatchColumnValues.get(4);
                                if (strings != null && strings.size() > 0) {
                                    Collections.sort(strings);
                                    if (strings.size() > 1) {
                                        for (int k = 0; k < strings.size(); k++) {
                                            if (k == strings.size() - 1) {
                                                sb.append(strings.get(k));
                                            } else {
                                                sb.append(strings.get(k) + ":");
                                            }
                                        }
                                    } else
                                        sb.append(strings.get(0));

                                }
                            }
                            if (vo.getColumnACount() > 4) {
                                sb.append(",");
                            }
                            if (hashMapMatchColumnValues.containsKey(5)) {
                                ArrayList<String> strings = hashMapMatchColumnValues.get(5);
                                if (strings != null && strings.size() > 0) {
                                    Collections.sort(strings);
                                    if (strings.size() > 1) {
                                        for (int k = 0; k < strings.size(); k++) {
                                            if (k == strings.size() - 1) {
                                                sb.append(strings.get(k));
                                            } else {
                                                sb.append(strings.get(k) + ":");
                                            }
                                        }
                                    } else
                                        sb.append(strings.get(0));

                                }
                            }
                            if (vo.getColumnACount() > 5) {
                                sb.append(",");
                            }
                            if (hashMapMatchColumnValues.containsKey(6)) {
                                ArrayList<String> strings = hashMapMatchColumnValues.get(6);
                                if (strings != null && strings.size() > 0) {
                                    Collections.sort(strings);
                                    if (strings.size() > 1) {
                                        for (int k = 0; k < strings.size(); k++) {
                                            if (k == strings.size() - 1) {
                                                sb.append(strings.get(k));
                                            } else {
                                                sb.append(strings.get(k) + ":");
                                            }
                                        }
                                    } else
                                        sb.append(strings.get(0));

                                }
                            }
                            answerString = sb.toString();
                        }
                        // A non-empty map whose lists are all empty or null stores an empty string
                        // here. A null or empty map leaves the question's answer untouched.
                        vo.setUserSelectedOption(answerString);
                    }
                }
            }//scoring ends here

            /* computing the  time */
            int time = SessionHolder.getInstance().getQuestionList().get(index[0]).getQuestionDuration() != 0 ? SessionHolder.getInstance().getQuestionList().get(index[0]).getQuestionDuration() : 0;
            // The seconds since startTime are added to the time this question already holds.
            // Integer division drops the remainder, so 4,900 ms adds 4 s. startTime is reset right
            // after this measurement, and again in updateProgress after the save.
            time += (int) ((System.currentTimeMillis() - startTime) / 1000);
            startTime = System.currentTimeMillis();

            // The updated total is written back to the question before saveAnswer, so the saved
            // result carries the new duration.
            SessionHolder.getInstance().getQuestionList().get(index[0]).setQuestionDuration(time);

            saveAnswer(index[0]);
            return count;
        }
    }

    /**
     * Builds a QuestionResult from the question at position in the session list and hands it to
     * the test data manager under subjectCode. The position must be a valid index into that list.
     * getRightAns must hold a number, because it is parsed with Float.parseFloat and a non-numeric
     * value throws.
     */
    private void saveAnswer(int position) {
        QuestionResult result = new QuestionResult();
        String answerSubmit;

        // Boolean answers are normalised before saving: "1" stays "1", any other non-empty value
        // becomes "0", and a null or empty value becomes "". For every other type, the stored
        // string is saved as it is.
        if(SessionHolder
                .getInstance().getQuestionList().get(position).getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString()))
        {
            String str = SessionHolder
                    .getInstance().getQuestionList().get(position).getUserSelectedOption();
            if(!TextUtils.isEmpty(str))
            {
                answerSubmit = str.equals("1") ? "1" : "0";

            }else {
                answerSubmit = "";
            }
        }else
        {
            answerSubmit =SessionHolder
                    .getInstance().getQuestionList().get(position).getUserSelectedOption();
        }

        result.setStudentAnswer(answerSubmit);
        result.setAnswerSelected(SessionHolder.getInstance().getQuestionList().get(position).getUserAnswerOptionOrder());
        result.setQuestionSkipped(SessionHolder.getInstance().getQuestionList().get(position).isSkip());
        result.setQuestionSubmitted(SessionHolder.getInstance().getQuestionList().get(position).isSubmit());
        result.setTimeSpent(SessionHolder.getInstance().getQuestionList().get(position).getQuestionDuration());
        result.setQuestionMarks(Float.parseFloat(SessionHolder.getInstance().getQuestionList().get(position).getRightAns()));
        result.setMarkForReview(SessionHolder.getInstance().getQuestionList().get(position).isMarkForReview());
        // paperCode and subjectCode fill the result's device-ID and assignment-paper-ID fields as
        // they are. subjectCode is also the key passed to saveQuestionResult.
        result.setDeviceUniqueID(paperCode);
        result.setOnlineStudentAssignmentPaperID(subjectCode);
        result.setPaperQuestionId(SessionHolder.getInstance().getQuestionList().get(position).getPaperQuestionId());
        result.setQuestionId(SessionHolder.getInstance().getQuestionList().get(position).getQuestionId());
        DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).saveQuestionResult(result, subjectCode, true);
    }

    /**
     * Uploads every unsynced bundle stored for testId. When there are none, nothing happens, so no
     * dialog is shown and the activity stays open. Offline, it only shows a dialog. Online, it
     * sends one request per bundle and relies on the callbacks to close the progress dialog and
     * finish the activity.
     */
    private void submitAllAnswers() {
        ArrayList<QuestionBundle> testAttemptVOList = new ArrayList<>();
        final ArrayList<QuestionBundle> data = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getUnsyncedTestData(testId);
        if (data.size() > 0) {
            if (CommonUtils.isNetworkConnected(getActivity())) {
                for(int i = 0;i<data.size();i++)
                {
                    // Each callback keeps its own copy of the loop index so it can tell whether it
                    // belongs to the last bundle.
                    final int index = i;
                    // Each bundle is flagged as submitted and stamped with a completion time in
                    // "yyyy-MM-dd HH:mm" form before it is sent.
                    data.get(i).getIndividualVO().setTestSubmitted(true);

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    data.get(i).getIndividualVO().setCompletedDate(sdf.format(new Date()));
                    // The listener's two methods split the replies. onSyncStart receives a
                    // DynamicTestResponse whose name holds a JSON reply. onSyncEnd receives an
                    // item whose name, if present, is shown as the message.
                    ApiManager.getInstance(getActivity()).getRequestHandler().submitTest(data.get(i).getIndividualVO(), data.get(i).getQuestionList(), AppScreen.RequestType.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem item) {
                            DynamicTestResponse response = (DynamicTestResponse) item;

                            TestAttempt vo = response.getDynamicTestIndividualVo();

                            try {
                                JSONObject jsonObject = new JSONObject(response.getName());
                                // isNull is true both when "Success" is absent and when it is JSON
                                // null. Only a present, non-null "Success" marks the bundle synced
                                // and, for submitted bundles, sets the assignment's status to
                                // "submitted".
                                if (!jsonObject.isNull("Success")) {

                                    DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).markIndividualSynced(vo);

                                    if (vo.isTestSubmitted()) {
                                        DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestStatus("submitted", vo.getOnlineStudentAssignmentID());

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The closing dialog is tied to the reply for the last bundle in the
                            // list. It appears when that callback arrives, whatever has happened
                            // to the earlier requests.
                            if(index == data.size()-1)
                            {
                                CommonUtils.dismissProgressDialog();

                                CommonUtils.showOkDialog(getActivity(), getActivity(), getResources().getString(R.string.test_confirmation), getResources().getString(R.string.test_submitted_msg), new AlertListener() {
                                    @Override
                                    public void onOkClick(final Object object) {
                                        // Acknowledging the dialog marks the test done in
                                        // preferences, closes the drawer if it is open and
                                        // finishes the host activity.
                                        PrefUtils.putBoolean("pref_key_test_done", true, getActivity());

                                        if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                                        {
                                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                        }
                                        getActivity().finish();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSyncEnd(SyncItem item) {

                            CommonUtils.dismissProgressDialog();

                            String message = getResources().getString(R.string.server_unknown_error);
                            if (item != null && item.getName() != null) {
                                message = item.getName();
                            }
                            CommonUtils.showOkDialog(getActivity(), getActivity(), getResources().getString(R.string.test_confirmation), message, new AlertListener() {
                                @Override
                                public void onOkClick(Object object) {
                                    PrefUtils.putBoolean("pref_key_test_done", true, getActivity());

                                    if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                                    {
                                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                    }
                                    getActivity().finish();
                                }
                            });
                        }
                    });


                }
            }
            else {
                // This dialog passes submitButton as its tag object, which is how
                // onOkClick recognises it.
                CommonUtils.showOkDialog(submitButton, getActivity(), "Internet", "It seems you not connected to internet. " +
                        "Please connect to internet and logout and login again to auto-sync your test details.", this);
            }
        }
    }

    /**
     * Stores the host as the action listener. A host that does not implement OnTestActionListener
     * makes attaching throw a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DynamicTestOMRFragement.OnTestActionListener)
            mListener = (DynamicTestOMRFragement.OnTestActionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Only the submit button is wired to this listener. It opens the confirmation dialog rather
     * than submitting straight away.
     */
    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            showResultDialog(true);
        }

    }

    /**
     * Stores the test's identifiers and options, then wires the drawer. It reads getActivity(), so
     * it must be called after the fragment is attached. The drawer is locked closed, so it opens
     * only when code asks it to.
     */
    public void setupTest(int drawerLayoutId, DrawerLayout drawerLayout, String studentId, int timeLimit, int baseScore, boolean isTest, String paperCode, String subjectCode, int testId, String totalQuestions, String testName, int attemptNumber, boolean isShowOMR) {
        this.studentId = studentId;
        this.isTest = isTest;
        this.mIsShowOMR = isShowOMR;
        this.testId = testId;
        this.paperCode = paperCode;
        this.subjectCode = subjectCode;
        this.totalQuestions = totalQuestions;
        this.baseScore = baseScore;
        this.timeLimit = timeLimit;
        this.testName = testName;
        this.attemptNumber = attemptNumber;

        mFragmentContainerView = getActivity().findViewById(drawerLayoutId);
        this.mDrawerLayout = drawerLayout;
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);   //To disable gestures
        mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Reacts only to the settling state. If the drawer is not yet open at that point
                // it is opening, so the host hears true; otherwise it is closing and the host
                // hears false. Either way the options menu is rebuilt.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (!isDrawerOpen()) {
                        if (mListener != null) {
                            mListener.onOmrVisibilityChanged(true);
                        }
                        // The drawer is either opening or closing
                    } else if(mListener != null) {
                        mListener.onOmrVisibilityChanged(false);
                    }
                    getActivity().supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The help walkthrough runs on each drawer opening while the help preference is
                // true, which is its default, so it shows on the first opening.
                if (PrefUtils.getBoolean("pref_key_is_help_show_omr",
                        true, getActivity())) {

                    boolean isHelpShown = PrefUtils.getBoolean("pref_key_is_help_show_omr",
                            true, getActivity());

                    if (isHelpShown) {
                        setHelpSteps();
                        showHelp();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // The drawer can close after the fragment is detached, and then there is no
                // activity whose menu could be invalidated.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu();
            }
        };

        // Posting delays syncState until the drawer layout has processed its pending UI work, so
        // the toggle reads the drawer's settled state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener installs this toggle as the drawer's single listener, replacing any
        // listener set before.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Called when a section tab is tapped with that section's question. The tab is highlighted at
     * once, and the list jumps 200 ms later. Question numbers are 1-based, so question 12 scrolls
     * to list position 11.
     */
    @Override
    public void onPositionClick(final Object vo, int tabCount) {
        subjectTabAdapter.setSelectedTab(tabCount);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QuestionAttempt question = (QuestionAttempt) vo;
                Log.d("SAN","vo.getQuestionNo()-->"+question.getQuestionNo());
                mOMRList.scrollToPosition(question.getQuestionNo() - 1);

            }
        }, 200);
    }

    /**
     * Numbers the help steps in display order. With the tab strip visible: sections 1, options 2,
     * submit 3. Without it: options 1, submit 2. HELP_SECTIONS is only assigned in the first case,
     * and helpStep restarts at 1.
     */
    private void setHelpSteps() {
        this.helpStep = 1;
        if (subjectTabList.getVisibility() == View.VISIBLE) {
            this.HELP_SECTIONS = 1;
            this.HELP_OPTIONS = 2;
            this.HELP_SUBMIT = 3;

        } else {
            this.HELP_OPTIONS = 1;
            this.HELP_SUBMIT = 2;

        }
    }

    /**
     * Shows the dialog for the current helpStep, pointing at its target view. Sections is checked
     * first, then options, then submit. The submit step is marked as the last one, shows the "got
     * it" label and passes false for caching. Replies come back through onHelpNext or
     * onHelpDismissed.
     */
    private void showHelp() {
        boolean toCache = PrefUtils.getBoolean("pref_key_is_help_show_omr", true, getActivity());
        String btntxt = getResources().getString(R.string.next);
        int dialogStyle = 0;
        View viewItem = null;
        String title = "";
        String message = "";
        boolean isLastHelpItem = false;

        if (helpStep == HELP_SECTIONS) {
            viewItem = subjectTabList;
            dialogStyle = 1;
            title = getResources().getString(R.string.help_section);
            message = getResources().getString(R.string.help_section_desc);
        } else if (helpStep == HELP_OPTIONS) {
            viewItem = helpContainer;
            dialogStyle = 1;
            title = getResources().getString(R.string.help_options);
            message = getResources().getString(R.string.help_option_desc);
        } else if (helpStep == HELP_SUBMIT) {
            viewItem = submitButton;
            title = getResources().getString(R.string.submit);
            message = getResources().getString(R.string.submit_desc);
            btntxt = getResources().getString(R.string.gotit);
            isLastHelpItem = true;
            dialogStyle = 1;
            toCache = false;
        }

        // Whether the dialog offers a skip choice comes from a preference that only onHelpNext
        // sets, after the user has skipped once.
        boolean isSkipShow = PrefUtils.getBoolean("pref_key_is_help_skip_show_omr",
                false, getActivity());

        CommonUtils.showCustomDialog(getActivity(), viewItem, title, btntxt, message, isLastHelpItem,
                toCache, dialogStyle, this, isSkipShow);
    }

    /**
     * Advances the walkthrough. A skip records the skip preference and turns the help preference
     * off, so later drawer openings show no help. The current walkthrough still moves on to its
     * next step. Passing HELP_SUBMIT ends it: with tabs, step 3 becomes 4 and the test timer
     * restarts.
     */
    @Override
    public void onHelpNext(boolean isSkip) {
        if (isSkip) {
            PrefUtils.putBoolean("pref_key_is_help_skip_show_omr",
                    true, getActivity());
            boolean isHelpShown = PrefUtils.getBoolean("pref_key_is_help_show_omr",
                    true, getActivity());

            if (isHelpShown) {
                PrefUtils.putBoolean("pref_key_is_help_show_omr",
                        false, getActivity());
            }
        }
        helpStep++;

        if (helpStep != 0 && helpStep <= HELP_SUBMIT) {
            showHelp();
        }
        // Ending the walkthrough restarts timing so the time spent reading help is not charged to
        // a question. The host is told through onTestEnded and the drawer is closed.
        if (helpStep > HELP_SUBMIT) {
            startTime = System.currentTimeMillis();
            mListener.onTestEnded();
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }

    }

    /**
     * Dismissing a help dialog ends the walkthrough with the same three actions as finishing it,
     * and turns help off for later drawer openings.
     */
    @Override
    public void onHelpDismissed() {
        startTime = System.currentTimeMillis();
        mListener.onTestEnded();
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
        PrefUtils.putBoolean("pref_key_is_help_show_omr",
                false, getActivity());
    }

    /**
     * The stored flag is the inverse of the argument, so passing true stores false and hides help
     * on later openings.
     */
    public void setHelpShown(boolean isChecked) {
        PrefUtils.putBoolean("pref_key_is_help_show_omr",
                !isChecked, getActivity());
    }

    /**
     * Only dialogs tagged with the submit button, which are the offline notices, finish the
     * activity here. Upload result dialogs use their own listeners.
     */
    @Override
    public void onOkClick(Object object) {
        if (object == submitButton) {
            PrefUtils.putBoolean("pref_key_test_done", true, getActivity());
            getActivity().finish();
        }
    }

    /**
     * With isFromSubmit true, a confirmation dialog is shown and the test is stored and uploaded
     * only if the user confirms. With false, the store-and-upload steps run at once on the calling
     * thread, including the database writes.
     */
    public void showResultDialog(boolean isFromSubmit) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (isFromSubmit) {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.test_result_alert_dialog);
            // The dialog can only be closed through its buttons, so each path out is handled
            // explicitly.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            dialog.show();

            final TextView title = dialog.findViewById(R.id.testAlertTitle);
            final TextView subtitle = dialog.findViewById(R.id.testAlertSubtitle);
            Button btnNo = dialog.findViewById(R.id.btnNo);
            Button btnYes = dialog.findViewById(R.id.btnYes);
            LinearLayout buttonLayout = dialog.findViewById(R.id.test_result_alert_dialog);

            buttonLayout.setBackground(CommonUtils.createRoundedDrawable(Color.parseColor("#ffffff"), new float[]{8, 8, 8, 8, 8, 8, 8, 8}, 2, Color.parseColor("#ffffff")));
            CommonUtils.setTypeface2(getActivity(), subtitle, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), btnNo, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), btnYes, getString(R.string.opensans_regular_2));
            CommonUtils.setTypeface2(getActivity(), dialog.findViewById(R.id.testAlertTitle), getString(R.string.opensans_regular_2));

            StringBuilder sb = new StringBuilder();
            // Holds the 1-based number of the first incomplete fill-in-the-blank question. 0 means
            // none was found.
            int firstUnanswered = 0;

            for (int k = 0; k < SessionHolder.getInstance().getQuestionList().size(); k++) {
                QuestionAttempt vo = SessionHolder.getInstance().getQuestionList().get(k);
                // Only fill-in-the-blank questions with a non-null map are checked. One is
                // incomplete if it has fewer entries than blanks or any -1 entry. For example,
                // optionCount 3 with {0:4, 1:-1, 2:7} is listed. Other types are never listed.
                if (vo.getQuestionType().equals(AppScreen.QuestionType.FIB.toString())) {

                    HashMap<Integer, Integer> hashMapValues = vo.getHashMapFIBValues();
                    if (hashMapValues != null) {
                        if (vo.getOptionCount() > hashMapValues.size()) {
                            sb.append((k + 1) + ",");
                            if (firstUnanswered == 0)
                                firstUnanswered = k + 1;
                        } else if (hashMapValues.containsValue(-1)) {
                            sb.append((k + 1) + ",");
                            if (firstUnanswered == 0)
                                firstUnanswered = k + 1;
                        }
                    }
                }
            }

            final int partialIndex = firstUnanswered;

            // "No" closes the dialog. When incomplete questions were listed, it also jumps to the
            // first one, so first number 5 scrolls to position 4.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (subtitle.getVisibility() == View.VISIBLE)
                        mOMRList.scrollToPosition(partialIndex - 1);
                }
            });

            if (totalQuestions == null) {
                totalQuestions = String.valueOf(SessionHolder.getInstance().getQuestionList().size());
            }

            title.setText(getResources().getString(R.string.test_submit_prompt));

            // Cuts the trailing comma, so "3,7," becomes "3,7" in the warning text, and relabels
            // the No button as a way back.
            if (sb.length() > 0) {
                String msg = sb.toString().substring(0, sb.length() - 1);
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(String.format(getResources().getString(R.string.test_partial_submit_msg), msg));
                btnNo.setText(getResources().getString(R.string.go_back));
            } else
                subtitle.setVisibility(View.GONE);

            // Confirming marks the test submitted so onStop stops saving. It computes baseScore
            // plus the host's time spent, so 50 and "120" give 170. It writes the result and the
            // "finished" status off the UI thread and then uploads from the UI thread when online.
            btnYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    testSubmitted = true;
                    String timeSpent = mListener.getTimeSpent();
                    final int score = baseScore + Integer.parseInt(timeSpent);

                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {

                            DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestResult(0, 0, 0, 0, studentId, testId,
                                    paperCode, "0", attemptNumber, String.valueOf(score), sdf.format(new Date()), false);

                            DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestStatus("finished", testId);

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // The test is marked done before the upload. The progress dialog shown
                            // in onPreExecute is dismissed by the upload callbacks.
                            PrefUtils.putBoolean("pref_key_test_done", true,
                                    getActivity());
                            dialog.dismiss();
                            if (CommonUtils.isNetworkConnected(getActivity())) {
                                submitAllAnswers();
                            } else {
                                CommonUtils.showOkDialog(submitButton, getActivity(), "Internet", "It seems you not connected to internet. " +
                                        "Please connect to internet and sync your test details.", DynamicTestOMRFragement.this);
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());
                        }
                    }.execute();
                }
            });
        } else {
            // The immediate path also marks the test done first. It stores the score and status
            // synchronously, then starts the upload, which makes its own network check.
            PrefUtils.putBoolean("pref_key_test_done", true,
                    getActivity());
            String timeSpent = mListener.getTimeSpent();
            final int score = baseScore + Integer.parseInt(timeSpent);

            DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestResult(0, 0, 0, 0, studentId, testId,
                    paperCode, "0", attemptNumber, String.valueOf(score), sdf.format(new Date()), true);

            DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestStatus("finished", testId);
            submitAllAnswers();
        }


    }

    /**
     * False until setupTest has supplied both the drawer and the container view.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null
                && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Loads the data off the UI thread behind a progress dialog. The section list always feeds the
     * tabs. For a test, the questions are loaded into SessionHolder, their answers are saved, the
     * status is set to "started" and answered questions are counted. The UI is updated once
     * loading ends.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {
            new AsyncTask<Void, Void, Integer>() {
                ArrayList<QuestionAttempt> subjectList;
                @Override
                protected void onPreExecute() {
                    CommonUtils.showProgressDialog(getResources().getString(R.string.al_please_wait), getActivity());
                }

                @Override
                protected Integer doInBackground(Void... voids) {
                    int attempted = 0;
                    subjectList = DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getSectionsForAssignment(testId, true);

                    // When isTest is false, SessionHolder keeps whatever list it already held, and
                    // the count stays 0.
                    if (isTest) {
                        SessionHolder.getInstance().setQuestionList(DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).getQuestionsForTest(String.valueOf(studentId), subjectCode, testId, true, false, getActivity()));
                        ArrayList<QuestionAttempt> vo = SessionHolder.getInstance().getQuestionList();

                        DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).saveQuestionAnswers(vo, paperCode, subjectCode, false);
                        DataManager.getInstance(getActivity()).getTestDataManager(getResources().getString(R.string.roboasses_db_name)).updateTestStatus("started", testId);

                        // Uses the same answered rules as computeScore but only counts and never
                        // rewrites answers. Every branch either continues past a question or falls
                        // through to the increment, and unknown types are skipped by the final
                        // else.
                        for (QuestionAttempt vo1 : SessionHolder.getInstance().getQuestionList()) {
                            if (vo1.getQuestionType().equals(AppScreen.QuestionType.SINGLECHOICE.toString()) || vo1.getQuestionType().equals(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {

                                if (TextUtils.isEmpty(vo1.getUserSelectedOption()) || vo1.getUserSelectedOption().equalsIgnoreCase("-1")) {
                                    continue;
                                }
                            } else if (vo1.getQuestionType().equals(AppScreen.QuestionType.MULTICHOICE.toString())) {
                                ArrayList<String> multipleSelectedOptions = vo1.getMultipleSelectedOption();
                                if (multipleSelectedOptions != null && multipleSelectedOptions.size() > 0) {

                                } else {
                                    continue;
                                }
                            } else if (vo1.getQuestionType().equals(AppScreen.QuestionType.FIB.toString())) {
                                HashMap<Integer, Integer> hashMapValues = vo1.getHashMapFIBValues();
                                if (hashMapValues != null) {
                                    boolean fibAttempted = false;
                                    for (Map.Entry<Integer, Integer> integerIntegerEntry : hashMapValues.entrySet()) {
                                        if (integerIntegerEntry.getValue() != -1) {
                                            fibAttempted = true;
                                            break;
                                        }
                                    }
                                    if (!fibAttempted) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            } else if (vo1.getQuestionType().equals(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
                                HashMap<Integer, ArrayList<String>> hashMapMatchColumnValues = vo1.getHashMapMatchColumnValues();
                                if (hashMapMatchColumnValues != null && hashMapMatchColumnValues.size() > 0) {
                                    boolean matchAnswered = false;

                                    for (Map.Entry<Integer, ArrayList<String>> integerArrayListEntry : hashMapMatchColumnValues.entrySet()) {
                                        ArrayList<String> value = integerArrayListEntry.getValue();
                                        if (value != null && value.size() > 0) {
                                            matchAnswered = true;
                                            break;
                                        }
                                    }
                                    if (!matchAnswered) {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }

                            attempted++;
                        }
                    }
                    return attempted;
                }

                // Runs on the UI thread after loading. The tab strip is shown only when sections
                // exist. The question adapter and scroll indicator are set only when questions are
                // loaded, and the progress shows the loaded count.
                protected void showProgress(Integer attempted) {
                    super.onPostExecute(attempted);
                    CommonUtils.dismissProgressDialog();
                    if (subjectList != null && subjectList.size() > 0) {
                        subjectTabList.setVisibility(View.VISIBLE);
                        subjectTabAdapter.setTabs(subjectList);
                        subjectTabAdapter.notifyDataSetChanged();
                    }else
                    {
                        subjectTabList.setVisibility(View.GONE);
                    }

                    if (SessionHolder.getInstance().getQuestionList() != null && SessionHolder.getInstance().getQuestionList().size() > 0) {
                        mOMRAdapter = new OmrQuestionAdapter(getActivity(), DynamicTestOMRFragement.this);
                        mOMRList.setAdapter(mOMRAdapter);
                        omrScrollBar.setIndicator(new com.turingtechnologies.materialscrollbar.CustomIndicator(getActivity()), true);


                        // Section sequences are 1-based, so a first question with sequence 2
                        // selects tab 1. Sequence 0 leaves the tab selection unchanged.
                        if (SessionHolder.getInstance().getQuestionList().get(0).getSectionSequence() != 0) {

                            subjectTabAdapter.setSelectedTab(SessionHolder.getInstance().getQuestionList().get(0).getSectionSequence() - 1);
                            subjectTabList.smoothScrollToPosition(0);
                        }
                        // For example, 4 questions already answered out of 16 give 25 and "4/16
                        // Submit". This is the same form updateProgress uses later.
                        int v = SessionHolder.getInstance().getQuestionList().size();
                        progressBar.setProgress((int) (attempted / (double) v * 100));
                        submitButton.setText((attempted + "/" + v) + "  Submit");
                    }
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    showProgress(integer);
                }
            }.execute();
        }
        }

    /**
     * Must follow initViews, which assigns submitButton.
     */
    private void setListeners() {
        submitButton.setOnClickListener(this);
    }

    /**
     * Inflates the layout, binds the views and wires the submit button. Data loading waits for
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dynamic_test_omr, container, false);
        initViews(rootView);
        setListeners();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dropping the host reference prevents callbacks after detach from reaching a host that is
     * gone.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStop() {
        Log.d("SAN","DynamicTestOMRFragement-->onStop");

        // While an unsubmitted answer sheet is shown, stopping the screen saves the question last
        // changed, with the elapsed time added; before any change there is none to save.
        if (!testSubmitted && mIsShowOMR && lastIndex >= 0 && lastIndex < SessionHolder.getInstance().getQuestionList().size())
            onIndexChanged(lastIndex);

        super.onStop();
    }

}
