package com.quanenia.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quanenia.callback.DataStore;
import com.quanenia.model.AnswerSheet;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.TestResult;

import java.util.ArrayList;

/**
 * This is a SQLite DataStore that implements DataStore. It writes and reads
 * objects to a local file using SQLite
 *
 */
public class SqliteDataStore implements DataStore {

    final boolean debugEnabled;
    Context context;

    /**
     * Loads the distinct questions whose codes appear in the comma-separated list. Blank option,
     * answer, mark and text fields become empty strings, and embedded image names are swapped for
     * their data URIs.
     */
    @Override
    public ArrayList<QuestionAttempt> getQuestionsByCodes(String questionCodes) {
        SQLiteDatabase db = null;
        QuestionAttempt entity = null;
        ArrayList<QuestionAttempt> model = null;
        Cursor cursor = null;

        // Each code gets its own placeholder, so three codes give "?,?,?". The values are bound as
        // arguments rather than joined into the SQL.
        final String[] codeArgs = splitCodeList(questionCodes);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < codeArgs.length; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }

        final String SQL_GET_ALL = "select distinct QuestionCode,QuestionText,QuestionType,Option1,Option2,Option3,Option4,Option5,Option6,RightAns,WrongAns,SkipMarks,ParagraphText,IsTextualExpl,IsAVExpl,AnswerText,Explanation,ProductContentCodeAV,ProductContentCodeTAT,StartTime,EndTime,Instructions,MatchA,MatchB,MatchC from Question where QuestionCode in (  "
                + placeholders + " )";

