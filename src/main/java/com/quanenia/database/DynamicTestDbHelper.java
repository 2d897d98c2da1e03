/*
 * Creates the eight tables of the dynamic-test store the first time SQLiteOpenHelper opens a file
 * at schema version 0; onCreate runs one CREATE TABLE IF NOT EXISTS per table and onUpgrade does
 * nothing. No table declares a key or constraint, so duplicate rows are possible. The same column
 * names recur across tables, such as OnlineStudentAssignmentId in the details, per-attempt and
 * summary tables, OnlineStudentAssignmentPaperId in the details, attempt and answer tables, and
 * TestCode in the details, question and summary tables. Any joins therefore match on these values
 * rather than on declared foreign keys.
 */
package com.quanenia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the assessment database of the dynamic tests (DynamicTestDataManager). The tables hold
 * the assigned tests, their attempts, the questions and the answers given.
 */
public class DynamicTestDbHelper extends SQLiteOpenHelper {
    /**
     * Only the name and version 1 are stored here; the file is opened, and onCreate run if needed,
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    public DynamicTestDbHelper(Context context, String dbFile) {
        super(context, dbFile, null, 1);
    }

    /**
     * Counts such as TotalQuestion and SkipQuestionCount are TEXT, so ORDER BY or MAX on them
     * compares strings: '9' sorts after '10'. LastAttemptNumber, Isdelete and the two download
     * flags read 0 when an insert leaves them out.
     */
    private final String CREATE_DYNAMIC_TEST_DETAILS = "CREATE TABLE IF NOT EXISTS DynamicTestDetails" +
            "(OnlineStudentAssignmentId INTEGER, TestId TEXT, OnlineAssignTestId TEXT, StudentUserCode TEXT, " +
            "TestActualDuration INTEGER, TestAttemptedDuration TEXT, TestTotalMarks TEXT, MarksObtained REAL, " +
            "TotalQuestion TEXT, SkipQuestionCount TEXT, RightAnswerCount TEXT, IncorrectAnswerCount TEXT, " +
            "TestAttemptedDate TEXT, TestCompletedDate TEXT, TestCode TEXT, TestName TEXT, AssignTestDescription TEXT, " +
            "SubjectCode TEXT, SubjectName TEXT, ChapterCode TEXT, TestAssignStartDate TEXT, StartDate TEXT, " +
            "Starttime TEXT, TestAssignEndDate TEXT, EndDate TEXT, Endtime TEXT, NoOfAttempt INTEGER, TestPaperId INTEGER, " +
            "TestCategoryId TEXT, TestCategoryName TEXT, PaperId TEXT, ProductCode TEXT, IsDemo INTEGER, " +
            "IsShowFeedback INTEGER, IsShowSolutionImmediate INTEGER, AppliedTemplate INTEGER, " +
            "IsShowSolutionAfterTest INTEGER, IsTestResume INTEGER, OnlineStudentAssignmentPaperId TEXT, Active INTEGER, " +
            "LastAttemptNumber INTEGER DEFAULT 0, SolutionActive INTEGER, Firstattempt TEXT, Lastattempt TEXT, " +
            "Bestattempt TEXT, Isdelete INTEGER DEFAULT 0, IsShowEOMR INTEGER, IsShowQuestionInSinglePage INTEGER, " +
            "IsQuestionRandom INTEGER, IsViewSolution INTEGER, ViewSolution TEXT, IsViewReport INTEGER, ViewReport TEXT, " +
            "IsViewDiagnostic INTEGER, ViewDiagnostic TEXT, IsEmailDiagnostic INTEGER, EmailDiagnostic TEXT, " +
            "IsDownloadDiagnostic INTEGER, DownloadDiagnostic TEXT, TestStatus TEXT, IsDownloadQuestions INTEGER DEFAULT 0, " +
            "IsDownloadPdf INTEGER DEFAULT 0, SubjPaper TEXT, SubjSolution TEXT);";

    /**
     * A new attempt row that omits IsStarted, IsTestSubmitted and IsSync reads as not started, not
     * submitted and not synced. MarksObtained is TEXT here but REAL in DynamicTestDetails, so
     * sorting by it is lexical here and numeric there.
     */
    private final String CREATE_DYNAMIC_TEST_INDIVIDUAL_DETAILS = "CREATE TABLE IF NOT EXISTS DynamicTestIndividualDetails" +
            "(DeviceUniqueID TEXT, OnlineStudentAssignmentPaperId TEXT, OnlineStudentAssignmentId INTEGER, " +
            "TestPaperId INTEGER, AttemptNumber INTEGER, TotalMarks TEXT, MarksObtained TEXT, TotalQuestion TEXT, " +
            "SkipQuestionCount TEXT, RightAnswerCount TEXT, WrongAnswerCount TEXT, AttemptedDate TEXT, CompletedDate TEXT, " +
            "IsSolutionViewed INTEGER, IsTestSubmitted INTEGER DEFAULT 0, TestTime TEXT, TotalTimeConsume TEXT, " +
            "IsSync INTEGER DEFAULT 0, IsAutoSubmitted INTEGER, IsShowQuestionInSinglePage INTEGER, IsStarted INTEGER DEFAULT 0);";

