/*
 * Syncs a learner's local data with the server on the service's worker thread. Each call to a
 * static start helper packs an action and up to three positional extras into an intent, and
 * onHandleIntent sends that intent to one handler. Handlers that upload first read pending rows
 * from the product database named by CommonUtils.getProductDbName (or the assessment database) in
 * an AsyncTask, then call the ApiService in onPostExecute. Each SyncListener hands the response to
 * a SyncResultTask whose requestType picks how the response updates local rows and PrefUtils keys.
 * The profile picture path instead stores the image locally and uploads it without a response
 * handler.
 */
package com.quanenia.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.quanenia.session.AppResources.StringResourceIds;
import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.QuestionBundle;
import com.quanenia.model.TestAttempt;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;
import com.quanenia.response.DynamicTestResponse;
import com.quanenia.response.NotificationResponse;
import com.quanenia.response.ProductResponse;
import com.quanenia.response.UserActivityResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import lorritra.model.VNote;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in a service on a separate
 * handler thread.
 */
public class MTDataSyncService extends IntentService {


    /**
     * The action string is all that onHandleIntent uses to pick a handler, so each value must stay
     * distinct; an intent whose action matches none of them does nothing.
     */
    private static final String ACTION_TEST_DETAIL = "com.quanenia.mtrobomateplus.intentservices.action.TESTDETAILS";
    private static final String ACTION_UPLOAD_USER_TEST = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERTEST";
    private static final String ACTION_UPLOAD_USER_VNOTE = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERVNOTE";
    private static final String ACTION_UPLOAD_USER_PROFILEPIC = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERPROFILEPIC";
    private static final String ACTION_UPLOAD_USER_DYNAMIC_TEST = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERDYNAMICTEST";

    /**
     * The extras are positional: what PARAM1 to PARAM3 hold depends on the action, and each start
     * helper must put values in the order its handler reads them.
     */
    private static final String EXTRA_PARAM1 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM3";

    /**
     * The name passed to super names the worker thread on which onHandleIntent runs, one intent at
     * a time.
     */
    public MTDataSyncService() {
        super("MTDataSyncService");
    }

