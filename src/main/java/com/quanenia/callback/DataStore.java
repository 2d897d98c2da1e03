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

/**
 * Local persistence for test papers, answer sheets, content, schedules, activity and sync flags.
 */
public interface DataStore {

    /**
     * Returns a long, while saveAnswerSheetBatch returns a String.
     */
    long saveAnswerSheet(AnswerSheet answerSheet);

    String saveAnswerSheetBatch(AnswerSheetBatch elem);

    /**
     * The test paper id is an int here but a String in getProductGroups, and isTest is an int
     * there but a boolean in getSubjects.
     */
    ArrayList<LectureSchedule> getLectureSchedules(String userCode, int testPaperId);

    ArrayList<Subject> getSubjects(String productCode, String subjectCode, boolean isTest);

    ArrayList<ProductGroup> getProductGroups(String userCode, String testPaperId, String mode, int isTest);

    ArrayList<ModuleContent> getModuleContents(String productCode, String subjectCode, String batchCode, String chapterCode, String moduleCode);


    ArrayList<Chapter> getChapters(String userCode, String productCode);

    ArrayList<ContentItem> getContentItems(String userCode, String productCode, String subjectCode, String productGroup, String chapterCode, String moduleCode);

    /**
     * Takes the list to filter as an argument.
     */
    ArrayList<ContentItem> filterContentItems(String userCode, AppScreen screen, String productCode, String subjectCode, String chapterCode, ArrayList<ContentItem> items);

    void clearTestData();


    void updateSyncStatus(int status, String userCode);

    void updateAnswerSheetBatch(AnswerSheetBatch elem, boolean synced);


    void saveTestPaper(TestPaper elem);

    void saveTestResult(TestResult result);

    void saveTestResultForCode(TestResult testResultObj, String userCode);

    void saveChapterProgress(String testPaperId, String pendingCount, String scheduledCount);

    void updateAttachmentStatus(String downloadID, String downloadLength, String attachmentName, String attachmentsDownloaded);

    /**
     * Every score, duration and level is passed as a String; only attemptNumber is an int. The
     * arguments are positional, so a swap still compiles.
     */
    void saveTestAttempt(String paperId, String centerCode, String batchCode, String userCode, String scheduledDate, String courseCode, String testDuration, String difficultyLevel, String maxScore, String mdTotalScored, String attemptsDeducted, int attemptNumber);

    void saveDataRows(ArrayList<String[]> rows);

    /**
     * This overload also takes a subject and product code; the other takes only the rows.
     */
    void saveDataRows(ArrayList<String[]> rows, String subjectCode, String productCode);

    boolean updateRevisionContent(RevisionContent revisionContent, String sectionCode);

    boolean saveAnswerSheetItem(AnswerSheetItem answerSheetItem);

    boolean saveUserActivity(UserActivity userActivity, int sessionTime);

    boolean updateUserActivity(UserActivity userActivity, String productCode, String userCode);

    boolean saveStudyEvent(StudyEvent event);

    boolean saveContentUpdate(ContentUpdate contentUpdate);

    boolean hasRecord(String value);

    boolean updateFileSize(String fileName, long fileSize, int downloadStatus);

    boolean saveLectureSchedules(ArrayList<LectureSchedule> lectureSchedules, ArrayList<LessonPlan> lessonPlans);

    boolean saveVNote(VNote vNote, String userCode, String methodType);

    /**
     * This overload needs user, course and product codes; the one-argument overload below looks up
     * by paper id only.
     */
    TestPaper getTestPaper(String paperId, String userCode, String courseCode, String productCode);

    String getCurrentUserCode();

    String getValueByIndex(String index, int flag);

    String getStringValue(String col1, String col2);

    ArrayList<ContentItem> getContentItemsByCode(String code);

    ArrayList<Topic> getTopics(String userCode, String productCode, String chapterCode);

    ArrayList<TestResultVo> getTestResults(String productCode, String userCode, String productGroup, String chapterCode, String status);

    void updateTestPaper(TestPaper testPaper);

    void updateTestPapers(ArrayList<TestPaper> testPaper);

