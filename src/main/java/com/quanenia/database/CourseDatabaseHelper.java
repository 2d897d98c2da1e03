/*
 * Builds the product (course) database schema from a fixed list of 29 CREATE TABLE IF NOT EXISTS
 * statements, which createTables runs in array order and onCreate runs through SQLiteOpenHelper on
 * the first open of a file whose schema version is still 0. Only the two answer-sheet tables
 * declare a key, an AUTOINCREMENT integer; no other table has a primary key or unique constraint,
 * so the schema allows duplicate rows and any uniqueness rests on the code that writes them. The
 * IsSync, IsSynced and similarly named flag columns default to 0, so a row inserted without them
 * starts out as not synced. No statement declares a REFERENCES clause, so no table depends on
 * another.
 */
package com.quanenia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the product (course) database that SqliteDataStore reads and writes. The app normally
 * receives this file from the server or the SD card; the tables below are the ones the store's
 * SQL uses, so a missing file is created with an empty course. createTables is static so that a
 * server building the file (or a test) can lay out the same schema on any SQLiteDatabase.
 */
public class CourseDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Only the file name and version are recorded here; SQLiteOpenHelper opens or creates the file
     * lazily, on the first getReadableDatabase or getWritableDatabase call, so constructing a
     * helper does not touch the disk and cannot fail on a missing or damaged file.
     */
    public CourseDatabaseHelper(Context context, String dbFile) {
        // Null selects the default cursor factory. Version 1 is written into the file's
        // user_version once onCreate succeeds. A received file already at version 1 skips
        // onCreate, so tables it lacks are not added here. A file at version 0 goes through
        // onCreate, where IF NOT EXISTS keeps its existing tables and rows. A file carrying a
        // version above 1 reaches SQLiteOpenHelper's default onDowngrade, which throws when the
        // database is opened. Raising this number runs the empty onUpgrade and changes no tables.
        super(context, dbFile, null, 1);
    }

    /**
     * CREATE TABLE IF NOT EXISTS, so a received file that already holds these tables is left as
     * it is.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS ContentStructure(ProductContentCode TEXT, ProductContentName TEXT, " +
                    "ProductContentDisplayName TEXT, ProductContentDescription TEXT, CourseCode TEXT, SubjectCode TEXT, " +
                    "ChapterCode TEXT, TopicCode TEXT, SubTopicCode TEXT, ModuleCode TEXT, LessonPlanCode TEXT, " +
                    "ContentLocationCode TEXT, ContentLocationName TEXT, ContentTypeCode TEXT, ContentTypeName TEXT, " +
                    "ProductContentFileUrl TEXT, IsAssessment TEXT, TestCode TEXT, " +
                    "Dimension1 TEXT, Dimension1Unit TEXT, Dimension1Value TEXT, Dimension2 TEXT, Dimension2Unit TEXT, Dimension2Value TEXT, " +
                    "Dimension3 TEXT, Dimension3Unit TEXT, Dimension3Value TEXT, Dimension4 TEXT, Dimension4Unit TEXT, Dimension4Value TEXT, " +
                    "Dimension5 TEXT, Dimension5Unit TEXT, Dimension5Value TEXT, ModuleNo TEXT, ProductCode TEXT, ProductName TEXT, " +
                    "TestCategoryName TEXT, IsStantdardTest TEXT, IsDeleted TEXT, IsNew TEXT, ProductContentTotalRating TEXT, " +
                    "ProductContentAVChanged INTEGER DEFAULT 0, ProductContentDownloadState INTEGER DEFAULT 0, " +
                    "ProductContentVidPlayResumePos TEXT DEFAULT '0', ProductContentVidPlayResumeWindow INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Subject(SubjectCode TEXT, SubjectName TEXT, SubjectDisplayName TEXT, " +
                    "SubjectIconText TEXT, SubjectbgColor TEXT, SubjectSequenceNo INTEGER, IsDeleted TEXT, IsNew TEXT)",
            "CREATE TABLE IF NOT EXISTS Chapter(ChapterCode TEXT, ChapterName TEXT, ChapterDisplayName TEXT, " +
                    "ChapterSequenceNo INTEGER, IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS Topic(TopicCode TEXT, TopicName TEXT, TopicDisplayName TEXT, " +
                    "TopicSequenceNo INTEGER, IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS SubTopic(SubTopicCode TEXT, SubTopicName TEXT, SubTopicDisplayName TEXT, " +
                    "SubTopicSequenceNo INTEGER, IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS Module(ModuleCode TEXT, ModuleName TEXT, ModuleDisplayName TEXT, ModuleDesc TEXT, " +
                    "ModuleSequenceNo INTEGER, IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS LESSONPLAN(LessonPlanCode TEXT, LessonPlanName TEXT, LessonPlanDisplayName TEXT, " +
                    "LessonPlanDesc TEXT, IsEOC TEXT, IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS CustomLessonPlan(LPCode TEXT, LPName TEXT, LPDisplayName TEXT, LPDescription TEXT, " +
                    "ModuleJSON TEXT)",
            "CREATE TABLE IF NOT EXISTS ChapterActivation(UserCode TEXT, ProductCode TEXT, ChapterCode TEXT, Status INTEGER)",
            "CREATE TABLE IF NOT EXISTS TimeTable(TimeTableId TEXT, LectureCode TEXT, ChapterCode TEXT, StartTime TEXT, " +
                    "StopTime TEXT, SubjectCode TEXT, TopicCode TEXT, SubTopicCode TEXT, TeacherCode TEXT, TeacherName TEXT, " +
                    "LessonPlanCode TEXT, IsCancelled TEXT, IsDeleted TEXT)",
            "CREATE TABLE IF NOT EXISTS StudentLectureAttendanceDetails(StudentLectureAttendanceDetailsId TEXT, " +
                    "StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, LectureDetailsCode TEXT, Status TEXT, InTime TEXT, " +
                    "OutTime TEXT, ReasonCode TEXT, Reason TEXT, CreatedOn TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Test(TestCode TEXT, TestName TEXT, TestTypeCode TEXT, TestTypeName TEXT, " +
                    "TestCategoryCode TEXT, DifficultyLevel TEXT, TestDirections TEXT, PaperCode TEXT, PaperName TEXT, " +
                    "PaperTotalDuration TEXT, PaperTotalQuestion TEXT, PaperTotalMarks TEXT, Instructions TEXT, " +
                    "PaperQuestionCode TEXT, PQMarks TEXT, SubjectiveTestHtml TEXT, IsTextSolution TEXT, IsAVSolution TEXT, " +
                    "IsDeleted TEXT, TestUpdateStatus INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Question(QuestionCode TEXT, QuestionText TEXT, QuestionType TEXT, Option1 TEXT, " +
                    "Option2 TEXT, Option3 TEXT, Option4 TEXT, Option5 TEXT, Option6 TEXT, RightAns TEXT, WrongAns TEXT, " +
                    "SkipMarks TEXT, ParagraphText TEXT, IsTextualExpl INTEGER, IsAVExpl INTEGER, AnswerText TEXT, " +
                    "Explanation TEXT, ProductContentCodeAV TEXT, ProductContentCodeTAT TEXT, StartTime TEXT, EndTime TEXT, " +
                    "Instructions TEXT, MatchA TEXT, MatchB TEXT, MatchC TEXT)",
            "CREATE TABLE IF NOT EXISTS QuestionImageTable(QuestionCode TEXT, ImageName TEXT, DataUri TEXT)",
            "CREATE TABLE IF NOT EXISTS TestScoreIndividualDetails(TestScoreIndividualDetailsId TEXT, ProductContentCode TEXT, " +
                    "TestTypeCode TEXT, StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, TestCode TEXT, " +
                    "TestActualDuration TEXT, TestAttemptedDuration TEXT, TestTotalMarks TEXT, MarksObtained REAL, " +
                    "TotalQuestion TEXT, SkipQuestionCount TEXT, RightAnswerCount TEXT, WrongAnswerCount TEXT, Percentage TEXT, " +
                    "AttemptedTestDate TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS TestScoreSummaryDetails(TestScoreSummaryDetailsId TEXT, ProductContentCode TEXT, " +
                    "StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, TestCode TEXT, TestTypeCode TEXT, " +
                    "TestActualDuration TEXT, TestTotalAttemptedDuration TEXT, TestTotalMarks TEXT, TotalMarksObtained TEXT, " +
                    "TestAttemptedCount TEXT, TestTotalQuestion TEXT, TotalSkipQuestionCount TEXT, TotalRightAnswerCount TEXT, " +
                    "TotalWrongAnswerCount TEXT, FirstAttemptMarksObtained TEXT, FirstTestScoreIndividualDetailsId TEXT, " +
                    "LastTestScoreIndividualDetailsId TEXT, TestBestScoreObtained TEXT, TimeTableId TEXT, TestStatus TEXT, " +
                    "SolutionStatus TEXT, IsSolutionViewed TEXT, ContentAccessCount TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOMTestResultDetails(EOMTestResultDetailsId TEXT, EOMTestScoreIndividualDetailsId TEXT, " +
                    "StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, ProductContentCode TEXT, TestCode TEXT, " +
                    "QuestionCode TEXT, IsQuestionSkipped TEXT, IsAnsweredCorrect TEXT, AttemptedAnswer TEXT, QuestionMarks TEXT, " +
                    "QuestionMarksObtained TEXT, QuestionDuration TEXT, AnswerOrderSeq TEXT, AttemptedTestDate TEXT, " +
                    "IsAVSolnViewed TEXT, IsTextualSolnViewed TEXT, IsTATSolnViewed TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOLObjTestResultDetails(EOLObjTestResultDetailsId TEXT, EOLObjTestScoreIndividualDetailsId TEXT, " +
                    "StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, ProductContentCode TEXT, TestCode TEXT, " +
                    "QuestionCode TEXT, IsQuestionSkipped TEXT, IsAnsweredCorrect TEXT, AttemptedAnswer TEXT, QuestionMarks TEXT, " +
                    "QuestionMarksObtained TEXT, QuestionDuration TEXT, AnswerOrderSeq TEXT, AttemptedTestDate TEXT, " +
                    "IsAVSolnViewed TEXT, IsTextualSolnViewed TEXT, IsTATSolnViewed TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOCObjTestResultDetails(EOCObjTestResultDetailsId TEXT, EOCObjTestScoreIndividualDetailsId TEXT, " +
                    "StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, ProductContentCode TEXT, TestCode TEXT, " +
                    "QuestionCode TEXT, IsQuestionSkipped TEXT, IsAnsweredCorrect TEXT, AttemptedAnswer TEXT, QuestionMarks TEXT, " +
                    "QuestionMarksObtained TEXT, QuestionDuration TEXT, AnswerOrderSeq TEXT, AttemptedTestDate TEXT, " +
                    "IsAVSolnViewed TEXT, IsTextualSolnViewed TEXT, IsTATSolnViewed TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS SubjectiveTestScoreSummaryDetails(SubjPaperCorrectionSummaryId TEXT, TestCode TEXT, " +
                    "TestTypeCode TEXT, StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, " +
                    "ProductContentCode TEXT, SubmissionDate TEXT, CorrectionStartup TEXT, TotalPaperMark TEXT, " +
                    "TotalMarksScored TEXT, CorrectBy TEXT, CorrectionDate TEXT, CorrectionDetails TEXT, CreatedOn TEXT, " +
                    "CreatedBy TEXT, ModifiedOn TEXT, ModifiedBy TEXT, IsDeleted INTEGER, IsSynced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOLSubjAnswersheetDetails(EOLSubjPaperCorrectionAnswersheetId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SubjPaperCorrectionSummaryId TEXT, SubjAnswersheetServerId TEXT, AnswersheetImagePath TEXT, " +
                    "AnswersheetImageName TEXT, CorrectionDetails TEXT, SheetSequenceNo TEXT, SheetSequenceName TEXT, " +
                    "TestCode TEXT, TestTypeCode TEXT, CreatedOn TEXT, CreatedBy TEXT, ModifiedOn TEXT, ModifiedBy TEXT, " +
                    "IsDeleted INTEGER, IsSynced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS EOCSubAnswersheetDetails(EOCSubjPaperCorrectionAnswersheetId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SubjPaperCorrectionSummaryId TEXT, SubjAnswersheetServerId TEXT, AnswersheetImagePath TEXT, " +
                    "AnswersheetImageName TEXT, CorrectionDetails TEXT, SheetSequenceNo TEXT, SheetSequenceName TEXT, " +
                    "TestCode TEXT, TestTypeCode TEXT, CreatedOn TEXT, CreatedBy TEXT, ModifiedOn TEXT, ModifiedBy TEXT, " +
                    "IsDeleted INTEGER, IsSynced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS StudentContentActivityIndividualDetails(StudentContentActivityIndividualId TEXT, " +
                    "StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, ProductContentCode TEXT, " +
                    "AccessDateTime TEXT, AccessDuration TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS StudentContentActivitySummaryDetails(StudentContentActivitySummaryId TEXT, " +
                    "StudentUserCode TEXT, CenterCode TEXT, BatchCode TEXT, ProductCode TEXT, ProductContentCode TEXT, " +
                    "ContentAccessCount TEXT, ContentStatus TEXT, FirstAccessDuration TEXT, LastAccessDuration TEXT, " +
                    "Rating TEXT, isRatingSync INTEGER DEFAULT 0, VNotesData TEXT, IsSync INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS VNote(VNoteID TEXT, VNoteText TEXT, VnoteDatetime TEXT, VnoteSeekBarProgress TEXT, " +
                    "VnoteProductContentCode TEXT, VnoteImportant INTEGER, VnotePosition TEXT, VNoteTotalDuraton TEXT, " +
                    "VnoteMode TEXT, VnoteUserCode TEXT, VnoteIsSynced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS Revision(ProductContentCode TEXT, RevisionName TEXT, SubjectCode TEXT, ThumbPath TEXT, " +
                    "UserCode TEXT, Sequence INTEGER)",
            "CREATE TABLE IF NOT EXISTS HtmlContents(ProductContentCode TEXT, HtmlContent TEXT)",
            "CREATE TABLE IF NOT EXISTS Gamification(GamificationSessionID TEXT, GamificationEventSeq INTEGER, " +
                    "GamificationEventName TEXT, GamificationUserCode TEXT, GamificationProductCode TEXT, " +
                    "GamificationSubjectCode TEXT, GamificationChapterCode TEXT, GamificationModuleCode TEXT, " +
                    "GamificationProductContentCode TEXT, GamificationEventTimespent INTEGER, GamificationEventTotalTime INTEGER, " +
                    "GamificationSessionTimespent INTEGER, GamificationRating INTEGER, GamificationTestScore TEXT, " +
                    "GamificationCreatedDateTime TEXT, GamificationIsSynced INTEGER DEFAULT 0)",
            "CREATE TABLE IF NOT EXISTS DatabaseVersion(DBVersion TEXT, DBDelimeter TEXT)"
    };

    /**
     * Lays out the product schema on db. Callable without a Context, for example on a file
     * opened with SQLiteDatabase.openOrCreateDatabase.
     */
    public static void createTables(SQLiteDatabase db) {
        // Each array element is a single statement with no trailing separator, which is what
        // execSQL accepts. Because no statement references another table, the order of the array
        // can change without breaking creation. When this runs from onCreate, the transaction
        // SQLiteOpenHelper opens around onCreate covers the whole loop, so a failing statement
        // rolls back every table created before it. Called directly on some other SQLiteDatabase,
        // there is no such transaction and the earlier tables remain.
        for (String createTable : CREATE_TABLES) {
            // A statement that fails, for example on a database opened read-only, throws
            // SQLException and stops the loop. An existing table of the same name but with other
            // columns is not an error, because IF NOT EXISTS checks only the name. For example, an
            // older ContentStructure lacking ProductContentDownloadState is left as it is, and no
            // column is added.
            db.execSQL(createTable);
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the file's version is 0. That covers a new file or a
     * received file whose version was never set, and it happens inside the helper's transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Delegating to the static method keeps the schema that a helper creates identical to the
        // one createTables lays out on a database opened without a helper.
        createTables(db);
    }

    /**
     * Columns added in later app versions are added by the launcher through addColumnIfMissing,
     * so there is nothing to do here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