    /**
     * filePath must name an image file that BitmapFactory can decode; if it cannot be decoded,
     * uploadProfilePic stores and sends nothing.
     */
    public static void startProfilePicUpload(Context context, String filePath, String userCode) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_PROFILEPIC);
        intent.putExtra(EXTRA_PARAM1, filePath);
        intent.putExtra(EXTRA_PARAM2, userCode);
        context.startService(intent);
    }

    /**
     * The three values arrive in uploadVNoteList as courseCode, userCode and productContentCode,
     * in that order.
     */
    public static void startVNoteUpload(Context context, String courseCode, String userCode, String productContentCode) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_VNOTE);
        intent.putExtra(EXTRA_PARAM1, courseCode);
        intent.putExtra(EXTRA_PARAM2, userCode);
        intent.putExtra(EXTRA_PARAM3, productContentCode);
        context.startService(intent);
    }

    /**
     * By position, the three values arrive in uploadTestDetails as userCode, productCode and
     * testCode, in that order.
     */
    public static void startTestUpload(Context context, String userCode, String centerCode, String pruduct) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_TEST);
        intent.putExtra(EXTRA_PARAM1, userCode);
        intent.putExtra(EXTRA_PARAM2, centerCode);
        intent.putExtra(EXTRA_PARAM3, pruduct);
        context.startService(intent);
    }

    /**
     * For this action onHandleIntent passes on only the testId extra, which uploadDynamicTests
     * parses as an integer.
     */
    public static void startDynamicTestUpload(Context context, String testId, String testCode, String pruduct) {
        Intent intent = new Intent(context, MTDataSyncService.class);
        intent.setAction(ACTION_UPLOAD_USER_DYNAMIC_TEST);
        intent.putExtra(EXTRA_PARAM1, testId);
        intent.putExtra(EXTRA_PARAM2, testCode);
        intent.putExtra(EXTRA_PARAM3, pruduct);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped. Any action not matched below also falls through with no work
        // done.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_TEST_DETAIL.equals(action)) {
                // For the test-detail action the extras map to testId, userCode and testIdNew in
                // fetchTestDetails.
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                fetchTestDetails(param1, param2, param3);
            } else if (ACTION_UPLOAD_USER_TEST.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                uploadTestDetails(param1, param2, param3);
            } else if (ACTION_UPLOAD_USER_DYNAMIC_TEST.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                uploadDynamicTests(param1);
            } else if (ACTION_UPLOAD_USER_VNOTE.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                final String param3 = intent.getStringExtra(EXTRA_PARAM3);
                uploadVNoteList(param1, param2, param3);
            } else if (ACTION_UPLOAD_USER_PROFILEPIC.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final String param2 = intent.getStringExtra(EXTRA_PARAM2);
                uploadProfilePic(param1, param2);
            }
        }
    }

    /**
     * Asks the server for test papers changed since the last stored sync time. The response is
     * applied by SyncResultTask in its USER_TEST_DETAILS branch, which also stores the next sync
     * time.
     */
    private void fetchTestDetails(String testId, String userCode, String testIdNew) {

        // The key joins userCode and testIdNew, so userCode "U1" and testIdNew "P7" read
        // "U1_P7_test". With no stored value, an empty string is sent as lastSyncDate.
        String lastSyncDate = PrefUtils.getString(String.format("%1$s_%2$s_test", userCode, testIdNew), "", MTDataSyncService.this);
        ApiManager.getInstance(this).getApiService().fetchTestDetail(lastSyncDate, testId
                , null, userCode, testIdNew, RequestType.USER_TEST_DETAILS, new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncItem) {
                        // Parsing and database writes are moved off this callback into a
                        // SyncResultTask, which runs them in doInBackground.
                        new SyncResultTask(RequestType.USER_TEST_DETAILS).execute(syncItem);
                    }

                    @Override
                    public void onSyncEnd(SyncItem syncItem) {

                    }
                });
    }


    /**
     * Loads the stored results for this user and test code on a background thread, then issues one
     * sendTestResult request per result. Each response gets its own SyncResultTask.
     */
    private void uploadTestDetails(String userCode, String productCode, String testCode) {
        new AsyncTask<Void, Void, ArrayList<TestResult>>() {
            @Override
            protected ArrayList<TestResult> doInBackground(Void... params) {
                String dbName = CommonUtils.getProductDbName(getApplicationContext());
                // The product database name is resolved the same way SyncResultTask resolves it,
                // so the reads here and the sync updates there work on the same database.
                return DataManager.getInstance(getBaseContext()).getDatabase(dbName, false).getTestResults(userCode, testCode);
            }

            @Override
            protected void onPostExecute(ArrayList<TestResult> testResults) {
                super.onPostExecute(testResults);
                // An empty result list sends no requests.
                for (TestResult testResult : testResults) {
                    ApiManager.getInstance(getBaseContext()).getApiService().sendTestResult(testResult, RequestType.USER_SEND_TEST_DETAILS, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            new SyncResultTask(RequestType.USER_SEND_TEST_DETAILS).execute(syncItem);

                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {

                        }
                    });
                }
            }
        }.execute();

    }

    /**
     * Loads the unsynced attempts for one test and submits each one, choosing the endpoint per
     * attempt. Both request types later take the same shared branch in SyncResultTask.
     */
    private void uploadDynamicTests(String testId) {
        new AsyncTask<Void, Void, ArrayList<QuestionBundle>>() {
            @Override
            protected ArrayList<QuestionBundle> doInBackground(Void... params) {

                // testId must hold a decimal integer because it goes through Integer.parseInt; the
                // attempts come from the assessment database named by a string resource, not the
                // product database.
                return DataManager.getInstance(getBaseContext())
                        .getTestDataManager(getResources().getString(StringResourceIds.roboasses_db_name))
                        .getUnsyncedTestData(Integer.parseInt(testId));
            }

            @Override
            protected void onPostExecute(ArrayList<QuestionBundle> testResults) {
                super.onPostExecute(testResults);
                for (QuestionBundle testResult : testResults) {
                    // Attempts not shown on a single page go through submitTest. Single-page
                    // attempts go through submitOmrTest with the OMR request type.
                    if (!testResult.getIndividualVO().getShowQuestionInSinglePage()) {
                        ApiManager.getInstance(getBaseContext()).getApiService().submitTest(testResult.getIndividualVO(), testResult.getQuestionList(), RequestType.USER_SEND_DYNAMIC_TEST_DETAILS, new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncItem) {
                                new SyncResultTask(RequestType.USER_SEND_DYNAMIC_TEST_DETAILS).execute(syncItem);
                            }

                            @Override
                            public void onSyncEnd(SyncItem syncItem) {

                            }
                        });

                    } else {
                        ApiManager.getInstance(getBaseContext()).getApiService().submitOmrTest(testResult.getIndividualVO(), testResult.getQuestionList(),
                                RequestType.USER_SEND_OMR_DYNAMIC_TEST_DETAILS, new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncItem) {
                                new SyncResultTask(RequestType.USER_SEND_OMR_DYNAMIC_TEST_DETAILS).execute(syncItem);
                            }

                            @Override
                            public void onSyncEnd(SyncItem syncItem) {

                            }
                        });
                    }
                }
            }
        }.execute();

    }


    // Applies a server response of the given request type to local storage.
    public class SyncResultTask extends AsyncTask<SyncItem, Void, Object> {
        /**
         * Fixed at construction, this chooses the branch in both doInBackground and onPostExecute,
         * so it must match the concrete type of the SyncItem passed to execute.
         */
        RequestType requestType;

        public SyncResultTask(RequestType type) {
            this.requestType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Every case breaks without action. All results are applied in doInBackground, and the
            // UI thread gets nothing to do.
            switch (this.requestType) {
                case USER_TEST_DETAILS:
                    break;
                case USER_SEND_CONTENT_ACCESS_DETAILS:
                    break;
                case USER_SEND_TEST_DETAILS:
                    break;
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                    break;
                case USER_SEND_VNOTE_LIST:
                    break;
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                    break;
            }
        }

        /**
         * Casts the single SyncItem to the response type for requestType, reads its JSON body from
         * getName, and writes the outcome to the database or preferences. The cast sits outside
         * each try block, so a type that does not match requestType throws instead of being
         * logged.
         */
        @Override
        protected Object doInBackground(SyncItem... params) {

            // Resolved once per task and shared by every branch that touches the product database.
            String dbName = CommonUtils.getProductDbName(getApplicationContext());

            switch (requestType) {
                case USER_TEST_DETAILS:
                    ProductResponse productResponse = (ProductResponse) params[0];
                    JSONObject obj = null;
                    ArrayList<TestPaper> tests = new ArrayList<TestPaper>();
                    // Stays true until an "add" or "upd" entry is received; "ludt" is only stored otherwise
                    boolean isAllUpdatadedData = true;
                    try {
                        // The server reply is carried as a JSON string in getName. If it is not a
                        // JSON object, the catch below runs and nothing in this branch is saved or
                        // deleted.
                        obj = new JSONObject(productResponse.getName());
                        // isNull is true both for a missing key and for a JSON null, so either one
                        // skips the "add" block.
                        if (!obj.isNull("add")) {
                            JSONArray addAry = obj.getJSONArray("add");
                            for (int i = 0; i < addAry.length(); i++) {
                                JSONObject ent = addAry.getJSONObject(i);
                                TestPaper test = new TestPaper();
                                // Each field is copied only when its key is present. An absent key
                                // leaves that TestPaper field at whatever default TestPaper gives
                                // it.
                                if (hasJsonKey(ent, "TestTypeCode"))
                                    test.setTestTypeCode(ent.getString("TestTypeCode"));
                                if (hasJsonKey(ent, "SubjectiveTestHtml"))
                                    test.setSubjectiveTestHtml(ent.getString("SubjectiveTestHtml"));
                                if (hasJsonKey(ent, "IsPPTSolution"))
                                    test.setPPTSolution(ent.getBoolean("IsPPTSolution"));
                                if (hasJsonKey(ent, "PaperQuestionCode"))
                                    test.setPaperQuestionCode(ent.getString("PaperQuestionCode"));
                                if (hasJsonKey(ent, "TestName"))
                                    test.setTestName(ent.getString("TestName"));
                                if (hasJsonKey(ent, "PaperTotalMarks"))
                                    test.setPaperTotalMarks(ent.getString("PaperTotalMarks"));
                                if (hasJsonKey(ent, "PaperName"))
                                    test.setPaperName(ent.getString("PaperName"));
                                if (hasJsonKey(ent, "TestCode"))
                                    test.setTestCode(ent.getString("TestCode"));
                                if (hasJsonKey(ent, "TestDirections"))
                                    test.setTestDirections(ent.getString("TestDirections"));
                                if (hasJsonKey(ent, "PaperTotalQuestion"))
                                    test.setPaperTotalQuestion(ent.getString("PaperTotalQuestion"));
                                if (hasJsonKey(ent, "TestTypeName"))
                                    test.setTestTypeName(ent.getString("TestTypeName"));
                                if (hasJsonKey(ent, "IsAVSolution"))
                                    test.setAVSolution(ent.getBoolean("IsAVSolution"));
                                if (hasJsonKey(ent, "IsTextSolution"))
                                    test.setTextSolution(ent.getBoolean("IsTextSolution"));
                                if (hasJsonKey(ent, "PaperTotalDuration"))
                                    test.setPaperTotalDuration(ent.getInt("PaperTotalDuration"));
                                if (hasJsonKey(ent, "Instructions"))
                                    test.setInstructions(ent.getString("Instructions"));
                                if (hasJsonKey(ent, "DifficultyLevel"))
                                    test.setDifficultyLevel(ent.getString("DifficultyLevel"));
                                if (hasJsonKey(ent, "TestCategoryCode"))
                                    test.setTestCategoryCode(ent.getString("TestCategoryCode"));
                                if (hasJsonKey(ent, "PQMarks"))
                                    test.setPQMarks(ent.getString("PQMarks"));
                                if (hasJsonKey(ent, "PaperCode"))
                                    test.setPaperCode(ent.getString("PaperCode"));
                                // Added papers are gathered in memory rather than written one by
                                // one; they are saved in a single call after parsing.
                                tests.add(test);
                                if (isAllUpdatadedData)
                                    isAllUpdatadedData = false;

                            }
                        }

                        // Updated papers are parsed exactly like added ones and go into the same
                        // list, so saveTestResults receives additions and updates together with no
                        // marker telling them apart.
                        if (!obj.isNull("upd")) {
                            JSONArray updAry = obj.getJSONArray("upd");
                            for (int i = 0; i < updAry.length(); i++) {
                                JSONObject ent = updAry.getJSONObject(i);
                                TestPaper test = new TestPaper();
                                if (hasJsonKey(ent, "TestTypeCode"))
                                    test.setTestTypeCode(ent.getString("TestTypeCode"));
                                if (hasJsonKey(ent, "SubjectiveTestHtml"))
                                    test.setSubjectiveTestHtml(ent.getString("SubjectiveTestHtml"));
                                if (hasJsonKey(ent, "IsPPTSolution"))
                                    test.setPPTSolution(ent.getBoolean("IsPPTSolution"));
                                if (hasJsonKey(ent, "PaperQuestionCode"))
                                    test.setPaperQuestionCode(ent.getString("PaperQuestionCode"));
                                if (hasJsonKey(ent, "TestName"))
                                    test.setTestName(ent.getString("TestName"));
                                if (hasJsonKey(ent, "PaperTotalMarks"))
                                    test.setPaperTotalMarks(ent.getString("PaperTotalMarks"));
                                if (hasJsonKey(ent, "PaperName"))
                                    test.setPaperName(ent.getString("PaperName"));
                                if (hasJsonKey(ent, "TestCode"))
                                    test.setTestCode(ent.getString("TestCode"));
                                if (hasJsonKey(ent, "TestDirections"))
                                    test.setTestDirections(ent.getString("TestDirections"));
                                if (hasJsonKey(ent, "PaperTotalQuestion"))
                                    test.setPaperTotalQuestion(ent.getString("PaperTotalQuestion"));
                                if (hasJsonKey(ent, "TestTypeName"))
                                    test.setTestTypeName(ent.getString("TestTypeName"));
                                if (hasJsonKey(ent, "IsAVSolution"))
                                    test.setAVSolution(ent.getBoolean("IsAVSolution"));
                                if (hasJsonKey(ent, "IsTextSolution"))
                                    test.setTextSolution(ent.getBoolean("IsTextSolution"));
                                if (hasJsonKey(ent, "PaperTotalDuration"))
                                    test.setPaperTotalDuration(ent.getInt("PaperTotalDuration"));
                                if (hasJsonKey(ent, "Instructions"))
                                    test.setInstructions(ent.getString("Instructions"));
                                if (hasJsonKey(ent, "DifficultyLevel"))
                                    test.setDifficultyLevel(ent.getString("DifficultyLevel"));
                                if (hasJsonKey(ent, "TestCategoryCode"))
                                    test.setTestCategoryCode(ent.getString("TestCategoryCode"));
                                if (hasJsonKey(ent, "PQMarks"))
                                    test.setPQMarks(ent.getString("PQMarks"));
                                if (hasJsonKey(ent, "PaperCode"))
                                    test.setPaperCode(ent.getString("PaperCode"));

                                tests.add(test);
                                if (isAllUpdatadedData)
                                    isAllUpdatadedData = false;
                            }
                        }

                        // Deletions are plain paper codes and are applied right away, one database
                        // call each, before any added or updated paper is saved.
                        if (!obj.isNull("del")) {
                            JSONArray delAry = obj.getJSONArray("del");
                            for (int i = 0; i < delAry.length(); i++) {
                                String questionPaperCode = delAry.getString(i);
                                DataManager.getInstance(getBaseContext()).getDatabase(dbName, false).deleteTest(questionPaperCode);
                            }
                        }

                        // Example: a reply with only "del" entries and a "ludt" leaves the flag
                        // true, so the stored time is kept and the next fetch sends the old
                        // lastSyncDate again. The key uses the response's user and product codes
                        // and has the same format fetchTestDetails reads.
                        if (!obj.isNull("ludt") && !isAllUpdatadedData) {
                            String ludt = obj.getString("ludt");
                            PrefUtils.putString(String.format("%1$s_%2$s_test", productResponse.getUserCode(), productResponse.getProductCode()), ludt, getBaseContext());
                        }


                    } catch (JSONException e) {
                        // A parse failure stops at the bad entry. Papers collected before it are
                        // still saved below, and "ludt" is not stored if the failure comes before
                        // it.
                        e.printStackTrace();
                    }

                    // Skips the database call when no add or upd entries were parsed.
                    if (tests.size() > 0) {
                        DataManager.getInstance(getBaseContext()).getDatabase(dbName, false).saveTestResults(tests);
                    }
                    break;
                case USER_SEND_CONTENT_ACCESS_DETAILS:
                    // The description of this response carries the row id passed to markSynced.
                    NotificationResponse notification = (NotificationResponse) params[0];

                    JSONObject notificationJson;
                    try {
                        notificationJson = new JSONObject(params[0].getName());
                        if (!notificationJson.isNull("Success")) {
                            // Any non-null "Success" value counts as success. The row whose
                            // StudentContentActivityIndividualId equals the description is flagged
                            // through its IsSync column.
                            DataManager.getInstance(getBaseContext()).getDatabase(dbName, false).markSynced("StudentContentActivityIndividualDetails",

                                    "StudentContentActivityIndividualId", notification.getDescription(), "IsSync");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case USER_SEND_TEST_DETAILS:
                    // The response carries the TestResult that was sent, which is what gets marked
                    // as synced.
                    UserActivityResponse response = (UserActivityResponse) params[0];
                    TestResult result = response.getUserActivityTestDetail();
                    JSONObject json = null;

                    try {
                        json = new JSONObject(response.getName());

                        if (!json.isNull("Success")) {
                            // Stays empty when the reply has no OldSummaryID, and
                            // updateTestResultSync then gets an empty string.
                            String oldSummaryID = "";


                            if (CommonUtils.hasJsonKey(json, "OldSummaryID")) {
                                oldSummaryID = json.getString("OldSummaryID");
                            }
                            // Runs only when "Success" is present and non-null. Otherwise the
                            // local result stays unsynced and a later upload sends it again.
                            DataManager.getInstance(getBaseContext()).getDatabase(dbName, false)
                                    .updateTestResultSync(result, oldSummaryID);


                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Both the regular and the OMR submissions fall through to one handler, since
                // their replies are applied the same way.
                case USER_SEND_OMR_DYNAMIC_TEST_DETAILS:
                case USER_SEND_DYNAMIC_TEST_DETAILS:
                    DynamicTestResponse dynamicTestResponse = (DynamicTestResponse) params[0];
                    // The attempt object sent with the request, read back from the response so the
                    // matching local record can be updated.
                    TestAttempt dynamicTestIndividualVo = dynamicTestResponse.getDynamicTestIndividualVo();
                    JSONObject jsonObj = null;

                    try {
                        jsonObj = new JSONObject(dynamicTestResponse.getName());

                        if (!jsonObj.isNull("Success")) {

                            // The attempt is marked synced before any event log is sent, so a
                            // failed event request does not undo the sync mark.
                            DataManager.getInstance(getBaseContext())
                                    .getTestDataManager(getResources().getString(StringResourceIds.roboasses_db_name))
                                    .markIndividualSynced(dynamicTestIndividualVo);

                            // Submitted attempts report COMPLETED and get their local status set
                            // to "submitted". Unsubmitted ones report PARTIAL_COMPLETED and keep
                            // their status.
                            if (dynamicTestIndividualVo.isTestSubmitted()) {

                                // The event request is issued from this background thread. It
                                // carries the user code, the assignment id as a string, the
                                // literal "TEST", the app name resource and a status word.
                                ApiManager.getInstance(getBaseContext()).getApiService().sendEventLog(CommonUtils.getUserCode(getBaseContext())
                                        , String.valueOf(dynamicTestIndividualVo.getOnlineStudentAssignmentID()), "TEST",
                                 getResources().getString(StringResourceIds.custom_app_name),
                                        "COMPLETED", RequestType.DYNAMIC_TEST_EVENT_STATUS,
                                        new SyncListener() {
                                            @Override
                                            public void onSyncStart(SyncItem syncItem) {

                                                // For assignment id 42 the key is
                                                // "42_pref_create_new_random_seq". It is set to true
                                                // when the event listener's onSyncStart runs.
                                                PrefUtils.putBoolean(String.format("%1$s_pref_create_new_random_seq", String.valueOf(dynamicTestIndividualVo.getOnlineStudentAssignmentID())),
                                                        true, getBaseContext());

                                            }

                                            @Override
                                            public void onSyncEnd(SyncItem syncItem) {

                                            }
                                        });

                                // This status update follows right after the event request is
                                // issued. It does not wait for the listener, so it runs even if
                                // the event log never reaches onSyncStart.
                                DataManager.getInstance(getBaseContext())
                                        .getTestDataManager(getResources().getString(StringResourceIds.roboasses_db_name))
                                        .updateTestStatus("submitted",dynamicTestIndividualVo.getOnlineStudentAssignmentID());



                            }else{
                                // Partial attempts only log an event. Their listener does nothing,
                                // and no preference or status is changed.
                                ApiManager.getInstance(getBaseContext()).getApiService().sendEventLog(CommonUtils.getUserCode(getBaseContext())
                                        , String.valueOf(dynamicTestIndividualVo.getOnlineStudentAssignmentID()), "TEST",
                                        getResources().getString(StringResourceIds.custom_app_name),
                                        "PARTIAL_COMPLETED", RequestType.DYNAMIC_TEST_EVENT_STATUS,
                                        new SyncListener() {
                                            @Override
                                            public void onSyncStart(SyncItem syncItem) {

                                            }

                                            @Override
                                            public void onSyncEnd(SyncItem syncItem) {

                                            }
                                        });
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case USER_SEND_VNOTE_LIST:

                    // The reply body is expected to be a JSON object listing the ids of the notes
                    // the server accepted.
                    String responseBody = params[0].getName();

                    try {

                        JSONObject responseJson = new JSONObject(responseBody);

                        // getJSONArray throws when "VNoteIDs" is missing or not an array. The
                        // broad catch below absorbs that, and no note is marked.
                        JSONArray jArray = responseJson.getJSONArray("VNoteIDs");

                        if(jArray.length() > 0) {

                            for(int i= 0; i < jArray.length(); i++) {

                                String itemID = jArray.getString(i);

                                // Each id is marked synced separately. A failure partway stops the
                                // loop, leaving the ids before it marked and the rest pending.
                                DataManager.getInstance(getBaseContext()).getDatabase(dbName, false)
                                        .markVNoteSynced(itemID);

                            }

                        }

                    } catch (Exception ex) {
                        // Catches every exception, not just JSON errors, so any database error
                        // here is also only printed.
                        ex.printStackTrace();
                    }
                    break;
            }
            // Always null; onPostExecute relies on requestType alone, not on this value.
            return null;
        }
    }


    /**
     * The pending notes are selected by content and user. courseCode is only forwarded with the
     * request.
     */
    private void uploadVNoteList(final String courseCode, final String userCode, final String productContentCode) {

        // Reads the pending notes on a background thread, then makes a single fetchVNoteList call
        // with the whole list in onPostExecute, even when the list is empty.
        new AsyncTask<Void, Void, ArrayList<VNote>>() {
            @Override
            protected ArrayList<VNote> doInBackground(Void... params) {

                String dbName = CommonUtils.getProductDbName(getApplicationContext());
                // The query is filtered by productContentCode and userCode in that argument order.
                return DataManager.getInstance(getBaseContext()).getDatabase(dbName, false).getUnsyncedVNotes(productContentCode, userCode);
            }

            @Override
            protected void onPostExecute(ArrayList<VNote> vNoteArrayList) {
                super.onPostExecute(vNoteArrayList);

                ApiManager.getInstance(getBaseContext()).getApiService().fetchVNoteList(vNoteArrayList, userCode, courseCode, RequestType.USER_SEND_VNOTE_LIST, new SyncListener() {
                    @Override
                    public void onSyncStart(SyncItem syncItem) {
                        // The reply is applied by the USER_SEND_VNOTE_LIST branch, which marks the
                        // accepted note ids as synced.
                        new SyncResultTask(RequestType.USER_SEND_VNOTE_LIST).execute(syncItem);
                    }

                    @Override
                    public void onSyncEnd(SyncItem syncItem) {

                    }
                });

            }
        }.execute();

    }


    /**
     * Encodes the image as Base64 JPEG, saves it to the student database, caches it in
     * preferences, then uploads it. The three steps run in that order, and none runs if encoding
     * fails.
     */
    private void uploadProfilePic(final String filePath, final String userCode) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {

                    // Default options, so the file is decoded at full size with no down-sampling.
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // decodeFile returns null for a missing or undecodable file. The compress call
                    // below then throws, and the catch turns that into the empty result.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // Quality 100 is the highest JPEG setting, so the encoded string grows with
                    // the image's full resolution.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    byte[] byte_arr = stream.toByteArray();

                    // Base64.DEFAULT inserts line breaks into the output, and those breaks are
                    // part of the string that is stored, cached and uploaded.
                    String encoded = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                    // The local copy is written on this background thread before the result is
                    // returned, so it is saved even if the upload later fails.
                    DataManager.getInstance(getApplicationContext()).getStudentDatabase(getResources().getString(StringResourceIds.student_db_name)).updateProfilePic(userCode, encoded);

                    return encoded;
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // An empty string marks failure for onPostExecute.
                return "";
            }

            @Override
            protected void onPostExecute(final String result) {

                super.onPostExecute(result);

                // Both the preference write and the upload are skipped for an empty result.
                if (!TextUtils.isEmpty(result)) {

                    // Caches the same encoded string that was just written to the student
                    // database.
                    PrefUtils.putString("pref_key_profile_image", result, getApplicationContext());

                    // The upload listener ignores the reply, so nothing local records whether the
                    // server accepted the image.
                    ApiManager.getInstance(getBaseContext()).getApiService().uploadProfilePic(userCode, result, RequestType.USER_SEND_PROFILEPICDATA, new SyncListener() {

                        @Override
                        public void onSyncStart(SyncItem syncItem) {


                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {

                        }
                    });
                }
            }
        }.execute();


    }

    /**
     * Returns true only for a JSONObject that has the key, even when its value is JSON null. Any
     * other object, including null, gives false, which the parsing loops treat as the field being
     * absent.
     */
    private boolean hasJsonKey(Object obj, String key) {
        if (obj instanceof JSONObject) {
            return ((JSONObject) obj).has(key);
        }
        return false;
    }

}
