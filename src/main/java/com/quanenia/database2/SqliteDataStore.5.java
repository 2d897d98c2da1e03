package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quanenia.callback.DataStore;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.RevisionContent;
import com.quanenia.model.StudyEvent;
import com.quanenia.model.TestResult;
import com.quanenia.model.UserActivity;

import java.util.ArrayList;
import java.util.Iterator;

import lorritra.lorritra.CommonUtils;

/**
 * Stores test scores, attendance, ratings, revisions and activity rows in SQLite. Every insert and
 * update passes conflict algorithm 4, SQLiteDatabase.CONFLICT_IGNORE, so a constraint clash skips
 * the row silently: insertWithOnConflict then returns -1 and an update counts 0. Methods that open
 * a handle with getDatabase(1) close it in finally, except saveGamificationEvent. Exceptions are
 * printed and not rethrown.
 */
public class SqliteDataStore implements DataStore {

    Context context;
    final boolean debugEnabled;
    /**
     * Test type "02", "04" or "05"/"06" picks the per-question table. Each QuestionAttempt's
     * question activity ID is matched against that table's id column, and the row is marked IsSync
     * = 1.
     */
    @Override
    public void updateTestResultSync(TestResult testResult, String testSummaryId) {
        String tableName = null;
        String primaryKeyName = null;
        long result;
        if (testResult.getTestType().equalsIgnoreCase("02")) {
            tableName = "EOMTestResultDetails";
            primaryKeyName = "EOMTestResultDetailsId";
        } else if (testResult.getTestType().equalsIgnoreCase("04")) {
            tableName = "EOLObjTestResultDetails";
            primaryKeyName = "EOLObjTestResultDetailsId";
        } else if(testResult.getTestType().equalsIgnoreCase("06") || testResult.getTestType().equalsIgnoreCase("05")) {
            tableName = "EOCObjTestResultDetails";
            primaryKeyName = "EOCObjTestResultDetailsId";
        }
        SQLiteDatabase database = getDatabase(1);

        try {
            ContentValues values = new ContentValues();
            values.put("IsSync", 1);

            ArrayList<QuestionAttempt> questionAttemptList = testResult.getQuestionList();
            for (int index = 0; index < questionAttemptList.size(); index++) {
                result = database.updateWithOnConflict(tableName, values, primaryKeyName + " = ?", new String[]{String.valueOf(questionAttemptList.get(index).getQuestionActivityID())}, 4);
                Log.d("update question",String.valueOf(result));
            }
            // The individual score row is marked synced with the same values.
            result = (long)database.updateWithOnConflict("TestScoreIndividualDetails", values, "TestScoreIndividualDetailsId = ?", new String[]{String.valueOf(testResult.getTestScoreIndividualID())}, 4);
            Log.d("update individual test",String.valueOf(result));
            // testSummaryId is put into values only here, after the question and individual
            // updates, so those rows get IsSync alone. The summary row is found by its current id,
            // and its TestScoreSummaryDetailsId is rewritten to testSummaryId. With an empty
            // testSummaryId the summary row is left as it was.
            if (!TextUtils.isEmpty(testSummaryId)) {
                values.put("TestScoreSummaryDetailsId", testSummaryId);
                result = (long)database.updateWithOnConflict("TestScoreSummaryDetails", values, "TestScoreSummaryDetailsId = ?", new String[]{String.valueOf(testResult.getTestSummeryDetailID())}, 4);

            }
            // When the summary update is skipped, this logs the individual update's count.
            Log.d("update summary test",String.valueOf(result));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Upserts the summary row keyed on ProductContentCode, StudentUserCode, BatchCode and
     * CenterCode. The insert branch fills first-attempt, last and best fields from this attempt.
     * The update branch leaves FirstAttemptMarksObtained and FirstTestScoreIndividualDetailsId
     * unchanged. TestAttemptedCount takes lastObtainedScoreId and, on update,
     * TestBestScoreObtained takes bestScoreId, so the caller supplies both. The given database is
     * not closed here.
     */
    public void saveTestScoreSummary(TestResult testResult, String lastObtainedScoreId, String bestScoreId, SQLiteDatabase database) {

        try {

            String condition = "TestScoreSummaryDetails";
            String primarykey = "TestScoreSummaryDetailsId";
            // The existence check builds quoted literals through sqlLiteral, while the matching
            // update binds the same four values as arguments.
            boolean isTestAttempted = isRecordExists(condition, primarykey, "ProductContentCode =" + sqlLiteral(testResult.getProductContentCode()) + " and StudentUserCode = " + sqlLiteral(testResult.getUserCode()) + " and BatchCode =  " + sqlLiteral(testResult.getBatchCode()) + " and CenterCode = "
                    + sqlLiteral(testResult.getCenterCode()) + ";");
            ContentValues testScoreSummaryDetails = null;
            if (!isTestAttempted) {
                testScoreSummaryDetails = new ContentValues();
                testScoreSummaryDetails.put("TestScoreSummaryDetailsId", testResult.getTestSummeryDetailID());
                testScoreSummaryDetails.put("StudentUserCode", testResult.getUserCode());
                testScoreSummaryDetails.put("CenterCode", testResult.getCenterCode());
                testScoreSummaryDetails.put("BatchCode", testResult.getBatchCode());
                testScoreSummaryDetails.put("ProductCode", testResult.getProductCode());
                testScoreSummaryDetails.put("ProductContentCode", testResult.getProductContentCode());
                testScoreSummaryDetails.put("TestCode", testResult.getTestCode());
                testScoreSummaryDetails.put("TestActualDuration", testResult.getTestActualDuration());
                testScoreSummaryDetails.put("TestTotalAttemptedDuration", testResult.getTestAttemptedDuration());
                testScoreSummaryDetails.put("TestTotalMarks", testResult.getTestTotalMarks());
                testScoreSummaryDetails.put("TotalMarksObtained", testResult.getMarksObtained());
                testScoreSummaryDetails.put("TestAttemptedCount", lastObtainedScoreId);
                testScoreSummaryDetails.put("TestTotalQuestion", testResult.getTotalQuestion());
                testScoreSummaryDetails.put("TotalSkipQuestionCount", testResult.getSkipQuestionCount());
                testScoreSummaryDetails.put("TotalRightAnswerCount", testResult.getRightAnswerCount());
                testScoreSummaryDetails.put("TotalWrongAnswerCount", testResult.getWrongAnswerCount());
                testScoreSummaryDetails.put("FirstAttemptMarksObtained", testResult.getMarksObtained());
                testScoreSummaryDetails.put("LastTestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                testScoreSummaryDetails.put("FirstTestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                testScoreSummaryDetails.put("TestBestScoreObtained", testResult.getMarksObtained());
                database.insertWithOnConflict("TestScoreSummaryDetails", null, testScoreSummaryDetails, 4);
            } else {
                testScoreSummaryDetails = new ContentValues();
                testScoreSummaryDetails.put("TestTotalAttemptedDuration", testResult.getTestAttemptedDuration());
                testScoreSummaryDetails.put("TotalMarksObtained", testResult.getMarksObtained());
                testScoreSummaryDetails.put("TestAttemptedCount", lastObtainedScoreId);
                testScoreSummaryDetails.put("TotalSkipQuestionCount", testResult.getSkipQuestionCount());
                testScoreSummaryDetails.put("TotalRightAnswerCount", testResult.getRightAnswerCount());
                testScoreSummaryDetails.put("TotalWrongAnswerCount", testResult.getWrongAnswerCount());
                testScoreSummaryDetails.put("LastTestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                testScoreSummaryDetails.put("TestBestScoreObtained", bestScoreId);

                database.updateWithOnConflict("TestScoreSummaryDetails", testScoreSummaryDetails, "ProductContentCode = ? and StudentUserCode = ? and BatchCode = ? and CenterCode = ?",
                        new String[]{String.valueOf(testResult.getProductContentCode()), String.valueOf(testResult.getUserCode()), String.valueOf(testResult.getBatchCode()), String.valueOf(testResult.getCenterCode())}, 4);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Sets OutTime on every row for this lecture and student. If none exists, nothing is inserted
     * and the logged count is 0.
     */
    @Override
    public void updateLectureAttendanceOutTime(String lectureCode, String outTime, String studentUserCode) {
        SQLiteDatabase database = getDatabase(1);
        ContentValues lectureAttendance = null;

        try {
            lectureAttendance = new ContentValues();
            lectureAttendance.put("OutTime", outTime);
            long result = (long)database.updateWithOnConflict("StudentLectureAttendanceDetails", lectureAttendance, "LectureDetailsCode = ? and StudentUserCode = ?", new String[]{String.valueOf(lectureCode), String.valueOf(studentUserCode)}, 4);
            Log.d("shree", "updateStudentLectureAttendenceDetails --" + String.valueOf(result));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }


    /**
     * isRatingSync is set to 0 on every call, whether the row is inserted or updated.
     */
    @Override
    public void saveContentRating(String productCode,
                                  String productContentCode, String userRating, String userCode) {
        SQLiteDatabase database = getDatabase(1);
        ContentValues contentRating = null;
        contentRating = new ContentValues();
        contentRating.put("Rating", userRating);
        contentRating.put("isRatingSync", 0);
        try {
            // Matches on content and student only, so an existing row in any batch or center
            // receives the rating, more than one row if several match.
            if (isRecordExists("StudentContentActivitySummaryDetails",
                    "ProductContentCode",
                    "ProductContentCode = " + sqlLiteral(productContentCode)
                            + " and StudentUserCode = " + sqlLiteral(userCode) + ";")) {

                long result = (long)database.updateWithOnConflict("StudentContentActivitySummaryDetails", contentRating, "ProductContentCode = ? and StudentUserCode = ?", new String[]{String.valueOf(productContentCode), String.valueOf(userCode)}, 4);
                Log.d("shree", "update my rating --" + String.valueOf(result));

            } else {
                contentRating.put("StudentUserCode", userCode);
                // A row created here carries "0" for CenterCode and BatchCode.
                // manipulateContentActivitySummary matches on batch and center as well, so it
                // finds this row only when given "0" for both.
                contentRating.put("CenterCode", "0");
                contentRating.put("BatchCode", "0");
                contentRating.put("ProductCode", productCode);
                contentRating.put("ProductContentCode", productContentCode);
                contentRating.put("StudentContentActivitySummaryId", CommonUtils.buildTimestampedName(userCode,"ACT-CONTENT-S-ID"));
                database.insertWithOnConflict("StudentContentActivitySummaryDetails", null, contentRating,
                        4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Upserts by StudentLectureAttendanceDetailsId. The update branch rewrites every column,
     * IsSync included, with the given values.
     */
    @Override
    public void insertLectureAttendance(String strStudentLectureAttendanceDetailsId, String strStudentUserCode,
                                        String strLectureDetailsCode, String strStatus, String strInTime,
                                        String strOutTime, String strReasonCode, String strReason,
                                        String strCreatedOn, String strCenterCode, String strBatchCode, int IsSync) {
        SQLiteDatabase database = getDatabase(1);
        try {

                ContentValues attendanceValues = new ContentValues();
                attendanceValues.put("StudentLectureAttendanceDetailsId", strStudentLectureAttendanceDetailsId);
                attendanceValues.put("StudentUserCode", strStudentUserCode);
                attendanceValues.put("LectureDetailsCode", strLectureDetailsCode);
                attendanceValues.put("Status", strStatus);
                attendanceValues.put("InTime", strInTime);
                attendanceValues.put("OutTime", strOutTime);
                attendanceValues.put("Reason", strReason);
                attendanceValues.put("ReasonCode", strReasonCode);
                attendanceValues.put("CreatedOn", strCreatedOn);
                attendanceValues.put("CenterCode", strCenterCode);
                attendanceValues.put("BatchCode", strBatchCode);
                attendanceValues.put("IsSync", IsSync);

                if (!isRecordExists("StudentLectureAttendanceDetails", "StudentLectureAttendanceDetailsId",
                        "StudentLectureAttendanceDetailsId = " + sqlLiteral(strStudentLectureAttendanceDetailsId))) {
                    database.insertWithOnConflict("StudentLectureAttendanceDetails", null, attendanceValues, 4);
                } else {
                    database.updateWithOnConflict("StudentLectureAttendanceDetails", attendanceValues, "StudentLectureAttendanceDetailsId = ?",
                            new String[]{String.valueOf(strStudentLectureAttendanceDetailsId)}, 4);
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Each array holds ProductContentCode at [0] and the total rating at [1]. A shorter array
     * throws ArrayIndexOutOfBoundsException, which ends the loop, so later ratings are not
     * applied. Content codes absent from ContentStructure update nothing.
     */
    @Override
    public void updateContentRatings(ArrayList<String[]> ratings) {
        SQLiteDatabase database = getDatabase(1);
        ContentValues startLectureAttendance = null;
        try {
            Iterator iterator = ratings.iterator();

            while (iterator.hasNext()) {
                String[] avgRating = (String[]) iterator.next();
                startLectureAttendance = new ContentValues();
                startLectureAttendance.put("ProductContentTotalRating", avgRating[1]);

                long result = (long)database.updateWithOnConflict("ContentStructure", startLectureAttendance, "ProductContentCode = ?", new String[]{String.valueOf(avgRating[0])}, 4);
                Log.d("san", "insertContentRatingDetails --" + String.valueOf(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeDatabase();
        }

    }

    /**
     * Each status array needs at least seven entries: [0] ProductContentCode, [1] TestStatus, [2]
     * SolutionStatus, [5] BatchCode, [6] CenterCode. An exception on one entry stops the remaining
     * ones.
     */
    @Override
    public void insertTestSummaryDetails(ArrayList<String[]> statusList, String studentID,
                                         String productCode) {
        Cursor cursor = null;
        SQLiteDatabase database = this.getDatabase(1);

        try {
            String condition = "TestScoreSummaryDetails";
            String primarykey = "ProductContentCode";
            Iterator iterator = statusList.iterator();

            // The labelled nested loops amount to a single pass over statusList, left when the
            // iterator is exhausted.
            statusLoop:
            while(true) {
                while(true) {
                    if (!iterator.hasNext()) {
                        break statusLoop;
                    }

                    String[] status = (String[])iterator.next();
                    boolean isContentPresent = this.isRecordExists(condition, primarykey, "ProductContentCode = " + sqlLiteral(status[0]) + " and StudentUserCode = " + sqlLiteral(studentID) + " and CenterCode = " + sqlLiteral(status[6]) + " and BatchCode = " + sqlLiteral(status[5]));
                    long result;
                    ContentValues rowValue;
                    // An existing row only gets its two status columns changed; score columns are
                    // left untouched.
                    if (isContentPresent) {
                        rowValue = new ContentValues();
                        rowValue.put("TestStatus", status[1]);
                        rowValue.put("SolutionStatus", status[2]);
                        result = (long)database.updateWithOnConflict("TestScoreSummaryDetails", rowValue, "ProductContentCode = ? and StudentUserCode = ? and CenterCode = ? and BatchCode = ?", new String[]{String.valueOf(status[0]), String.valueOf(studentID), String.valueOf(status[6]), String.valueOf(status[5])}, 4);
                    } else {
                        rowValue = new ContentValues();
                        // A new row needs the content's type and test code from ContentStructure.
                        // When the content code is not found there, the entry is skipped and no
                        // row is created.
                        String query = " SELECT ContentTypeCode,TestCode,ProductCode  FROM ContentStructure WHERE ProductContentCode = ? ";
                        cursor = this.getDatabase(2).rawQuery(query, new String[]{String.valueOf(status[0])});
                        if (cursor.moveToFirst()) {
                            rowValue.put("TestScoreSummaryDetailsId", CommonUtils.buildTimestampedName(studentID,"ACT-TEST-S-ID"));
                            rowValue.put("ProductContentCode", status[0]);
                            rowValue.put("StudentUserCode", studentID);
                            // TestTypeCode comes from the content's ContentTypeCode, while
                            // ProductCode comes from the parameter rather than the selected
                            // column.
                            rowValue.put("TestTypeCode", cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                            rowValue.put("CenterCode", status[6]);
                            rowValue.put("BatchCode", status[5]);
                            rowValue.put("ProductCode", productCode);
                            rowValue.put("TestCode", cursor.getString(cursor.getColumnIndex("TestCode")));
                            rowValue.put("TestStatus", status[1]);
                            rowValue.put("SolutionStatus", status[2]);
                            result = database.insertWithOnConflict("TestScoreSummaryDetails", null, rowValue, 4);
                            Log.d("san", "insertTestSummaryDetailsEOLEOC --" + String.valueOf(result));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            this.closeDatabase();
        }

    }

    /**
     * Upserts one revision per ProductContentCode and UserCode. Returns true even when a conflict
     * made the insert a no-op, and false only when an exception is thrown. closeDatabase in
     * finally runs before either return.
     */
    @Override
    public boolean saveRevision(RevisionContent revisionContentObj, String userCode) {
        try {
            SQLiteDatabase database = getDatabase(1);

            ContentValues values = new ContentValues();
            values.put("RevisionName", revisionContentObj.getRevisionName());
            values.put("ProductContentCode", revisionContentObj.getProductContentCode());
            values.put("SubjectCode", revisionContentObj.getSubjectCode());
            values.put("UserCode", userCode);
            values.put("ThumbPath", revisionContentObj.getThumbPath());

            if (!isRecordExists("Revision", "ProductContentCode",
                    "ProductContentCode = " + sqlLiteral(revisionContentObj.getProductContentCode()) + "  AND UserCode = "
                            + sqlLiteral(userCode) + " ;")) {
                database.insertWithOnConflict("Revision", null, values, 4);
            } else {
                database.updateWithOnConflict("Revision", values,
                        "ProductContentCode = ?  AND UserCode = ?",
                        new String[]{String.valueOf(revisionContentObj.getProductContentCode()), String.valueOf(userCode)}, 4);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return false;
    }

    /**
     * Always returns true, including when a delete throws.
     */
    @Override
    public boolean deleteSubjectiveAnswersheets(AnswerSheetItem answerSheetItems) {
        String tableName = null;
        String primaryID = null;
        try {
            ArrayList<AnswerSheet> answerSheets = answerSheetItems.getAnswersheetList();
            Iterator iterator = answerSheets.iterator();

            AnswerSheet answerSheet;
            while (iterator.hasNext()) {
                answerSheet = (AnswerSheet) iterator.next();


                // The table is chosen from the item's test type, which is the same for every sheet
                // in the list.
                if (answerSheetItems.getTestTypeCode().equalsIgnoreCase("04")) {
                    tableName = "EOLSubjAnswersheetDetails";
                    primaryID = "EOLSubjPaperCorrectionAnswersheetId";
                }else if (answerSheetItems.getTestTypeCode().equalsIgnoreCase("06") || answerSheetItems.getTestTypeCode().equalsIgnoreCase("05")) {
                    tableName = "EOCSubAnswersheetDetails";
                    primaryID = "EOCSubjPaperCorrectionAnswersheetId";
                }
                String deleteQuery = "DELETE FROM " + tableName + " WHERE " + primaryID + " = ?";
                getDatabase(1).execSQL(deleteQuery, new Object[]{answerSheet.getAnswersheetId()});
            }
            // The summary row is deleted only after every sheet delete has run. An exception on a
            // sheet leaves the summary row in place.
            String deleteQuery = "DELETE FROM SubjectiveTestScoreSummaryDetails WHERE SubjPaperCorrectionSummaryId = ?";
            getDatabase(1).execSQL(deleteQuery, new Object[]{String.valueOf(answerSheetItems.getSubjPaperCorrectionSummaryId())});
            Log.d("shree", deleteQuery);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
        return true;
    }

    /**
     * Returns false when the row was inserted or when the user or content code is empty. Returns
     * true when a row with that id already existed or an exception occurred.
     */
    @Override
    public boolean insertContentActivityIndividual(UserActivity activityDetails, int isSync) {

            if (!TextUtils.isEmpty(activityDetails.getUserCode()) && !TextUtils.isEmpty(activityDetails.getProductContentCode())) {

                boolean isEntryAllowd = true;
                SQLiteDatabase database = getDatabase(1);
                try {
                    if (!isRecordExists("StudentContentActivityIndividualDetails",
                            "StudentContentActivityIndividualId",
                            "StudentContentActivityIndividualId = " + sqlLiteral(activityDetails.getUserActivityIndividualID()) + ";")) {

                        ContentValues values = new ContentValues();
                        values.put("StudentContentActivityIndividualId", activityDetails.getUserActivityIndividualID());
                        values.put("BatchCode", activityDetails.getBatchCode());
                        values.put("CenterCode", activityDetails.getCenterCode());
                        values.put("StudentUserCode", activityDetails.getUserCode());
                        values.put("ProductContentCode", activityDetails.getProductContentCode());
                        values.put("AccessDateTime", activityDetails.getAccessDate());
                        values.put("AccessDuration", activityDetails.getAccessDuration());
                        values.put("ProductCode", activityDetails.getProductCode());
                        values.put("IsSync", isSync);

                        long result = database.insertWithOnConflict("StudentContentActivityIndividualDetails", null, values, 4);
                        Log.d("shree", "insertStudentContentActivityIndividualDetails --" + String.valueOf(result));
                        // Any attempted insert clears isEntryAllowd, even one a conflict turned
                        // into a no-op.
                        isEntryAllowd = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;

                } finally {
                    closeDatabase();
                }
                return isEntryAllowd;

            } else {
                return false;
            }


    }

    /**
     * notesCount and videoNotes must not be null, since isEmpty is called on them directly. An
     * empty string leaves that column unchanged on update and unset on insert.
     */
    @Override
    public boolean manipulateContentActivitySummary(UserActivity activityDetails, String notesCount, String videoNotes) {

            if (!TextUtils.isEmpty(activityDetails.getUserCode()) && !TextUtils.isEmpty(activityDetails.getProductContentCode())) {
                long result;
                SQLiteDatabase database = getDatabase(1);
                try {
                    ContentValues values = new ContentValues();
                    values.put("StudentUserCode", activityDetails.getUserCode());
                    values.put("CenterCode", activityDetails.getCenterCode());
                    values.put("BatchCode", activityDetails.getBatchCode());
                    values.put("ProductCode", activityDetails.getProductCode());
                    values.put("ProductContentCode", activityDetails.getProductContentCode());
                    // LastAccessDuration is written only when a duration is present, so an empty
                    // duration keeps the stored value.
                    if (!TextUtils.isEmpty(activityDetails.getAccessDuration())) {
                        values.put("LastAccessDuration", activityDetails.getAccessDuration());
                    }
                    // notesCount is stored in ContentAccessCount.
                    if (!notesCount.isEmpty())
                        values.put("ContentAccessCount", notesCount);
                    // Every call sets ContentStatus to "R" and IsSync to 0.
                    values.put("ContentStatus", "R");
                    values.put("IsSync", 0);
                    if (!videoNotes.isEmpty())
                        values.put("VNotesData", videoNotes);

                    // Keyed on content, student, batch and center together.
                    if (!isRecordExists("StudentContentActivitySummaryDetails", "ProductContentCode",
                            "ProductContentCode = " + sqlLiteral(activityDetails.getProductContentCode())
                                    + " and StudentUserCode = " + sqlLiteral(activityDetails.getUserCode()) + " and BatchCode = " + sqlLiteral(activityDetails.getBatchCode()) + " and CenterCode = " + sqlLiteral(activityDetails.getCenterCode()) + " ")) {
                        values.put("StudentContentActivitySummaryId", CommonUtils.buildTimestampedName(activityDetails.getUserCode(),"ACT-CONTENT-S-ID"));
                        // FirstAccessDuration is set only when the row is created, with whatever
                        // duration is given, empty included.
                        values.put("FirstAccessDuration", activityDetails.getAccessDuration());
                        result = database.insertWithOnConflict("StudentContentActivitySummaryDetails", null,
                                values, 4);
                    } else {

                        result = (long) database.updateWithOnConflict("StudentContentActivitySummaryDetails",
                                values, "ProductContentCode = ? and StudentUserCode = ? and BatchCode = ? and CenterCode = ? ",
                                new String[]{String.valueOf(activityDetails.getProductContentCode()), String.valueOf(activityDetails.getUserCode()), String.valueOf(activityDetails.getBatchCode()), String.valueOf(activityDetails.getCenterCode())}, 4);
                    }
                    Log.d("shree", "manipulateStudentContentActivitySummaryDetails --" + String.valueOf(result));

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;

                } finally {
                    closeDatabase();
                }
                // True even if a conflict made the insert a no-op; only an exception returns
                // false.
                return true;
            } else {
                return false;
            }
    }

    /**
     * Writes an individual score row only when its id is new and never updates an existing one.
     * Returns true whenever the insert is attempted. The row is stored with IsSync = 1, and the
     * counts and percentage are stored as strings. The caller owns the database handle.
     */
    public boolean saveTestScoreIndividual(TestResult testResult, SQLiteDatabase database) {

        try {
            String condition = "TestScoreIndividualDetails";
            String primarykey = "TestScoreIndividualDetailsId";
            boolean isTestAttempted =  isRecordExists(condition, primarykey, "TestScoreIndividualDetailsId = " + sqlLiteral(testResult.getTestScoreIndividualID()) + ";");
            ContentValues testScoreIndividual = null;

                if (!isTestAttempted) {
                    testScoreIndividual = new ContentValues();
                    testScoreIndividual.put("TestScoreIndividualDetailsId", testResult.getTestScoreIndividualID());
                    testScoreIndividual.put("ProductContentCode", testResult.getProductContentCode());
                    testScoreIndividual.put("StudentUserCode", testResult.getUserCode());
                    testScoreIndividual.put("CenterCode", testResult.getCenterCode());
                    testScoreIndividual.put("BatchCode", testResult.getBatchCode());
                    testScoreIndividual.put("ProductCode", testResult.getProductCode());
                    testScoreIndividual.put("TestCode", testResult.getTestCode());
                    testScoreIndividual.put("TestActualDuration", testResult.getTestActualDuration());
                    testScoreIndividual.put("TestAttemptedDuration", testResult.getTestAttemptedDuration());
                    testScoreIndividual.put("TestTotalMarks", testResult.getTestTotalMarks());
                    testScoreIndividual.put("MarksObtained", testResult.getMarksObtained());
                    testScoreIndividual.put("TotalQuestion", testResult.getTotalQuestion());
                    testScoreIndividual.put("SkipQuestionCount", String.valueOf(testResult.getSkipQuestionCount()));
                    testScoreIndividual.put("RightAnswerCount", String.valueOf(testResult.getRightAnswerCount()));
                    testScoreIndividual.put("WrongAnswerCount", String.valueOf(testResult.getWrongAnswerCount()));
                    testScoreIndividual.put("Percentage", String.valueOf(testResult.getPercentage()));
                    testScoreIndividual.put("AttemptedTestDate", testResult.getAttemptedTestDate());
                    testScoreIndividual.put("IsSync", 1);
                    database.insertWithOnConflict("TestScoreIndividualDetails", null, testScoreIndividual, 4);
                    return true;
                }
            return false;

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Upserts by GamificationSessionID and GamificationEventSeq. An insert yields the new row id,
     * or -1 when ignored; an update yields the affected row count. So true means a row was
     * written. The handle is not closed here.
     */
    @Override
    public boolean saveGamificationEvent(StudyEvent studyEvent) {

        ContentValues contentValues = new ContentValues();
        long result;
        SQLiteDatabase database = getDatabase(1);
        contentValues.put("GamificationProductCode", studyEvent.getProductCode());
        contentValues.put("GamificationUserCode", studyEvent.getUserCode());
        contentValues.put("GamificationChapterCode", studyEvent.getChapterCode());
        contentValues.put("GamificationCreatedDateTime", studyEvent.getCreatedDateTime());
        contentValues.put("GamificationEventName", studyEvent.getEventName());
        contentValues.put("GamificationEventSeq", studyEvent.getEventSeq());
        contentValues.put("GamificationIsSynced", boolToInt(studyEvent.isSynced()));
        // Appending "" turns each value into text; a null value becomes the string "null".
        contentValues.put("GamificationModuleCode", studyEvent.getModuleCode() + "");
        contentValues.put("GamificationProductContentCode", studyEvent.getProductContentCode());
        contentValues.put("GamificationRating", studyEvent.getRating() + "");
        contentValues.put("GamificationSessionID", studyEvent.getSessionID() + "");
        contentValues.put("GamificationSubjectCode", studyEvent.getSubjectCode() + "");
        contentValues.put("GamificationTestScore", studyEvent.getTestScore() + "");
        contentValues.put("GamificationSessionTimespent", studyEvent.getSessionTimeSpent() + "");
        contentValues.put("GamificationSessionTimespent", studyEvent.getSessionTimeSpent() + "");
        contentValues.put("GamificationEventTimespent",studyEvent.getEventTimeSpent()+"");
        contentValues.put("GamificationEventTotalTime",studyEvent.getEventTotalTime()+"");

        if (!isRecordExists("Gamification", "GamificationSessionID",
                "GamificationSessionID = " + sqlLiteral(studyEvent.getSessionID()) + "  AND GamificationEventSeq =" + sqlLiteral(studyEvent.getEventSeq()))) {
            result = database.insertWithOnConflict("Gamification", null, contentValues, 4);
        } else {
            result = (long) database.updateWithOnConflict("Gamification", contentValues,
                    "GamificationSessionID = ?  AND GamificationEventSeq = ?", new String[]{String.valueOf(studyEvent.getSessionID()), String.valueOf(studyEvent.getEventSeq())}, 4);

        }

        return  (result>0) ;
    }

    /**
     * Quotes a value for direct use in SQL text. sqlEscapeString wraps it in single quotes and
     * doubles any quote inside, so it's becomes 'it''s'. A null becomes the text 'null', not SQL
     * NULL, so it never matches a NULL column.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