    /**
     * None of these flag columns has a default, so a flag an insert omits is NULL rather than 0,
     * and a filter such as IsQuestionSkipped = 0 does not match that row. The column name
     * IsQuestonSubmitted must be written as spelled.
     */
    private final String CREATE_DYNAMIC_TEST_QUESTION_DETAILS = "CREATE TABLE IF NOT EXISTS DynamicTestQuestionDetails" +
            "(DeviceUniqueID TEXT, OnlineStudentAssignmentPaperId TEXT, PaperQuestionId INTEGER, PaperId INTEGER, " +
            "QuestionId INTEGER, PaperSectionId INTEGER, BonusMark TEXT, StudentAnswer TEXT, AnswerSelected TEXT, " +
            "TimeSpent INTEGER, IsQuestionSkipped INTEGER, AttemptedAnswer TEXT, IsAnsweredCorrect INTEGER, " +
            "QuestionMarks TEXT, QuestionMarksObtained TEXT, IsTextualSolnViewed INTEGER, IsAVSolnViewed INTEGER, " +
            "IsTATSolnViewed INTEGER, IsQuestonSubmitted INTEGER, CorrectToIncorrect INTEGER, IncorrectToCorrect INTEGER, " +
            "IncorrectToIncorrect INTEGER, CorrectToUnanswered INTEGER, InCorrectToUnanswered INTEGER, " +
            "MarkforReview INTEGER, AnsweredMarkedforReview INTEGER);";

    /**
     * Only isEncrypted has a default, 0. Rows carry both a TEXT QuestionCode and an INTEGER
     * QuestionID.
     */
    private final String CREATE_DYNAMIC_QUESTION_TABLE = "CREATE TABLE IF NOT EXISTS DynamicQuestionTable" +
            "(TestCode TEXT, QuestionCode TEXT, QuestionText TEXT, isEncrypted INTEGER DEFAULT 0, QuestionType TEXT, " +
            "Option1 TEXT, Option2 TEXT, Option3 TEXT, Option4 TEXT, Option5 TEXT, Option6 TEXT, AnswerText TEXT, " +
            "Explanation TEXT, ProductContentCodeAV TEXT, StartTime TEXT, EndTime TEXT, ParagraphText TEXT, " +
            "ParagraphCode TEXT, Instructions TEXT, MatchA TEXT, MatchB TEXT, MatchC TEXT, " +
            "DynamicQuestionOnlineassgnID INTEGER, IsTextualExpl INTEGER, IsAVExpl INTEGER, RightAns TEXT, WrongAns TEXT, " +
            "SkipMarks TEXT, DynamicQueSectionID INTEGER, DynamicQueSectionName TEXT, DynamicQueSectionSeq INTEGER, " +
            "DynamicQuestionNum INTEGER, QuestionID INTEGER, PaperQuestionID INTEGER, PaperID INTEGER, " +
            "DynamicQuestionFIBType INTEGER, OmrOptionCount INTEGER, OmrColumnACount INTEGER, OmrColumnBCount INTEGER, " +
            "OmrColumnCCount INTEGER);";

    /**
     * Each row pairs one question with a sequence number under one assignment, so an assignment
     * with 20 questions takes 20 rows.
     */
    private final String CREATE_DYNAMIC_TEST_RANDOM_SEQ = "CREATE TABLE IF NOT EXISTS DynamicTestRandomSeq" +
            "(RandomSeqUserAssignmentID INTEGER, RandomSeqQuestionID TEXT, RandomSeqNo INTEGER);";

    /**
     * AttemptCount and the mark columns are TEXT, with the same string ordering as in
     * DynamicTestDetails.
     */
    private final String CREATE_DYNAMIC_TEST_SUMMERY_DETAILS = "CREATE TABLE IF NOT EXISTS DynamicTestSummeryDetails" +
            "(OnlineStudentAssignmentId INTEGER, TestId TEXT, TestCode TEXT, TestName TEXT, OnlineAssignTestId TEXT, " +
            "StudentUserCode TEXT, ProductCode TEXT, TestActualDuration TEXT, TestTotalMarks TEXT, TotalQuestion TEXT, " +
            "FirstAttemptMarks TEXT, LastAttemptMarks TEXT, BestAttemptMarks TEXT, BestAttemptNumber TEXT, AttemptCount TEXT);";

    /**
     * Same three columns as the QuestionImageTable that CourseDatabaseHelper creates in the
     * product database.
     */
    private final String CREATE_QUESTION_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS QuestionImageTable" +
            "(QuestionCode TEXT, ImageName TEXT, DataUri TEXT);";

    private final String CREATE_USER_PRODUCT_DETAILS = "CREATE TABLE IF NOT EXISTS UserProductDetails" +
            "(UserCode TEXT, ProductCode TEXT, ProductName TEXT, ProductValidity TEXT, ProductType TEXT);";

    /**
     * No statement references another table, so these can run in any order. SQLiteOpenHelper wraps
     * onCreate in a transaction, so one failure rolls back all eight.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DYNAMIC_TEST_DETAILS);
        db.execSQL(CREATE_DYNAMIC_TEST_INDIVIDUAL_DETAILS);
        db.execSQL(CREATE_DYNAMIC_TEST_QUESTION_DETAILS);
        db.execSQL(CREATE_DYNAMIC_QUESTION_TABLE);
        db.execSQL(CREATE_DYNAMIC_TEST_RANDOM_SEQ);
        db.execSQL(CREATE_DYNAMIC_TEST_SUMMERY_DETAILS);
        db.execSQL(CREATE_QUESTION_IMAGE_TABLE);
        db.execSQL(CREATE_USER_PRODUCT_DETAILS);
    }

    /**
     * With the version fixed at 1 this never runs. If the version is raised, it runs and changes
     * nothing, so existing files keep their old tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
