/*
 * Shows three horizontal lists of tests for the chapter chosen in preferences: objective tests
 * (type "02"), subjective tests ("04") and chapter tests ("05"/"06"). Each list is loaded from the
 * product database by its own background task, which shows a spinner and then hides the section
 * when the query is empty. A tapped row comes back through onViewBound, which opens the test, its
 * welcome screen, the answer upload screen, the correction viewer or the course structure. Opening
 * corrections can start a server fetch that reports back through onSyncStart, which parses the
 * result on another task. onPause and onResume stop and restart the loads.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.TestPaper;
import com.quanenia.model.ContentItem;
import com.quanenia.response.DataResponse;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.roboassessment.test.adapter.TestListAdapter;
import com.quanenia.robomateplus.learning.AnswerUploadActivity;
import com.quanenia.robomateplus.learning.CourseStructureTabMobileActivity;
import com.quanenia.robomateplus.learning.subjectiveanswer.SubjectiveAnswerViewActivity;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Acts as the row-click callback for all three adapters and as the sync listener for correction
 * fetches started from onViewBound.
 */
public class ChapterTestFragment extends Fragment implements SyncListener, LayoutCallback {

    /**
     * Section widgets come in three sets: eom* is the objective section, eol* the subjective
     * section and eoc* the chapter-test section, matching the content type codes their tasks
     * query.
     */
    TextView eomHeader, eolHeader, eocHeader;
    RelativeLayout eomContainer, eolContainer, eocContainer;
    View eolDivider, eocDivider;
    RecyclerView eomRecycler, eolRecycler, eocRecycler;
    ProgressBar eomProgress, eolProgress, eocProgress;
    /**
     * bindViews fills these adapters, but the objective and chapter tasks replace theirs with new
     * instances each time they find rows, while the subjective task keeps reusing the first one.
     */
    TestListAdapter eomAdapter, eolAdapter, eocAdapter;
    /**
     * A task field is null when no load is pending for that section; onResume starts a new load
     * only for sections whose field is null.
     */
    ObjectiveTestsTask eomTask;
    SubjectiveTestsTask eolTask;
    ChapterTestsTask eocTask;
    TextView noTestText;
    ScrollView mainTestContainer;
    /**
     * Set to true by any task that finds at least one row, and reset to false on activity creation
     * and on pause.
     */
    boolean hasTests = false;
    /**
     * Both codes are passed to every content query as filters; they stay "0" unless
     * onActivityCreated reads other values from preferences.
     */
    String batchCode = "0", centerCode = "0";