    void saveChapters(ArrayList<Chapter> chapter, String userCode, String productCode);

    int countRecords(String courseId, String productCode, String subjectCode, String batchCode);

    String getActiveUserCode();

    ArrayList<ContentItem> getContentItemsByType(String userCode);

    ArrayList<UserActivity> getUserActivities(String productCode, String userCode);

    ArrayList<ContentItem> getContentItemsByProduct(String code, String productCode, String status1);

    void updateContentStatus(String code, String code1, String code2, String code3, String code4);

    void saveQuestionAttempts(ArrayList<QuestionAttempt> questionAttempts);

    boolean updateSyncFlag(String userCode, int assignment);

    ArrayList<QuestionAttempt> getQuestionAttempts(String userCode);

    /**
     * Same name as the five-argument getTestResults, but this one returns TestResult rather than
     * TestResultVo.
     */
    ArrayList<TestResult> getTestResults(String attemptCount, String syncFlag);

    /**
     * Paper id comes first here, but second in the two-argument overload below.
     */
    ArrayList<AnswerSheet> getAnswerSheets(String paperId, String userCode, String syncFlagSynced);

    ArrayList<Chapter> getChapters(String code, String code1, String code2, String code3);

    void saveQuestionImages(ArrayList<QuestionImage> questionImages);

    LectureSchedule getLectureSchedule(String code);

    String getValueByCodes(String userCode, String testCode, String paperId, String rank);

    ArrayList<LectureAttendance> getLectureAttendance(String syncFlagNotSynced, String syncFlagSynced);

    void updateTestStatus(String totalScored, String correctAnswer, String paperId);

    TestPaper getTestPaper(String paperId);

    String getStringByCodes(String productCode, String sectionId, String attemptedQuestion, String sectionCode);

    ArrayList<AnswerSheetBatch> getAnswerSheetBatches(String syncFlagSynced, String codeKey);

    void deleteAnswerSheet(String userCode, String productCode, String sectionCode);

    float getPercentage(String sectionId, String userCode, String productCode);

    String getValueByCode(String sectionIndex);

    ArrayList<AnswerSheet> getAnswerSheets(String status, String paperId);

    void updateTestResultStatus(String testCode, String testPaperId, String attempNumber, String userCode);

    /**
     * Returns a boxed Boolean, so unboxing a null result throws NullPointerException.
     */
    Boolean isRecordPresent(String remarks, String scheduledDate);

    ArrayList<VNote> getVNotes(String Contenttype);

    /**
     * Boxed like isRecordPresent, so a null result cannot be unboxed safely.
     */
    Boolean isContentPresent(String userCode, String contentCode);

    String getLastValue(String lastRowID);

    AnswerSheetBatch getAnswerSheetBatch(String userCode, String batchCode);

    ArrayList<AnswerSheetItem> getAnswerSheetItems(String userCode);

    /**
     * This overload matches by user only; the one above also takes a batch code.
     */
    AnswerSheetBatch getAnswerSheetBatch(String userCode);

    ArrayList<Boolean> getCheckedStatuses(String userCode, String testPaperId);

    ContentItem getContentItem(String topicCode, String userCode);

    void deleteByCode(String userCode);

    ArrayList<RevisionContent> getRevisionContents(String productCode, String sectionCode);

    void deleteContent(String elem);

    String getValueForKey(String key);


    void updateValue(String value, String elem);


    ArrayList<VideoContent> getVideoContents(String productCode, String subjectCode);

    boolean hasUnsyncedRecords(String userCode);

    /**
     * Adds a video id filter to the single-argument getVNotes.
     */
    ArrayList<VNote> getVNotes(String Contenttype, String videoId);

    void markSynced(String col);

    void deleteRecord(String elem);

    String[] getCodeArray(String testCode);

    String[] getNameArray(String testCode);

    void resetStatus(String code);

    ArrayList<Boolean> getFlags(String code);

    ArrayList<StudyEvent> getStudyEvents(String userCode);

    String[] getCodes(String code);

    String getCode(String testCode);
}
