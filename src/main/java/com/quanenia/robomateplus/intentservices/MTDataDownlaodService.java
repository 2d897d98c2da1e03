/*
 * Queues download and upload jobs for a student's course data onto an IntentService worker and
 * finishes each job through SyncTask. Static start methods pack an action and up to three extras
 * into an Intent. onHandleIntent reads the extras back by slot and calls one worker method per
 * action. Download workers call the request service with a value stored in preferences; upload
 * workers first read pending rows from the product database in an AsyncTask and then send each
 * row. Most SyncListeners pass the returned SyncItem to a SyncTask, which saves or marks data in
 * the background and then zeroes a per-user, per-product counter in preferences, while offline
 * test downloads fan out into one question request per test, counted through mTestListSize.
 */
package com.quanenia.robomateplus.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.StudyEvent;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;
import com.quanenia.model.UserActivity;
import com.quanenia.response.NotificationResponse;
import com.quanenia.response.UserActivityResponse;
import com.quanenia.core.session.ApiManager;
import com.quanenia.core.session.DataManager;
import com.quanenia.sync.DataSyncManager;

import java.util.ArrayList;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.PrefUtils;
import lorritra.lorritra.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MTDataDownlaodService extends IntentService {
    /**
     * onHandleIntent compares these action strings with equals to pick a worker. An intent whose
     * action matches none of them does nothing.
     */
    private static final String ACTION_DOWNLOAD_USER_CONTENTSTRUCTURE = "com.quanenia.mtrobomateplus.intentservices.action.DOWNLOADUSERCONTENTSTRUCTURE";
    private static final String ACTION_DOWNLOAD_USER_LECTURE_SCHEDULE = "com.quanenia.mtrobomateplus.intentservices.action.DOWNLOADLECTURESCHEDULE";
    private static final String ACTION_DOWNLOAD_USER_TEST_ACTIVATION = "com.quanenia.mtrobomateplus.intentservices.action.DOWNLOADTESTACTIVATION";
    private static final String ACTION_DOWNLOAD_USER_TEST = "com.quanenia.mtrobomateplus.intentservices.action.DOWNLOADTEST";
    private static final String ACTION_TEST_DETAIL = "com.quanenia.mtrobomateplus.intentservices.action.TESTDETAILS";
    private static final String ACTION_UPLOAD_USER_ACTIVITY = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERACTIVITY";
    private static final String ACTION_UPLOAD_USER_LECTURE = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERLECTURE";
    private static final String ACTION_UPLOAD_USER_TEST = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADUSERTEST";
    private static final String ACTION_UPLOAD_GAMIFICATION_DATA = "com.quanenia.mtrobomateplus.intentservices.action.UPLOADGAMIFICATIONDATA";

    /**
     * Three positional extra slots are shared by every action, and what each slot holds depends on
     * the starter. For example, startUserActivityUpload puts productCode in PARAM1 while
     * startContentStructureDownload puts studentCode there, so a starter and its handler branch
     * must be changed together.
     */
    private static final String EXTRA_PARAM1 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "com.quanenia.mtrobomateplus.intentservices.extra.PARAM3";

    /**
     * Count of offline test question downloads still outstanding. A USER_TEST_DETAILS result sets
     * it to the test list size. Question SyncTask results, question onSyncEnd callbacks and online
     * USER_TEST_DETAILS results each decrement it, and at zero or below the temp test list is
     * promoted.
     */
    private int mTestListSize;

    public MTDataDownlaodService() {
        // IntentService uses this name for its worker thread, on which queued intents are handled
        // one at a time.
        super("MTDataSyncService");
    }

    /**
     * The handler passes PARAM1, PARAM2 and PARAM3 in that order as downloadContentStructure's
     * groupCode, productCode and studentCode, so studentCode here becomes that method's groupCode.
     */
    public static void startContentStructureDownload(Context context, String studentCode, String productCode, String groupId) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_DOWNLOAD_USER_CONTENTSTRUCTURE);
        intent.putExtra(EXTRA_PARAM1, studentCode);
        intent.putExtra(EXTRA_PARAM2, productCode);
        intent.putExtra(EXTRA_PARAM3, groupId);
        context.startService(intent);
    }

    /**
     * The handler passes PARAM1, PARAM2 and PARAM3 in order as downloadLectureSchedule's
     * productCode, studentCode and groupId parameters.
     */
    public static void startLectureScheduleDownload(Context context, String studentCode, String productCode, String groupId) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_DOWNLOAD_USER_LECTURE_SCHEDULE);
        intent.putExtra(EXTRA_PARAM1, studentCode);
        intent.putExtra(EXTRA_PARAM2, productCode);
        intent.putExtra(EXTRA_PARAM3, groupId);
        context.startService(intent);
    }

    /**
     * The three slots reach downloadTestActivation in the same order as this method's parameters.
     */
    public static void startTestActivationDownload(Context context, String studentCode, String productCode, String groupId) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_DOWNLOAD_USER_TEST_ACTIVATION);
        intent.putExtra(EXTRA_PARAM1, studentCode);
        intent.putExtra(EXTRA_PARAM2, productCode);
        intent.putExtra(EXTRA_PARAM3, groupId);
        context.startService(intent);
    }

    /**
     * The handler reads PARAM2 into a local named testCode, but it still reaches downloadTest's
     * second parameter, productCode.
     */
    public static void startTestDownload(Context context, String studentCode, String productCode, String groupId) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_DOWNLOAD_USER_TEST);
        intent.putExtra(EXTRA_PARAM1, studentCode);
        intent.putExtra(EXTRA_PARAM2, productCode);
        intent.putExtra(EXTRA_PARAM3, groupId);
        context.startService(intent);
    }

    /**
     * The slots reach uploadLectureAttendance as productCode, studentCode and groupId in that
     * order, so studentCode here fills its first parameter.
     */
    public static void startUserLectureUpload(Context context, String studentCode, String productCode, String groupId) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_UPLOAD_USER_LECTURE);
        intent.putExtra(EXTRA_PARAM1, studentCode);
        intent.putExtra(EXTRA_PARAM2, productCode);
        intent.putExtra(EXTRA_PARAM3, groupId);
        context.startService(intent);
    }

    /**
     * The slots reach uploadUserTests as productCode, groupId and studentCode in that order, so
     * its database query gets groupId here as studentCode.
     */
    public static void startUserTestUpload(Context context, String studentCode, String productCode, String groupId) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_UPLOAD_USER_TEST);
        intent.putExtra(EXTRA_PARAM1, studentCode);
        intent.putExtra(EXTRA_PARAM2, productCode);
        intent.putExtra(EXTRA_PARAM3, groupId);
        context.startService(intent);
    }

    /**
     * The handler reads the event back with getSerializableExtra and casts it, so StudyEvent must
     * be Serializable. A missing extra yields null.
     */
    public static void startGamificationUpload(Context context, StudyEvent studyEvent) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_UPLOAD_GAMIFICATION_DATA);
        intent.putExtra(EXTRA_PARAM1, studyEvent);
        context.startService(intent);
    }

    /**
     * Unlike the other starters, this one puts productCode first, matching uploadContentAccess's
     * parameter order.
     */
    public static void startUserActivityUpload(Context context, String productCode, String studentCode, String groupId) {
        Intent intent = new Intent(context, MTDataDownlaodService.class);
        intent.setAction(ACTION_UPLOAD_USER_ACTIVITY);
        intent.putExtra(EXTRA_PARAM1, productCode);
        intent.putExtra(EXTRA_PARAM2, studentCode);
        intent.putExtra(EXTRA_PARAM3, groupId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped. Each branch only starts work, so the service goes on to the
        // next queued intent while the uploads' AsyncTasks may still be running.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_TEST_DETAIL.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String testCode = intent.getStringExtra(EXTRA_PARAM2);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM3);
                downloadTestDetails(productCode, testCode, studentCode);
            } else if (ACTION_UPLOAD_USER_ACTIVITY.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM2);
                final String groupId = intent.getStringExtra(EXTRA_PARAM3);

                uploadContentAccess(productCode, studentCode, groupId);
            } else if (ACTION_UPLOAD_USER_LECTURE.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM2);
                final String groupId = intent.getStringExtra(EXTRA_PARAM3);

                uploadLectureAttendance(productCode, studentCode, groupId);
            } else if (ACTION_UPLOAD_USER_TEST.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM2);
                final String groupId = intent.getStringExtra(EXTRA_PARAM3);

                uploadUserTests(productCode,studentCode,groupId);
            } else if (ACTION_DOWNLOAD_USER_CONTENTSTRUCTURE.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM2);
                final String groupId = intent.getStringExtra(EXTRA_PARAM3);

                downloadContentStructure(productCode, studentCode, groupId);
            } else if (ACTION_DOWNLOAD_USER_LECTURE_SCHEDULE.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM2);
                final String groupId = intent.getStringExtra(EXTRA_PARAM3);

                downloadLectureSchedule(productCode, studentCode, groupId);
            } else if (ACTION_DOWNLOAD_USER_TEST.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String testCode = intent.getStringExtra(EXTRA_PARAM2);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM3);

                downloadTest(productCode,testCode,studentCode);
            } else if (ACTION_DOWNLOAD_USER_TEST_ACTIVATION.equals(action)) {
                final String productCode = intent.getStringExtra(EXTRA_PARAM1);
                final String studentCode = intent.getStringExtra(EXTRA_PARAM2);
                final String groupId = intent.getStringExtra(EXTRA_PARAM3);

                downloadTestActivation(productCode,studentCode,groupId);
            } else if (ACTION_UPLOAD_GAMIFICATION_DATA.equals(action)) {
                // The cast fails with ClassCastException if PARAM1 holds some other Serializable
                // type.
                StudyEvent studyEvent = (StudyEvent) intent.getSerializableExtra(EXTRA_PARAM1);
                uploadGamificationData(studyEvent);
            }
        }
    }

    /**
     * Sends one study event without using SyncTask. onSyncStart writes the event to the product
     * database with its synced flag true, and onSyncEnd writes it again with the flag false. Both
     * record the event's sequence number under pref_key_gamification_event_seq, so that key holds
     * the last event seen by either callback.
     */
    private void uploadGamificationData(final StudyEvent studyEvent) {
        ApiManager.getInstance(this).getRequestService().sendGamification(studyEvent, AppScreen.RequestType.UPLOAD_GAMIFICTAION_DATA, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem syncItem) {
                studyEvent.setSynced(true);
                // The database is looked up by the product database name from CommonUtils, the
                // same name SyncTask uses.
                final String productCode = CommonUtils.getProductDbName(getApplicationContext());
                DataManager.getInstance(getApplicationContext()).getDatabase(productCode, false).saveGamificationEvent(studyEvent);
                PrefUtils.putInt("pref_key_gamification_event_seq", studyEvent.getEventSeq(), getApplicationContext());
            }

            @Override
            public void onSyncEnd(SyncItem syncItem) {
                studyEvent.setSynced(false);
                final String productCode = CommonUtils.getProductDbName(getApplicationContext());
                DataManager.getInstance(getApplicationContext()).getDatabase(productCode, false).saveGamificationEvent(studyEvent);
                PrefUtils.putInt("pref_key_gamification_event_seq", studyEvent.getEventSeq(), getApplicationContext());
            }
        });
    }

    /**
     * Reads the stored value under "<studentCode>_<productCode>_test_activation", for example
     * "S1_P1_test_activation" for S1 and P1. An absent value defaults to an empty string, which is
     * sent as is. The reply is saved by a USER_TEST_ACTIVATION_DETAILS SyncTask, whose
     * onPostExecute then zeroes the test activation download counter.
     */
    private void downloadTestActivation(String studentCode, String productCode, String groupId) {

        ApiManager.getInstance(this).getRequestService().fetchTestActivationDetail(PrefUtils.getString(String.format("%1$s_%2$s_test_activation", studentCode, productCode), "", this), studentCode, groupId, null, AppScreen.RequestType.USER_TEST_ACTIVATION_DETAILS, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem syncItem) {
                // Saving runs in the AsyncTask's background step rather than in the callback, and
                // each callback starts a new task instance because an AsyncTask can execute only
                // once.
                new SyncTask(AppScreen.RequestType.USER_TEST_ACTIVATION_DETAILS).execute(syncItem);
            }

            @Override
            public void onSyncEnd(SyncItem syncItem) {

            }
        });
    }

    /**
     * Same pattern for the test list: the key is "<studentCode>_<productCode>_test", groupId goes
     * as the second argument and empty strings fill the last two text slots. productCode only
     * forms the key.
     */
    private void downloadTest(String studentCode, String productCode, String groupId) {

        ApiManager.getInstance(this).getRequestService().fetchTestDetail(PrefUtils.getString(String.format("%1$s_%2$s_test", studentCode, productCode), "", this), groupId, null, "", "", AppScreen.RequestType.USER_TEST_DETAILS, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem syncItem) {
                new SyncTask(AppScreen.RequestType.USER_TEST_DETAILS).execute(syncItem);
            }

            @Override
            public void onSyncEnd(SyncItem syncItem) {

            }
        });
    }

    /**
     * Variant whose key is built from testCode and studentCode (T1 and S1 give "T1_S1_test"). It
     * passes productCode, testCode and studentCode to fetchTestDetail, and its reply goes through
     * the same USER_TEST_DETAILS SyncTask, so an offline product also triggers question downloads
     * from here.
     */
    private void downloadTestDetails(String productCode, String testCode, String studentCode) {

        ApiManager.getInstance(this).getRequestService().fetchTestDetail(PrefUtils.getString(String.format("%1$s_%2$s_test", testCode, studentCode), "", this), productCode, null, testCode, studentCode, AppScreen.RequestType.USER_TEST_DETAILS, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem syncItem) {
                new SyncTask(AppScreen.RequestType.USER_TEST_DETAILS).execute(syncItem);
            }

            @Override
            public void onSyncEnd(SyncItem syncItem) {

            }
        });
    }

    private void downloadLectureSchedule(String productCode, String studentCode, String groupId) {

        // The key is "<productCode>_<studentCode>_lecture_schedule". productCode and groupId are
        // sent with it, and the reply is saved as a lecture schedule before the schedule download
        // counter is zeroed.
        ApiManager.getInstance(this).getRequestService().fetchLectureSchedule(PrefUtils.getString(String.format("%1$s_%2$s_lecture_schedule", productCode, studentCode), "", this), productCode, groupId, null, AppScreen.RequestType.USER_LECTURE_SCHEDULE_DETAILS, new SyncListener() {
            @Override
            public void onSyncStart(SyncItem syncItem) {
                new SyncTask(AppScreen.RequestType.USER_LECTURE_SCHEDULE_DETAILS).execute(syncItem);
            }

            @Override
            public void onSyncEnd(SyncItem syncItem) {

            }
        });
    }

    /**
     * Unlike the other downloads, this makes no request when the value stored under
     * "<groupCode>_<productCode>_content_structure" is empty or absent. In that case no SyncTask
     * runs and the content structure download counter keeps its value.
     */
    private void downloadContentStructure(String groupCode, String productCode, String studentCode) {

        String contentStructurePref = PrefUtils.getString(String.format("%1$s_%2$s_content_structure", groupCode, productCode), "", this);

        if (!contentStructurePref.isEmpty()) {
            // The stored value is sent with studentCode and productCode, and the reply is saved
            // through saveVersionUpdate in SyncTask.
            ApiManager.getInstance(this).getRequestService().fetchContentStructure(contentStructurePref, studentCode, productCode, null, AppScreen.RequestType.USER_CONTENT_STRUCTURE, new SyncListener() {
                @Override
                public void onSyncStart(SyncItem syncItem) {
                    new SyncTask(AppScreen.RequestType.USER_CONTENT_STRUCTURE).execute(syncItem);
                }

                @Override
                public void onSyncEnd(SyncItem syncItem) {

                }
            });
        }
    }

    /**
     * Reads test results off the calling thread, then sends each result in its own request, and
     * each reply gets its own USER_SEND_TEST_DETAILS SyncTask. The method returns as soon as the
     * AsyncTask starts, so onHandleIntent finishes before the database read.
     */
    private void uploadUserTests(final String productCode, final String groupId, final String studentCode) {
        new AsyncTask<Void, Void, ArrayList<TestResult>>() {
            @Override
            protected ArrayList<TestResult> doInBackground(Void... params) {
                return queryTests(params);
            }

            @Override
            protected void onPostExecute(ArrayList<TestResult> testResults) {
                sendTestDetails(testResults);
            }

            protected void sendTestDetails(ArrayList<TestResult> testResults) {
                super.onPostExecute(testResults);
                // An empty list sends nothing, so the score upload counter is not reset.
                for (TestResult testResult : testResults) {
                    // Each request carries the TestResult object; SyncTask later reads it back
                    // from the reply to update that row's sync state.
                    ApiManager.getInstance(getBaseContext()).getRequestService().sendTestResult(testResult, AppScreen.RequestType.USER_SEND_TEST_DETAILS, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            new SyncTask(AppScreen.RequestType.USER_SEND_TEST_DETAILS).execute(syncItem);
                        }

                        @Override
                        public void onSyncEnd(SyncItem syncItem) {

                        }
                    });
                }
            }

            // Called from doInBackground, so the query runs on AsyncTask's background thread. The
            // results are filtered by the third constructor-level argument, studentCode, and by
            // productCode.
            protected ArrayList<TestResult> queryTests(Void... params) {

                final String databaseName = CommonUtils.getProductDbName(getApplicationContext());

                return DataManager.getInstance(getBaseContext()).getDatabase(databaseName, false).getTestResults(studentCode, productCode);
            }
        }.execute();
    }

    /**
     * Same read-then-send flow for lecture attendance rows selected by groupId and productCode.
     * Each row is sent with studentCode, and each reply marks its row synced in SyncTask.
     */
    private void uploadLectureAttendance(final String productCode, final String studentCode, final String groupId) {
        new AsyncTask<Void, Void, ArrayList<LectureAttendance>>() {

            @Override
            protected ArrayList<LectureAttendance> doInBackground(Void... params) {
                return queryLectureAttendance(params);
            }

            @Override
            protected void onPostExecute(ArrayList<LectureAttendance> lectureAttendances) {
                sendLectureAttendance(lectureAttendances);
            }

            protected void sendLectureAttendance(ArrayList<LectureAttendance> lectureAttendances) {
                super.onPostExecute(lectureAttendances);
                // An empty list sends no request, and the lecture upload counter stays as it is.
                for (LectureAttendance lectureAttendance : lectureAttendances) {
                    ApiManager.getInstance(getBaseContext()).getRequestService().sendLectureAttendance(lectureAttendance, studentCode, AppScreen.RequestType.USER_SEND_LECTURE_ATTENDANCE_DETAILS, new SyncListener() {
                        @Override
                        public void onSyncStart(SyncItem syncItem) {
                            new SyncTask(AppScreen.RequestType.USER_SEND_LECTURE_ATTENDANCE_DETAILS).execute(syncItem);
                        }

                        @Override
                        public void onSyncEnd(SyncItem result) {

                        }
                    });
                }
            }

            protected ArrayList<LectureAttendance> queryLectureAttendance(Void... params) {

                final String databaseName = CommonUtils.getProductDbName(getApplicationContext());

                return DataManager.getInstance(getBaseContext()).getDatabase(databaseName, false).getLectureAttendance(groupId, productCode);
            }
        }.execute();
    }

    /**
     * Same flow for content access activities not yet synced for groupId and productCode. Each
     * activity is sent separately, and each reply is handled by a USER_SEND_CONTENT_ACCESS_DETAILS
     * SyncTask.
     */
    private void uploadContentAccess(final String productCode, final String studentCode, final String groupId) {
        new AsyncTask<Void, Void, ArrayList<UserActivity>>() {

            @Override
            protected ArrayList<UserActivity> doInBackground(Void... params) {
                return queryContentAccess(params);
            }

            @Override
            protected void onPostExecute(ArrayList<UserActivity> userActivities) {
                sendContentAccess(userActivities);
            }

            protected void sendContentAccess(ArrayList<UserActivity> userActivities) {
                super.onPostExecute(userActivities);
                if (userActivities.size() > 0) {
                    for (UserActivity userActivity : userActivities) {
                        ApiManager.getInstance(getBaseContext()).getRequestService().sendContentActivity(userActivity, AppScreen.RequestType.USER_SEND_CONTENT_ACCESS_DETAILS, new SyncListener() {
                            @Override
                            public void onSyncStart(SyncItem syncItem) {
                                new SyncTask(AppScreen.RequestType.USER_SEND_CONTENT_ACCESS_DETAILS).execute(syncItem);
                            }

                            @Override
                            public void onSyncEnd(SyncItem result) {

                            }
                        });
                    }
                }
            }

            protected ArrayList<UserActivity> queryContentAccess(Void... params) {

                final String databaseName = CommonUtils.getProductDbName(getApplicationContext());

                return DataManager.getInstance(getBaseContext()).getDatabase(databaseName, false).getUnsyncedActivities(groupId, productCode);
            }
        }.execute();
    }

    /**
     * Turns one SyncItem from a request callback into stored data. syncType selects both what
     * runSync does in the background and which preference counter onPostExecute resets afterwards.
     * As an inner class it shares mTestListSize and the service's context, and only params[0] is
     * ever read.
     */
    public class SyncTask extends AsyncTask<SyncItem, Void, Object> {
        /**
         * Fixed at construction; one instance serves one reply of one kind.
         */
        AppScreen.RequestType syncType;

        public SyncTask(AppScreen.RequestType syncType) {
            this.syncType = syncType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(SyncItem... params) {
            return runSync(params);
        }

        /**
         * Returns saveTempTests' result for USER_TEST_DETAILS and the JSONException for an
         * unparsable USER_SEND_TEST_DETAILS reply. The send branches otherwise break to the final
         * null.
         */
        protected Object runSync(SyncItem... params) {
            // Holds the product database name, which opens the database in the send branches.
            final String productCode = CommonUtils.getProductDbName(getApplicationContext());
            // Only the USER_TEST_DETAILS and USER_SEND_TEST_DETAILS results are read by
            // onPostExecute. The other return values are ignored.
            switch (this.syncType) {
                case USER_TEST_QUESTION_DETAILS:
                    // Parses the question payload from getName() with an empty string, zero and
                    // false as the remaining arguments. Nothing is returned, and onPostExecute
                    // counts this test as done whatever the parse did.
                    new DataSyncManager().parseOmrSheet(params[0].getName(), "", 0, AppScreen.RequestType.USER_TEST_QUESTION_DETAILS, false, getBaseContext());
                    return null;
                // The item's name carries the reply body. The returned value is what onPostExecute
                // casts to a TestPaper list when the product is offline.
                case USER_TEST_DETAILS:
                    return new
                            DataSyncManager()
                            .saveTempTests(params[0].getName(), getBaseContext());
                case USER_CONTENT_STRUCTURE:
                    // The returned string is not used by onPostExecute, which only zeroes the
                    // content structure counter.
                    String contentStructure = new DataSyncManager().saveVersionUpdate(params[0].getName(), getBaseContext());
                    return contentStructure;
                case USER_LECTURE_SCHEDULE_DETAILS:
                    return new DataSyncManager().saveLectureSchedule(params[0].getName(), getBaseContext());
                case USER_TEST_ACTIVATION_DETAILS:
                    return new DataSyncManager().saveTestActivations(params[0].getName(), getBaseContext());
                case USER_SEND_TEST_DETAILS:
                    // In this class only sendTestResult callbacks build this kind of task, so
                    // params[0] is expected to be a UserActivityResponse holding the uploaded
                    // TestResult. Any other SyncItem type fails this cast.
                    UserActivityResponse userActivityResponse = (UserActivityResponse) params[0];
                    TestResult testResult = userActivityResponse.getUserActivityTestDetail();

                    try {
                        JSONObject resposeJSON = new JSONObject(userActivityResponse.getName());
                        String testCode = "";
                        // org.json's isNull is true when Success is missing or JSON null, so only
                        // a reply with a Success value updates the local result. An OldSummaryID
                        // is passed along when present; otherwise the empty string is passed.
                        if (!resposeJSON.isNull("Success")) {
                            if (CommonUtils.hasJsonKey(resposeJSON, "OldSummaryID")) {
                                testCode = resposeJSON.getString("OldSummaryID");
                            }

                            DataManager.getInstance(getBaseContext()).getDatabase(productCode,false).updateTestResultSync(testResult, testCode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Returning the exception lets onPostExecute skip the score upload counter
                        // reset for this reply.
                        return e;
                    }
                    break;
                case USER_SEND_CONTENT_ACCESS_DETAILS:
                    try {
                        // params[0] is cast to NotificationResponse only after Success is found,
                        // so a reply without Success is never cast. The row whose id equals
                        // params[0].getDescription() in the individual activity table has its
                        // IsSync column marked.
                        JSONObject resposeJSON = new JSONObject(params[0].getName());
                        NotificationResponse notificationResponse;
                        String summaryId = "";
                        if (!resposeJSON.isNull("Success")) {
                            notificationResponse = (NotificationResponse) params[0];
                            if (CommonUtils.hasJsonKey(resposeJSON, "OldSummaryID")) {
                                summaryId = resposeJSON.getString("OldSummaryID");
                            }
                            DataManager.getInstance(getBaseContext()).getDatabase(productCode,false).markSynced("StudentContentActivityIndividualDetails", "StudentContentActivityIndividualId", params[0].getDescription(), "IsSync");
                            // The summary table is touched only when OldSummaryID came back
                            // non-empty; getResponseMessageTypeThree() and that id are passed to
                            // updateContentField.
                            if (!summaryId.isEmpty()) {
                                DataManager.getInstance(getBaseContext()).getDatabase(productCode,false).updateContentField("StudentContentActivitySummaryDetails", "StudentContentActivitySummaryId", notificationResponse.getResponseMessageTypeThree(), "StudentContentActivitySummaryId", summaryId);
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged. This branch returns null either way, so
                        // onPostExecute still zeroes the activity upload counter.
                        e.printStackTrace();
                    }
                    break;
                case USER_SEND_LECTURE_ATTENDANCE_DETAILS:
                    try {
                        JSONObject resposeJSON = new JSONObject(params[0].getName());
                        // A reply with a Success value marks the attendance row whose id is
                        // params[0].getDescription(). Other replies leave the row unsynced, so it
                        // is picked up again on the next upload.
                        if (!resposeJSON.isNull("Success")) {
                            DataManager.getInstance(getBaseContext()).getDatabase(productCode,false).markSynced("StudentLectureAttendanceDetails", "StudentLectureAttendanceDetailsId", params[0].getDescription(), "IsSync");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs after runSync with its result. Most cases write 0 to a counter key
            // "<userCode>_<productCode>_pref_key_..._diff", with both codes read from CommonUtils;
            // for example, U1 and P1 give "U1_P1_pref_key_lecture_upload_diff".
            switch (this.syncType) {
                case USER_TEST_QUESTION_DETAILS:
                    // One question download has finished. With mTestListSize at 1, this step
                    // brings it to 0 and runs the promotion below.
                    mTestListSize--;

                    // Once every test is handled, the temporary test list becomes the stored one
                    if (mTestListSize <= 0) {
                        // The temp list is copied to "<userCode>_<productCode>_test" and the test
                        // download counter is zeroed. An empty temp value leaves both keys
                        // untouched.
                        final String tempTestRes = PrefUtils.getString(String.format("%1$s_%2$s_temp_test", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), "", getBaseContext());

                        if(!tempTestRes.isEmpty()) {

                            PrefUtils.putString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), tempTestRes, getBaseContext());
                            PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_download_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());

                        }
                    }
                    break;
                case USER_TEST_DETAILS:
                    // For an offline product, each TestPaper in the result gets its own
                    // fetchTestQuestions request. An online product sends none and treats this
                    // result as one finished item.
                    if(!CommonUtils.isProductOnline(getBaseContext())){
                        // Unchecked cast: result is whatever saveTempTests returned for this
                        // reply.
                        ArrayList<TestPaper> testResultArrayList = (ArrayList<TestPaper>) result;

                        if (testResultArrayList.size() > 0) {

                            // The counter is set before any question request is sent; for example,
                            // three tests give 3.
                            mTestListSize = testResultArrayList.size();

                            for (int index = 0; index < testResultArrayList.size(); index++) {

                                // The first argument is a progress label, for example "Downloading
                                // Test  2 of 3" when index is 1 and there are three tests. The
                                // test code selects the questions.
                                ApiManager.getInstance(getBaseContext()).getRequestService().fetchTestQuestions("Downloading Test  " + (index + 1) + " of " + testResultArrayList.size(), testResultArrayList.get(index).getTestCode(), AppScreen.RequestType.USER_TEST_QUESTION_DETAILS, new SyncListener() {
                                    @Override
                                    public void onSyncStart(SyncItem syncItem) {
                                        new SyncTask(AppScreen.RequestType.USER_TEST_QUESTION_DETAILS).execute(syncItem);
                                    }

                                    @Override
                                    public void onSyncEnd(SyncItem syncItem) {
                                        // Takes one more off the shared count, separate from the
                                        // decrement in the question SyncTask's onPostExecute.
                                        mTestListSize--;
                                    }
                                });
                            }
                        }
                    }else {
                        // The online branch sends no question requests; it decrements and runs the
                        // same promotion as the question case.
                        mTestListSize--;

                        if (mTestListSize <= 0) {
                            final String tempTestRes = PrefUtils.getString(String.format("%1$s_%2$s_temp_test", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), "", getBaseContext());

                            if (!tempTestRes.isEmpty()) {

                                PrefUtils.putString(String.format("%1$s_%2$s_test", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), tempTestRes, getBaseContext());
                                PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_download_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());

                            }
                        }
                    }
                    break;
                case USER_SEND_TEST_DETAILS:
                    // A JSONException result means the reply could not be parsed, so the score
                    // upload counter keeps its value; any other result resets it.
                    if (result instanceof JSONException) {
                        break;
                    }
                    // Reset once per uploaded result with a parsable response.
                    PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_score_upload_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());
                    break;
                case USER_SEND_CONTENT_ACCESS_DETAILS:
                    // Reset after every content access reply, whether or not it parsed or reported
                    // Success.
                    PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());
                    break;
                case USER_SEND_LECTURE_ATTENDANCE_DETAILS:
                    PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_lecture_upload_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());
                    break;
                // Reached only when downloadContentStructure found a stored value and made a
                // request.
                case USER_CONTENT_STRUCTURE:
                    PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_content_structure_download_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());
                    break;
                case USER_LECTURE_SCHEDULE_DETAILS:
                    PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());
                    break;
                case USER_TEST_ACTIVATION_DETAILS:
                    PrefUtils.putInt(String.format("%1$s_%2$s_pref_key_test_activation_download_diff", CommonUtils.getUserCode(getBaseContext()), CommonUtils.getProductCode(getBaseContext())), 0, getBaseContext());
                    break;
            }
        }
    }
}
