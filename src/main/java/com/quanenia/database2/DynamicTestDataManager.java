/*
 * Stores and reads one user's local SQLite data for online tests. It covers assigned tests,
 * downloaded questions and their images, per-attempt records, per-question answers, the shuffled
 * question order, and the product and subject lists. One shared instance hands a single database
 * handle to all methods through a reference counter: openDatabase opens the handle when the count
 * goes from 0 to 1, and closeDatabase closes it when the count drops back to 0, so a helper such
 * as hasRecords can open and close inside an outer method without closing that method's handle.
 * Most writes build ContentValues, ask hasRecords whether a row with the key already exists, and
 * then insert or update. Reads map cursor rows into model objects, and they print any exception
 * and return what was collected so far, often an empty list or "". Attempts written with IsSync 0,
 * for example by updateTestResult, are handed out by getQuestionBundle and getUnsyncedTestData
 * until markIndividualSynced sets IsSync to 1.
 */
package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quanenia.session.AppResources.StringResourceIds;
import com.quanenia.callback.LocalStore;
import com.quanenia.database.DynamicTestDbHelper;
import com.quanenia.model.Product;
import com.quanenia.model.ProductInfo;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionBundle;
import com.quanenia.model.QuestionImage;
import com.quanenia.model.QuestionResult;
import com.quanenia.model.Subject;
import com.quanenia.model.TestAssignment;
import com.quanenia.model.TestAttempt;
import com.quanenia.model.TestAttemptSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CryptoHelper;
import lorritra.lorritra.Base64Helper;

public class DynamicTestDataManager implements LocalStore {

    /**
     * The single shared instance. getInstance builds it on the first call and returns it unchanged
     * afterwards, so the Context and user id passed on any later call are ignored and the helper
     * stays the one built for the first user id.
     */
    private static DynamicTestDataManager mStudentManagerInstance;

    /**
     * Counts openDatabase calls not yet matched by closeDatabase. The handle is fetched from the
     * helper only when this rises from 0 to 1 and is closed only when it falls back to 0. That
     * lets nested calls, such as an outer write plus hasRecords inside it, share one open handle.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    /**
     * The handle given out by openDatabase. It stays referenced after closeDatabase closes it and
     * is replaced by a fresh handle the next time the counter rises to 1.
     */
    private SQLiteDatabase mDatabase = null;
    /**
     * Mode codes for openDatabase. Only the call that lifts the counter from 0 to 1 uses its mode;
     * every nested call gets the handle already open, whatever mode it asks for.
     */
    private final int DATABASE_OPEN_MODE_WRITABLE = 1;
    private final int DATABASE_OPEN_MODE_READABLE = 2;

    final boolean isEnabled = true;

    /**
     * Helper that getWritableDatabase and getReadableDatabase are called on in openDatabase; it is
     * built once, in the constructor, from the first Context and user id.
     */
    private DynamicTestDbHelper mStudentDBHandler;

    /**
     * Private so instances come only through getInstance. The helper is created here with the
     * given Context and user id and is kept for the life of the instance.
     */
    private DynamicTestDataManager(Context mContext, String uerid) {
        mStudentDBHandler = new DynamicTestDbHelper(mContext, uerid);
    }

    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * instances, each with its own helper and counter.
     */
    public static synchronized DynamicTestDataManager getInstance(Context mContext, String uerid) {
        if (mStudentManagerInstance == null) {
            mStudentManagerInstance = new DynamicTestDataManager(mContext, uerid);
        }
        return mStudentManagerInstance;
    }

