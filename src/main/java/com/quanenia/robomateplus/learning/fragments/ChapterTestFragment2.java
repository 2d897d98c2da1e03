/*
 * Lists a chapter's tests in a vertical RecyclerView and, when an item is tapped, sends the user
 * to the matching screen. Objective assessments open a welcome screen or the test display. Other
 * assessment categories open the answer upload screen or the correction viewer, and non-assessment
 * items open the course structure. The host pushes the list in through showTests, and onResume
 * re-queries it once after a test finishes, using flags kept in shared preferences. Correction
 * data is requested from the API service with this fragment as SyncListener; onSyncStart parses
 * the reply on a background TestCorrectionTask, whose result opens the viewer or shows a toast.
 */
package com.quanenia.robomateplus.learning.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;
import android.widget.Toast;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.ContentItem;
import com.quanenia.model.TestPaper;
import com.quanenia.response.DataResponse;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.roboassessment.callback.LayoutCallback;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.roboassessment.test.adapter.TestListAdapter;
import com.quanenia.robomateplus.learning.AnswerUploadActivity;
import com.quanenia.robomateplus.learning.CourseStructureTabMobileActivity;
import com.quanenia.robomateplus.learning.subjectiveanswer.SubjectiveAnswerViewActivity;
import com.quanenia.sync.DataSyncManager;
import com.robomateplus.holyheart.R;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

/**
 * Serves both as the adapter's LayoutCallback, receiving item taps through onViewBound, and as the
 * SyncListener for correction-data requests.
 */
public class ChapterTestFragment2 extends Fragment implements SyncListener, LayoutCallback {

    RecyclerView recyclerView;
    TestListAdapter testAdapter;
    TextView noTestText;
    ProgressBar progressBar;
    ArrayList<ContentItem> tests;
    String moduleName;

    public ChapterTestFragment2() {
        // Required empty public constructor
    }

    /**
     * Called from onCreateView, so every later method can rely on these views being set. A mobile
     * user agent gets medium text for the empty-state message and any other agent gets large text.
     */
    private void initViews(View view) {
        moduleName = getString(R.string.module_tests);
        recyclerView = (RecyclerView) view.findViewById(R.id.chapter_test_mobile_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.chapter_test_mobile_progressBar);
        // SRC_IN keeps the spinner's shape but replaces its colour with opaque red.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
        noTestText = (TextView) view.findViewById(R.id.tv_no_test);

        if (CommonUtils.isMobileUserAgent(getActivity()))
            noTestText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
        else
            noTestText.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
    }