        // The list is created before the try, so a failure always returns a list rather than null.
        // It is empty, or holds the rows read before the error.
        model = new ArrayList<QuestionAttempt>();
        try {

            db = getDatabase(2);
            cursor = db.rawQuery(SQL_GET_ALL, codeArgs);

            if (cursor.moveToFirst()) {
                do {

                    entity = new QuestionAttempt();
                    entity.setQuestionCode(cursor.getString(cursor.getColumnIndex("QuestionCode")));
                    entity.setQuestionText(cursor.getString(cursor.getColumnIndex("QuestionText")));
                    entity.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
                    entity.setOption1(orEmpty(cursor.getString(cursor.getColumnIndex("Option1"))));
                    entity.setOption2(orEmpty(cursor.getString(cursor.getColumnIndex("Option2"))));
                    entity.setOption3(orEmpty(cursor.getString(cursor.getColumnIndex("Option3"))));
                    entity.setOption4(orEmpty(cursor.getString(cursor.getColumnIndex("Option4"))));
                    entity.setOption5(orEmpty(cursor.getString(cursor.getColumnIndex("Option5"))));
                    entity.setOption6(orEmpty(cursor.getString(cursor.getColumnIndex("Option6"))));
                    entity.setAnswerText(orEmpty(cursor.getString(cursor.getColumnIndex("AnswerText"))));
                    entity.setRightAns(orEmpty(cursor.getString(cursor.getColumnIndex("RightAns"))));
                    entity.setWrongAns(orEmpty(cursor.getString(cursor.getColumnIndex("WrongAns"))));
                    entity.setSkipMarks(orEmpty(cursor.getString(cursor.getColumnIndex("SkipMarks"))));
                    entity.setProductContentCodeAV(cursor.getString(cursor.getColumnIndex("ProductContentCodeAV")));
                    entity.setStartTime(cursor.getString(cursor.getColumnIndex("StartTime")));
                    entity.setEndTime(cursor.getString(cursor.getColumnIndex("EndTime")));
                    entity.setExplanation(orEmpty(cursor.getString(cursor.getColumnIndex("Explanation"))));
                    entity.setParagraphText(orEmpty(cursor.getString(cursor.getColumnIndex("ParagraphText"))));
                    entity.setInstructions(orEmpty(cursor.getString(cursor.getColumnIndex("Instructions"))));
                    entity.setMatchA(orEmpty(cursor.getString(cursor.getColumnIndex("MatchA"))));
                    entity.setMatchB(orEmpty(cursor.getString(cursor.getColumnIndex("MatchB"))));
                    entity.setMatchC(orEmpty(cursor.getString(cursor.getColumnIndex("MatchC"))));

                    // Zero is the only value that means no textual explanation; any other number
                    // sets it.
                    if (cursor.getInt(cursor.getColumnIndex("IsTextualExpl")) == 0) {
                        entity.setTextualSolution(false);
                    } else {
                        entity.setTextualSolution(true);
                    }

                    final String SQL_GET_QUESTION_IMAGES_ONLY = "select ImageName,DataUri from QuestionImageTable where QuestionCode = ? ";

                    Cursor cursorQuestionImages = getDatabase(2).rawQuery(SQL_GET_QUESTION_IMAGES_ONLY,
                            new String[]{String.valueOf(entity.getQuestionCode())});

                    // Replace image names embedded in the question fields with the quoted part of their data URIs
                    if (cursorQuestionImages.moveToFirst()) {
                        do {

                            String imgName = cursorQuestionImages.getString(cursorQuestionImages.getColumnIndex("ImageName"));
                            String dataUri = cursorQuestionImages.getString(cursorQuestionImages.getColumnIndex("DataUri"));

                            if (entity.getParagraphText() != null && entity.getParagraphText().contains(imgName)) {
                                // DataUri is split on double quotes, and element 1 is the text
                                // between the first and second quote. For example, src="data:x"
                                // becomes data:x, and that text replaces every occurrence of the
                                // image name.
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                // The full DataUri is substituted first as a fallback, so the
                                // paragraph keeps a replacement when DataUri has no quote and
                                // index 1 does not exist.
                                String exp = entity.getParagraphText().replace(imgName, dataUri);
                                try {
                                    exp = entity.getParagraphText().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                } catch (Exception ignored) {
                                }
                                entity.setParagraphText(exp);
                            }
                            if (entity.getQuestionText() != null && entity.getQuestionText().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                // These fields have no fallback. A DataUri without a quote throws
                                // here, which ends the whole load at the outer catch. Only
                                // questions already added are returned.
                                String que = entity.getQuestionText().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setQuestionText(que);
                            }
                            if (entity.getOption1() != null && entity.getOption1().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op1 = entity.getOption1().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption1(op1);
                            }
                            if (entity.getOption2() != null && entity.getOption2().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op2 = entity.getOption2().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption2(op2);
                            }
                            if (entity.getOption3() != null && entity.getOption3().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op3 = entity.getOption3().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption3(op3);
                            }
                            if (entity.getOption4() != null && entity.getOption4().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op4 = entity.getOption4().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption4(op4);
                            }
                            if (entity.getOption5() != null && entity.getOption5().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op5 = entity.getOption5().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption5(op5);
                            }
                            if (entity.getOption6() != null && entity.getOption6().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String op6 = entity.getOption6().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setOption6(op6);
                            }
                            if (entity.getExplanation() != null && entity.getExplanation().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String dataUriWithoutImgName = entity.getExplanation().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setExplanation(dataUriWithoutImgName);
                            }

                            if (entity.getMatchA() != null && entity.getMatchA().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String matchA = entity.getMatchA().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setMatchA(matchA);
                            }
                            if (entity.getMatchB() != null && entity.getMatchB().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String matchB = entity.getMatchB().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setMatchB(matchB);
                            }
                            if (entity.getMatchC() != null && entity.getMatchC().contains(imgName)) {
                                String[] dataUtiiWithoutSpecialChar = dataUri.split("\"");
                                String matchC = entity.getMatchC().replace(imgName, dataUtiiWithoutSpecialChar[1]);
                                entity.setMatchC(matchC);
                            }

                        }
                        while (cursorQuestionImages.moveToNext());
                    }
                    cursorQuestionImages.close();

                    model.add(entity);

                } while (cursor.moveToNext());

            }


        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // The cursor is closed on both the normal and the error path, before the database is
            // closed.
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            closeDatabase();
        }
        return model;
    }

    /**
     * Returns the current user's unsynced test results, each with its per-question attempts. When
     * testCodeForSync is given, only that test is returned.
     */
    @Override
    public ArrayList<TestResult> getTestScores(String userCode, String testCodeForSync) {
        ArrayList<TestResult> model = new ArrayList<TestResult>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        // The left outer join keeps results that have no summary row; their
        // TestScoreSummaryDetailsId is then null.
        String SQL_GET_ALL_FOR_SYNC = "select i.*, s.TestScoreSummaryDetailsId from TestScoreIndividualDetails i left outer join TestScoreSummaryDetails s  on i.TestCode = s.TestCode where i.IsSync = 0 and i.StudentUserCode = ?";
        // String.valueOf turns a null userCode into the text "null", which is then bound as the
        // user code.
        String[] syncArgs = new String[]{String.valueOf(userCode)};

        // A null or empty testCodeForSync selects every unsynced test for the user.
        if (!TextUtils.isEmpty(testCodeForSync)) {
            SQL_GET_ALL_FOR_SYNC = "select i.*, s.TestScoreSummaryDetailsId from TestScoreIndividualDetails i left outer join TestScoreSummaryDetails s  on i.TestCode = s.TestCode where i.IsSync = 0 and i.StudentUserCode = ? and i.TestCode = ?;";
            syncArgs = new String[]{String.valueOf(userCode), testCodeForSync};
        }
        Log.d("ScoreSync", SQL_GET_ALL_FOR_SYNC);

        try {

            db = getDatabase(2);
            cursor = db.rawQuery(SQL_GET_ALL_FOR_SYNC, syncArgs);

            if (cursor.moveToFirst()) {
                do {

                    TestResult entity = new TestResult();
                    String testTypeCode = cursor.getString(cursor.getColumnIndex("TestTypeCode"));
                    entity.setTestTypeCode(testTypeCode);

                    entity.setTestScoreIndividualDetailsId(cursor.getString(cursor.getColumnIndex("TestScoreIndividualDetailsId")));
                    entity.setStudentUserCode(cursor.getString(cursor.getColumnIndex("StudentUserCode")));
                    entity.setCenterCode(cursor.getString(cursor.getColumnIndex("CenterCode")));
                    entity.setBatchCode(cursor.getString(cursor.getColumnIndex("BatchCode")));
                    entity.setProductCode(cursor.getString(cursor.getColumnIndex("ProductCode")));
                    entity.setProductContentCode(cursor.getString(cursor.getColumnIndex("ProductContentCode")));
                    entity.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    entity.setTestActualDuration(cursor.getString(cursor.getColumnIndex("TestActualDuration")));
                    entity.setTestAttemptedDuration(cursor.getString(cursor.getColumnIndex("TestAttemptedDuration")));
                    entity.setTestTotalMarks(cursor.getString(cursor.getColumnIndex("TestTotalMarks")));

                    entity.setMarksObtained(cursor.getString(cursor.getColumnIndex("MarksObtained")));
                    entity.setTotalQuestion(cursor.getString(cursor.getColumnIndex("TotalQuestion")));
                    entity.setSkipQuestionCount(cursor.getString(cursor.getColumnIndex("SkipQuestionCount")));
                    entity.setRightAnswerCount(cursor.getString(cursor.getColumnIndex("RightAnswerCount")));
                    entity.setWrongAnswerCount(cursor.getString(cursor.getColumnIndex("WrongAnswerCount")));

                    entity.setPercentage(cursor.getString(cursor.getColumnIndex("Percentage")));
                    entity.setAttemptedTestDate(cursor.getString(cursor.getColumnIndex("AttemptedTestDate")));

                    entity.setTestScoreSummaryDetailsId(cursor.getString(cursor.getColumnIndex("TestScoreSummaryDetailsId")));

                    String SQL_GET_ALL_QUESTION_ATTEMPTED = "";
                    String[] attemptedArgs = null;

                    // The test type code selects the detail table and its id column: 02, 04, or 05
                    // and 06 together. Any other code leaves the query empty and the arguments
                    // null. A null type code throws and ends the loop through the outer catch.
                    if (testTypeCode.equalsIgnoreCase("02")) {

                        SQL_GET_ALL_QUESTION_ATTEMPTED = "select * from EOMTestResultDetails  where EOMTestScoreIndividualDetailsId = ?";
                        attemptedArgs = new String[]{String.valueOf(entity.getTestScoreIndividualDetailsId())};

                    } else if (testTypeCode.equalsIgnoreCase("04")) {
                        SQL_GET_ALL_QUESTION_ATTEMPTED = "select * from EOLObjTestResultDetails  where EOLObjTestScoreIndividualDetailsId = ?";
                        attemptedArgs = new String[]{String.valueOf(entity.getTestScoreIndividualDetailsId())};
                    } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
                        SQL_GET_ALL_QUESTION_ATTEMPTED = "select * from EOCObjTestResultDetails   where EOCObjTestScoreIndividualDetailsId = ?";
                        attemptedArgs = new String[]{String.valueOf(entity.getTestScoreIndividualDetailsId())};
                    }

                    Cursor cursorQuestions = getDatabase(2).rawQuery(SQL_GET_ALL_QUESTION_ATTEMPTED, attemptedArgs);
                    ArrayList<QuestionAttempt> answersheetModel = new ArrayList<QuestionAttempt>();

                    if (cursorQuestions.moveToFirst()) {
                        do {

                            QuestionAttempt entityAns = new QuestionAttempt();
                            if (testTypeCode.equalsIgnoreCase("02")) {
                                final String TestResultDetailsId = cursorQuestions.getString(cursorQuestions.getColumnIndex("EOMTestResultDetailsId"));
                                entityAns.setTestResultDetailsId(TestResultDetailsId);

                            } else if (testTypeCode.equalsIgnoreCase("04")) {
                                String TestResultDetailsId = cursorQuestions.getString(cursorQuestions.getColumnIndex("EOLObjTestResultDetailsId"));
                                entityAns.setTestResultDetailsId(TestResultDetailsId);
                            } else if (testTypeCode.equalsIgnoreCase("06") || testTypeCode.equalsIgnoreCase("05")) {
                                String TestResultDetailsId = cursorQuestions.getString(cursorQuestions.getColumnIndex("EOCObjTestResultDetailsId"));
                                entityAns.setTestResultDetailsId(TestResultDetailsId);
                            }

                            entityAns.setQuestionCode(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionCode")));
                            // Boolean.parseBoolean returns true only for the text "true" in any
                            // case. A stored "1" or a null reads as false.
                            entityAns.setQuestionSkipped(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsQuestionSkipped"))));
                            entityAns.setAnsweredCorrect(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsAnsweredCorrect"))));
                            entityAns.setAttemptedAnswer(cursorQuestions.getString(cursorQuestions.getColumnIndex("AttemptedAnswer")));
                            entityAns.setQuestionMarks(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionMarks")));
                            entityAns.setQuestionMarksObtained(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionMarksObtained")));
                            entityAns.setAVSolutionViewed(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsAVSolnViewed"))));
                            entityAns.setTextualSolution(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsTextualSolnViewed"))));
                            entityAns.setTATSolutionViewed(Boolean.parseBoolean(cursorQuestions.getString(cursorQuestions.getColumnIndex("IsTATSolnViewed"))));
                            // A null or non-numeric QuestionDuration throws NumberFormatException.
                            // The outer catch then stops the loop and returns only the tests added
                            // so far.
                            entityAns.setQuestionDuration(Integer.parseInt(cursorQuestions.getString(cursorQuestions.getColumnIndex("QuestionDuration"))));
                            entityAns.setAnswerOrderSeq(cursorQuestions.getString(cursorQuestions.getColumnIndex("AnswerOrderSeq")));
                            answersheetModel.add(entityAns);

                        } while (cursorQuestions.moveToNext());
                    }
                    cursorQuestions.close();

                    entity.setQuestionAttempts(answersheetModel);
                    model.add(entity);

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null)
                if (!cursor.isClosed())
                    cursor.close();
            closeDatabase();

        }
        return model;
    }

    /**
     * Returns the subjective answer sheets for one test and student, ordered by sheet sequence
     * number.
     */
    @Override
    public ArrayList<AnswerSheet> getSubjectiveAnswersheets(String testTypeCode,
                                                            String testCode, String studentUserCode) {
        ArrayList<AnswerSheet> model = new ArrayList<AnswerSheet>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        AnswerSheet entity = null;
        String TABLE_NAME = null;
        String ColoumName = "";

        // Only 04, and 05 or 06, name a table. For any other code TABLE_NAME stays null, the SQL
        // reads "from null", and the error is caught below, so an empty list is returned. This
        // check sits outside the try, so a null testTypeCode throws to the caller.
        if (testTypeCode.equalsIgnoreCase("04")) {
            TABLE_NAME = "EOLSubjAnswersheetDetails";
            ColoumName = "EOLSubjPaperCorrectionAnswersheetId";

        } else if (testTypeCode.equalsIgnoreCase("06")
                || testTypeCode.equalsIgnoreCase("05")) {
            TABLE_NAME = "EOCSubAnswersheetDetails";
            ColoumName = "EOCSubjPaperCorrectionAnswersheetId";
        }

        // Even though the join is outer, the filter on s.StudentUserCode drops sheets with no
        // matching summary row. Only sheets that have a summary for this student are returned.
        String SQL_GET_ALL = "select c.* from " + TABLE_NAME
                + " c  left outer join SubjectiveTestScoreSummaryDetails s on c.SubjPaperCorrectionSummaryId = s.SubjPaperCorrectionSummaryId where c.TestCode =? and s.StudentUserCode =? ORDER BY c.SheetSequenceNo;";
        Log.d("AnswerSheet", "getSubjectiveAnswersheetList--->" + SQL_GET_ALL);

        try {

            db = getDatabase(2);
            cursor = db.rawQuery(SQL_GET_ALL, new String[]{String.valueOf(testCode), String.valueOf(studentUserCode)});

            if (cursor.moveToFirst()) {
                do {

                    entity = new AnswerSheet();
                    // The id is read as an integer and turned into text, so a stored value like
                    // "12.0" or a null comes back as "12" or "0".
                    entity.setAnswersheetId(cursor.getInt(cursor.getColumnIndex(ColoumName)) + "");
                    entity.setAnswersheetImagePath(cursor.getString(cursor.getColumnIndex("AnswersheetImagePath")));
                    entity.setAnswersheetImageName(cursor.getString(cursor.getColumnIndex("AnswersheetImageName")));
                    entity.setTestCode(cursor.getString(cursor.getColumnIndex("TestCode")));
                    entity.setTestTypeCode(cursor.getString(cursor.getColumnIndex("TestTypeCode")));
                    // Both sequence fields must be numeric text. Any other value throws, and the
                    // catch returns the sheets read so far.
                    entity.setSheetSequenceNo(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SheetSequenceNo"))));
                    entity.setSheetSequenceName(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SheetSequenceName"))));
                    entity.setSubjPaperCorrectionSummaryId(cursor.getString(cursor.getColumnIndex("SubjPaperCorrectionSummaryId")));
                    entity.setCorrectionDetails(cursor.getString(cursor.getColumnIndex("CorrectionDetails")));
                    entity.setIsSynced(cursor.getInt(cursor.getColumnIndex("IsSynced")));
                    entity.setCreatedOn(cursor.getString(cursor.getColumnIndex("CreatedOn")));
                    entity.setCreatedBy(cursor.getString(cursor.getColumnIndex("CreatedBy")));
                    entity.setModifiedOn(cursor.getString(cursor.getColumnIndex("ModifiedOn")));
                    entity.setModifiedBy(cursor.getString(cursor.getColumnIndex("ModifiedBy")));
                    model.add(entity);

                } while (cursor.moveToNext());

            }


        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            closeDatabase();
        }
        return model;
    }

    /**
     * Splits a comma-separated code list into bare values for binding. Each part is trimmed; one
     * pair of matching single or double quotes is stripped and doubled single quotes are
     * unescaped; empty parts are dropped. A null input gives an empty array. For example, " 'A1',
     * \"B2\" ,,'O''K'" gives A1, B2 and O'K. A comma inside quotes still splits the value.
     */
    private static String[] splitCodeList(String codes) {
        ArrayList<String> values = new ArrayList<String>();
        if (codes != null) {
            for (String part : codes.split(",")) {
                String value = part.trim();
                // The length check keeps a lone quote character from being treated as both the
                // opening and the closing quote.
                if (value.length() >= 2
                        && ((value.startsWith("'") && value.endsWith("'"))
                        || (value.startsWith("\"") && value.endsWith("\"")))) {
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                }
                if (!value.isEmpty()) {
                    values.add(value);
                }
            }
        }
        return values.toArray(new String[0]);
    }

}