    public ChapterTestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chapter_test_tab, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Must run before any task starts, because each task's onPreExecute and result handler use
     * these views without null checks.
     */
    private void bindViews(View view) {
        eomHeader = (TextView) view.findViewById(R.id.eom_header_tv);
        eolHeader = (TextView) view.findViewById(R.id.eol_header_tv);
        eocHeader = (TextView) view.findViewById(R.id.eoc_class_header_tv);
        eomContainer = (RelativeLayout) view.findViewById(R.id.eom_container);
        eolContainer = (RelativeLayout) view.findViewById(R.id.eol_container);
        eocContainer = (RelativeLayout) view.findViewById(R.id.eoc_class_container);
        eolDivider = view.findViewById(R.id.eol_divider);
        eocDivider = view.findViewById(R.id.eoc_class_divider);
        eomAdapter = new TestListAdapter(getActivity(), this);
        eolAdapter = new TestListAdapter(getActivity(), this);
        eocAdapter = new TestListAdapter(getActivity(), this);

        // Each list scrolls sideways through its own LinearLayoutManager; the three managers
        // cannot be shared, since a layout manager can belong to only one RecyclerView.
        eomRecycler = (RecyclerView) view.findViewById(R.id.recyclerView1);
        eomRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        eomRecycler.setLayoutManager(linearLayoutManager1);

        eolRecycler = (RecyclerView) view.findViewById(R.id.recyclerView2);
        eolRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        eolRecycler.setLayoutManager(linearLayoutManager2);

        eocRecycler = (RecyclerView) view.findViewById(R.id.recyclerView3);
        eocRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        eocRecycler.setLayoutManager(linearLayoutManager3);

        eomProgress = (ProgressBar) view.findViewById(R.id.eom_progressBar);
        eolProgress = (ProgressBar) view.findViewById(R.id.eol_progressBar);
        eocProgress = (ProgressBar) view.findViewById(R.id.eocc_progressBar);
        // SRC_IN replaces the colour of each spinner's indeterminate drawable with red while
        // keeping its shape.
        eomProgress.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        eolProgress.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        eocProgress.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        mainTestContainer = (ScrollView) view.findViewById(R.id.main_test_container);

        noTestText = (TextView) view.findViewById(R.id.tv_no_test);
        CommonUtils.setTypeface2(getActivity(), noTestText, getString(R.string.opensans_regular_2));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops any loads left over from an earlier view of this fragment, so that old tasks do
        // not write into the new views.
        cancelEomTask();
        cancelEolTask();
        cancelEocTask();
        hasTests = false;
        try {
            // Each lookup falls back to "0" when the key is missing, which matches the field
            // defaults.
            batchCode = PrefUtils.getString("pref_uservo_productvo_batchcode", "0", getActivity());
            centerCode = PrefUtils.getString("pref_uservo_productvo_centercode", "0", getActivity());
            String tempBatchCode = PrefUtils.getString("pref_user_batch_code", "", getActivity());
            // A non-empty user batch code takes priority over the product batch code; for example
            // product batch "B1" and user batch "B7" give batchCode "B7".
            if (!TextUtils.isEmpty(tempBatchCode)) {
                batchCode = tempBatchCode;
            }
        } catch (Exception e) {
            // A failure while reading preferences is logged only in debug builds; the codes keep
            // whatever values were set before the exception.
            if (getResources().getBoolean(R.bool.is_debug_enabled))
                e.printStackTrace();
        }

        // Starting all three tasks here leaves their fields non-null, so the onResume that follows
        // does not start them a second time.
        eomTask = new ObjectiveTestsTask();
        eomTask.execute(new Void[0]);
        eolTask = new SubjectiveTestsTask();
        eolTask.execute(new Void[0]);
        eocTask = new ChapterTestsTask();
        eocTask.execute(new Void[0]);
    }

    /**
     * cancel(false) lets a running doInBackground finish, but AsyncTask then calls onCancelled
     * instead of onPostExecute, so the result never reaches the views.
     */
    private void cancelEomTask() {
        if (eomTask != null && eomTask.getStatus() != AsyncTask.Status.FINISHED)
            eomTask.cancel(false);
        // The field is cleared even when the task had already finished, which lets onResume or a
        // caller start a new load.
        eomTask = null;
    }

    private void cancelEolTask() {
        if (eolTask != null && eolTask.getStatus() != AsyncTask.Status.FINISHED)
            eolTask.cancel(false);
        eolTask = null;
    }

    private void cancelEocTask() {
        if (eocTask != null && eocTask.getStatus() != AsyncTask.Status.FINISHED)
            eocTask.cancel(false);
        eocTask = null;
    }