    /**
     * Called when a list item is tapped. The isTest flag picks the branch: true starts the test
     * flow, while false reopens the stored paper or its correction.
     */
    @Override
    public void onViewBound(ContentItem contentItem, Boolean isTest, LinearLayout clickedView) {
        // Normal test mode is recorded before any branch runs, so every route below starts from
        // the same mode.
        PrefUtils.save("pref_key_test_type", AppScreen.TestMode.NORMAL.toString(), getActivity());

        Intent intent;

        String dbName = CommonUtils.getProductDbName(getActivity());
        // The item counts as an assessment only when its flag is "1" or "true" in any letter case;
        // any other value falls through to the course structure branch at the end.
        if (contentItem.getIsAssessment().equalsIgnoreCase("1") || contentItem.getIsAssessment().equalsIgnoreCase("True")) {
            if (contentItem.getTestCategoryName().equalsIgnoreCase("Objective")) {
                if (isTest) {
                    if (contentItem != null) {
                        Intent nextpage = new Intent(getActivity(), TestWelcomeScreen.class);
                        nextpage.putExtra("NoofQuestion", contentItem.getDimension2Value());
                        nextpage.putExtra("TestCategory", contentItem.getTestCategoryName());
                        nextpage.putExtra("ChapterCode",contentItem.getChapterCode());
                        nextpage.putExtra("testDisplayName", contentItem.getProductContentDisplayName());
                        nextpage.putExtra("ContentTypeCode", contentItem.getContentTypeCode());
                        nextpage.putExtra("TestCode", contentItem.getTestCode());
                        nextpage.putExtra("ProductContentCode", contentItem.getProductContentCode());
                        // Duration is parsed from the dimension 3 value, so a non-numeric value
                        // throws NumberFormatException here and the screen does not open.
                        nextpage.putExtra("Duration", Integer.parseInt(contentItem.getDimension3Value()));
                        nextpage.putExtra("isTest", isTest);
                        nextpage.putExtra("testTypeCode", contentItem.getContentTypeCode());
                        nextpage.putExtra("solutionStatus", contentItem.getSolutionStatus());
                        nextpage.putExtra("isquestionChanged", contentItem.getQuestionUpdated());
                        // The clicked row is paired with the transition name "testcontainer"; the
                        // shared-element animation lines up only with a view of the same name on
                        // the welcome screen.
                        Pair<View, String> pair = Pair.create((View) clickedView, "testcontainer");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
                        startActivity(nextpage, options.toBundle());
                    }
                } else {
                    // The review path loads the stored paper by test code from the user database;
                    // when no paper is found, the tap does nothing.
                    TestPaper exam = DataManager.getInstance(getActivity()).openUser(dbName, false).getTestPaper(contentItem.getTestCode());
                    if (exam != null) {
                        String questionCode = exam.getPaperQuestionCode();
                        intent = new Intent(getActivity(), TestDisplayActivity.class);
                        intent.putExtra("QuestionCode", questionCode);
                        intent.putExtra("Duration", Integer.parseInt(contentItem.getDimension3Value()));
                        intent.putExtra("TestCode", contentItem.getTestCode());
                        intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                        intent.putExtra("isTest", isTest);
                        intent.putExtra("testDisplayName", contentItem.getProductContentDisplayName());
                        intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                        intent.putExtra("isAvSolution", exam.isAVSolution());
                        intent.putExtra("isTextSolution", exam.isTextSolution());
                        intent.putExtra("solutionStatus", contentItem.getSolutionStatus());
                        startActivity(intent);
                    }
                }
            } else {
                // Non-objective categories first check whether a synced paper correction exists
                // for this test and the current user.
                boolean isTestUpload = DataManager.getInstance(getActivity()).openUser(dbName, false).hasSyncedPaperCorrection(contentItem.getTestCode(), CommonUtils.getUserCode(getActivity()));
                // With nothing uploaded yet, the upload screen opens with isTestUploaded false,
                // whatever isTest is.
                if (!isTestUpload) {
                    intent = new Intent(getActivity(), AnswerUploadActivity.class);
                    intent.putExtra("TestName", contentItem.getProductContentDisplayName());
                    intent.putExtra("TestCode", contentItem.getTestCode());
                    intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                    intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                    intent.putExtra("testTotalMarks", contentItem.getTotalMarks());
                    intent.putExtra("isTestUploaded", false);
                    startActivity(intent);
                } else {
                    // Already uploaded and in test mode, the same upload screen opens but flagged
                    // as uploaded.
                    if (isTest) {
                        intent = new Intent(getActivity(), AnswerUploadActivity.class);
                        intent.putExtra("TestName", contentItem.getProductContentDisplayName());
                        intent.putExtra("TestCode", contentItem.getTestCode());
                        intent.putExtra("testTypeCode", contentItem.getContentTypeCode());
                        intent.putExtra("ProductContentCode", contentItem.getProductContentCode());
                        intent.putExtra("testTotalMarks", contentItem.getTotalMarks());
                        intent.putExtra("isTestUploaded", true);
                        startActivity(intent);
                    } else {
                        // The stored batch gets the item's display name, because the viewer later
                        // shows it as TestName, both offline and in TestCorrectionTask after
                        // parsing.
                        AnswerSheetBatch answerSheetBatch =
                                DataManager.getInstance(getActivity()).
                                        openUser(dbName, false).
                                        getAnswerSheetBatch(contentItem.getTestCode(), CommonUtils.getUserCode(getActivity()));
                        answerSheetBatch.setProductContantName(contentItem.getProductContentDisplayName());

                        ArrayList<AnswerSheet> answerSheets = DataManager.getInstance(getActivity()).openUser(dbName, false)
                                .getAnswerSheets(answerSheetBatch.getTestTypeCode(), answerSheetBatch.getTestCode(), CommonUtils.getUserCode(getActivity()));

                        // A paper counts as corrected when at least one of its sheets has
                        // non-empty correction details; the loop stops at the first such sheet.
                        boolean isCorrected = false;
                        for (AnswerSheet answerSheet : answerSheets) {
                            if (!TextUtils.isEmpty(answerSheet.getCorrectionDetails())) {
                                isCorrected = true;
                                break;
                            }
                        }

                        // Without local corrections, the fetch is sent without a network check and
                        // without a progress dialog; the reply arrives through onSyncStart and
                        // onSyncEnd.
                        if (!isCorrected) {
                            ApiManager.getInstance(getActivity()).getService()
                                    .fetchCorrectedPaperDetails(answerSheetBatch, null, AppScreen.RequestType.USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA, this);
                        } else {
                            // With local corrections present, an online device refreshes them
                            // through the API behind a progress dialog, while an offline device
                            // opens the viewer straight from the stored batch.
                            if (CommonUtils.isNetworkConnected(getActivity())) {
                                CommonUtils.showProgressDialog(getResources().getString(R.string.please_wait), getActivity());
                                ApiManager.getInstance(getActivity()).getService()
                                        .fetchCorrectedPaperDetails(answerSheetBatch, null, AppScreen.RequestType.USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA, this);
                            } else {
                                intent = new Intent(getActivity(), SubjectiveAnswerViewActivity.class);
                                intent.putExtra("TestName", answerSheetBatch.getProductContantName());
                                // Marks is sent as "scored/total", for example 18 scored out of 25
                                // becomes "18/25".
                                intent.putExtra("Marks", answerSheetBatch.getTotalMarksScored() + "/" + answerSheetBatch.getTotalPaperMark());
                                intent.putExtra("TestCode", answerSheetBatch.getTestCode());
                                intent.putExtra("testTypeCode", answerSheetBatch.getTestTypeCode());
                                intent.putExtra("correctionData", "");
                                intent.putExtra("showAnnotation", true);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        } else {
            // The module code is saved before the course structure screen starts.
            PrefUtils.save("pref_key_selected_module_code", contentItem.getModuleCode(), getActivity());
            intent = new Intent(getActivity(), CourseStructureTabMobileActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Ignored while the fragment has no activity or is not added. Otherwise a fresh adapter
     * holding the list replaces the current one. A null or empty list hides the recycler and shows
     * the no-test text instead.
     */
    public void showTests(ArrayList<ContentItem> contentItems) {
        if (getActivity() == null)
            return;

        if (!isAdded())
            return;

        tests = contentItems;
        if (tests != null && tests.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noTestText.setVisibility(View.GONE);
            testAdapter = new TestListAdapter(getActivity(),this);
            testAdapter.setItems(contentItems);
            recyclerView.setAdapter(testAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            noTestText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selection changes need no handling in this list.
     */
    @Override
    public void onSelectionChanged(int position, int previousPosition) {

    }

    /**
     * Starts a TestCorrectionTask keyed by the item's request type and passes the item as its only
     * parameter, so parsing runs off the main thread.
     */
    @Override
    public void onSyncStart(SyncItem item) {
        new TestCorrectionTask(item.getRequest()).execute(item);
    }

    /**
     * Closes any progress dialog and toasts the item's name.
     */
    @Override
    public void onSyncEnd(SyncItem item) {
        CommonUtils.dismissProgressDialog();
        CommonUtils.showToast(getActivity(), item.getName(), Toast.LENGTH_SHORT, Gravity.CENTER);

    }

    /**
     * Installs an empty adapter once the views exist, so onResume can call testAdapter.setItems
     * even before showTests has supplied a list; showTests later swaps in its own adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        testAdapter = new TestListAdapter(getActivity(), this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(testAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter_test_tab_mobile, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database name comes from the current product and selects which user database is
        // queried below.
        String dbName = CommonUtils.getProductDbName(getActivity());

        // The reload runs only once per finished test, because the flag is cleared before the list
        // is re-queried. The tab pages beside the one on screen resume too: only the page on screen
        // takes the flag, or a neighbour would load the finished test's type into its own list.
        boolean isTestDone = PrefUtils.getBoolean("pref_key_test_done", false, getActivity());
        if (isTestDone && getUserVisibleHint()) {
            PrefUtils.save("pref_key_test_done", false, getActivity());
            String testTypeDone = PrefUtils.getString("pref_key_test_type_done", "", getActivity());
            // map the finished test type to the type code filter of the content list
            String accessToneTypeCode = "02";
            if (!testTypeDone.isEmpty()) {
                if (testTypeDone.equals("02"))
                    accessToneTypeCode = "02";
                else if (testTypeDone.equals("04"))
                    accessToneTypeCode = "'04'";
                else if (testTypeDone.equals("06") || testTypeDone.equals("05"))
                    accessToneTypeCode = "'05','06'";
            }

            // Center and batch default to "0". A non-empty pref_user_batch_code overrides the
            // product batch code. If reading throws, the values read so far are kept, and the
            // trace prints only when the debug flag is on.
            String centerCode = "0";
            String batchCode = "0";
            try {
                batchCode = PrefUtils.getString("pref_uservo_productvo_batchcode", "0", getActivity());
                centerCode = PrefUtils.getString("pref_uservo_productvo_centercode", "0", getActivity());

                String tempBatchCode = PrefUtils.getString("pref_user_batch_code", "", getActivity());
                if (!TextUtils.isEmpty(tempBatchCode))
                    batchCode = tempBatchCode;

            } catch (Exception ex) {
                if (getResources().getBoolean(R.bool.is_debug_enabled))
                    ex.printStackTrace();
            }

            String chapterCode = PrefUtils.getString("pref_key_selected_chapter_code", "", getActivity());

            // The list is rebuilt for the selected chapter, the type filter, product, user, center
            // and batch.
            ArrayList<ContentItem> contentItems = DataManager.getInstance(getActivity()).
                    openUser(dbName, false).getContentItems(chapterCode, accessToneTypeCode, CommonUtils.getProductCode(getActivity()),
                    CommonUtils.getUserCode(getActivity()), centerCode, batchCode);
            // A null or empty result leaves the list on screen unchanged.
            if (contentItems != null && contentItems.size() > 0) {
                testAdapter.setItems(contentItems);
                testAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Raw AsyncTask whose request type, fixed at construction, picks both the parsing in
     * runRequest and the handling in showResult. Only subjective correction data is handled; any
     * other type yields null and no UI action.
     */
    public class TestCorrectionTask extends AsyncTask {

        AppScreen.RequestType requestType;

        public TestCorrectionTask(AppScreen.RequestType type) {
            this.requestType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            SyncItem syncItem = null;
            syncItem = runRequest((SyncItem) params[0]);
            return syncItem;
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((SyncItem) o);
        }

        /**
         * For correction data, the item is cast to DataResponse and its raw data is replaced with
         * the parsed subjective paper summary. The same object is then returned.
         */
        protected SyncItem runRequest(SyncItem syncItem) {
            DataSyncManager dataSyncManager;
            switch (requestType) {
                case USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA: {
                    DataResponse dataResponse = (DataResponse) syncItem;
                    dataSyncManager = new DataSyncManager();
                    dataResponse.setData(dataSyncManager.parseSubjectivePaperSummary(dataResponse.getData(), dataResponse.getName(), true, getActivity()));
                    syncItem = dataResponse;
                    break;
                }
                default:
                    return null;
            }
            return syncItem;
        }

        /**
         * Runs on the main thread. The progress dialog is dismissed before the isAdded check, so
         * it closes even when the fragment has been detached.
         */
        protected void showResult(SyncItem syncItem) {
            switch (requestType) {
                case USER_GET_SUBJECTIVE_TEST_CORRECTIONDATA: {
                    CommonUtils.dismissProgressDialog();
                    if (!isAdded())
                        break;
                    // A null item or null parsed data shows a toast instead of opening the viewer.
                    if (syncItem != null && ((DataResponse) syncItem).getData() != null) {
                        DataResponse dataResponse = (DataResponse) syncItem;
                        Intent intent = new Intent(getActivity(), SubjectiveAnswerViewActivity.class);
                        intent.putExtra("TestName", dataResponse.getData().getProductContantName());
                        intent.putExtra("Marks", dataResponse.getData().getTotalMarksScored() + "/" + dataResponse.getData().getTotalPaperMark());
                        intent.putExtra("TestCode", dataResponse.getData().getTestCode());
                        intent.putExtra("testTypeCode", dataResponse.getData().getTestTypeCode());
                        intent.putExtra("correctionData", "");
                        intent.putExtra("showAnnotation", true);
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(getActivity(), "Paper correction data not available.", Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                    break;
                }
            }
        }
    }
}