    /**
     * this method is used for save test summary details
     */
    private void saveTestSummary(TestAttemptSummary testAttemptSummary,
                                 SQLiteDatabase dDatabase) {
        // Upserts one summary row keyed by OnlineStudentAssignmentId, whose number is pasted into
        // the condition. The same condition then picks the rows to update. Writes go through the
        // handle passed in, so they join the caller's transaction. hasRecords runs its count query
        // on the same shared handle and gives its open back, leaving the caller's count in place.
        try {
            ContentValues val = new ContentValues();
            val.put("OnlineStudentAssignmentId", testAttemptSummary.getOnlineStudentAssignmentId());
            val.put("TestId", testAttemptSummary.getTestId());
            val.put("TestCode", testAttemptSummary.getTestCode());
            val.put("TestName", testAttemptSummary.getTestName());
            val.put("OnlineAssignTestId", testAttemptSummary.getOnlineAssignTestId());
            val.put("StudentUserCode", testAttemptSummary.getStudentUserCode());
            val.put("ProductCode", testAttemptSummary.getProductCode());
            val.put("TestActualDuration", testAttemptSummary.getTestActualDuration());
            val.put("TestTotalMarks", testAttemptSummary.getTestTotalMarks());
            val.put("TotalQuestion", testAttemptSummary.getTotalQuestion());
            val.put("FirstAttemptMarks", testAttemptSummary.getFirstAttemptMarks());
            val.put("LastAttemptMarks", testAttemptSummary.getLastAttemptMarks());
            val.put("BestAttemptMarks", testAttemptSummary.getBestAttemptMarks());
            val.put("BestAttemptNumber", testAttemptSummary.getBestAttemptNumber());
            val.put("AttemptCount", testAttemptSummary.getNoOfAttempt());
            String condition = "OnlineStudentAssignmentId = " + testAttemptSummary.getOnlineStudentAssignmentId();
            // With no row for this assignment id the fifteen values are inserted; otherwise every
            // row with that id is overwritten with all fifteen columns, including AttemptCount,
            // which takes the value of getNoOfAttempt.
            if (!hasRecords("DynamicTestSummeryDetails", "OnlineStudentAssignmentId", condition)) {
                // insert here
                dDatabase.insertWithOnConflict("DynamicTestSummeryDetails", null, val, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                // update here
                dDatabase.updateWithOnConflict("DynamicTestSummeryDetails", val, condition, null, SQLiteDatabase.CONFLICT_IGNORE);
            }

        } catch (Exception e) {
            // The exception is printed and swallowed, so a failed insert or update here never
            // reaches saveTestSubmission and does not keep its transaction from being marked
            // successful.
            e.printStackTrace();
        }
    }

    /**
     * this method is used for save question details
     * while submitting test both method are call to save test summary and resulst summary
     */
    private void saveQuestionResponses(ArrayList<QuestionResult> resultVO,
                                       SQLiteDatabase dDatabase) {
        // One try wraps the whole loop, so the first exception stops the remaining results and is
        // only printed. An empty list writes nothing. Each result is upserted into
        // DynamicTestQuestionDetails by question id and paper id.
        try {
            for (QuestionResult questionVO : resultVO) {
                ContentValues val = new ContentValues();
                val.put("DeviceUniqueID", questionVO.getDeviceUniqueID());
                val.put("OnlineStudentAssignmentPaperId", questionVO.getOnlineStudentAssignmentPaperID());
                val.put("PaperQuestionId", questionVO.getPaperQuestionId());
                val.put("PaperId", questionVO.getPaperId());
                val.put("TimeSpent", questionVO.getTimeSpent());
                val.put("PaperSectionId", questionVO.getPaperSectionId());
                val.put("QuestionId", questionVO.getQuestionId());
                val.put("StudentAnswer", questionVO.getStudentAnswer());
                val.put("AnswerSelected", questionVO.getAnswerSelected());
                // A non-empty answer forces IsQuestionSkipped to 0 whatever the object's flag
                // says; the flag is stored only for an empty or null answer. Example: answer "B"
                // with skipped true stores 0, while answer "" with skipped true stores 1.
                if (TextUtils.isEmpty(questionVO.getStudentAnswer())) {
                    val.put("IsQuestionSkipped", boolToInt(questionVO.isQuestionSkipped()));
                } else {
                    val.put("IsQuestionSkipped", 0);
                }
                // AttemptedAnswer and IsTextualSolnViewed are put as Boolean values rather than
                // through boolToInt. Android binds a Boolean as 1 or 0, the same integers
                // boolToInt gives, so readers using intToFlag see the same result.
                val.put("AttemptedAnswer", questionVO.isAttemptedAnswer());
                val.put("IsAnsweredCorrect", boolToInt(questionVO.isAnsweredCorrect()));
                val.put("QuestionMarks", questionVO.getQuestionMarks());
                val.put("QuestionMarksObtained", questionVO.getQuestionMarksObtained());
                val.put("IsTextualSolnViewed", questionVO.isTextualSolnViewed());
                val.put("IsAVSolnViewed", boolToInt(questionVO.isAVSolnViewed()));
                val.put("IsTATSolnViewed", boolToInt(questionVO.isTATSolnViewed()));
                val.put("IsQuestonSubmitted", boolToInt(questionVO.isQuestionSubmitted()));
                val.put("CorrectToIncorrect", questionVO.getCorrectToIncorrect());
                val.put("IncorrectToCorrect", questionVO.getIncorrectToCorrect());
                val.put("IncorrectToIncorrect", questionVO.getIncorrectToIncorrect());
                val.put("CorrectToUnanswered", questionVO.getCorrectToUnanswered());
                val.put("InCorrectToUnanswered", questionVO.getInCorrectToUnanswered());
                val.put("MarkforReview", boolToInt(questionVO.isMarkForReview()));
                val.put("AnsweredMarkedforReview", boolToInt(questionVO.isAnsweredMarkedForReview()));
                val.put("BonusMark", questionVO.getBonusMark());

                // The question id is quoted into the SQL text, while the paper id is bound as an
                // argument. The same condition and argument array serve both hasRecords and the
                // update, so the check and the write address exactly the same rows.
                String condition = "QuestionId = '" + questionVO.getQuestionId() + "'" +
                        " AND OnlineStudentAssignmentPaperId = ?";
                String[] conditionArgs = new String[]{String.valueOf(questionVO.getOnlineStudentAssignmentPaperID())};

                if (!hasRecords("DynamicTestQuestionDetails", "QuestionId", condition, conditionArgs)) {
                    // insert here
                    dDatabase.insertWithOnConflict("DynamicTestQuestionDetails", null, val, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    // update here
                    dDatabase.updateWithOnConflict("DynamicTestQuestionDetails", val, condition, conditionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a flag to 1 or 0.
     */
    private int boolToInt(boolean flag) {
        return flag ? 1 : 0;
    }

    /**
     * Returns the question codes of a section (or of all sections for -1) in random order;
     * the questions of a paragraph follow one another in question number order.
     */
    private ArrayList<QuestionAttempt> getQuestionOrder(int sectionId, int questionOnlineAssgnId) {
        // The inner query turns each paragraph into one row holding its ParagraphCode and the tag
        // 'P'; standalone questions keep their QuestionCode and the tag 'Q'. DISTINCT makes a
        // paragraph with several questions appear once. The outer query adds RANDOM() as column 3
        // and orders by it, which shuffles the codes. Example: Q1 and Q2 alone plus P1 holding Q3
        // and Q4 may come out as (P1,P), (Q2,Q), (Q1,Q).
        String query = "SELECT A.*, RANDOM() FROM " +
                "(SELECT  DISTINCT (CASE WHEN ParagraphCode is null then QuestionCode else ParagraphCode end) as Code," +
                "  (CASE WHEN ParagraphCode is null then 'Q' else 'P' end) as QType " +
                " from DynamicQuestionTable" +
                " where DynamicQueSectionID = " + sectionId + " AND DynamicQuestionOnlineassgnID = " + questionOnlineAssgnId + ") A " +
                "order by 3";

        // Section id -1 drops the section filter and shuffles every question of the assignment;
        // refreshRandomSequence passes -1 when getSectionsForAssignment found no usable section.
        if (sectionId == -1)
            query = "SELECT A.*, RANDOM() FROM " +
                    "(SELECT  DISTINCT (CASE WHEN ParagraphCode is null then QuestionCode else ParagraphCode end) as Code," +
                    "  (CASE WHEN ParagraphCode is null then 'Q' else 'P' end) as QType " +
                    " from DynamicQuestionTable" +
                    " WHERE DynamicQuestionOnlineassgnID = " + questionOnlineAssgnId + ") A " +
                    "order by 3";

        ArrayList<QuestionAttempt> questionIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    QuestionAttempt questionAttemptVO = new QuestionAttempt();
                    // A 'Q' row becomes one entry directly. A 'P' row is expanded into its
                    // questions in DynamicQuestionNum order, so a paragraph's questions stay
                    // together and in sequence. Continuing the example, the result is Q3, Q4, Q2,
                    // Q1.
                    if (cursor.getString(1).equals("Q")) {
                        questionAttemptVO.setQuestionCode(cursor.getString(0));
                        questionIds.add(questionAttemptVO);
                    } else {
                        String parentCode = cursor.getString(0);
                        // The paragraph code is bound as an argument and the numeric ids are
                        // concatenated in. The section filter repeats the outer query's filter, so
                        // only questions of the current section come back.
                        query = "SELECT QuestionCode FROM DynamicQuestionTable WHERE  ParagraphCode = ?"
                                + "  AND DynamicQueSectionID = " + sectionId
                                + "  AND DynamicQuestionOnlineassgnID = " + questionOnlineAssgnId
                                + " ORDER BY DynamicQuestionNum";

                        if (sectionId == -1)
                            query = "SELECT QuestionCode FROM DynamicQuestionTable WHERE  ParagraphCode = ?"
                                    + "  AND DynamicQuestionOnlineassgnID = " + questionOnlineAssgnId
                                    + " ORDER BY DynamicQuestionNum";

                        Cursor paragraphCursor = null;
                        try {
                            // The paragraph cursor is closed in its own finally before the outer
                            // loop moves on, and an exception here is printed without ending the
                            // outer loop, which continues with the next code.
                            paragraphCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(query, new String[]{String.valueOf(parentCode)});
                            if (paragraphCursor.moveToFirst()) {
                                do {
                                    QuestionAttempt paragraphQuestion = new QuestionAttempt();
                                    paragraphQuestion.setQuestionCode(paragraphCursor.getString(0));
                                    questionIds.add(paragraphQuestion);
                                } while (paragraphCursor.moveToNext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (paragraphCursor != null && !paragraphCursor.isClosed()) {
                                paragraphCursor.close();
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // On an exception the codes gathered up to that point are returned; an assignment with no
        // questions yields an empty list.
        return questionIds;
    }

    /**
     * get question result data from db by unique id
     */
    private ArrayList<QuestionResult> getQuestionResponsesByDevice(String _uniqueID) {
        // Reads every answer row stored under one device attempt id and maps each column into a
        // QuestionResult. getQuestionBundle and getUnsyncedTestData use it to attach the answers
        // to an attempt.
        String sql = "SELECT * FROM DynamicTestQuestionDetails WHERE DeviceUniqueID = ?;";

        ArrayList<QuestionResult> questionResultsVO = new ArrayList<>();

        Cursor cursor = null;
        try {
            // String.valueOf turns a null id into the text "null", which is bound instead of a
            // null argument and simply matches no row.
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, new String[]{String.valueOf(_uniqueID)});
            if (cursor.moveToFirst()) {
                do {
                    QuestionResult questionVO = new QuestionResult();
                    questionVO.setDeviceUniqueID(cursor.getString(cursor.getColumnIndex("DeviceUniqueID")));
                    questionVO.setPaperQuestionId(cursor.getInt(cursor.getColumnIndex("PaperQuestionId")));
                    questionVO.setPaperId(cursor.getInt(cursor.getColumnIndex("PaperId")));
                    questionVO.setPaperSectionId(cursor.getInt(cursor.getColumnIndex("PaperSectionId")));
                    questionVO.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionId")));
                    questionVO.setStudentAnswer(cursor.getString(cursor.getColumnIndex("StudentAnswer")));
                    questionVO.setAnswerSelected(cursor.getString(cursor.getColumnIndex("AnswerSelected")));
                    questionVO.setTimeSpent(cursor.getInt(cursor.getColumnIndex("TimeSpent")));
                    // Flag columns go through intToFlag, so only a stored 1 becomes true.
                    questionVO.setQuestionSkipped(intToFlag(cursor.getInt(cursor.getColumnIndex("IsQuestionSkipped"))));
                    questionVO.setAttemptedAnswer(intToFlag(cursor.getInt(cursor.getColumnIndex("AttemptedAnswer"))));
                    questionVO.setAnsweredCorrect(intToFlag(cursor.getInt(cursor.getColumnIndex("IsAnsweredCorrect"))));
                    // QuestionMarks, QuestionMarksObtained and BonusMark are read as text and
                    // parsed. A null or non-numeric value throws, the catch prints it, and only
                    // the rows read before that row are returned.
                    questionVO.setQuestionMarks(Float.parseFloat(cursor.getString(cursor.getColumnIndex("QuestionMarks"))));
                    questionVO.setQuestionMarksObtained(Float.parseFloat(cursor.getString(cursor.getColumnIndex("QuestionMarksObtained"))));
                    questionVO.setTextualSolnViewed(intToFlag(cursor.getInt(cursor.getColumnIndex("IsTextualSolnViewed"))));
                    questionVO.setAVSolnViewed(intToFlag(cursor.getInt(cursor.getColumnIndex("IsAVSolnViewed"))));
                    questionVO.setTATSolnViewed(intToFlag(cursor.getInt(cursor.getColumnIndex("IsTATSolnViewed"))));
                    questionVO.setQuestionSubmitted(intToFlag(cursor.getInt(cursor.getColumnIndex("IsQuestonSubmitted"))));
                    questionVO.setCorrectToIncorrect(cursor.getInt(cursor.getColumnIndex("CorrectToIncorrect")));
                    questionVO.setIncorrectToCorrect(cursor.getInt(cursor.getColumnIndex("IncorrectToCorrect")));
                    questionVO.setIncorrectToIncorrect(cursor.getInt(cursor.getColumnIndex("IncorrectToIncorrect")));
                    questionVO.setCorrectToUnanswered(cursor.getInt(cursor.getColumnIndex("CorrectToUnanswered")));
                    questionVO.setInCorrectToUnanswered(cursor.getInt(cursor.getColumnIndex("InCorrectToUnanswered")));
                    questionVO.setMarkForReview(intToFlag(cursor.getInt(cursor.getColumnIndex("MarkforReview"))));
                    questionVO.setAnsweredMarkedForReview(intToFlag(cursor.getInt(cursor.getColumnIndex("AnsweredMarkedforReview"))));
                    questionVO.setBonusMark(Float.parseFloat(cursor.getString(cursor.getColumnIndex("BonusMark"))));
                    questionResultsVO.add(questionVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return questionResultsVO;
    }

    /**
     * Gives "" for both null and "", and the string itself otherwise, so getters of the filled
     * objects return "" rather than null for these fields.
     */
    private String nullToEmpty(String str) {
        String result = str;
        if (TextUtils.isEmpty(str))
            result = "";
        return result;
    }

    /**
     * Only exactly 1 is true; 0, 2 or -1 all give false. Cursor.getInt returns 0 for a NULL
     * column, so a question with no joined answer row reads as false.
     */
    private boolean intToFlag(int i) {
        return i == 1;
    }

    /**
     * The part between the first two double quotes, or the whole DataUri when there is none.
     */
    private String imageSource(String[] uriParts, String imgDataUri) {
        // Callers pass DataUri split on double quotes. Example: the text a"b"c splits into [a, b,
        // c] and yields b. Text with no quote splits into one element, so the whole DataUri is
        // used.
        return uriParts.length > 1 ? uriParts[1] : imgDataUri;
    }


    /**
     * Loads the unsynced attempt (IsSync = 0) of an assignment and device id, together with its
     * answers. Id 0 widens the search to every unsynced attempt and drops the device filter. Each
     * matching row replaces the bundle's attempt and answer list, so with several rows the last
     * one read is returned; with none, an empty QuestionBundle comes back.
     */
    @Override
    public QuestionBundle getQuestionBundle(int testAssignId, String uniqueID) {
        String condition = " WHERE IsSync = 0 AND OnlineStudentAssignmentId = " + testAssignId
                + " And DeviceUniqueID = ?;";
        String[] conditionArgs = new String[]{String.valueOf(uniqueID)};
        // For id 0 the argument array must become null, because the SQL then has no ? left and
        // rawQuery needs the argument count to match the placeholders.
        if (testAssignId == 0) {
            condition = " WHERE IsSync = 0 ;";
            conditionArgs = null;
        }
        String sql = "SELECT * FROM DynamicTestIndividualDetails" + condition;
        QuestionBundle questionBundleVO = new QuestionBundle();

        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, conditionArgs);
            Log.d("SAN", "getDynamicTestActivityDataForSync-->cursor count-->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    TestAttempt testAttemptVO = new TestAttempt();
                    testAttemptVO.setDeviceUniqueID(cursor.getString(cursor.getColumnIndex("DeviceUniqueID")));
                    // Numeric columns are read as strings and parsed. A null or non-numeric value
                    // throws, the catch prints it, and the bundle keeps whatever was set from
                    // earlier rows.
                    testAttemptVO.setAttemptNumber(Integer.parseInt(cursor.getString(cursor.getColumnIndex("AttemptNumber"))));
                    testAttemptVO.setTotalMarks(Float.parseFloat(cursor.getString(cursor.getColumnIndex("TotalMarks"))));
                    testAttemptVO.setMarksObtained(Float.parseFloat(cursor.getString(cursor.getColumnIndex("MarksObtained"))));
                    testAttemptVO.setTotalQuestion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalQuestion"))));
                    testAttemptVO.setSkipQuestionCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SkipQuestionCount"))));
                    testAttemptVO.setRightAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("RightAnswerCount"))));
                    testAttemptVO.setWrongAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("WrongAnswerCount"))));
                    testAttemptVO.setAttemptedDate(cursor.getString(cursor.getColumnIndex("AttemptedDate")));
                    testAttemptVO.setCompletedDate(cursor.getString(cursor.getColumnIndex("CompletedDate")));
                    testAttemptVO.setSolutionViewed(intToFlag(cursor.getInt(cursor.getColumnIndex("IsSolutionViewed"))));
                    testAttemptVO.setTestSubmitted(intToFlag(cursor.getInt(cursor.getColumnIndex("IsTestSubmitted"))));
                    testAttemptVO.setTestTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestTime"))));
                    testAttemptVO.setTotalTimeConsume(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalTimeConsume"))));
                    testAttemptVO.setOnlineStudentAssignmentID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentId"))));
                    testAttemptVO.setOnlineStudentAssignmentPaperID(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentPaperId")));
                    testAttemptVO.setTestPaperId((Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId")))));
                    testAttemptVO.setShowQuestionInSinglePage(intToFlag(cursor.getInt(cursor.getColumnIndex("IsShowQuestionInSinglePage"))));
                    testAttemptVO.setTestPaperId((Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId")))));
                    testAttemptVO.setAutoSubmitted(intToFlag(cursor.getInt(cursor.getColumnIndex("IsAutoSubmitted"))));
                    questionBundleVO.setIndividualVO(testAttemptVO);
                    // Answers are looked up by this attempt's DeviceUniqueID, not by its paper id.
                    ArrayList<QuestionResult> questionResultsVO = getQuestionResponsesByDevice(testAttemptVO.getDeviceUniqueID());
                    questionBundleVO.setQuestionList(questionResultsVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // Matches the open made for the main cursor at the start of the try.
            closeDatabase();
        }
        return questionBundleVO;
    }

    /**
     * Finds the device id of one attempt number of an assignment; both numbers are concatenated
     * into the SQL. If several rows match, the loop keeps the last one; if none match, "" is
     * returned.
     */
    @Override
    public String getDeviceIdForAttempt(int testAttemptNo, int onlineStudentAssignmentId) {
        String sql = "SELECT DeviceUniqueID FROM DynamicTestIndividualDetails" +
                " WHERE AttemptNumber =" + testAttemptNo +
                "  AND OnlineStudentAssignmentId = " + onlineStudentAssignmentId
                + ";";
        String id = "";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return id;
    }

    @Override
    public ArrayList<QuestionBundle> getUnsyncedTestData(int testAssignId) {
        String condition = " WHERE IsSync = 0 AND OnlineStudentAssignmentId = " + testAssignId + ";";
        if (testAssignId == 0) {
            condition = " WHERE IsSync = 0 ;";
        }
        String sql = "SELECT * FROM DynamicTestIndividualDetails" + condition;

        ArrayList<QuestionBundle> questionBundleVOs = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);
            Log.d("SAN", "getDynamicTestActivityDataForSync-->cursor count-->" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    QuestionBundle questionBundleVO = new QuestionBundle();
                    TestAttempt testAttemptVO = new TestAttempt();
                    testAttemptVO.setDeviceUniqueID(cursor.getString(cursor.getColumnIndex("DeviceUniqueID")));
                    testAttemptVO.setAttemptNumber(Integer.parseInt(cursor.getString(cursor.getColumnIndex("AttemptNumber"))));
                    testAttemptVO.setTotalMarks(Float.parseFloat(cursor.getString(cursor.getColumnIndex("TotalMarks"))));
                    testAttemptVO.setMarksObtained(Float.parseFloat(cursor.getString(cursor.getColumnIndex("MarksObtained"))));
                    testAttemptVO.setTotalQuestion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalQuestion"))));
                    testAttemptVO.setSkipQuestionCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SkipQuestionCount"))));
                    testAttemptVO.setRightAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("RightAnswerCount"))));
                    testAttemptVO.setWrongAnswerCount(Integer.parseInt(cursor.getString(cursor.getColumnIndex("WrongAnswerCount"))));
                    testAttemptVO.setAttemptedDate(cursor.getString(cursor.getColumnIndex("AttemptedDate")));
                    testAttemptVO.setCompletedDate(cursor.getString(cursor.getColumnIndex("CompletedDate")));
                    testAttemptVO.setSolutionViewed(intToFlag(cursor.getInt(cursor.getColumnIndex("IsSolutionViewed"))));
                    testAttemptVO.setTestSubmitted(intToFlag(cursor.getInt(cursor.getColumnIndex("IsTestSubmitted"))));
                    testAttemptVO.setTestTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestTime"))));
                    testAttemptVO.setTotalTimeConsume(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TotalTimeConsume"))));
                    testAttemptVO.setOnlineStudentAssignmentID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentId"))));
                    testAttemptVO.setTestPaperId((Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId")))));
                    testAttemptVO.setShowQuestionInSinglePage(intToFlag(cursor.getInt(cursor.getColumnIndex("IsShowQuestionInSinglePage"))));
                    questionBundleVO.setIndividualVO(testAttemptVO);
                    // Each bundle gets the answers stored under its own attempt's device id.
                    ArrayList<QuestionResult> questionResultsVO = getQuestionResponsesByDevice(testAttemptVO.getDeviceUniqueID());
                    questionBundleVO.setQuestionList(questionResultsVO);
                    // These setters run after the bundle was added to the list. The list holds a
                    // reference to the same TestAttempt, so the values still appear in the
                    // returned bundle.
                    testAttemptVO.setTestPaperId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId"))));
                    questionBundleVOs.add(questionBundleVO);
                    testAttemptVO.setAutoSubmitted(intToFlag(cursor.getInt(cursor.getColumnIndex("IsAutoSubmitted"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return questionBundleVOs;
    }


    /**
     * Returns one row per DynamicQueSectionID of the assignment, ordered by section sequence. The
     * subquery adds the lowest DynamicQuestionNum among questions with the same section sequence,
     * which is the number the section starts at. Example: sections with sequence 1 and 2 whose
     * questions are numbered 1–10 and 11–20 give start numbers 1 and 11.
     */
    @Override
    public ArrayList<QuestionAttempt> getSectionsForAssignment(int _onlineStudentAssignmentId, boolean isClose) {
        // Preparing the sql query
        String sql = "select  a.DynamicQueSectionID,a.DynamicQueSectionName,a.DynamicQueSectionSeq"
                + " , ( select  DynamicQuestionNum from DynamicQuestionTable  where DynamicQuestionOnlineassgnID = "
                + _onlineStudentAssignmentId
                + " and DynamicQueSectionSeq = a.DynamicQueSectionSeq order by DynamicQuestionNum  LIMIT 1 ) as DynamicQuestionNum"
                + "  from DynamicQuestionTable a  WHERE DynamicQuestionOnlineassgnID = "
                + _onlineStudentAssignmentId + " group by  DynamicQueSectionID  order by DynamicQueSectionSeq";

        ArrayList<QuestionAttempt> paperSectionVO = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    QuestionAttempt questionAttemptVO = new QuestionAttempt();
                    questionAttemptVO.setSectionId(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionID")));
                    questionAttemptVO.setSectionName(cursor.getString(cursor.getColumnIndex("DynamicQueSectionName")));
                    questionAttemptVO.setSectionSequence(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionSeq")));
                    questionAttemptVO.setQuestionNo(cursor.getInt(cursor.getColumnIndex("DynamicQuestionNum")));
                    // Rows with section id 0 or an empty name are dropped, so a paper without
                    // sections yields an empty list. refreshRandomSequence relies on that to fall
                    // back to shuffling the whole assignment.
                    if (questionAttemptVO.getSectionId() != 0 && !TextUtils.isEmpty(questionAttemptVO.getSectionName()))
                        paperSectionVO.add(questionAttemptVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            // With isClose false the open stays counted, so a caller such as refreshRandomSequence
            // keeps the handle open and must call closeDatabase itself.
            if (isClose)
                closeDatabase();
        }
        return paperSectionVO;
    }

    @Override
    public ArrayList<Product> getProducts(String userCode) {
        // Returns the products stored for the user code in cursor order; an empty list means none
        // are stored or the query failed.
        ArrayList<Product> products = new ArrayList<>();

        String query = "SELECT * FROM UserProductDetails WHERE UserCode = ?;";
        Cursor cursor = null;
        try {
            SQLiteDatabase sDatabase = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = sDatabase.rawQuery(query, new String[]{String.valueOf(userCode)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            Product product = new Product();
                            product.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                            product.setProductName(cursor.getString(cursor.getColumnIndex("ProductName")));
                            // ProductValidity and ProductType are the columns saveUserProducts
                            // fills from getValidityEndDate and getType, read back here as
                            // validity end date and subscription type.
                            product.setValidityEndDate(cursor.getString(cursor.getColumnIndex("ProductValidity")));
                            product.setSubscriptionType(cursor.getString(cursor.getColumnIndex("ProductType")));
                            products.add(product);
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return products;
    }

    @Override
    public ArrayList<Subject> getSubjects(String productCode, String studentUserCode) {
        // GROUP BY SubjectCode gives one entry per subject code among the student's non-deleted
        // tests of the product. SubjectName comes from one row of each group.
        ArrayList<Subject> subjectVO = new ArrayList<Subject>();
        String sql = "SELECT SubjectCode,SubjectName " +
                "FROM DynamicTestDetails WHERE ProductCode =  ? " +
                "AND Isdelete = 0 " +
                "AND StudentUserCode = ? " +
                "group by SubjectCode ;";
        Log.d("san", sql);
        Cursor cursor = null;
        try {
            SQLiteDatabase sDatabase = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = sDatabase.rawQuery(sql, new String[]{String.valueOf(productCode), String.valueOf(studentUserCode)});
            if (cursor.moveToFirst()) {
                do {
                    Subject subject = new Subject();
                    subject.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    subject.setSubjectName(cursor.getString(cursor.getColumnIndex("SubjectName")));
                    subjectVO.add(subject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        Log.d("san", "getSubject");
        return subjectVO;
    }

    /**
     * get questiona answers from database
     */
    @Override
    public ArrayList<QuestionAttempt> getQuestionsWithAnswers(String uniId, String testCode, int online_student_assignment_id) {
        // The left join keeps every question of the test and assignment even when no answer is
        // stored for this device. The answer columns are then NULL, which nullToEmpty turns into
        // "" and getInt into 0, so those questions read as unanswered and unflagged. Answers are
        // matched by device id here, while getQuestionsForTest matches them by paper id.
        String sql = "SELECT * FROM DynamicQuestionTable a left join DynamicTestQuestionDetails b on a.QuestionID = b.QuestionID  And b.DeviceUniqueID = ?"
                + "  WHERE a.TestCode = ? And a.DynamicQuestionOnlineassgnID = "
                + online_student_assignment_id + " order by a.DynamicQuestionNum; ";
        ArrayList<QuestionAttempt> questionAttemptVO = new ArrayList<QuestionAttempt>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sDatabase = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = sDatabase.rawQuery(sql, new String[]{String.valueOf(uniId), String.valueOf(testCode)});
            if (cursor.moveToFirst()) {
                do {
                    QuestionAttempt questionVO = new QuestionAttempt();
                    questionVO.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    // QuestionText is returned as stored; this method has no decryption step, so
                    // rows saved encrypted by saveQuestionAttempts come back in their Base64 form.
                    questionVO.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    questionVO.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    questionVO.setOption1(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    questionVO.setOption2(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    questionVO.setOption3(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    questionVO.setOption4(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    questionVO.setOption5(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    questionVO.setOption6(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    questionVO.setAnswerText(cursor.getString(cursor.getColumnIndex("AnswerText")));
                    questionVO.setRightAns(cursor.getString(cursor.getColumnIndex("RightAns")));
                    questionVO.setWrongAns(cursor.getString(cursor.getColumnIndex("WrongAns")));
                    questionVO.setSkipMarks(cursor.getString(cursor.getColumnIndex("SkipMarks")));
                    questionVO.setProductContentCodeAV(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    questionVO.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    questionVO.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    questionVO.setExplanation(nullToEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    questionVO.setParagraphText(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    questionVO.setParagraphCode(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphCode"))));
                    questionVO.setInstructions(nullToEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    questionVO.setMatchA(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    questionVO.setMatchB(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    questionVO.setMatchC(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));
                    questionVO.setSectionSequence(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionSeq")));
                    questionVO.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionID")));
                    questionVO.setPaperQuestionId(cursor.getInt(cursor.getColumnIndex("PaperQuestionID")));
                    questionVO.setPaperId(cursor.getInt(cursor.getColumnIndex("PaperID")));
                    questionVO.setSectionId(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionID")));
                    // Any value other than 0 in IsTextualExpl, including the NULL-as-0 case,
                    // decides the flag; only 0 gives false.
                    if (cursor.getInt(cursor.getColumnIndex("IsTextualExpl")) == 0) {
                        questionVO.setIsTextualExpl(false);
                    } else {
                        questionVO.setIsTextualExpl(true);
                    }

                    questionVO.setUserSelectedOption(nullToEmpty(cursor
                            .getString(cursor
                                    .getColumnIndex("StudentAnswer"))));
                    questionVO.setUserAnswerOptionOrder(nullToEmpty(cursor
                            .getString(cursor
                                    .getColumnIndex("AnswerSelected"))));

                    questionVO.setIsSkip(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("IsQuestionSkipped"))));
                    questionVO.setQuestionDuration(cursor.getInt(cursor
                            .getColumnIndex("TimeSpent")));
                    questionVO.setIsAnswerCorrect(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("IsAnsweredCorrect"))));
                    questionVO.setIsMarkForReview(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("MarkforReview"))));
                    questionVO.setIsSubmit(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("IsQuestonSubmitted"))));
                    // For multichoice questions the comma-separated answer also becomes a list.
                    // Example: "A,C" gives [A, C]. An empty answer leaves the list unset.
                    if (questionVO.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
                        String selectedOption = questionVO.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOption)) {
                            String[] options = selectedOption.split(",");
                            ArrayList<String> selectedOptions = new ArrayList<>();
                            Collections.addAll(selectedOptions, options);
                            questionVO.setMultipleSelectedOption(selectedOptions);
                        }
                    }
                    questionAttemptVO.add(questionVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return questionAttemptVO;
    }

    /**
     * method to get questions related to particular test
     */
    @Override
    public ArrayList<QuestionAttempt> getQuestionsForTest(String testCode, String onlineStudentAssignmentPaperId, int testAssignId, boolean withAnswers, boolean isRandomize, Context context) {

        // By default questions come in DynamicQuestionNum order, with answers joined by paper id.
        // The test code and assignment id pick the questions.
        String sql = "SELECT * FROM DynamicQuestionTable a left join DynamicTestQuestionDetails b on a.QuestionID = b.QuestionID  And b.OnlineStudentAssignmentPaperId = ?"
                + "  WHERE a.TestCode = ? And a.DynamicQuestionOnlineassgnID = "
                + testAssignId + " order by a.DynamicQuestionNum; ";


        // With randomising on, DynamicTestRandomSeq is joined on question code and assignment, and
        // the order comes from RandomSeqNo, as written by saveRandomSequence. A question with no
        // sequence row gets a NULL RandomSeqNo, which SQLite sorts before all numbers in ascending
        // order.
        if (isRandomize) {
            sql = "SELECT * FROM DynamicQuestionTable a left join DynamicTestQuestionDetails b on a.QuestionID = b.QuestionID  And b.OnlineStudentAssignmentPaperId = ?"
                    + "  left join DynamicTestRandomSeq x ON a.QuestionCode = x.RandomSeqQuestionID AND a.DynamicQuestionOnlineassgnID = x.RandomSeqUserAssignmentID WHERE a.TestCode = ?"
                    + " And a.DynamicQuestionOnlineassgnID = " + testAssignId + " order by x.RandomSeqNo; ";
        }

        ArrayList<QuestionAttempt> questionAttemptVO = new ArrayList<QuestionAttempt>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sDatabase = openDatabase(DATABASE_OPEN_MODE_READABLE);
            // The paper id binds to the ? in the join and the test code to the ? in WHERE; this
            // array must follow that order of placeholders.
            cursor = sDatabase.rawQuery(sql, new String[]{String.valueOf(onlineStudentAssignmentPaperId), String.valueOf(testCode)});
            if (cursor.moveToFirst()) {
                do {
                    QuestionAttempt questionVO = new QuestionAttempt();
                    questionVO.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    String qcode = cursor.getString(cursor.getColumnIndex("QuestionCode"));
                    questionVO.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    // Only rows flagged isEncrypted = 1 with non-empty text are Base64-decoded and
                    // decrypted with the resource key. The IV rule must stay identical to the one
                    // in saveQuestionAttempts, or the stored text will not decrypt.
                    if (cursor.getInt(cursor.getColumnIndex("isEncrypted")) == 1) {
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("QuestionText")))) {
                            String encText = cursor.getString(cursor.getColumnIndex("QuestionText"));
                            String decQText = "";
                            byte[] dByte = Base64Helper.decode(encText);
                            String key = context.getResources().getString(StringResourceIds.admin_temp_key);
                            // the first 16 characters of the question code serve as IV when available
                            String IVKey = key;
                            if (!qcode.equals("") && qcode.length() >= 16) {
                                IVKey = qcode.substring(0, 16);
                            }
                            byte[] decByte = CryptoHelper.decrypt(dByte, key, IVKey);
                            // new String uses the platform default charset, the same one
                            // getBytes() uses when saveQuestionAttempts encrypts the text.
                            decQText = new String(decByte);
                            questionVO.setQuestionText(decQText);
                        }
                    }
                    questionVO.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    questionVO.setOption1(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    questionVO.setOption2(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    questionVO.setOption3(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    questionVO.setOption4(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    questionVO.setOption5(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    questionVO.setOption6(nullToEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    questionVO.setAnswerText(cursor.getString(cursor.getColumnIndex("AnswerText")));

                    questionVO.setRightAns(cursor.getString(cursor.getColumnIndex("RightAns")));
                    questionVO.setWrongAns(cursor.getString(cursor.getColumnIndex("WrongAns")));
                    questionVO.setSkipMarks(cursor.getString(cursor.getColumnIndex("SkipMarks")));

                    questionVO.setProductContentCodeAV(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    questionVO.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    questionVO.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    questionVO.setExplanation(nullToEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    questionVO.setParagraphText(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    questionVO.setParagraphCode(nullToEmpty(cursor.getString(cursor.getColumnIndex("ParagraphCode"))));
                    questionVO.setInstructions(nullToEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    questionVO.setMatchA(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    questionVO.setMatchB(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    questionVO.setMatchC(nullToEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));
                    questionVO.setSectionSequence(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionSeq")));
                    questionVO.setQuestionId(cursor.getInt(cursor.getColumnIndex("QuestionID")));
                    questionVO.setPaperQuestionId(cursor.getInt(cursor.getColumnIndex("PaperQuestionID")));
                    questionVO.setPaperId(cursor.getInt(cursor.getColumnIndex("PaperID")));
                    questionVO.setSectionId(cursor.getInt(cursor.getColumnIndex("DynamicQueSectionID")));
                    questionVO.setIsEncrypted(intToFlag(cursor.getInt(cursor.getColumnIndex("isEncrypted"))));
                    questionVO.setIsFIBInteger(intToFlag(cursor.getInt(cursor.getColumnIndex("DynamicQuestionFIBType"))));
                    if (cursor.getInt(cursor.getColumnIndex("IsTextualExpl")) == 0) {
                        questionVO.setIsTextualExpl(false);
                    } else {
                        questionVO.setIsTextualExpl(true);
                    }
                    // With answers requested, a boolean-choice answer is normalised: "1" stays
                    // "1", any other non-empty value becomes "0", and "" stays "". Example: a
                    // stored "true" becomes "0".
                    if (withAnswers && questionVO.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.BOOLEANCHOICE.toString())) {
                        String selectedOption = nullToEmpty(cursor
                                .getString(cursor
                                        .getColumnIndex("StudentAnswer")));
                        questionVO.setUserSelectedOption(selectedOption);

                        if (!TextUtils.isEmpty(selectedOption)) {
                            if (selectedOption.equals("1")) {
                                selectedOption = "1";
                            } else {
                                selectedOption = "0";
                            }
                        }
                        questionVO.setUserSelectedOption(selectedOption);

                    } else {
                        String selectedOption = nullToEmpty(cursor
                                .getString(cursor
                                        .getColumnIndex("StudentAnswer")));
                        questionVO.setUserSelectedOption(selectedOption);
                    }
                    questionVO.setUserAnswerOptionOrder(nullToEmpty(cursor
                            .getString(cursor
                                    .getColumnIndex("AnswerSelected"))));

                    questionVO.setIsSkip(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("IsQuestionSkipped"))));
                    questionVO.setQuestionDuration(cursor.getInt(cursor
                            .getColumnIndex("TimeSpent")));
                    questionVO.setIsAnswerCorrect(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("IsAnsweredCorrect"))));
                    questionVO.setIsMarkForReview(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("MarkforReview"))));
                    questionVO.setIsSubmit(intToFlag(cursor.getInt(cursor
                            .getColumnIndex("IsQuestonSubmitted"))));
                    if (questionVO.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MULTICHOICE.toString())) {
                        String selectedOption = questionVO.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOption)) {
                            String[] options = selectedOption.split(",");
                            ArrayList<String> selectedOptions = new ArrayList<>();
                            Collections.addAll(selectedOptions, options);
                            questionVO.setMultipleSelectedOption(selectedOptions);
                        }
                    }
                    // A fill-in-the-blank answer is stored as comma-separated integers. Each is
                    // kept under its 0-based position and the commas are removed from the answer
                    // text. Example: "3,5" gives {0→3, 1→5} and the answer "35". A non-integer
                    // part throws into the outer catch.
                    if (withAnswers && questionVO.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.FIB.toString())) {
                        String selectedOptions = questionVO.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOptions)) {
                            String[] options = selectedOptions.split(",");
                            HashMap<Integer, Integer> hmFIB = new HashMap<>();
                            for (int i = 0; i < options.length; i++) {
                                hmFIB.put(i, Integer.valueOf(options[i]));
                            }
                            questionVO.setHashMapFIBValues(hmFIB);
                            questionVO.setUserSelectedOption(questionVO.getUserSelectedOption().replaceAll(",", ""));
                        }
                    }
                    // A match-column answer is split on commas into rows and each row on colons
                    // into values, keyed by 1-based position. Empty rows are skipped but still use
                    // up a position. Example: "p:q,,r" gives {1→[p, q], 3→[r]}.
                    if (withAnswers && questionVO.getQuestionType().equalsIgnoreCase(AppScreen.QuestionType.MATCHCOLUMN.toString())) {
                        String selectedOptions = questionVO.getUserSelectedOption();
                        if (!TextUtils.isEmpty(selectedOptions)) {
                            String[] options = selectedOptions.split(",");
                            HashMap hmMatch = new HashMap<>();
                            for (int i = 0; i < options.length; i++) {
                                if (!TextUtils.isEmpty(options[i])) {
                                    String[] colValues = options[i].split(":");
                                    if (colValues != null && colValues.length > 0) {
                                        hmMatch.put(i + 1, new ArrayList<>(Arrays.asList(colValues)));
                                    }

                                }
                            }
                            questionVO.setHashMapMatchColumnValues(hmMatch);
                        }
                    }

                    // OMR counts are read for every question. saveQuestionAttempts writes them
                    // only when an OMR option was given; otherwise a NULL column reads as 0 here.
                    questionVO.setOptionCount((cursor.getInt(cursor.getColumnIndex("OmrOptionCount"))));
                    questionVO.setColumnACount((cursor.getInt(cursor.getColumnIndex("OmrColumnACount"))));
                    questionVO.setColumnBCount((cursor.getInt(cursor.getColumnIndex("OmrColumnBCount"))));
                    questionVO.setColumnCCount((cursor.getInt(cursor.getColumnIndex("OmrColumnCCount"))));

                    // Image names are swapped for image sources only when answers are not
                    // requested. For each image row of the question, every text field containing
                    // the image name has that name replaced. Example: ImageName img1 with DataUri
                    // x"y"z turns "see img1" into "see y".
                    if (!withAnswers) {
                        //get the images of this question
                        String selectQuery = "select ImageName,DataUri from QuestionImageTable where QuestionCode = ? ";
                        // This nested open is matched by closeDatabase after the image loop. The
                        // open made for the main cursor keeps the counter above zero, so the
                        // handle stays usable for the outer loop.
                        Cursor imgCursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, new String[]{String.valueOf(questionVO.getQuestionCode())});
                        if (imgCursor.moveToFirst()) {
                            do {
                                String imageName = imgCursor.getString(imgCursor.getColumnIndex("ImageName"));
                                String imgDataUri = imgCursor.getString(imgCursor.getColumnIndex("DataUri"));
                                // The paragraph branch indexes the second part directly and uses
                                // the whole DataUri in the catch when that part is missing. The
                                // other fields get the same result through imageSource.
                                if (questionVO.getParagraphText() != null && questionVO.getParagraphText().contains(imageName)) {
                                    try {
                                        String[] uriParts;
                                        uriParts = imgDataUri.split("\"");
                                        String newText = questionVO.getParagraphText().toString();
                                        newText = newText.replace(imageName, uriParts[1]);
                                        questionVO.setParagraphText(newText);
                                    } catch (Exception e) {
                                        String newText = questionVO.getParagraphText().toString();
                                        newText = newText.replace(imageName, imgDataUri);
                                        questionVO.setParagraphText(newText);
                                    }
                                }
                                if (questionVO.getQuestionText() != null && questionVO.getQuestionText().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getQuestionText().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setQuestionText(newText);
                                }
                                if (questionVO.getOption1() != null && questionVO.getOption1().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getOption1().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setOption1(newText);
                                }
                                if (questionVO.getOption2() != null && questionVO.getOption2().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getOption2().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setOption2(newText);
                                }
                                if (questionVO.getOption3() != null && questionVO.getOption3().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getOption3().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setOption3(newText);
                                }
                                if (questionVO.getOption4() != null && questionVO.getOption4().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getOption4().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setOption4(newText);
                                }
                                if (questionVO.getOption5() != null && questionVO.getOption5().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getOption5().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setOption5(newText);
                                }
                                if (questionVO.getOption6() != null && questionVO.getOption6().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getOption6().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setOption6(newText);
                                }
                                if (questionVO.getExplanation() != null && questionVO.getExplanation().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getExplanation().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setExplanation(newText);
                                }
                                if (questionVO.getMatchA() != null && questionVO.getMatchA().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getMatchA().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setMatchA(newText);
                                }
                                if (questionVO.getMatchB() != null && questionVO.getMatchB().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getMatchB().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setMatchB(newText);
                                }
                                if (questionVO.getMatchC() != null && questionVO.getMatchC().contains(imageName)) {
                                    String[] uriParts;
                                    uriParts = imgDataUri.split("\"");
                                    String newText = questionVO.getMatchC().toString();
                                    newText = newText.replace(imageName, imageSource(uriParts, imgDataUri));
                                    questionVO.setMatchC(newText);
                                }
                            } while (imgCursor.moveToNext());
                        }
                        imgCursor.close();
                        closeDatabase();
                    }

                    // Questions are added in the order of the main query, which is either question
                    // number or the saved random sequence.
                    questionAttemptVO.add(questionVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return questionAttemptVO;
    }


    /**
     * Builds one blank result per question with this test code, in DynamicQuestionNum order. Ids
     * come from the question row; the answer strings are empty, the bonus is 0, and the given
     * device id and paper id are attached to every entry.
     */
    @Override
    public ArrayList<QuestionResult> getQuestionResults(String testCode, String deviceId,
                                                      String _onlineStudentAssignmentPaperId) {
        // Preparing the sql query
        String sql = "select * from DynamicQuestionTable WHERE TestCode = ? order by DynamicQuestionNum; ";
        ArrayList<QuestionResult> questionStubsVO = new ArrayList<QuestionResult>();

        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, new String[]{String.valueOf(testCode)});
            if (cursor.moveToFirst()) {
                do {
                    QuestionResult questionStubVO = new QuestionResult();
                    questionStubVO.setQuestionId(cursor
                            .getInt(cursor
                                    .getColumnIndex("QuestionID")));
                    questionStubVO.setPaperId(cursor
                            .getInt(cursor
                                    .getColumnIndex("PaperID")));
                    questionStubVO.setPaperQuestionId(cursor
                            .getInt(cursor
                                    .getColumnIndex("PaperQuestionID")));
                    questionStubVO.setPaperSectionId(cursor
                            .getInt(cursor
                                    .getColumnIndex("DynamicQueSectionID")));
                    questionStubVO.setAnswerSelected("");
                    questionStubVO.setStudentAnswer("");
                    questionStubVO.setDeviceUniqueID(deviceId);
                    questionStubVO.setOnlineStudentAssignmentPaperID(_onlineStudentAssignmentPaperId);
                    questionStubVO.setBonusMark(0.0F);
                    questionStubsVO.add(questionStubVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return questionStubsVO;
    }

    /**
     * Returns the tests of a subject that match the given filter and date range.
     */
    @Override
    public ArrayList<TestAssignment> getTestList(String studentUserCode, String subjectCode, String productCode,
                                                 String startDate, String endDate, String where, String recentDate) {

        // Builds a prefix of WHERE conditions, each ending in "AND ", so it can stand directly in
        // front of the fixed conditions appended further down.
        String filer = "";
        // The ALL value anywhere in the filter text clears every other filter.
        if (where.contains(AppScreen.TestFilter.ALL.toString()))
            filer = "";
        else if (TextUtils.isEmpty(where)) {
            filer = "";
        } else {
            // The UNATTEMPTED text is removed before searching for ATTEMPTED, so attempted is true
            // only when ATTEMPTED appears outside any UNATTEMPTED text. Both values present cancel
            // each other and add no attempt filter. ATTEMPTED alone keeps tests with
            // LastAttemptNumber not 0, and UNATTEMPTED alone keeps those at 0.
            boolean attempted = where.replace(AppScreen.TestFilter.UNATTEMPTED.toString(), "").contains(AppScreen.TestFilter.ATTEMPTED.toString());
            if (attempted &&
                    where.contains(AppScreen.TestFilter.UNATTEMPTED.toString())) {
                filer = "";
            } else if (attempted) {
                filer += "LastAttemptNumber != 0 AND ";
            } else if (where.contains(AppScreen.TestFilter.UNATTEMPTED.toString())) {
                filer += "LastAttemptNumber = 0 AND ";
            }

            // Categories work the same way: both OBJECTIVE and SUBJECTIVE add nothing, OBJECTIVE
            // alone keeps TestCategoryId '4', and SUBJECTIVE alone keeps '3'. Example: a filter
            // holding only UNATTEMPTED and OBJECTIVE yields "LastAttemptNumber = 0 AND
            // TestCategoryId = '4' And ".
            if (where.contains(AppScreen.TestFilter.OBJECTIVE.toString())
                    && where.contains(AppScreen.TestFilter.SUBJECTIVE.toString())) {
                filer += "";
            } else if (where.contains(AppScreen.TestFilter.OBJECTIVE.toString())) {
                filer += "TestCategoryId = '4' And ";
            } else if (where.contains(AppScreen.TestFilter.SUBJECTIVE.toString())) {
                filer += "TestCategoryId = '3' AND ";
            }

        }

        ArrayList<String> queryArgs = new ArrayList<>();
        // Three groups are stacked with UNION ALL: tests ending on or after recentDate that still
        // have attempts left, then those ending on or after it with every attempt used, then those
        // ending on or before it. The outer WHERE built below then filters all three groups alike.
        String SelectQuery = "select * from (  select test1.* from (  SELECT * FROM DynamicTestDetails  where TestAssignEndDate >= ?"
                + " and NoOfAttempt <> LastAttemptNumber order by TestAssignEndDate DESC) as test1  union all  select test2.* from (  SELECT * FROM DynamicTestDetails  where TestAssignEndDate >= ?"
                + " and NoOfAttempt = LastAttemptNumber order by TestAssignEndDate DESC) as test2  union all  select test3.* from (  SELECT * FROM DynamicTestDetails   where TestAssignEndDate <= ?"
                + " order by TestAssignStartDate DESC ) as test3)  WHERE ";
        // One recentDate for each ? in the three groups. Arguments are added in the same order
        // their ? appear in the final SQL, which the later additions must keep.
        queryArgs.add(String.valueOf(recentDate));
        queryArgs.add(String.valueOf(recentDate));
        queryArgs.add(String.valueOf(recentDate));

        // Both branches append the filter, which is "" when no filter applies.
        if (TextUtils.isEmpty(filer))
            SelectQuery += filer;
        else
            SelectQuery += filer;

        // The date range applies only when both dates are given. A test is kept when its start
        // date or its end date falls within the range, both ends inclusive through BETWEEN, and
        // four arguments are added to match.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            SelectQuery += "((TestAssignStartDate between ? and ?"
                    + ") OR ( TestAssignEndDate between ? and ?  )) AND ";
            queryArgs.add(startDate);
            queryArgs.add(endDate);
            queryArgs.add(startDate);
            queryArgs.add(endDate);
        }

        // These conditions always come last, so every earlier piece ending in "AND " is followed
        // by a condition.
        SelectQuery += "StudentUserCode =  ? " +
                "AND SubjectCode =  ? " +
                "AND ProductCode =  ? " +
                "AND Isdelete = 0 ";
        queryArgs.add(String.valueOf(studentUserCode));
        queryArgs.add(String.valueOf(subjectCode));
        queryArgs.add(String.valueOf(productCode));

        Log.d("san", SelectQuery);
        ArrayList<TestAssignment> testAssignsVO = new ArrayList<TestAssignment>();

        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(SelectQuery, queryArgs.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    TestAssignment testAssignVO = new TestAssignment();
                    testAssignVO.setOnlineStudentAssignmentID(cursor.getInt(cursor.getColumnIndex("OnlineStudentAssignmentId")));
                    testAssignVO.setTestID(cursor.getString(cursor.getColumnIndex("TestId")));
                    testAssignVO.setOnlineAssignedTestId(cursor.getString(cursor.getColumnIndex("OnlineAssignTestId")));
                    testAssignVO.setStudentUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    testAssignVO.setPaperTotalDuration(cursor.getInt(cursor.getColumnIndex("TestActualDuration")));
                    testAssignVO.setPaperTotalMarks(cursor.getString(cursor.getColumnIndex("TestTotalMarks")));
                    testAssignVO.setTestAttemptDuration("" + cursor.getInt(cursor.getColumnIndex("TestAttemptedDuration")));
                    testAssignVO.setObtainedMarks(cursor.getInt(cursor.getColumnIndex("MarksObtained")));
                    testAssignVO.setPaperTotalQuestion(cursor.getString(cursor.getColumnIndex("TotalQuestion")));
                    // These counts are stored as text that may hold a decimal, so they are parsed
                    // as float and truncated. Example: "7.0" becomes 7, and "" or null becomes 0.
                    String skipFloat = cursor.getString(cursor.getColumnIndex("SkipQuestionCount"));
                    String rightFloat = cursor.getString(cursor.getColumnIndex("RightAnswerCount"));
                    String wrongFloat = cursor.getString(cursor.getColumnIndex("IncorrectAnswerCount"));

                    if (TextUtils.isEmpty(skipFloat))
                        testAssignVO.setSkipQuestionCount(0);
                    else
                        testAssignVO.setSkipQuestionCount((int) Float.parseFloat(skipFloat));

                    if (TextUtils.isEmpty(rightFloat))
                        testAssignVO.setRightAnswerCount(0);
                    else
                        testAssignVO.setRightAnswerCount((int) Float.parseFloat(rightFloat));

                    if (TextUtils.isEmpty(wrongFloat))
                        testAssignVO.setWrongAnswerCount(0);
                    else
                        testAssignVO.setWrongAnswerCount((int) Float.parseFloat(wrongFloat));

                    testAssignVO.setTestAttemptDate(cursor.getString(cursor.getColumnIndex("TestAttemptedDate")));
                    testAssignVO.setTestCompletedDate(cursor.getString(cursor.getColumnIndex("TestCompletedDate")));
                    testAssignVO.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    testAssignVO.setTestName(cursor.getString(cursor.getColumnIndex("TestName")));
                    testAssignVO.setTestDirections(cursor.getString(cursor.getColumnIndex("AssignTestDescription")));
                    testAssignVO.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
                    testAssignVO.setSubjectName(cursor.getString(cursor.getColumnIndex("SubjectName")));
                    testAssignVO.setChapterCode(cursor.getString(cursor.getColumnIndex("ChapterCode")));
                    testAssignVO.setTestAssignStartDate(cursor.getString(cursor.getColumnIndex("TestAssignStartDate")));
                    testAssignVO.setStartDate(cursor.getString(cursor.getColumnIndex("StartDate")));
                    testAssignVO.setStartTime(cursor.getString(cursor.getColumnIndex("Starttime")));
                    testAssignVO.setTestAssignSEndDate(cursor.getString(cursor.getColumnIndex("TestAssignEndDate")));
                    testAssignVO.setEndDate(cursor.getString(cursor.getColumnIndex("EndDate")));
                    testAssignVO.setEndTime(cursor.getString(cursor.getColumnIndex("Endtime")));
                    testAssignVO.setNoofAttempts(cursor.getInt(cursor.getColumnIndex("NoOfAttempt")));
                    testAssignVO.setTestPaperID((Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestPaperId")))));
                    testAssignVO.setPaperCode(cursor.getString(cursor.getColumnIndex("PaperId")));
                    testAssignVO.setTestCategoryCode(cursor.getString(cursor.getColumnIndex("TestCategoryId")));
                    testAssignVO.setCategoryName(cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                    testAssignVO.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    testAssignVO.setOnlineStudentAssignmentPaperId(cursor.getString(cursor.getColumnIndex("OnlineStudentAssignmentPaperId")));

                    testAssignVO.setSolutionActive(cursor.getInt(cursor.getColumnIndex("SolutionActive")) != 0);
                    testAssignVO.setFirstAttempt(cursor.getString(cursor.getColumnIndex("Firstattempt")));
                    testAssignVO.setLastAttempt(cursor.getString(cursor.getColumnIndex("Lastattempt")));
                    testAssignVO.setBestAttempt(cursor.getString(cursor.getColumnIndex("Bestattempt")));
                    testAssignVO.setDeleted((cursor.getInt(cursor.getColumnIndex("Isdelete")) != 0));

                    testAssignVO.setLastAttemptNumber(cursor.getInt(cursor.getColumnIndex("LastAttemptNumber")));
                    testAssignVO.setTestStatus(cursor.getString(cursor.getColumnIndex("TestStatus")));

                    testAssignVO.setShowEOMR(intToFlag(cursor.getInt(cursor.getColumnIndex("IsShowEOMR"))));
                    testAssignVO.setShowQuestionInSinglePage(intToFlag(cursor.getInt(cursor.getColumnIndex("IsShowQuestionInSinglePage"))));
                    testAssignVO.setRandom(intToFlag(cursor.getInt(cursor.getColumnIndex("IsQuestionRandom"))));

                    String name = cursor.getString(cursor.getColumnIndex("TestCategoryName"));

                    // The else belongs to the inner if. With EOMR shown and single-page questions
                    // the label gets " (eOMR)"; with EOMR shown otherwise it gets " (OMR)";
                    // without EOMR it stays as read. Example: "Mock" with both flags set becomes
                    // "Mock (eOMR)".
                    if (testAssignVO.isShowEOMR())
                        if (testAssignVO.isShowQuestionInSinglePage())
                            name += " (eOMR)";
                        else
                            name += " (OMR)";
                    // This replaces the plain category name set earlier with the possibly suffixed
                    // one.
                    testAssignVO.setCategoryName(name);
                    testAssignVO.setDownloadQuestions(intToFlag(cursor.getInt(cursor.getColumnIndex("IsDownloadQuestions"))));
                    testAssignVO.setDownloadOmrPdf(intToFlag(cursor.getInt(cursor.getColumnIndex("IsDownloadPdf"))));

                    testAssignsVO.add(testAssignVO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        Log.d("san", "gettestList");
        return testAssignsVO;
    }

    /**
     * this method is used to update Test status.
     */
    @Override
    public boolean updateTestStatus(String TSTATUS, int toASID) {

        // Returns true whenever the update raises no exception, even when no row had that
        // assignment id. The id is concatenated into the condition.
        boolean isUpdated = false;
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues val = new ContentValues();
            val.put("TestStatus", TSTATUS);

            String condition = "OnlineStudentAssignmentId = " + toASID;
            dDatabase.updateWithOnConflict("DynamicTestDetails", val, condition, null, SQLiteDatabase.CONFLICT_IGNORE);
            isUpdated = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return isUpdated;
    }

    /**
     * this method is used to delete user product
     */
    @Override
    public boolean deleteUserProducts(String userCode, boolean isClose) {

        // Returns false only when the delete throws. With isClose false the open stays counted for
        // a caller that goes on writing, as saveUserProducts does.
        boolean isDeleted = true;
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            dDatabase.delete("UserProductDetails", "UserCode = ?", new String[]{String.valueOf(userCode)});
        } catch (Exception e) {
            isDeleted = false;
        } finally {
            if (isClose)
                closeDatabase();
        }
        return isDeleted;
    }

    /**
     * Replaces the stored products of the user.
     */
    @Override
    public boolean saveUserProducts(ArrayList<ProductInfo> productVO, String userCode) {
        // The writable open comes first, so the open inside deleteUserProducts is nested and its
        // isClose false leaves the count to this method's finally. All of the user's rows are
        // deleted before the loop, so hasRecords only finds a product inserted earlier in the same
        // loop, and a product code listed twice is stored once. The method returns true in every
        // case.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        deleteUserProducts(userCode, false);
        try {
            for (ProductInfo product : productVO) {
                String condition = "UserCode = ? AND ProductCode = ?";
                String[] conditionArgs = new String[]{String.valueOf(userCode), String.valueOf(product.getProductCode())};

                if (!hasRecords("UserProductDetails", "ProductCode", condition, conditionArgs)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ProductCode", product.getProductCode());
                    contentValues.put("ProductName", product.getProductName());
                    contentValues.put("ProductValidity", product.getValidityEndDate());
                    contentValues.put("ProductType", product.getType());
                    contentValues.put("UserCode", userCode);
                    long i = dDatabase.insertWithOnConflict("UserProductDetails", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                    int ret;
                    if (i < 0)
                        ret = -1;
                    else if (i == 0)
                        ret = 0;
                    else {
                        ret = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

        return true;
    }

    @Override
    public String getLastUnsubmittedDeviceId(int onlineStudentAssignmentId) {
        // Picks the unsubmitted attempt with the highest AttemptNumber for the assignment. LIMIT 1
        // allows at most one row; "" is returned when every attempt is submitted or none exists.
        String sql = "SELECT DeviceUniqueID FROM DynamicTestIndividualDetails" +
                " WHERE OnlineStudentAssignmentId =" + onlineStudentAssignmentId +
                " AND IsTestSubmitted = 0 " +
                " ORDER BY AttemptNumber DESC LIMIT 1;";

        String uId = "";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    uId = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return uId;
    }

    @Override
    public String getPaperIdForAttempt(int testAttemptNo, int onlineStudentAssignmentId) {
        // Same lookup as getDeviceIdForAttempt but returns the paper id; the last matching row
        // wins and "" means no match.
        String sql = "SELECT OnlineStudentAssignmentPaperId FROM DynamicTestIndividualDetails" +
                " WHERE AttemptNumber =" + testAttemptNo +
                "  AND OnlineStudentAssignmentId = " + onlineStudentAssignmentId
                + ";";
        String id = "";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return id;
    }


    @Override
    public void refreshRandomSequence(int asId, boolean removePrevious) {
        // Builds the full shuffled order. With sections, each section's questions are shuffled on
        // their own and the sections are joined in section-sequence order, so a question never
        // leaves its section. Without sections, the whole assignment is shuffled at once. Example:
        // S1 {Q1, Q2} and S2 {Q3} can give Q2, Q1, Q3 but never Q3 first. saveRandomSequence
        // replaces earlier rows only when removePrevious is true.
        try {
            ArrayList<QuestionAttempt> sections = getSectionsForAssignment(asId, false);
            ArrayList<QuestionAttempt> randomSeqList = new ArrayList<>();
            if (sections.size() > 0) {
                for (QuestionAttempt section : sections) {
                    randomSeqList.addAll(getQuestionOrder(section.getSectionId(), asId));
                }
            } else {
                randomSeqList.addAll(getQuestionOrder(-1, asId));
            }
            saveRandomSequence(randomSeqList, asId, removePrevious);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Matches the open that getSectionsForAssignment leaves counted because it was called
            // with isClose false.
            closeDatabase();
        }
    }

    @Override
    public void deleteQuestion(String qCode) {
        // Removes every question row with that code, across all tests and assignments. Answers and
        // images stored under the code are not touched here.
        String sql = "Delete from DynamicQuestionTable where QuestionCode = ?";
        try {
            SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
            dDatabase.execSQL(sql, new Object[]{String.valueOf(qCode)});
            Log.d("shree", sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public void updateSubjPaper(String solution, String id) {
        // Writes the text into SubjPaper of the assignment's test row. The id is bound as a string
        // and compared against OnlineStudentAssignmentId, and getSubjPaper reads the same column
        // back.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues val = new ContentValues();
            val.put("SubjPaper", solution);

            String condition = "OnlineStudentAssignmentId = ?";
            dDatabase.updateWithOnConflict("DynamicTestDetails", val, condition, new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    @Override
    public void saveTestSubmission(TestAttemptSummary summary, ArrayList<TestAttempt> individuals
            , ArrayList<QuestionResult> results) {

        // Saves the attempts, then the answers, then the summary, inside one transaction on the
        // writable handle. The helpers write through this handle and catch their own exceptions.
        // setTransactionSuccessful is therefore reached unless something throws outside them, and
        // endTransaction commits when it was reached and rolls back when it was not.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            dDatabase.beginTransaction();
            dDatabase.setLockingEnabled(false);

            saveIndividualTests(individuals, dDatabase);
            saveQuestionResponses(results, dDatabase);
            saveTestSummary(summary, dDatabase);
            dDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Checking inTransaction keeps endTransaction from running when beginTransaction
            // itself failed.
            if (dDatabase.inTransaction()) {
                dDatabase.endTransaction();
            }
            closeDatabase();
        }

    }

    @Override
    public void markDownloadQuestions(int as_Id) {
        // Sets IsDownloadQuestions to 1 for the assignment; isQuestionsDownloaded reads this flag
        // back.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues val = new ContentValues();
            val.put("IsDownloadQuestions", 1);

            String condition = "OnlineStudentAssignmentId = " + as_Id;
            dDatabase.updateWithOnConflict("DynamicTestDetails", val, condition, null, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Marks the test attempt of the device as started.
     */
    @Override
    public void markTestStarted(String deviceUniqueId) {
        // Sets IsStarted to 1 on every attempt row with that device id; updateTestResult sets it
        // back to 0 when the attempt is submitted.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues val = new ContentValues();
            val.put("IsStarted", 1);

            String condition = "DeviceUniqueID = ?";
            dDatabase.updateWithOnConflict("DynamicTestIndividualDetails", val, condition, new String[]{String.valueOf(deviceUniqueId)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes the answers stored for the device's attempt, before a fresh paper is saved for it.
     */
    public void deleteStudentAttempts(String deviceUniqueId) {
        // Opens and closes its own count, so it can be called on its own or inside an outer open
        // without closing the caller's handle.
        try {
            openDatabase(DATABASE_OPEN_MODE_WRITABLE).delete("DynamicTestQuestionDetails", "DeviceUniqueID = ?", new String[]{String.valueOf(deviceUniqueId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public void saveIndividualTests(ArrayList<TestAttempt> list, SQLiteDatabase dDatabase) {

        // Upserts one DynamicTestIndividualDetails row per attempt, keyed by paper id, through the
        // handle passed in. The try sits inside the loop, so one failing attempt is printed and
        // the rest are still saved.
        for (TestAttempt vo : list) {
            try {
                ContentValues val = new ContentValues();
                val.put("DeviceUniqueID", vo.getDeviceUniqueID());
                val.put("OnlineStudentAssignmentPaperId", vo.getOnlineStudentAssignmentPaperID());
                val.put("OnlineStudentAssignmentId", vo.getOnlineStudentAssignmentID());
                val.put("TestPaperId", vo.getTestPaperId());
                val.put("AttemptNumber", vo.getAttemptNumber());
                val.put("TotalMarks", vo.getTotalMarks());
                val.put("MarksObtained", vo.getMarksObtained());
                val.put("TotalQuestion", vo.getTotalQuestion());
                val.put("SkipQuestionCount", vo.getSkipQuestionCount());
                val.put("RightAnswerCount", vo.getRightAnswerCount());
                val.put("WrongAnswerCount", vo.getWrongAnswerCount());
                val.put("AttemptedDate", vo.getAttemptedDate());
                val.put("CompletedDate", vo.getCompletedDate());
                val.put("IsSolutionViewed", boolToInt(vo.isSolutionViewed()));
                val.put("IsTestSubmitted", boolToInt(vo.isTestSubmitted()));
                val.put("TestTime", vo.getTestTime());
                val.put("TotalTimeConsume", vo.getTotalTimeConsume());
                // IsSync comes from the object, so an attempt saved here with synced false is
                // returned by getQuestionBundle and getUnsyncedTestData.
                val.put("IsSync", boolToInt(vo.isSynced()));
                val.put("IsAutoSubmitted", boolToInt(vo.getAutoSubmitted()));
                val.put("IsShowQuestionInSinglePage", boolToInt(vo.getShowQuestionInSinglePage()));

                String condition = "OnlineStudentAssignmentPaperId = ?";
                String[] conditionArgs = new String[]{String.valueOf(vo.getOnlineStudentAssignmentPaperID())};

                if (!hasRecords("DynamicTestIndividualDetails", "OnlineStudentAssignmentPaperId", condition, conditionArgs)) {
                    // insert here
                    dDatabase.insertWithOnConflict("DynamicTestIndividualDetails", null, val, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    // update here
                    dDatabase.updateWithOnConflict("DynamicTestIndividualDetails", val, condition, conditionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }

                // save the random sequence only for tests not yet submitted
                if (!vo.isTestSubmitted() && !vo.getRandomSequence().isEmpty()) {
                    // The stored order replaces the assignment's earlier one. Example: "Q4,Q1,Q9"
                    // saves Q4 at position 1, Q1 at 2 and Q9 at 3.
                    String[] seqVals = vo.getRandomSequence().split(",");
                    ArrayList<QuestionAttempt> qVOList = new ArrayList<>();
                    for (String val_ : seqVals) {
                        QuestionAttempt questionAttemptVO = new QuestionAttempt();
                        questionAttemptVO.setQuestionCode(val_);
                        qVOList.add(questionAttemptVO);
                    }
                    saveRandomSequence(qVOList, vo.getOnlineStudentAssignmentID(), true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Stores the answers of the questions for a test attempt.
     *
     * @param updateAllowed whether existing rows are updated
     */
    @Override
    public void saveQuestionAnswers(ArrayList<QuestionAttempt> list, String deviceUniqueId,
                                    String onlineStudentAssignmentPaperId, boolean updateAllowed) {
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        // One ContentValues is reused for every question. Every key is put again on each pass, so
        // no value carries over from one question to the next.
        ContentValues val = new ContentValues();
        try {
            for (int i = 0; i < list.size(); i++) {

                val.put("DeviceUniqueID", deviceUniqueId);
                val.put("OnlineStudentAssignmentPaperId", onlineStudentAssignmentPaperId);
                // The question and paper ids come from the question object, while the device id
                // and paper id come from the arguments and are the same for every row.
                val.put("PaperQuestionId", list.get(i).getPaperQuestionId());
                val.put("PaperId", list.get(i).getPaperId());
                val.put("QuestionId", list.get(i).getQuestionId());
                val.put("PaperSectionId", list.get(i).getSectionId());
                val.put("BonusMark", "0");
                val.put("StudentAnswer", list.get(i).getUserSelectedOption());
                val.put("AnswerSelected", list.get(i).getUserAnswerOptionOrder());
                val.put("TimeSpent", list.get(i).getQuestionDuration());
                // IsQuestionSkipped and IsAnsweredCorrect are stored as Booleans, bound as 1 or 0.
                val.put("IsQuestionSkipped", list.get(i).isSkip());
                val.put("AttemptedAnswer", "0");
                val.put("IsAnsweredCorrect", list.get(i).isAnswerCorrect());
                // QuestionMarks takes the question's RightAns value and QuestionMarksObtained its
                // SkipMarks value.
                val.put("QuestionMarks", list.get(i).getRightAns());
                val.put("QuestionMarksObtained", list.get(i).getSkipMarks());
                val.put("IsTextualSolnViewed", "0");
                val.put("IsAVSolnViewed", "0");
                val.put("IsTATSolnViewed", "0");
                val.put("IsQuestonSubmitted", "0");
                val.put("CorrectToIncorrect", "0");
                val.put("IncorrectToCorrect", "0");
                val.put("IncorrectToIncorrect", "0");
                val.put("CorrectToUnanswered", "0");
                val.put("InCorrectToUnanswered", "0");
                val.put("MarkforReview", boolToInt(list.get(i).isMarkForReview()));
                // True only when the question is marked for review and has a non-empty answer.
                // Example: marked with answer "" gives false, and marked with "C" gives true.
                val.put("AnsweredMarkedforReview",
                        list.get(i).isMarkForReview() && !TextUtils.isEmpty(list.get(i).getUserSelectedOption()) ? true : false);
                val.put("BonusMark", "0");


                // Rows are keyed by question id and device id. A missing row is always inserted.
                // An existing row is rewritten only when updateAllowed is true and is otherwise
                // left exactly as stored.
                String condition = "QuestionId = '" + list.get(i).getQuestionId() + "'" +
                        " AND DeviceUniqueID = ?";
                String[] conditionArgs = new String[]{String.valueOf(deviceUniqueId)};


                if (!hasRecords("DynamicTestQuestionDetails",
                        "QuestionId",
                        condition, conditionArgs)) {
                    // insert here
                    dDatabase.insertWithOnConflict("DynamicTestQuestionDetails",
                            null, val, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    // update here
                    if (updateAllowed) {
                        dDatabase.updateWithOnConflict("DynamicTestQuestionDetails",
                                val, condition, conditionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Matches the open at the start. The hasRecords calls inside the loop open and close
            // their own count on the same handle.
            closeDatabase();

        }
    }

    @Override
    public void saveQuestionImages(ArrayList<QuestionImage> questionImageVO) {
        // Upserts image rows keyed by QuestionCode plus ImageName. getQuestionsForTest reads these
        // rows to swap image names in the question text for their sources.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            for (QuestionImage vo : questionImageVO) {

                ContentValues val = new ContentValues();
                val.put("QuestionCode", vo.getQuestionCode());
                val.put("ImageName", vo.getImageName());
                val.put("DataUri", vo.getImageDataUri());


                String condition = "QuestionCode = ?" +
                        " AND ImageName = ?";
                String[] conditionArgs = new String[]{String.valueOf(vo.getQuestionCode()), String.valueOf(vo.getImageName())};


                if (!hasRecords("QuestionImageTable",
                        "QuestionCode",
                        condition, conditionArgs)) {
                    // insert here
                    Log.d("san", "questiontdate --" + String.valueOf(dDatabase.insertWithOnConflict("QuestionImageTable",
                            null, val, SQLiteDatabase.CONFLICT_IGNORE)));
                } else {
                    // update here
                    dDatabase.updateWithOnConflict("QuestionImageTable",
                            val, condition, conditionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * this method is used to Insert question Info
     */
    @Override
    public void saveQuestionAttempts(ArrayList<QuestionAttempt> _questionVO, String testCode, int onlineStudentAssignmentId,
                              String omrOption, boolean isRandomize, Context context) {

        // Upserts each question by QuestionCode, TestCode and assignment id. Optional text fields
        // are put only when non-empty, so an update leaves those columns as they were and an
        // insert leaves them unset. getQuestionsForTest turns unset text back into "" through
        // nullToEmpty.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            for (QuestionAttempt vo : _questionVO) {

                ContentValues val = new ContentValues();
                if (!TextUtils.isEmpty(testCode))
                    val.put("TestCode", testCode);
                // Non-empty question text is encrypted, Base64-encoded and flagged isEncrypted 1
                // so readers know to decrypt it. With empty text neither column is written.
                if (!TextUtils.isEmpty(vo.getQuestionText())) {
                    byte[] qByte;
                    String qText = "";

                    String key = context.getResources().getString(StringResourceIds.admin_temp_key);
                    // the first 16 characters of the question code serve as IV when available
                    String IVKey = key;
                    if (!vo.getQuestionCode().equals("") && vo.getQuestionCode().length() >= 16) {
                        IVKey = vo.getQuestionCode().substring(0, 16);
                    }

                    // getBytes() uses the platform default charset, matched by new String when
                    // getQuestionsForTest decrypts. The IV rule here must stay identical to the
                    // one used when reading.
                    qByte = CryptoHelper.encrypt(vo.getQuestionText().toString().getBytes(), key, IVKey);

                    qText = Base64Helper.encode(qByte);
                    val.put("QuestionText", qText);
                    val.put("isEncrypted", 1);
                }

                if (!TextUtils.isEmpty(vo.getQuestionType()))
                    val.put("QuestionType", vo.getQuestionType());
                if (!TextUtils.isEmpty(vo.getOption1()))
                    val.put("Option1", vo.getOption1());
                if (!TextUtils.isEmpty(vo.getOption2()))
                    val.put("Option2", vo.getOption2());
                if (!TextUtils.isEmpty(vo.getOption3()))
                    val.put("Option3", vo.getOption3());
                if (!TextUtils.isEmpty(vo.getOption4()))
                    val.put("Option4", vo.getOption4());
                if (!TextUtils.isEmpty(vo.getOption5()))
                    val.put("Option5", vo.getOption5());
                if (!TextUtils.isEmpty(vo.getOption6()))
                    val.put("Option6", vo.getOption6());
                if (!TextUtils.isEmpty(vo.getAnswerText()))
                    val.put("AnswerText", vo.getAnswerText());
                if (!TextUtils.isEmpty(vo.getExplanation()))
                    val.put("Explanation", vo.getExplanation());
                if (!TextUtils.isEmpty(vo.getProductContentCodeAV()))
                    val.put("ProductContentCodeAV", vo.getProductContentCodeAV());
                if (!TextUtils.isEmpty(vo.getStartTime()))
                    val.put("StartTime", vo.getStartTime());
                if (!TextUtils.isEmpty(vo.getEndTime()))
                    val.put("EndTime", vo.getEndTime());
                if (!TextUtils.isEmpty(vo.getParagraphText()))
                    val.put("ParagraphText", vo.getParagraphText());
                if (!TextUtils.isEmpty(vo.getParagraphCode()))
                    val.put("ParagraphCode", vo.getParagraphCode());
                if (!TextUtils.isEmpty(vo.getInstructions()))
                    val.put("Instructions", vo.getInstructions());
                if (!TextUtils.isEmpty(vo.getMatchA()))
                    val.put("MatchA", vo.getMatchA());
                if (!TextUtils.isEmpty(vo.getMatchB()))
                    val.put("MatchB", vo.getMatchB());
                if (!TextUtils.isEmpty(vo.getMatchC()))
                    val.put("MatchC", vo.getMatchC());

                // With assignment id 0 the id column is not put on insert, while the condition
                // below still tests for "= 0".
                if (onlineStudentAssignmentId != 0)
                    val.put("DynamicQuestionOnlineassgnID", onlineStudentAssignmentId);

                val.put("QuestionCode", vo.getQuestionCode());
                val.put("IsTextualExpl", vo.isTextualExpl());
                val.put("IsAVExpl", vo.isAVExpl());
                val.put("RightAns", vo.getRightAns());
                val.put("WrongAns", vo.getWrongAns());
                val.put("SkipMarks", vo.getSkipMarks());
                val.put("DynamicQueSectionID", vo.getSectionId());
                val.put("DynamicQueSectionName", vo.getSectionName());
                val.put("DynamicQueSectionSeq", vo.getSectionSequence());
                val.put("DynamicQuestionNum", vo.getQuestionNo());
                val.put("QuestionID", vo.getQuestionId());
                val.put("PaperQuestionID", vo.getPaperQuestionId());
                val.put("PaperID", vo.getPaperId());
                val.put("DynamicQuestionFIBType", boolToInt(vo.isFIBInteger()));

                // OMR counts are written only when an OMR option is given; otherwise an update
                // keeps whatever counts the row already had.
                if (!TextUtils.isEmpty(omrOption)) {
                    val.put("OmrOptionCount", vo.getOptionCount());
                    val.put("OmrColumnACount", vo.getColumnACount());
                    val.put("OmrColumnBCount", vo.getColumnBCount());
                    val.put("OmrColumnCCount", vo.getColumnCCount());
                }

                String condition = "QuestionCode = ?" +
                        " AND TestCode = ?" + " AND " +
                        "DynamicQuestionOnlineassgnID = " + onlineStudentAssignmentId;
                String[] conditionArgs = new String[]{String.valueOf(vo.getQuestionCode()), String.valueOf(testCode)};


                if (!hasRecords("DynamicQuestionTable", "QuestionCode", condition, conditionArgs)) {
                    // insert here
                    Log.d("san", "questiontdate --" + String.valueOf(dDatabase.insertWithOnConflict("DynamicQuestionTable", null, val, SQLiteDatabase.CONFLICT_IGNORE)));
                } else {
                    // update here
                    dDatabase.updateWithOnConflict("DynamicQuestionTable", val, condition, conditionArgs, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            // The caller's list is emptied once every question is written, so the caller holds an
            // empty list afterwards. An exception in the loop skips this step.
            _questionVO.clear();

            // A new order is built with removePrevious false: rows for codes in the new order are
            // updated or inserted, and rows for codes no longer present stay in
            // DynamicTestRandomSeq.
            if (isRandomize)
                refreshRandomSequence(onlineStudentAssignmentId, false);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Writes positions 1 to n in list order for the assignment. With shouldOverWrite the
     * assignment's old rows are deleted first. Rows are upserted by assignment and question code,
     * so a code listed twice ends at its later position. Example: [Q5, Q2, Q5] stores Q2 at 2 and
     * Q5 at 3.
     */
    public void saveRandomSequence(ArrayList<QuestionAttempt> questionOrder, int onlineStudentAssignmentId, boolean shouldOverWrite) {

        if (shouldOverWrite) {
            String deleteQuery = "DELETE FROM DynamicTestRandomSeq WHERE RandomSeqUserAssignmentID = " + onlineStudentAssignmentId + ";";
            openDatabase(DATABASE_OPEN_MODE_WRITABLE).execSQL(deleteQuery);
        }

        for (int i = 0; i < questionOrder.size(); i++) {
            ContentValues val = new ContentValues();
            val.put("RandomSeqUserAssignmentID", onlineStudentAssignmentId);
            val.put("RandomSeqQuestionID", questionOrder.get(i).getQuestionCode());
            val.put("RandomSeqNo", i + 1);
            String condition = "RandomSeqUserAssignmentID = " + onlineStudentAssignmentId +
                    " AND RandomSeqQuestionID = ?";
            String[] conditionArgs = new String[]{String.valueOf(questionOrder.get(i).getQuestionCode())};
            if (!hasRecords("DynamicTestRandomSeq",
                    "RandomSeqUserAssignmentID", condition, conditionArgs)) {
                openDatabase(DATABASE_OPEN_MODE_WRITABLE).insertWithOnConflict("DynamicTestRandomSeq", null, val, SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                openDatabase(DATABASE_OPEN_MODE_WRITABLE).updateWithOnConflict("DynamicTestRandomSeq", val, condition, conditionArgs, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    public String getSubjPaper(String subjPaperId) {
        // Returns the SubjPaper text of the assignment's row, the last row if several match, or ""
        // when none does.
        String query = "Select SubjPaper from DynamicTestDetails WHERE OnlineStudentAssignmentId = ?;";
        SQLiteDatabase database;
        String subjSol = "";
        try {
            database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(subjPaperId)});
            if (cursor.moveToFirst()) {
                do {
                    subjSol = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return subjSol;

    }

    /**
     * Updates the report and solution visibility flags of a test assignment.
     */
    @Override
    public void updateTestSolutionFlags(TestAssignment vo) {
        // Each of the five areas (solution, report, diagnostic, e-mail, download) gets a flag
        // written through boolToInt and a companion value. isFlagSet reads these flag columns back
        // under their short names. The row is picked by the assignment id concatenated into the
        // condition.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            ContentValues val = new ContentValues();

            val.put("IsViewSolution", boolToInt(vo.isViewSolution()));
            val.put("ViewSolution", vo.getViewSolution());

            val.put("IsViewReport", boolToInt(vo.isViewReport()));
            val.put("ViewReport", vo.getViewReport());

            val.put("IsViewDiagnostic", boolToInt(vo.isViewDiagnostic()));
            val.put("ViewDiagnostic", vo.getViewDiagnostic());

            val.put("IsEmailDiagnostic", boolToInt(vo.isViewEmail()));
            val.put("EmailDiagnostic", vo.getViewEmail());

            val.put("IsDownloadDiagnostic", boolToInt(vo.isViewDownload()));
            val.put("DownloadDiagnostic", vo.getViewDownload());

            String condition = "OnlineStudentAssignmentId = " + vo.getOnlineStudentAssignmentID();

            dDatabase.updateWithOnConflict("DynamicTestDetails", val,
                    condition, null, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Inserts or updates the given test assignments.
     */
    @Override
    public void saveTestList(ArrayList<TestAssignment> testAssignsVO) {
        // Upserts each test assignment by OnlineStudentAssignmentId, quoted as text in the
        // condition. An update rewrites every listed column, including LastAttemptNumber and the
        // attempt marks that updateTestResult also sets. getTestList reads these rows back.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            for (TestAssignment vo : testAssignsVO) {


                ContentValues val = new ContentValues();
                val.put("OnlineStudentAssignmentId", vo.getOnlineStudentAssignmentID());
                val.put("TestId", vo.getTestID());
                val.put("OnlineAssignTestId", vo.getOnlineAssignedTestId());
                val.put("StudentUserCode", vo.getStudentUserCode());
                val.put("TestActualDuration", vo.getPaperTotalDuration());
                val.put("TestAttemptedDuration", vo.getTestAttemptDuration());

                val.put("TestTotalMarks", vo.getPaperTotalMarks());
                val.put("MarksObtained", vo.getObtainedMarks());
                val.put("TotalQuestion", vo.getPaperTotalQuestion());
                val.put("SkipQuestionCount", vo.getSkipQuestionCount());
                val.put("RightAnswerCount", vo.getRightAnswerCount());
                val.put("IncorrectAnswerCount", vo.getWrongAnswerCount());
                val.put("TestAttemptedDate", vo.getTestAttemptDate());
                val.put("TestCompletedDate", vo.getTestCompletedDate());
                val.put("TestCode", vo.getTestCode());
                val.put("TestName", vo.getTestName());
                val.put("AssignTestDescription", vo.getTestDirections());
                val.put("SubjectCode", vo.getSubjectCode());
                val.put("SubjectName", vo.getSubjectName());
                val.put("ChapterCode", vo.getChapterCode());
                val.put("TestAssignStartDate", vo.getTestAssignStartDate());
                val.put("StartDate", vo.getStartDate());
                val.put("Starttime", vo.getStartTime());
                val.put("TestAssignEndDate", vo.getTestAssignSEndDate());
                val.put("EndDate", vo.getEndDate());
                val.put("Endtime", vo.getEndTime());
                val.put("NoOfAttempt", vo.getNoofAttempts());
                val.put("TestPaperId", vo.getTestPaperID());
                val.put("TestCategoryId", vo.getTestCategoryCode());
                val.put("TestCategoryName", vo.getCategoryName());
                val.put("PaperId", vo.getPaperCode());
                val.put("ProductCode", vo.getProductCode());
                val.put("IsDemo", vo.isDemo());
                val.put("IsShowFeedback", vo.isShowFeedback());
                val.put("IsShowSolutionImmediate", vo.isShowSolutionImmediate());
                val.put("AppliedTemplate", vo.getAppliedTemplate());
                val.put("IsShowSolutionAfterTest", vo.isShowSolutionAfterTest());
                val.put("IsTestResume", vo.isTestResume());
                val.put("OnlineStudentAssignmentPaperId", vo.getOnlineStudentAssignmentPaperId());
                val.put("Active", vo.isActive());

                val.put("LastAttemptNumber", vo.getLastAttemptNumber());
                val.put("SolutionActive", vo.isSolutionActive());
                val.put("Firstattempt", vo.getFirstAttempt());
                val.put("Lastattempt", vo.getLastAttempt());
                val.put("Bestattempt", vo.getBestAttempt());
                val.put("Isdelete", vo.isDeleted());

                val.put("IsShowEOMR", boolToInt(vo.isShowEOMR()));
                val.put("IsShowQuestionInSinglePage", boolToInt(vo.isShowQuestionInSinglePage()));
                val.put("IsQuestionRandom", boolToInt(vo.isRandom()));

                // hasRecords and the update use the same condition text, so the check and the
                // write address the same rows.
                String condition = "OnlineStudentAssignmentId = '" + vo.getOnlineStudentAssignmentID() + "'";

                if (!hasRecords("DynamicTestDetails", "OnlineStudentAssignmentId", condition)) {
                    // insert here
                    dDatabase.insertWithOnConflict("DynamicTestDetails", null, val, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    // update here
                    dDatabase.updateWithOnConflict("DynamicTestDetails", val, condition, null, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * method save result summary after test submit by student
     */
    @Override
    public void updateTestResult(int rightAnswer, int noMark, float totalMarkObtained,
                                 int wrongAnswer, String totalDuration, int tOASID,
                                 String deviceUnID,
                                 String bestAttempt, int attemptNo, String timeTaken, String testCompletedDate,
                                 boolean autoSubmitted) {
        // The new attempt's marks are both the last-attempt value and the candidate best.
        float lastAttemptMark = totalMarkObtained;

        float best = totalMarkObtained;
        String bAttempt = bestAttempt;

        String strBest = String.valueOf(best);
        // The stored best wins only when it is strictly higher. Example: 12.5 against "15" keeps
        // "15", and 18 against "15" gives "18.0". This parse runs before the try, so a null or
        // non-numeric bestAttempt throws to the caller and nothing is written.
        if (best < Float.parseFloat(bAttempt))
            strBest = bAttempt;

        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            ContentValues val = new ContentValues();
            val.put("LastAttemptNumber", attemptNo);
            val.put("TestCompletedDate", testCompletedDate);
            // Attempt numbers below 2 count as the first attempt, which sets first, obtained, last
            // and best marks all to this result. Later attempts update only the last and best
            // marks.
            if (attemptNo < 2) {
                val.put("Firstattempt", String.valueOf(totalMarkObtained));
                val.put("MarksObtained", String.valueOf(totalMarkObtained));
                val.put("Lastattempt", String.valueOf(lastAttemptMark));
                val.put("Bestattempt", String.valueOf(totalMarkObtained));
            } else {
                val.put("Lastattempt", String.valueOf(lastAttemptMark));
                val.put("Bestattempt", strBest);
            }

            String condition = "OnlineStudentAssignmentId = " + tOASID;
            dDatabase.updateWithOnConflict("DynamicTestDetails", val, condition, null, SQLiteDatabase.CONFLICT_IGNORE);


            // The attempt row for the device id is marked submitted and not started, gets its
            // counts, marks, completion date and time, and IsSync 0, so it is handed out as
            // unsynced until markIndividualSynced runs.
            ContentValues val1 = new ContentValues();

            val1.put("AttemptNumber", attemptNo);
            val1.put("IsTestSubmitted", 1);
            val1.put("IsStarted", 0);
            val1.put("RightAnswerCount", String.valueOf(rightAnswer));
            val1.put("SkipQuestionCount", String.valueOf(noMark));
            val1.put("WrongAnswerCount", String.valueOf(wrongAnswer));
            val1.put("MarksObtained", String.valueOf(totalMarkObtained));
            val1.put("CompletedDate", testCompletedDate);
            val1.put("TotalTimeConsume", timeTaken);
            val1.put("IsSync", 0);
            val1.put("IsAutoSubmitted", boolToInt(autoSubmitted));

            String condition1 = "DeviceUniqueID = ?";
            dDatabase.updateWithOnConflict("DynamicTestIndividualDetails", val1, condition1, new String[]{String.valueOf(deviceUnID)}, SQLiteDatabase.CONFLICT_IGNORE);

            /* marks the unanswered questions of the attempt as skipped */
            String updatesql = "UPDATE DynamicTestQuestionDetails SET IsQuestionSkipped = 1 WHERE DeviceUniqueID = ? " +
                    "AND (StudentAnswer='' or StudentAnswer is null)  " +
                    "AND IsQuestionSkipped <> 1";
            // The IsQuestionSkipped <> 1 condition leaves rows already marked skipped untouched;
            // only empty or NULL answers of this device's attempt change.
            dDatabase.execSQL(updatesql, new Object[]{String.valueOf(deviceUnID)});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * marks the test attempt as synced
     */
    @Override
    public void markIndividualSynced(TestAttempt individualTA) {
        // Setting IsSync to 1 removes the attempt from getQuestionBundle and getUnsyncedTestData.
        // IsTestSubmitted is copied from the object at the same time.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        try {
            ContentValues val = new ContentValues();

            val.put("IsSync", 1);
            val.put("IsTestSubmitted", boolToInt(individualTA.isTestSubmitted()));

            String condition1 = "DeviceUniqueID = ?";
            dDatabase.updateWithOnConflict("DynamicTestIndividualDetails", val, condition1, new String[]{String.valueOf(individualTA.getDeviceUniqueID())}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * save question result after student attempt. tatal marks, time , right ans,
     * etc.
     */
    @Override
    public void saveQuestionResult(QuestionResult _answerVO, String onlineStudentAssignmentPaperId,
                                       boolean isClose) {
        // Updates the existing answer row of one question for the paper and never inserts, so
        // nothing is written when no such row exists. With isClose false the open stays counted
        // for the caller to close.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);

        ContentValues val = new ContentValues();
        try {
            val.put("StudentAnswer", _answerVO.getStudentAnswer());
            val.put("AnswerSelected", _answerVO.getAnswerSelected());
            val.put("TimeSpent", String.valueOf(_answerVO.getTimeSpent()));
            // Same skipped rule as saveQuestionResponses: a non-empty answer stores 0, and only an
            // empty answer stores the object's flag.
            if (TextUtils.isEmpty(_answerVO.getStudentAnswer()))
                val.put("IsQuestionSkipped", boolToInt(_answerVO.isQuestionSkipped()));
            else
                val.put("IsQuestionSkipped", 0);

            val.put("AttemptedAnswer", _answerVO.isAttemptedAnswer());
            val.put("IsAnsweredCorrect", boolToInt(_answerVO.isAnsweredCorrect()));
            val.put("QuestionMarks", String.valueOf(_answerVO.getQuestionMarks()));
            val.put("QuestionMarksObtained", _answerVO.getQuestionMarksObtained());
            val.put("IsTextualSolnViewed", _answerVO.isTextualSolnViewed());
            val.put("IsAVSolnViewed", _answerVO.isAVSolnViewed());
            val.put("IsTATSolnViewed", _answerVO.isTATSolnViewed());
            val.put("IsQuestonSubmitted", _answerVO.isQuestionSubmitted());
            val.put("CorrectToIncorrect", _answerVO.getCorrectToIncorrect());
            val.put("IncorrectToCorrect", _answerVO.getIncorrectToCorrect());
            val.put("IncorrectToIncorrect", _answerVO.getIncorrectToIncorrect());
            val.put("CorrectToUnanswered", _answerVO.getCorrectToUnanswered());
            val.put("InCorrectToUnanswered", _answerVO.getInCorrectToUnanswered());
            val.put("MarkforReview", boolToInt(_answerVO.isMarkForReview()));
            val.put("AnsweredMarkedforReview", boolToInt(_answerVO.isAnsweredMarkedForReview()));
            val.put("BonusMark", _answerVO.getBonusMark());

            String condition = "QuestionId = '" + _answerVO.getQuestionId() + "'" +
                    " AND OnlineStudentAssignmentPaperId = ?";

            dDatabase.updateWithOnConflict("DynamicTestQuestionDetails", val, condition, new String[]{String.valueOf(onlineStudentAssignmentPaperId)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isClose)
                closeDatabase();
        }
    }

    /**
     * this method is used to get a status of having download question
     */
    @Override
    public boolean isQuestionsDownloaded(int assig_id) {
        // True only when the assignment's row has IsDownloadQuestions = 1, as set by
        // markDownloadQuestions; no row gives false.
        String sql = ("OnlineStudentAssignmentId = " + assig_id + " and IsDownloadQuestions = 1");
        if (hasRecords("DynamicTestDetails", "OnlineStudentAssignmentId",
                sql))
            return true;

        return false;
    }

    @Override
    public void markPdfDownloaded(int asId) {
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues val = new ContentValues();
            val.put("IsDownloadPdf", 1);

            String condition = "OnlineStudentAssignmentId = " + asId;
            dDatabase.updateWithOnConflict("DynamicTestDetails", val, condition, null, SQLiteDatabase.CONFLICT_IGNORE);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Checks whether answers are stored for the given paper.
     */
    @Override
    public boolean hasAnsweredQuestions(String onlinpaperid) {
        // COUNT(QuestionId) counts stored answer rows with a non-null question id for the paper,
        // so any such row makes this true.
        return hasRecords("DynamicTestQuestionDetails", "QuestionId",
                "OnlineStudentAssignmentPaperId = ?", new String[]{String.valueOf(onlinpaperid)});
    }

    @Override
    public boolean isPdfDownloaded(int asId) {
        // True only when the assignment's row has IsDownloadPdf = 1, as set by markPdfDownloaded;
        // no row gives false.
        String sql = ("OnlineStudentAssignmentId = " + asId + " and IsDownloadPdf = 1");
        if (hasRecords("DynamicTestDetails", "OnlineStudentAssignmentId",
                sql))
            return true;

        return false;
    }

    @Override
    public String getRandomSequence(int asId) {
        // The query has no ORDER BY, so the codes are joined in the order the cursor returns them,
        // not by RandomSeqNo.
        String sql = "SELECT * FROM DynamicTestRandomSeq WHERE RandomSeqUserAssignmentID = " + asId;
        String seq = "";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    seq += cursor.getString(cursor.getColumnIndex("RandomSeqQuestionID")) + ",";
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        if (!seq.isEmpty()) {
            // Drops the trailing comma left by the loop. Example: rows Q7, Q3, Q9 give "Q7,Q3,Q9".
            // No rows give "".
            seq = seq.substring(0, seq.length() - 1);
        }
        return seq;
    }

    public String getSubjSolution(String subjectSolutionId) {
        // Returns the SubjSolution text of the assignment's row, the last row if several match, or
        // "" when none does.
        String query = "Select SubjSolution from DynamicTestDetails WHERE OnlineStudentAssignmentId = ?;";
        SQLiteDatabase database;
        String subjSol = "";
        try {
            database = openDatabase(DATABASE_OPEN_MODE_READABLE);
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(subjectSolutionId)});
            if (cursor.moveToFirst()) {
                do {
                    subjSol = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return subjSol;
    }

    public void updateSubjSolution(String solution, String id) {
        // Writes SubjSolution for the assignment, with the id bound as a string; getSubjSolution
        // reads it back.
        SQLiteDatabase dDatabase = openDatabase(DATABASE_OPEN_MODE_WRITABLE);
        try {
            ContentValues val = new ContentValues();
            val.put("SubjSolution", solution);

            String condition = "OnlineStudentAssignmentId = ?";
            dDatabase.updateWithOnConflict("DynamicTestDetails", val, condition, new String[]{String.valueOf(id)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns "totalTime_attempted_skipped" for the answers of the device.
     */
    @Override
    public String getAnswerSummary(String deviceUnID) {
        // Sums TimeSpent over all answer rows of the device and counts each row as attempted when
        // its answer is non-empty, or skipped otherwise. Example: times 30, 45 and 0 with answers
        // "A", "" and NULL give "75_1_2". With no rows the result is "0_0_0".
        int totalTime = 0, attemped = 0, skip = 0;
        String sql = "Select * from DynamicTestQuestionDetails WHERE DeviceUniqueID = ?;";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(sql, new String[]{String.valueOf(deviceUnID)});
            if (cursor.moveToFirst()) {
                do {
                    String qAnswer = nullToEmpty(cursor.getString(cursor.getColumnIndex("StudentAnswer")));
                    totalTime += cursor.getInt(cursor.getColumnIndex("TimeSpent"));
                    if (!qAnswer.isEmpty())
                        attemped++;
                    else
                        skip++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return String.valueOf(totalTime) + "_" + String.valueOf(attemped) + "_" + String.valueOf(skip);
    }

    /**
     * Opens the shared database and counts the open calls.
     */
    public synchronized SQLiteDatabase openDatabase(int databaseOpenMode) {

        // Only the call that lifts the counter to 1 fetches a handle, in the mode it asks for;
        // nested calls get that handle whatever mode they request. Example: an outer readable open
        // followed by a writable one inside it returns the handle from the readable call.
        int openCounter = mOpenCounter.incrementAndGet();
        if (openCounter == 1) {

            switch (databaseOpenMode) {
                case DATABASE_OPEN_MODE_WRITABLE:
                    mDatabase = mStudentDBHandler.getWritableDatabase();
                    break;
                case DATABASE_OPEN_MODE_READABLE:
                    mDatabase = mStudentDBHandler.getReadableDatabase();
                    break;
            }

        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {

        // The handle is closed only when the last counted open is given back. Calls made while an
        // outer open is still counted only lower the count.
        int openCounter = mOpenCounter.decrementAndGet();
        if (openCounter == 0) {
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
    }

    /**
     * this method is used to check record is present in table or not
     */
    public boolean hasRecords(String tableName, String columnName, String condition) {
        // Passes no arguments, so the condition must carry its values in its own text and contain
        // no ?.
        return hasRecords(tableName, columnName, condition, null);
    }

    /**
     * Runs SELECT COUNT(columnName) with the condition pasted in as raw SQL. Any ? in the
     * condition is bound from conditionArgs in order. Returns true only for a count above zero. An
     * empty cursor, an unreadable count or any exception all give false. The cursor is closed and
     * the open is given back here.
     */
    private boolean hasRecords(String tableName, String columnName, String condition, String[] conditionArgs) {

        // Example: table T, column C and condition "X = ?" give "SELECT COUNT(C) FROM T WHERE X =
        // ?;". COUNT of a column counts only its non-NULL values.
        String selectQuery = "SELECT COUNT(" + columnName + ") FROM " + tableName
                + " WHERE " + condition + ";";
        Cursor cursor = null;
        try {
            cursor = openDatabase(DATABASE_OPEN_MODE_READABLE).rawQuery(selectQuery, conditionArgs);
            if (cursor.moveToFirst()) {
                do {
                    try {
                        if (Integer.parseInt(cursor.getString(0)) > 0) {
                            return true;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                } while (cursor.moveToNext());
            }
            return false;
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return false;
    }

    @Override
    public boolean isFlagSet(int auid, String field) {
        // Short names map to flag columns: "viewsolution" to IsViewSolution, "viewdiagnostic" to
        // IsViewDiagnostic, "email" to IsEmailDiagnostic, "download" to IsDownloadDiagnostic, and
        // "view" to IsViewReport. Any other text is used as the column name as given.
        if (field.equals("viewsolution"))
            field = "IsViewSolution";
        else if (field.equals("viewdiagnostic"))
            field = "IsViewDiagnostic";
        else if (field.equals("email"))
            field = "IsEmailDiagnostic";
        else if (field.equals("download"))
            field = "IsDownloadDiagnostic";
        else if (field.equals("view"))
            field = "IsViewReport";

        String query = "Select " + field + " from DynamicTestDetails WHERE OnlineStudentAssignmentId = " + auid + ";";

        Cursor cursor = null;
        boolean isShow = false;
        try {
            SQLiteDatabase sDatabase = openDatabase(DATABASE_OPEN_MODE_READABLE);
            cursor = sDatabase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The last matching row decides, and only a stored 1 gives true. No row for
                    // the assignment, or an exception, leaves the result false.
                    isShow = intToFlag(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            closeDatabase();
        }
        return isShow;
    }
}