    /**
     * Picks a screen from the row's assessment flag, its test category and whether the row opens
     * the test itself (isTest) or its results. Every assessment path returns before the final
     * startActivity.
     */
    @Override
    public void onViewBound(ContentItem testItem, Boolean isTest, LinearLayout testlayout) {
        Intent intent = null;
        // Marks the launch as a normal test run, so screens that read this preference see the mode
        // before they open.
        PrefUtils.putString("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), getActivity());
        String strDBName = CommonUtils.getProductDbName(getActivity());
        // Either "1" or "True" (in any letter case) marks the row as an assessment; any other
        // value sends the user to the course structure for the row's module.
        if (testItem.getIsAssessment().equalsIgnoreCase("1") || testItem.getIsAssessment().equalsIgnoreCase("True")) {
            if (testItem.getTestCategoryName().equalsIgnoreCase("Objective")) {

                // Objective rows that open the test go through the welcome screen; other objective
                // rows skip it and open the paper directly.
                if (isTest) {
                    if (testItem != null) {
                        Intent testIntent;
                        testIntent = new Intent(getActivity(), TestWelcomeScreen.class);

                        testIntent.putExtra("NoofQuestion", testItem.getDimension2Value());
                        testIntent.putExtra("TestCategory", testItem.getTestCategoryName());
                        testIntent.putExtra("ChapterCode", testItem.getChapterCode());
                        testIntent.putExtra("testDisplayName", testItem.getProductContentDisplayName());
                        testIntent.putExtra("ContentTypeCode", testItem.getContentTypeCode());
                        testIntent.putExtra("TestCode", testItem.getTestCode());
                        testIntent.putExtra("ProductContentCode", testItem.getProductContentCode());
                        // Integer.parseInt throws NumberFormatException if the Dimension3 value is
                        // not a whole number, such as an empty string.
                        testIntent.putExtra("Duration", Integer.parseInt(testItem.getDimension3Value()));
                        testIntent.putExtra("isTest", isTest);
                        testIntent.putExtra("testTypeCode", testItem.getContentTypeCode());
                        testIntent.putExtra("solutionStatus", testItem.getSolutionStatus());
                        testIntent.putExtra("isquestionChanged", testItem.getQuestionUpdated());

                        // The tapped row layout becomes the shared element named "testcontainer",
                        // so the welcome screen can animate from it.
                        Pair<View, String> pair = Pair.<View, String>create(testlayout, "testcontainer");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
                        startActivity(testIntent, options.toBundle());
                    }
                } else {
                    // The paper supplies the question code and the flags for audio-visual and text
                    // solutions that the display screen needs.
                    TestPaper mTestPaper = DataManager.getInstance(getActivity()).getDatabase(strDBName, false).getTestPaper(testItem.getTestCode());
                    // If no paper is stored for the test code, nothing is opened and the tap has
                    // no effect.
                    if (mTestPaper != null) {
                        String questionCode = mTestPaper.getPaperQuestionCode();
                        Intent testdisplayIntent = new Intent(getActivity(), TestDisplayActivity.class);
                        testdisplayIntent.putExtra("QuestionCode", questionCode);
                        testdisplayIntent.putExtra("Duration", Integer.parseInt(testItem.getDimension3Value()));
                        testdisplayIntent.putExtra("TestCode", testItem.getTestCode());
                        testdisplayIntent.putExtra("ProductContentCode", testItem.getProductContentCode());
                        testdisplayIntent.putExtra("isTest", isTest);
                        testdisplayIntent.putExtra("testDisplayName", testItem.getProductContentDisplayName());
                        testdisplayIntent.putExtra("testTypeCode", testItem.getContentTypeCode());
                        testdisplayIntent.putExtra("isAvSolution", mTestPaper.isAVSolution());
                        testdisplayIntent.putExtra("isTextSolution", mTestPaper.isTextSolution());
                        testdisplayIntent.putExtra("solutionStatus", testItem.getSolutionStatus());
                        startActivity(testdisplayIntent);
                    }
                }
                // Returning here keeps the objective branch from reaching the final startActivity,
                // where intent is still null.
                return;

            } else {
                boolean isTestUploaded = false;
                // Without a synced paper correction for this user, the upload screen opens with
                // isTestUploaded false, whichever way the row was tapped.
                if (!DataManager.getInstance(getActivity()).getDatabase(strDBName, false).hasSyncedPaperCorrection(testItem.getTestCode(), CommonUtils.getUserCode(getActivity()))) {
                    intent = new Intent(getActivity(), AnswerUploadActivity.class);
                    intent.putExtra("TestName", testItem.getProductContentDisplayName());
                    intent.putExtra("TestCode", testItem.getTestCode());
                    intent.putExtra("testTypeCode", testItem.getContentTypeCode());
                    intent.putExtra("ProductContentCode", testItem.getProductContentCode());
                    intent.putExtra("testTotalMarks", testItem.getTotalMarks());
                    intent.putExtra("isTestUploaded", isTestUploaded);
                    startActivity(intent);
                    return;
                }
                // Once a correction has been synced, a test tap still opens the upload screen, but
                // flagged as already uploaded.
                if (isTest) {
                    intent = new Intent(getActivity(), AnswerUploadActivity.class);
                    intent.putExtra("TestName", testItem.getProductContentDisplayName());
                    intent.putExtra("TestCode", testItem.getTestCode());
                    intent.putExtra("testTypeCode", testItem.getContentTypeCode());
                    intent.putExtra("ProductContentCode", testItem.getProductContentCode());
                    intent.putExtra("testTotalMarks", testItem.getTotalMarks());
                    intent.putExtra("isTestUploaded", true);
                    startActivity(intent);
                    return;
                } else {
                    // For a results tap, the stored batch for this test and user is labelled with
                    // the row's display name before it is used to find answer sheets or to fetch
                    // corrections.
                    AnswerSheetBatch answerSheetBatch = DataManager.getInstance(getActivity())
                            .getDatabase(strDBName, false).getAnswerSheetBatch(testItem.getTestCode(), CommonUtils.getUserCode(getActivity()));
                    answerSheetBatch.setProductContantName(testItem.getProductContentDisplayName());
                    // Because of the break, count ends as 0 or 1: 1 if at least one answer sheet
                    // already holds correction details.
                    int count = 0;
                    ArrayList<AnswerSheet> listAnswer = DataManager.getInstance(getActivity()).getDatabase(strDBName, false).getAnswerSheets(answerSheetBatch.getTestTypeCode(), answerSheetBatch.getTestCode(), CommonUtils.getUserCode(getActivity()));
                    for (AnswerSheet answerSheet : listAnswer) {
                        if (!TextUtils.isEmpty(answerSheet.getCorrectionDetails())) {
                            ++count;
                            break;
                        }
                    }
                    // With no stored correction details, the fetch starts without a progress
                    // dialog. With stored details, it fetches only when online and shows a dialog
                    // meanwhile. Offline, it opens the viewer with an empty correctionData extra.
                    if (count == 0) {
                        ApiManager.getInstance(getActivity())
                                .getApiClient()
                                .fetchCorrectedPaperDetails(answerSheetBatch, null, AppScreen.RequestType.USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA, this);
                    } else if (CommonUtils.isNetworkConnected(getActivity())) {
                        CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), getActivity());
                        ApiManager.getInstance(getActivity())
                                .getApiClient()
                                .fetchCorrectedPaperDetails(answerSheetBatch, null, AppScreen.RequestType.USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA, this);
                    } else {
                        // Offline fallback: the marks text is built as scored/total, for example
                        // 18 and 25 give "18/25".
                        intent = new Intent(getActivity(), SubjectiveAnswerViewActivity.class);
                        intent.putExtra("TestName", answerSheetBatch.getProductContantName());
                        intent.putExtra("Marks", answerSheetBatch.getTotalMarksScored() + "/" + answerSheetBatch.getTotalPaperMark());
                        intent.putExtra("TestCode", answerSheetBatch.getTestCode());
                        intent.putExtra("testTypeCode", answerSheetBatch.getTestTypeCode());
                        intent.putExtra("correctionData", "");
                        intent.putExtra("showAnnotation", true);
                        startActivity(intent);
                    }
                }
                return;
            }
        } else {
            PrefUtils.putString("pref_key_selected_module_code", testItem.getModuleCode(), getActivity());
            intent = new Intent(getActivity(), CourseStructureTabMobileActivity.class);
        }
        // Only the non-assessment branch reaches here, with the course structure intent built just
        // above.
        startActivity(intent);
    }

    /**
     * Uses the sync item's request type as the task's action, so the background parse and the
     * result handling follow that request.
     */
    @Override
    public void onSyncStart(SyncItem syncItem) {
        new CorrectionDataTask(syncItem.getRequest()).execute(syncItem);
    }

    /**
     * Closes any progress dialog shown in onViewBound and shows the sync item's name as a short
     * centred toast.
     */
    @Override
    public void onSyncEnd(SyncItem syncItem) {
        CommonUtils.dismissProgressDialog();
        CommonUtils.showToast(getActivity(), syncItem.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    @Override
    public void onSelectionChanged(int position, int previousPosition) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
    }

    @Override
    public void onPause() {
        // Loads cut short here start again on resume. Finished lists are reloaded only after a
        // finished test; otherwise they keep the rows shown before the pause.
        super.onPause();//cancel all current class tasks from here
        // Only unfinished tasks are cancelled and cleared. A finished task stays in its field, so
        // onResume does not start that section's load again.
        if (eomTask != null && eomTask.getStatus() != AsyncTask.Status.FINISHED)
            cancelEomTask();
        if (eolTask != null && eolTask.getStatus() != AsyncTask.Status.FINISHED)
            cancelEolTask();
        if (eocTask != null && eocTask.getStatus() != AsyncTask.Status.FINISHED)
            cancelEocTask();
        // The flag is cleared while onResume does not set it again, so it is true only after a
        // load finishes and before the next pause.
        hasTests = false;
    }

    /**
     * First starts loads for any section cleared by onPause or a cancel helper. Then, if a test
     * was finished elsewhere, reloads the list for that test's type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (eomTask == null) {
            eomTask = new ObjectiveTestsTask();
            eomTask.execute(new Void[0]);
        }
        if (eolTask == null) {
            eolTask = new SubjectiveTestsTask();
            eolTask.execute(new Void[0]);
        }
        if (eocTask == null) {
            eocTask = new ChapterTestsTask();
            eocTask.execute(new Void[0]);
        }
        // The done flag is cleared as soon as it is read, so each finished test triggers at most
        // one reload.
        if (PrefUtils.getBoolean("pref_key_test_done", false, getActivity())) {
            PrefUtils.putBoolean("pref_key_test_done", false, getActivity());
            String testTypeDone = PrefUtils.getString("pref_key_test_type_done", "", getActivity());
            // The codes match the content types the tasks query: "02" objective, "04" subjective,
            // "05" or "06" chapter tests.
            if (!testTypeDone.isEmpty()) {
                if (testTypeDone.equals("02")) {//objective
                    // A recycler gets an adapter only after its task has found rows, so sections
                    // that were never shown, or are still loading for the first time, are left
                    // alone.
                    if (eomRecycler.getAdapter() != null) {
                        cancelEomTask();
                        eomTask = new ObjectiveTestsTask();//a finished task cannot be executed again
                        eomTask.execute(new Void[0]);
                    }
                } else if (testTypeDone.equals("04")) {//subjective
                    if (eolRecycler.getAdapter() != null) {
                        cancelEolTask();
                        eolTask = new SubjectiveTestsTask();//a finished task cannot be executed again
                        eolTask.execute(new Void[0]);
                    }
                } else if (testTypeDone.equals("06") || testTypeDone.equals("05")) {//chapter tests
                    if (eocRecycler.getAdapter() != null) {
                        cancelEocTask();
                        eocTask = new ChapterTestsTask();//a finished task cannot be executed again
                        eocTask.execute(new Void[0]);
                    }
                }
            }
            // Also reloads the chapter rows after any finished test, unless a chapter task is
            // already loading them.
            if (eocRecycler.getAdapter() != null && (eocTask == null || eocTask.getStatus() == AsyncTask.Status.FINISHED)) {
                // Example: after type "04", the subjective list reloads; the chapter task from
                // earlier has finished, so it runs again too. After type "06", the chapter task
                // has just been restarted, is not finished, and this step is skipped.
                eocTask = new ChapterTestsTask();//a finished task cannot be executed again
                eocTask.execute(new Void[0]);
            }
        }
    }

    /**
     * Takes a correction response from the sync callback, parses its paper summary off the main
     * thread, then opens the correction viewer or shows a toast.
     */
    public class CorrectionDataTask extends AsyncTask<SyncItem, Void, SyncItem> {

        /**
         * Chooses both the parse and the display step; any request type other than the subjective
         * correction data gives a null result and no display.
         */
        AppScreen.RequestType action;

        public CorrectionDataTask(AppScreen.RequestType action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SyncItem doInBackground(SyncItem... params) {
            return fetchCorrectionData(params);
        }

        @Override
        protected void onPostExecute(SyncItem s) {
            super.onPostExecute(s);
            showCorrectionData(s);
        }

        /**
         * Runs on the main thread with the parsed response, or with null when the action is not
         * handled.
         */
        protected void showCorrectionData(SyncItem items) {
            switch (action) {
                case USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA:
                    // The dialog is closed before the isAdded check, so it does not stay open when
                    // the fragment has been detached.
                    CommonUtils.dismissProgressDialog();
                    // Without an attached activity, getActivity() would be null and the intent and
                    // startActivity could not be used.
                    if (!isAdded())
                        break;
                    // The viewer opens only when parsing left data on the response; otherwise the
                    // user gets a short toast.
                    if (items != null && ((DataResponse) items).getData() != null) {
                        DataResponse correctionDataResponse = (DataResponse) items;
                        Intent intent = new Intent(getActivity(), SubjectiveAnswerViewActivity.class);
                        intent.putExtra("TestName", correctionDataResponse.getData().getProductContantName());
                        intent.putExtra("Marks", correctionDataResponse.getData().getTotalMarksScored() + "/" + correctionDataResponse.getData().getTotalPaperMark());
                        intent.putExtra("TestCode", correctionDataResponse.getData().getTestCode());
                        intent.putExtra("testTypeCode", correctionDataResponse.getData().getTestTypeCode());
                        intent.putExtra("correctionData", "");
                        intent.putExtra("showAnnotation", true);
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(getActivity(), "Paper correction data not available.", Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                    break;
            }
        }

        /**
         * Runs on the background thread and reads only the first sync item passed to execute.
         */
        protected SyncItem fetchCorrectionData(SyncItem[] items) {
            switch (action) {
                case USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA:
                    // The cast assumes the sync item for this request type is a DataResponse; any
                    // other type throws ClassCastException here.
                    DataResponse mSubjectivePaperSummaryDetailsResponse = (DataResponse) items[0];
                    DataSyncManager mDataSyncManager = new DataSyncManager();
                    // The parsed summary replaces the raw data on the same response object, which
                    // is then handed to showCorrectionData.
                    mSubjectivePaperSummaryDetailsResponse.setData(mDataSyncManager.parseSubjectivePaperSummary(mSubjectivePaperSummaryDetailsResponse.getData(), mSubjectivePaperSummaryDetailsResponse.getName(), true, getActivity()));
                    return mSubjectivePaperSummaryDetailsResponse;
                default:
                    return null;
            }
        }
    }


    /**
     * Uses the raw AsyncTask type, so parameters and results arrive as Object and are cast back by
     * hand.
     */
    private class ObjectiveTestsTask extends AsyncTask {
        protected ArrayList<ContentItem> loadObjectiveTests(Void... params) {
            String strDBName = CommonUtils.getProductDbName(getActivity());
            // Lists the objective ("02") content of the chapter code saved in preferences,
            // filtered by product, user, centre and batch codes.
            ArrayList<ContentItem> list = DataManager.getInstance(getActivity())
                    .getDatabase(strDBName, false).getContentItems(PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity()),
                            "02", CommonUtils.getProductCode(getActivity()), CommonUtils.getUserCode(getActivity()), centerCode, batchCode);
            return list;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because every execute call in this class passes a Void[] array, which
            // is received as the parameter array itself.
            return loadObjectiveTests((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showObjectiveTests((ArrayList<ContentItem>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The container is shown while loading so the spinner is visible; the result handler
            // hides it again if the list is empty.
            eomProgress.setVisibility(View.VISIBLE);
            eomContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Called from onPostExecute on the main thread. The result is expected to be a non-null
         * list.
         */
        protected void showObjectiveTests(ArrayList<ContentItem> items) {
            super.onPostExecute(items);
            eomProgress.setVisibility(View.GONE);
            // An empty result hides the header and container, so the section takes no space.
            if (items.size() > 0) {
                hasTests = true;
                eomHeader.setVisibility(View.VISIBLE);
                eomContainer.setVisibility(View.VISIBLE);
                // A fresh adapter replaces the old one on every load with rows, so stale rows are
                // not mixed with new ones.
                eomAdapter = new TestListAdapter(getActivity(), ChapterTestFragment.this);
                eomAdapter.setItems(items);
                eomRecycler.setAdapter(eomAdapter);
            } else {
                eomHeader.setVisibility(View.GONE);
                eomContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads subjective ("04") tests and marks those the user has already answered, so their rows
     * can show as attempted.
     */
    private class SubjectiveTestsTask extends AsyncTask {
        protected ArrayList<ContentItem> loadSubjectiveTests(Void... params) {
            String strDBName = CommonUtils.getProductDbName(getActivity());

            // This query passes the type code in quotes, "'04'", while the objective query passes
            // a bare "02".
            ArrayList<ContentItem> list = DataManager.getInstance(getActivity())
                    .getDatabase(strDBName, false).getContentItems(PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity()),
                            "'04'", CommonUtils.getProductCode(getActivity()), CommonUtils.getUserCode(getActivity()), centerCode, batchCode);
            // A null or empty list skips the marking step and is returned unchanged.
            if (list != null && list.size() > 0) {
                for (ContentItem cItem : list) {
                    if (cItem.getTestCategoryName() != null && cItem.getTestCategoryName().equalsIgnoreCase("subjective")) {
                        ArrayList<AnswerSheet> listAnswer = DataManager.getInstance(getActivity()).getDatabase(strDBName, false).getAnswerSheets(cItem.getContentTypeCode(), cItem.getTestCode(), CommonUtils.getUserCode(getActivity()));
                        if (listAnswer != null && listAnswer.size() > 0) {
                            // Any stored answer sheet for the test sets the attempt count to "1",
                            // whatever the number of sheets.
                            cItem.setTestAttemptCount("1");
                        }
                    }
                }
            }
            return list;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSubjectiveTests((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSubjectiveTests((ArrayList<ContentItem>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            eolDivider.setVisibility(View.VISIBLE);
            eolHeader.setVisibility(View.VISIBLE);
            eolContainer.setVisibility(View.VISIBLE);
            eolProgress.setVisibility(View.VISIBLE);
        }

        protected void showSubjectiveTests(ArrayList<ContentItem> items) {
            super.onPostExecute(items);
            eolProgress.setVisibility(View.GONE);
            if (items.size() > 0) {
                hasTests = true;
                eolHeader.setVisibility(View.VISIBLE);
                eolContainer.setVisibility(View.VISIBLE);
                // Unlike the other two sections, this reuses the adapter created in bindViews and
                // replaces its items.
                eolAdapter.setItems(items);
                eolRecycler.setAdapter(eolAdapter);
            } else {
                eolHeader.setVisibility(View.GONE);
                eolContainer.setVisibility(View.GONE);
                eolDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads chapter tests of types "05" and "06" and marks subjective ones as taken. When the list
     * is empty, it decides whether the whole screen shows the no-test message.
     */
    private class ChapterTestsTask extends AsyncTask {
        protected ArrayList<ContentItem> loadChapterTests(Void... params) {
            String strDBName = CommonUtils.getProductDbName(getActivity());

            // Both chapter type codes go in one quoted, comma-separated filter, so a single query
            // returns both kinds.
            ArrayList<ContentItem> list = DataManager.getInstance(getActivity())
                    .getDatabase(strDBName, false).getContentItems(PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity()),
                            "'05','06'", CommonUtils.getProductCode(getActivity()), CommonUtils.getUserCode(getActivity()), centerCode, batchCode);
            if (list != null && list.size() > 0) {
                for (ContentItem cItem : list) {
                    if (cItem.getTestCategoryName() != null && cItem.getTestCategoryName().equalsIgnoreCase("subjective")) {
                        // For type "06", a stored answer sheet is enough to mark the test as
                        // taken.
                        if (cItem.getContentTypeCode().equals("06")) {
                            //mark as taken
                            ArrayList<AnswerSheet> listAnswer = DataManager.getInstance(getActivity()).getDatabase(strDBName, false).getAnswerSheets(cItem.getContentTypeCode(), cItem.getTestCode(), CommonUtils.getUserCode(getActivity()));
                            if (listAnswer != null && listAnswer.size() > 0) {
                                // A taken test gets content status "R" and an attempt count of
                                // "1".
                                cItem.setContentStatus("R");
                                cItem.setTestAttemptCount("1");
                            }
                        } else if (cItem.getContentTypeCode().equals("05")) {
                            // For type "05", the test counts as taken only once a paper correction
                            // for this user has been synced.
                            if (DataManager.getInstance(getActivity()).getDatabase(strDBName, false).hasSyncedPaperCorrection(cItem.getTestCode(), CommonUtils.getUserCode(getActivity()))) {
                                cItem.setContentStatus("R");
                                cItem.setTestAttemptCount("1");
                            }
                        }
                    }
                }
            }
            return list;
        }

        /**
         * Runs on the main thread after loadChapterTests and expects a non-null list.
         */
        protected void showChapterTests(ArrayList<ContentItem> items) {
            super.onPostExecute(items);
            eocProgress.setVisibility(View.GONE);
            if (items.size() > 0) {
                hasTests = true;
                eocHeader.setVisibility(View.VISIBLE);
                eocContainer.setVisibility(View.VISIBLE);
                // A new adapter for each load with rows, as in the objective section.
                eocAdapter = new TestListAdapter(getActivity(), ChapterTestFragment.this);
                eocAdapter.setItems(items);
                eocRecycler.setAdapter(eocAdapter);
            } else {
                // The divider is hidden along with the section only in the empty case;
                // onPreExecute shows it again on the next load.
                eocHeader.setVisibility(View.GONE);
                eocContainer.setVisibility(View.GONE);
                eocDivider.setVisibility(View.GONE);
                // a() gives the adapter's item count
                boolean feedbackTest = eomAdapter == null || eomAdapter.getItemCount() < 1 ? false : true;
                boolean coreFeedback = eolAdapter == null || eolAdapter.getItemCount() < 1 ? false : true;
                // The no-test message appears only when all three sections are empty; nothing in
                // this class hides it again.
                if (!feedbackTest && !coreFeedback) {
                    noTestText.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadChapterTests((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showChapterTests((ArrayList<ContentItem>) result);
        }

        /**
         * Shows the section and its spinner before the query runs; showChapterTests hides them
         * again if no rows come back.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            eocProgress.setVisibility(View.VISIBLE);
            eocDivider.setVisibility(View.VISIBLE);
            eocHeader.setVisibility(View.VISIBLE);
            eocContainer.setVisibility(View.VISIBLE);
        }
    }

}
