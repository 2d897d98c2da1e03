/*
 * Declares the local database operations behind content, tests, attendance, revisions, notes and
 * user activity. Reads return model lists or single values looked up by codes, and writes save,
 * update, flag as synced or delete rows. Every method returns its result directly, with no
 * listener parameter, unlike AsyncDataService. Many names are overloaded with different String
 * parameters, so the argument count and types decide which lookup is used. Reads of unsynced rows
 * sit beside the sync markers markSynced, markVNoteSynced and updateTestResultSync.
 */
package com.quanenia.callback;

import com.quanenia.model.AnswerSheet;
import com.quanenia.model.AnswerSheetBatch;
import com.quanenia.model.AnswerSheetItem;
import com.quanenia.model.Chapter;
import com.quanenia.model.ContentItem;
import com.quanenia.model.ContentUpdate;
import com.quanenia.model.LectureAttendance;
import com.quanenia.model.LectureSchedule;
import com.quanenia.model.LessonPlan;
import com.quanenia.model.ModuleContent;
import com.quanenia.model.ProductGroup;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.QuestionImage;
import com.quanenia.model.RevisionContent;
import com.quanenia.model.StudyEvent;
import com.quanenia.model.Subject;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;
import com.quanenia.model.TestResultVo;
import com.quanenia.model.Topic;
import com.quanenia.model.UserActivity;
import com.quanenia.model.VideoContent;
import lorritra.model.VNote;
import lorritra.lorritra.AppScreen;

import java.util.ArrayList;

public interface DataStore {

    /**
     * Returns a long, while saveSubjectiveSummary returns a String.
     */
    long saveAnswerSheet(AnswerSheet answerSheet);

    String saveSubjectiveSummary(AnswerSheetBatch batchDetails);

    ArrayList<LectureSchedule> getLectureSchedules(String date, int dayType);

    ArrayList<Subject> getSubjects(String subjectCodes, String studentUserCode, boolean isNeededCompletionStatus);

    /**
     * courseMode is the only argument that is not a String. The date range is two Strings, so
     * their format rests with the caller.
     */
    ArrayList<ProductGroup> getTests(String userCode, String dateFrom, String dateTo, int courseMode);

    /**
     * This five-String overload returns ModuleContent. The three-argument one returns ContentItem
     * and the two-argument one returns VideoContent, so changing the number of arguments changes
     * the element type.
     */
    ArrayList<ModuleContent> getModuleContents(String chapterCode, String topicCode, String subtopicCode, String level, String studentUserCode);


    /**
     * The two Strings select chapters by exam type and product. The four-String overload filters
     * by subject, student and a date range instead.
     */
    ArrayList<Chapter> getChapters(String examType, String productCode);

    /**
     * This is the six-String overload; getContentItems(moduleCode) takes only the module code.
     */
    ArrayList<ContentItem> getContentItems(String chapterCode, String contentType, String moduleCode, String studentUserCode, String centerCode, String batchCode);

    /**
     * Takes an existing ContentItem list as its last argument and returns a list of the same type.
     * The schedule type comes from AppScreen.ScheduleType rather than a String.
     */
    ArrayList<ContentItem> getContentStructures(String lessonPlanCode, AppScreen.ScheduleType appScreen, String centerCode, String language, String userCode, ArrayList<ContentItem> contentStructures);

    void release();


    void updateRevisionSequence(int seq, String productContentCode);

    void updateCorrectionDetails(AnswerSheetBatch answerSheetBatch, boolean correctByMe);


    void saveTestPaper(TestPaper paper);

    /**
     * saveTestResult is overloaded: this version takes a TestResult, the one further down takes a
     * TestPaper, and saveTestResults takes a list of TestPaper.
     */
    void saveTestResult(TestResult result);

    void updateTestResultSync(TestResult testResult, String testSummaryId);

    /**
     * Table, column and type are all Strings, so a schema change made through here depends on the
     * caller passing valid names.
     */
    void addColumnIfMissing(String tableName, String columnName, String columnDataType);

    void saveContentRating(String productCode, String productContentCode, String userRating, String userCode);

    /**
     * Every field is passed as a String; only IsSync is an int. The arguments are positional, so
     * a swap still compiles.
     */
    void insertLectureAttendance(String strStudentLectureAttendanceDetailsId, String strStudentUserCode, String strLectureDetailsCode, String strStatus, String strInTime, String strOutTime, String strReasonCode, String strReason, String strCreatedOn, String strCenterCode, String strBatchCode, int IsSync);

    /**
     * Rows arrive as String arrays, so the order of fields inside each array is an unchecked
     * contract with the implementation; insertTestSummaryDetails works the same way.
     */
    void updateContentRatings(ArrayList<String[]> ratings);

    void insertTestSummaryDetails(ArrayList<String[]> statusList, String studentID, String productCode);

    /**
     * These writers report their outcome as a boolean, whereas most save and update methods above
     * return void.
     */
    boolean saveRevision(RevisionContent revisionContentObj, String userCode);

    boolean deleteSubjectiveAnswersheets(AnswerSheetItem answerSheetItems);

    boolean saveUserActivity(UserActivity userActivity, int isSync);

    boolean updateUserActivity(UserActivity userActivity, String notesCount, String videoNotes);

    boolean saveGamificationEvent(StudyEvent studyEvent);

    boolean saveContentUpdate(ContentUpdate contentUpdate);

    boolean hasContentStructure(String strProductCode);

    boolean saveVideoResumePosition(String productContentCode, long position, int window);

    boolean saveLectureSchedules(ArrayList<LectureSchedule> lectureSchedules, ArrayList<LessonPlan> lessonPlans);

    boolean saveVNote(VNote vNote, String currentUser, String productCode);

