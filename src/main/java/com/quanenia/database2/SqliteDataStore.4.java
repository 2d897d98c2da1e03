package com.quanenia.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.quanenia.callback.DataStore;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.ContentItem;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;

import java.util.ArrayList;

import lorritra.lorritra.AppConstants.AppScreen;
import lorritra.lorritra.CommonUtils;

/**
 * A DataStore on SQLite. Each public method opens the database through getDatabase and closes it
 * in its finally block, so a database handle is never kept between calls.
 */
public class SqliteDataStore implements DataStore {
    final boolean isDebuggable;
    Context context;


    /**
     * Loads content items for a lesson plan on the HOME or CLASS screen. Requested items that no
     * row matched are padded with placeholder items, so the result has the requested size.
     */
    @Override
    public ArrayList<ContentItem> getContentStructures(String lessonPlanCode, AppScreen appScreen, String centerCode, String language, String userCode, ArrayList<ContentItem> contentStructures) {

        String query = "";
        // Values bound to the "?" placeholders of the query, in order
        ArrayList<String> queryArgs = new ArrayList<>();

        if (appScreen == AppScreen.HOME) {
            // The code is matched with contains. "LPC" is tested before "DLP", so a code
            // containing both takes the LPC query. A code with neither leaves the query empty.
            if (lessonPlanCode.contains("LPC")) {
                query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks, m.ModuleDisplayName, test.IsTextSolution, test.IsAVSolution ,test.TestUpdateStatus from ContentStructure  c  inner join Module m on c.ModuleCode = m.ModuleCode " +
                        "left outer join TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                        "left outer join Test test on c.TestCode = test.TestCode  " +
                        "where c.LessonPlanCode = ? and ContentTypeCode in (" + "'01', '05'" + ") order by ContentTypeCode,ProductContentDisplayName;";
                queryArgs.add(lessonPlanCode);

            } else if (lessonPlanCode.contains("DLP")) {
                // The DLP queries select by the product content codes of the passed list. With a
                // null or empty list, no query is built.
                if (contentStructures != null && contentStructures.size() > 0) {
                    String pContentCodes = "";

                    // One "?" per requested item, with the code appended to queryArgs in the same
                    // order. For 3 items this gives "?,?" then "?" to make "?,?,?" with three
                    // args. The placeholder count and the argument count must stay equal.
                    for (int i = 0; i < contentStructures.size(); i++) {
                        if (i == (contentStructures.size() - 1))
                            pContentCodes = pContentCodes + "?";
                        else
                            pContentCodes = pContentCodes + "?,";
                        queryArgs.add(String.valueOf(contentStructures.get(
                                i).getProductContentCode()));
                    }

                    if (!TextUtils.isEmpty(pContentCodes)) {
                        // A left join keeps content without a module. ModuleDisplayName then falls
                        // back to the test name. The LPC home query uses an inner join and drops
                        // such rows.
                        query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks, case when m.ModuleDisplayName is null then test.testname else m.ModuleDisplayName end ModuleDisplayName, test.IsTextSolution, test.IsAVSolution, test.TestUpdateStatus from ContentStructure  c    " +
                                "left join Module m on c.ModuleCode = m.ModuleCode  " +
                                "left outer join TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                                "left outer join Test test on c.TestCode = test.TestCode  " +
                                " where  ContentTypeCode in (" + "'01', '05'" + ") and  " +
                                " c.ProductContentCode in (" + pContentCodes + ")  order by ContentTypeCode,ProductContentDisplayName";
                    }
                }
            }
        } else if (appScreen == AppScreen.CLASS) {
            if (lessonPlanCode.contains("LPC")) {
                query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks,  test.IsTextSolution, test.IsAVSolution,test.TestUpdateStatus from ContentStructure  c " +
                        "left outer join  TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                        "left outer join Test test on c.TestCode = test.TestCode  " +
                        " where c.LessonPlanCode = ? and  ContentLocationCode = 'CLOC02'";
                queryArgs.add(lessonPlanCode);
            } else if (lessonPlanCode.contains("DLP")) {
                if (contentStructures != null && contentStructures.size() > 0) {
                    String pContentCodes = "";

                    for (int i = 0; i < contentStructures.size(); i++) {
                        if (i == (contentStructures.size() - 1))
                            pContentCodes = pContentCodes + "?";
                        else
                            pContentCodes = pContentCodes + "?,";
                        queryArgs.add(String.valueOf(contentStructures.get(i).getProductContentCode()));
                    }

                    if (!TextUtils.isEmpty(pContentCodes)) {
                        query = "select c.*, t.TestStatus,t.SolutionStatus, t.TestAttemptedCount, test.PaperTotalMarks,  test.IsTextSolution, test.IsAVSolution,test.TestUpdateStatus from ContentStructure  c " +
                                " left outer join TestScoreSummaryDetails t on c.ProductContentCode = t.ProductContentCode " +
                                "left outer join Test test on c.TestCode = test.TestCode  " +
                                " where c.ProductContentCode in (" + pContentCodes + ") and  ContentLocationCode = 'CLOC02'";
                    }
                }
            }
        }


        ArrayList<ContentItem> contentStructure = new ArrayList<>();
        Log.d("SAN", query);
        Cursor cursor = null;
        try {
            cursor = getDatabase(2).rawQuery(query, queryArgs.toArray(new String[0]));
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentItem item = new ContentItem();
                    try {
                        // CLASS queries do not select ModuleDisplayName. There getColumnIndex
                        // gives -1 and the read throws, so this catch falls back to
                        // ProductContentDisplayName. On the other screens a null module name is
                        // stored as it is.
                        item.setDisplayName(cursor.getString(cursor.getColumnIndex("ModuleDisplayName")));
                    } catch (Exception e) {
                        item.setDisplayName(cursor.getString(cursor.getColumnIndex("ProductContentDisplayName")));
                    }

                    item.setModuleCode(cursor.getString(cursor.getColumnIndex("ModuleCode")));
                    item.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    item.setContentTypeCode(cursor.getString(cursor.getColumnIndex("ContentTypeCode")));
                    item.setChapterCode(cursor.getString(cursor.getColumnIndex("ChapterCode")));
                    item.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    item.setDimension2(
                            cursor.getString(cursor.getColumnIndex("Dimension2")));
                    item.setDimension2Value(cursor.getString(
                            cursor.getColumnIndex("Dimension2Value")));
                    item.setDimension2Unit(cursor.getString(
                            cursor.getColumnIndex("Dimension2Unit")));
                    item.setDimension3(
                            cursor.getString(cursor.getColumnIndex("Dimension3")));
                    item.setDimension3Value(cursor.getString(
                            cursor.getColumnIndex("Dimension3Value")));
                    item.setDimension3Unit(cursor.getString(
                            cursor.getColumnIndex("Dimension3Unit")));
                    item.setTestCategoryName(
                            cursor.getString(cursor.getColumnIndex("TestCategoryName")));
                    item.setProductContentFileUrl(
                            cursor.getString(cursor.getColumnIndex("ProductContentFileUrl")));
                    item.setTestAttemptedCount(
                            cursor.getString(cursor.getColumnIndex("TestAttemptedCount")));
                    item.setPaperTotalMarks(cursor.getString(cursor.getColumnIndex("PaperTotalMarks")));
                    item.setIsAssessment(
                            cursor.getString(cursor.getColumnIndex("IsAssessment")));
                    item.setTestStatus(cursor.getString(cursor.getColumnIndex("TestStatus")));
                    item.setSolutionStatus(cursor.getString(cursor.getColumnIndex("SolutionStatus")));
                    // parseBoolean is true only for "true", ignoring case. "1" or a null column
                    // reads as false.
                    item.setTextSolution(Boolean.valueOf(
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsTextSolution")))));
                    item.setAVSolution(Boolean.valueOf(
                            Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsAVSolution")))));
                    item.setTestUpdateStatus(Boolean.valueOf(isTimeTableMode(cursor.getInt(
                            cursor.getColumnIndex("TestUpdateStatus")))));

                    contentStructure.add(item);

                } while (cursor.moveToNext());
            }


            // Fill up with placeholders for the requested items that were not found
            if (contentStructures.size() != contentStructure.size()) {
                int missingTest = contentStructures.size() - contentStructure.size();

                for (int i = 1; i <= missingTest; i++) {
                    ContentItem item = new ContentItem();
                    item.setProductContentCode("NotAvailable");
                    // Placeholders are marked IsAssessment "0" on HOME and "1" on any other
                    // screen.
                    item.setIsAssessment(appScreen == AppScreen.HOME ? "0" : "1");
                    contentStructure.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the database it reads from.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            closeDatabase();
        }

        return contentStructure;
    }

    @Override
    public void release() {
        closeDatabase();
    }

    @Override
    public void updateRevisionSequence(int seq, String productContentCode) {


        try {
            SQLiteDatabase db = getDatabase(1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("Sequence", seq);
            // Only the Sequence column changes. String.valueOf turns a null code into the text
            // "null", which then takes part in the match.
            db.updateWithOnConflict("Revision", contentValues, "ProductContentCode = ?", new String[]{String.valueOf(productContentCode)}, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }

    /**
     * Stores the batch total marks, then the correction details of each answer sheet in the batch.
     */
    @Override
    public void updateCorrectionDetails(AnswerSheetBatch answerSheetBatch, boolean correctByMe) {


        SQLiteDatabase db = getDatabase(1);

        try {
            ContentValues contentValues;
            contentValues = new ContentValues();

            contentValues.put("TotalMarksScored", answerSheetBatch.getTotalMarksScored());

            long result = db.updateWithOnConflict("SubjectiveTestScoreSummaryDetails", contentValues, "SubjPaperCorrectionSummaryId = ?", new String[]{String.valueOf(answerSheetBatch.getSubjPaperCorrectionSummaryId())}, SQLiteDatabase.CONFLICT_IGNORE);
            // Answer sheets are updated only if the summary update changed at least one row. If no
            // summary row has this id, the sheets are left as they are.
            if (result > 0) {
                String tableName = "";
                if (!correctByMe) {
                    // When correctByMe is false, the table is found per sheet. A sheet present in
                    // EOLSubjAnswersheetDetails is updated there. Any other sheet, including one
                    // whose lookup failed, goes to EOCSubAnswersheetDetails.
                    for (AnswerSheet answers : answerSheetBatch.getAnswersheetList()) {

                        if (hasAnswerSheet(db, "EOLSubjAnswersheetDetails", String.valueOf(answers.getSubjAnswerSheetServerID()))) {
                            tableName = "EOLSubjAnswersheetDetails";
                        } else {
                            tableName = "EOCSubAnswersheetDetails";
                        }

                        contentValues = new ContentValues();


                        contentValues.put("CorrectionDetails", answers.getCorrectionDetails());

                        if (!tableName.isEmpty()) {
                            db.updateWithOnConflict(tableName, contentValues, "SubjAnswersheetServerId = ?", new String[]{String.valueOf(answers.getSubjAnswerSheetServerID())}, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                } else {
                    for (AnswerSheet answers : answerSheetBatch.getAnswersheetList()) {
                        contentValues = new ContentValues();
                        contentValues.put("CorrectionDetails", answers.getCorrectionDetails());

                        // Test type "04" maps to the EOL table and "05"/"06" to the EOC table. Any
                        // other code leaves tableName empty, so the sheet is skipped.
                        if (answerSheetBatch.getTestTypeCode().equalsIgnoreCase("04")) {
                            tableName = "EOLSubjAnswersheetDetails";
                        } else if (answerSheetBatch.getTestTypeCode().equalsIgnoreCase("06") || answerSheetBatch.getTestTypeCode().equalsIgnoreCase("05")) {
                            tableName = "EOCSubAnswersheetDetails";
                        }

                        if (!tableName.isEmpty()) {
                            db.updateWithOnConflict(tableName, contentValues, "SubjAnswersheetServerId = ?", new String[]{String.valueOf(answers.getSubjAnswerSheetServerID())}, SQLiteDatabase.CONFLICT_IGNORE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }

    }


    /**
     * Checks whether an answer sheet row with this server id exists. The limit "1" fetches at most
     * one row. A query error counts as absent. Only the cursor is closed here; the caller keeps
     * ownership of db.
     */
    private boolean hasAnswerSheet(SQLiteDatabase db, String tableName, String serverId) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"SubjAnswersheetServerId"}, "SubjAnswersheetServerId = ?", new String[]{serverId}, null, null, null, "1");
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Stores a test attempt in one transaction: the score row, per-question rows, then a new or
     * updated summary.
     */
    @Override
    public void saveTestResult(TestPaper testPaper) {


        SQLiteDatabase db = getDatabase(1);
        try {
            db.beginTransaction();
            db.setLockingEnabled(false);
            // One individual id links the score row and every question row of this attempt, so it
            // is built once and passed to each insert.
            String individualID = CommonUtils.buildTimestampedName(testPaper.getStudentUserCode(), "ACT-TEST-I-ID");
            insertTestScore(testPaper, individualID, db);
            insertQuestionResults(testPaper, individualID, db);
            String[] attemptedDetails = getTestScoreSummary(testPaper.getProductContentCode(), testPaper.getStudentUserCode(), testPaper.getBatchCode(), testPaper.getCenterCode());

            if (attemptedDetails != null) {
                // Index 0 of the summary is the previous attempt count, so "2" becomes 3. Index 1
                // is the best score, where an empty string counts as 0.0. With 7.5 obtained and a
                // stored best of 6.0, the new best is 7.5. Otherwise the stored best is kept.
                int count = CommonUtils.parseIntSafe(attemptedDetails[0]) + 1;

                float bestScore = (Float.parseFloat(attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]));
                bestScore = testPaper.getTotalMarksObtained() >
                        bestScore ? testPaper.getTotalMarksObtained() :
                        Float.parseFloat(attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]);

                // Index 2 is kept as the previous attempt's marks only when it is not empty.
                if (!TextUtils.isEmpty(attemptedDetails[2]))
                    testPaper.setPreviousMarksObtained(Float.parseFloat(attemptedDetails[2].equals("") ? "0.0" : attemptedDetails[2]));

                updateTestScoreSummary(testPaper, String.valueOf(count), individualID, String.valueOf(bestScore), db);
            } else {
                insertTestScoreSummary(testPaper, "1", individualID, db);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is marked successful whenever it is still open, also after an
            // exception. Rows written before the failure are therefore committed, not rolled back.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            closeDatabase();
        }
    }

    /**
     * Writes one result row per question of the paper into the table for its test type.
     * CONFLICT_IGNORE keeps an existing row with the same id unchanged.
     */
    public void insertQuestionResults(TestPaper testPaper, String individualID, SQLiteDatabase db) {
        ContentValues contentValues;
        contentValues = new ContentValues();
        try {
            for (int j = 0; j < testPaper.getQuestionList().size(); j++) {


                contentValues = new ContentValues();
                String key = "";
                if (testPaper.getTestTypeCode().equalsIgnoreCase("02")) {
                    contentValues.put("EOMTestResultDetailsId",
                            CommonUtils.buildUniqueName(testPaper.getStudentUserCode(), "ACT-TEST_QUESTION-I-ID",
                                    ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode()));
                    key = "EOMTestScoreIndividualDetailsId";
                    contentValues.put(key, individualID);
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("04")) {
                    contentValues.put("EOLObjTestResultDetailsId",
                            CommonUtils.buildUniqueName(testPaper.getStudentUserCode(), "ACT-TEST_QUESTION-I-ID",
                                    ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode()));
                    key = "EOLObjTestScoreIndividualDetailsId";
                    contentValues.put(key, individualID);
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("06") || testPaper.getTestTypeCode().equalsIgnoreCase("05")) {
                    contentValues.put("EOCObjTestResultDetailsId",
                            CommonUtils.buildUniqueName(testPaper.getStudentUserCode(), "ACT-TEST_QUESTION-I-ID",
                                    ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode()));
                    key = "EOCObjTestScoreIndividualDetailsId";
                    contentValues.put(key, individualID);
                }
                contentValues.put("StudentUserCode", testPaper.getStudentUserCode());
                contentValues.put("CenterCode", testPaper.getCenterCode());
                contentValues.put("BatchCode", testPaper.getBatchCode());
                contentValues.put("ProductCode", testPaper.getProductCode());
                contentValues.put("ProductContentCode", testPaper.getProductContentCode());
                contentValues.put("TestCode", testPaper.getTestCode());
                contentValues.put("QuestionCode", ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionCode());
                contentValues.put("IsQuestionSkipped", String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).isQuestionSkipped()));
                boolean isRightAnswered = false;

                //Check Right Question Answered or not
                isRightAnswered = String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAnswer()).equalsIgnoreCase(((QuestionAttempt) testPaper.getQuestionList().get(j)).getCorrectAnswer());

                contentValues.put("IsAnsweredCorrect", String.valueOf(isRightAnswered ? 1 : 0));

                // AttemptedAnswer is left out when it is empty or reads "null", so the column
                // keeps its default.
                if (!TextUtils.isEmpty(String.valueOf(
                        ((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAnswer())) &&
                        !String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAnswer()).equalsIgnoreCase("null")) {
                    contentValues.put("AttemptedAnswer", String.valueOf(((QuestionAttempt) testPaper.getQuestionList().get(j)).getAttemptedAnswer()));
                }

                contentValues.put("QuestionMarks", ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionMarks());
                // Marking is all or nothing. A correct answer earns the full QuestionMarks and any
                // other answer earns "0".
                contentValues.put("QuestionMarksObtained", isRightAnswered ? ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionMarks() : "0");
                contentValues.put("QuestionDuration",
                        ((QuestionAttempt) testPaper.getQuestionList().get(j)).getQuestionDuration());
                contentValues.put("AnswerOrderSeq", ((QuestionAttempt) testPaper.getQuestionList().get(j)).getAnswerOrderSeq());
                contentValues.put("AttemptedTestDate", testPaper.getAttemptedTestDate());

                // Type "02" goes to EOM, "04" to EOL, and "05"/"06" to EOC. The id and key columns
                // above follow the same mapping. Any other type writes no row for that question.
                String table = "";
                if (testPaper.getTestTypeCode().equalsIgnoreCase("02")) {
                    table = "EOMTestResultDetails";
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("04")) {
                    table = "EOLObjTestResultDetails";
                } else if (testPaper.getTestTypeCode().equalsIgnoreCase("06") || testPaper.getTestTypeCode().equalsIgnoreCase("05")) {
                    table = "EOCObjTestResultDetails";
                } else {
                    continue;
                }

                db.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the summary for a first attempt. First and last individual ids are the same, and the
     * first and best scores both equal the marks obtained.
     */
    public void insertTestScoreSummary(TestPaper testPaper, String attemptedCount, String individualID, SQLiteDatabase db) {
        ContentValues contentValues;
        contentValues = new ContentValues();
        try {
            contentValues = new ContentValues();
            contentValues.put("TestScoreSummaryDetailsId", CommonUtils.buildTimestampedName(testPaper.getStudentUserCode(), "ACT-TEST-S-ID"));
            contentValues.put("TestTypeCode", testPaper.getTestTypeCode());
            contentValues.put("StudentUserCode", testPaper.getStudentUserCode());
            contentValues.put("CenterCode", testPaper.getCenterCode());
            contentValues.put("BatchCode", testPaper.getBatchCode());
            contentValues.put("ProductCode", testPaper.getProductCode());
            contentValues.put("ProductContentCode", testPaper.getProductContentCode());
            contentValues.put("TestCode", testPaper.getTestCode());
            contentValues.put("TestActualDuration", testPaper.getTestActualDuration());
            contentValues.put("TestTotalAttemptedDuration", testPaper.getTestTotalAttemptedDuration());
            contentValues.put("TestTotalMarks", testPaper.getTestTotalMarks());
            contentValues.put("TotalMarksObtained", testPaper.getTotalMarksObtained());
            contentValues.put("TestAttemptedCount", attemptedCount);
            contentValues.put("TestTotalQuestion", testPaper.getTestTotalQuestion());
            contentValues.put("TotalSkipQuestionCount", String.valueOf(testPaper.getTotalSkipQuestionCount()));
            contentValues.put("TotalRightAnswerCount", String.valueOf(testPaper.getTotalRightAnswerCount()));
            contentValues.put("TotalWrongAnswerCount", String.valueOf(testPaper.getTotalWrongAnswerCount()));
            contentValues.put("FirstAttemptMarksObtained", testPaper.getTotalMarksObtained());
            contentValues.put("LastTestScoreIndividualDetailsId", individualID);
            contentValues.put("FirstTestScoreIndividualDetailsId", individualID);
            contentValues.put("TestBestScoreObtained", testPaper.getTotalMarksObtained());
            contentValues.put("TimeTableId", testPaper.getTimeTableId());

            db.insertWithOnConflict("TestScoreSummaryDetails", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the one summary row matched by product content, student, batch and center.
     */
    public void updateTestScoreSummary(TestPaper testPaper, String attemptedCount, String individualID, String bestScore, SQLiteDatabase db) {
        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put("TestTotalAttemptedDuration", testPaper.getTestTotalAttemptedDuration());
            contentValues.put("TotalMarksObtained", testPaper.getTotalMarksObtained());
            contentValues.put("TestAttemptedCount", attemptedCount);
            contentValues.put("TotalSkipQuestionCount", String.valueOf(testPaper.getTotalSkipQuestionCount()));
            contentValues.put("TotalRightAnswerCount", String.valueOf(testPaper.getTotalRightAnswerCount()));
            contentValues.put("TotalWrongAnswerCount", String.valueOf((Float.parseFloat(testPaper.getTestTotalMarks()) - testPaper.getTotalRightAnswerCount() - testPaper.getTotalSkipQuestionCount())));
            contentValues.put("LastTestScoreIndividualDetailsId", individualID);
            contentValues.put("TestBestScoreObtained", String.valueOf(bestScore));
            contentValues.put("TimeTableId", testPaper.getTimeTableId());
            contentValues.put("BatchCode", testPaper.getBatchCode());

            // The first-attempt id is replaced only when this is recorded as attempt "1". Later
            // attempts move only the last id.
            if (attemptedCount.equalsIgnoreCase("1"))
                contentValues.put("FirstTestScoreIndividualDetailsId", individualID);


            db.updateWithOnConflict("TestScoreSummaryDetails",
                    contentValues,
                    "ProductContentCode = ? and StudentUserCode = ? and BatchCode = ? and CenterCode = ?",
                    new String[]{
                            String.valueOf(testPaper.getProductContentCode()),
                            String.valueOf(testPaper.getStudentUserCode()),
                            String.valueOf(testPaper.getBatchCode()),
                            String.valueOf(testPaper.getCenterCode())
                    }, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores a quiz attempt in one transaction: the individual score, question results, then a new
     * or updated summary.
     */
    @Override
    public void saveQuizResult(TestResult testResult) {


        SQLiteDatabase db = getDatabase(1);
        int attemptedCount;
        try {
            db.beginTransaction();
            db.setLockingEnabled(false);
            // Question results and the summary are written only when the individual score was
            // saved.
            if (saveTestScoreIndividual(testResult, db)) {
                saveQuestionResults(testResult, db);
                String[] attemptedDetails = getTestScoreSummary(testResult.getProductContentCode(), testResult.getStudentUserCode(), testResult.getBatchCode(), testResult.getCenterCode());
                if (attemptedDetails != null) {
                    attemptedCount = CommonUtils.parseIntSafe(attemptedDetails[0]) + 1;

                    // An empty stored best counts as 0.0. The marks string is compared as a float.
                    // With "8" obtained and "6.5" stored, the best becomes 8.0.
                    float bestScore1 = (Float.parseFloat(attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]));
                    float bestScore = Float.parseFloat(Float.parseFloat(testResult.getMarksObtained()) > bestScore1 ?
                            testResult.getMarksObtained() :
                            attemptedDetails[1].equals("") ? "0.0" : attemptedDetails[1]);

                    if (!TextUtils.isEmpty(attemptedDetails[2]))
                        testResult.setMarksObtained(attemptedDetails[2].equals("") ?
                                "0.0" : attemptedDetails[2]);

                    saveTestScoreSummary(testResult, String.valueOf(attemptedCount), String.valueOf(bestScore), db);

                } else {
                    // With no summary yet, this attempt's marks become the best score and the
                    // count starts at "1".
                    saveTestScoreSummary(testResult, "1", testResult.getMarksObtained(), db);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction is marked successful whenever it is still open, so writes made
            // before an exception are committed.
            if (db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            closeDatabase();
        }
    }
}