    TestPaper getTestQuestions(String Code, String indivId, String selQCodes, String testType);

    String getDatabaseVersion();

    String getStopTime(String startTime, int scheduleType);

    String getTestScoreSummary(String subjectCode, String userCode);

    ArrayList<ContentItem> getContentItems(String moduleCode);

    ArrayList<Topic> getTopics(String chapterCode, String subjectCode, String productCode);

    /**
     * This five-argument overload returns TestResultVo, while getTestResults(userCode,
     * testCodeForSync) returns TestResult.
     */
    ArrayList<TestResultVo> getTestResults(String subjectCode, String chapterCode, String userCode, String startDate, String endDate);

    void saveTestResult(TestPaper testPaper);

    void saveTestResults(ArrayList<TestPaper> list);

    void saveChapterActivations(ArrayList<Chapter> list, String userCode, String productCode);

    int getContentAccessCount(String productContentCode, String studentUserCode, String batchCode, String centerCode);

    String getDbDelimiter();

    ArrayList<ContentItem> getSubjectContents(String subjectCode);

    ArrayList<UserActivity> getUnsyncedActivities(String profileId, String refId);

    ArrayList<ContentItem> getModuleContents(String moduleCode, String contentTypeCode, String studentUserCode);

    /**
     * A generic single-column update: table, id column, row id, column and value are all Strings
     * in that order, so a swap still compiles.
     */
    void updateContentField(String tableName, String idField, String docid, String columnName, String columnValue);

    void saveQuestionAttempts(ArrayList<QuestionAttempt> questionAttempts);

    boolean updateDownloadState(String productContentCode, int downloadState);

    ArrayList<QuestionAttempt> getQuestionsByCodes(String questionCodes);

    ArrayList<TestResult> getTestResults(String userCode, String testCodeForSync);

    ArrayList<AnswerSheet> getAnswerSheets(String testTypeCode, String testCode, String studentUserCode);

    ArrayList<Chapter> getChapters(String subjectCode, String studentCode, String fromDate, String toDate);

    void saveQuestionImages(ArrayList<QuestionImage> questionImages);

    /**
     * Overloaded by arity: a single lecture code returns one LectureSchedule, and a user code plus
     * lecture code returns a LectureAttendance list.
     */
    LectureSchedule getLectureAttendance(String lectureCode);

    String updateSummaryId(String serverSummaryId, String moduleCode, String contentTypeCode, String studentUsercode);

    ArrayList<LectureAttendance> getLectureAttendance(String userCode, String lectureCode);

    void markSolutionViewed(String studentCode, String productcontentCode, String contentType);

    TestPaper getTestPaper(String testCode);

    String updateAnswersheetServerId(String paperId, String answersheetId, String answersheetServerId, String testTypeCode);

    ArrayList<AnswerSheetBatch> getUnsyncedSubjectiveScores(String studentUserCode, String productContentCode);

    void updateLectureAttendanceOutTime(String lectureCode, String outTime, String studentUserCode);

    float readFloatValue(String productContentTypeCode, String studentCode, String coursePlannerCode);

    String getContentFileUrl(String productContentCode);

    ArrayList<AnswerSheet> getUnsyncedAnswersheets(String testTypeCode, String subjPaperCorrectionSummaryId);

    /**
     * Like updateContentField, it takes the table and column names as Strings, so one call can
     * flag a row as synced in any table.
     */
    void markSynced(String table, String rowIdColumn, String rowId, String isSyncedColumn);

    Boolean hasAnswersheetServerId(String subjPaperCorrectionSummaryId, String testTypeCode);

    ArrayList<VNote> getContentNotes(String studentUserCode);

    /**
     * Boxed like hasAnswersheetServerId, so a null result cannot be unboxed safely.
     */
    Boolean hasSyncedPaperCorrection(String testCode, String studentUserCode);

    String getTimeTableId(String contentCode);

    AnswerSheetBatch getAnswerSheetBatch(String testCode, String studentUserCode);

    ArrayList<AnswerSheetItem> getSyncedScoreSummaries(String studentUserCode);

    /**
     * This overload matches by summary id; the one above takes a test code and a student.
     */
    AnswerSheetBatch getAnswerSheetBatch(String summaryId);

    /**
     * Returns the flags as a list, so each flag's meaning depends on its position;
     * getChapterContentTypeFlags does the same.
     */
    ArrayList<Boolean> getUnsyncedRecordFlags(String studentUserCode, String batchCode);

    ContentItem getContentItem(String testCode, String userCode);

    void deleteCustomLessonPlan(String timeTableId);

    ArrayList<RevisionContent> getRevisions(String studentID, String subjectCode);

    void deleteTest(String testCode);

    String getHtmlContent(String productContentCode);


    void deleteRevision(String contentCode, String userCode);


    ArrayList<VideoContent> getModuleContents(String userCode, String subjectCode);

    boolean cleanStaleActivity(String appCurrentDate);

    ArrayList<VNote> getUnsyncedVNotes(String productContentCode, String studentCode);

    void markVNoteSynced(String vnoteCode);

    void deleteTimeTable(String timeTableId);

    /**
     * Returns a String array whose slots are fixed by position, as getChapterAndSubjectNames and
     * getProductContentTitles also do.
     */
    String[] getContentTypeCodes(String moduleCode);

    String[] getChapterAndSubjectNames(String chapterCode);

    void saveDatabaseVersion(String value);

    ArrayList<Boolean> getChapterContentTypeFlags(String chapterCode);

    ArrayList<StudyEvent> getUnsyncedGamifications(String userName);

    String[] getProductContentTitles(String productContentCode);

    String getSubjectiveTestHtml(String testCode);
}
