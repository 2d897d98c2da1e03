/*
 * Opens the product database P1.db through DataManager before each test and drives SqliteDataStore
 * the way the screens use it. It covers a course structure saved from a ContentUpdate, test
 * results saved and then marked synced, vNotes in their modes, lecture schedules read by date, and
 * the counted opening and closing of the shared connection. Course data comes from the COURSE JSON
 * parsed with Gson; the other records are built by helper methods. Read-backs go through the
 * store's getters or through raw queries on the connection that getDatabase returns.
 */
package com.quanenia.database2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.google.gson.Gson;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.Chapter;
import com.quanenia.model.ContentItem;
import com.quanenia.model.ContentUpdate;
import com.quanenia.model.LectureSchedule;
import com.quanenia.model.LessonPlan;
import com.quanenia.model.QuestionAttempt;
import com.quanenia.model.Subject;
import com.quanenia.model.TestPaper;
import com.quanenia.model.TestResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import lorritra.model.VNote;

/**
 * The product database as the screens and the sync reach it: through DataManager, on the schema
 * CourseDatabaseHelper lays out.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteDataStoreTest {

    /**
     * Three contents: PC1 and PC2 in Physics chapters CH1 and CH2, and PC3 in Chemistry CH3. Also
     * two subjects, three modules and one lesson plan LP1, with every del list empty. Chapters are
     * listed out of sequence: CH2 (sequence 2) comes before CH1 (sequence 1), and CH3 shares
     * sequence 1 with CH1 in another subject.
     */
    private static final String COURSE = "{\"add\":{"
            + "\"contentstructure\":["
            + "{\"pcc\":\"PC1\",\"pcdn\":\"Motion video\",\"subjc\":\"PHY\",\"chpc\":\"CH1\",\"mdlc\":\"M1\",\"ctypec\":\"01\",\"pcfileurl\":\"v1.mp4\",\"isdel\":\"false\"},"
            + "{\"pcc\":\"PC2\",\"pcdn\":\"Force video\",\"subjc\":\"PHY\",\"chpc\":\"CH2\",\"mdlc\":\"M2\",\"ctypec\":\"01\",\"pcfileurl\":\"v2.mp4\"},"
            + "{\"pcc\":\"PC3\",\"pcdn\":\"Atoms video\",\"subjc\":\"CHE\",\"chpc\":\"CH3\",\"mdlc\":\"M3\",\"ctypec\":\"01\",\"pcfileurl\":\"v3.mp4\"}],"
            + "\"subjects\":[{\"SubjectCode\":\"PHY\",\"SubjectName\":\"Physics\",\"SubjectDisplayName\":\"Physics\"},"
            + "{\"SubjectCode\":\"CHE\",\"SubjectName\":\"Chemistry\",\"SubjectDisplayName\":\"Chemistry\"}],"
            + "\"chapters\":[{\"ChapterCode\":\"CH2\",\"ChapterDisplayName\":\"Force\",\"ChapterSequenceNo\":\"2\"},"
            + "{\"ChapterCode\":\"CH1\",\"ChapterDisplayName\":\"Motion\",\"ChapterSequenceNo\":\"1\"},"
            + "{\"ChapterCode\":\"CH3\",\"ChapterDisplayName\":\"Atoms\",\"ChapterSequenceNo\":\"1\"}],"
            + "\"topics\":[],\"subTopics\":[],"
            + "\"modules\":[{\"ModuleCode\":\"M1\",\"ModuleDisplayName\":\"Kinematics\"},{\"ModuleCode\":\"M2\",\"ModuleDisplayName\":\"Laws\"},"
            + "{\"ModuleCode\":\"M3\",\"ModuleDisplayName\":\"Structure\"}],"
            + "\"lessonplan\":[{\"LessonPlanCode\":\"LP1\",\"LessonPlanName\":\"Motion 1\",\"LessonPlanDisplayName\":\"Motion, first class\"}]},"
            + "\"del\":{\"contentstructure\":[],\"subjects\":[],\"chapters\":[],\"topics\":[],\"subTopics\":[],\"modules\":[],\"lessonplan\":[]}}";

    private Context context;
    private SqliteDataStore store;

    @Before
    public void openProductDatabase() {
        context = RuntimeEnvironment.getApplication();
        // Every test works on the same database file name, P1.db.
        store = DataManager.getInstance(context).getDatabase("P1.db", true);
    }

    private void saveCourse() {
        // saveContentUpdate must report true, so the later reads never run on a course that was
        // only partly saved.
        assertTrue(store.saveContentUpdate(new Gson().fromJson(COURSE, ContentUpdate.class)));
    }

    @Test
    public void aProductsCourseStructureIsReadBackBySubjectAndChapter() {
        saveCourse();
        Chapter active = new Chapter();
        active.setChapterCode("CH1");
        // Activates only CH1 for user U1 in product P1, which is what leaves CH2 locked below.
        store.saveChapterActivations(new ArrayList<>(Arrays.asList(active)), "U1", "P1");

        // Asking for subject code PHY returns just that subject, not Chemistry.
        ArrayList<Subject> subjects = store.getSubjects("PHY", "U1", false);
        assertEquals(1, subjects.size());
        assertEquals("Physics", subjects.get(0).getSubjectDisplayName());

        // chapters of the subject in their sequence; only the activated one is unlocked
        ArrayList<Chapter> chapters = store.getChapters("U1", "PHY");
        // CH3 is left out as Chemistry, and Force follows Motion by sequence even though COURSE
        // lists it first.
        assertEquals(2, chapters.size());
        assertEquals("Motion", chapters.get(0).getChapterDisplayName());
        assertFalse(chapters.get(0).isLock());
        assertEquals("Force", chapters.get(1).getChapterDisplayName());
        assertTrue(chapters.get(1).isLock());

        // Filtering by chapter CH1, content type "01" and module M1 leaves only PC1.
        ArrayList<ContentItem> items = store.getContentItems("CH1", "01", "M1", "U1", "C1", "B1");
        assertEquals(1, items.size());
        assertEquals("PC1", items.get(0).getProductContentCode());
        assertEquals("v1.mp4", items.get(0).getProductContentFileUrl());
    }

    /**
     * Builds a one-question paper whose right answer is "B" and which is worth 4 marks; the
     * argument is the answer the student gave.
     */
    private TestPaper attempt(String answer) {
        QuestionAttempt question = new QuestionAttempt();
        question.setQuestionCode("Q1");
        question.setAnswerText("B");
        question.setAttemptedAns(answer);
        question.setQuestionmarks("4");
        question.setQuestionDuration(30);
        TestPaper paper = new TestPaper();
        paper.setTestCode("T1");
        paper.setTestTypeCode("02");
        paper.setStudentUserCode("U1");
        paper.setCenterCode("C1");
        paper.setBatchCode("B1");
        paper.setProductCode("P1");
        paper.setProductContentCode("PC9");
        paper.setPaperTotalMarks("4");
        paper.setObtainedMarks(4);
        paper.setTestAttemptDate("2024-05-06 10:00:00");
        paper.setQuestionList(new ArrayList<>(Arrays.asList(question)));
        return paper;
    }

    @Test
    public void aTestResultIsStoredUnsyncedThenMarkedSynced() {
        store.saveTestResult(attempt("B"));
        // Index 1 of the flag list turns true once a test result is saved, and false once it is
        // synced.
        assertTrue(store.getUnsyncedRecordFlags("U1", "B1").get(1));

        // With an empty second argument, the unsynced results of U1 come back, each with its
        // questions.
        ArrayList<TestResult> toSync = store.getTestResults("U1", "");
        assertEquals(1, toSync.size());
        TestResult result = toSync.get(0);
        assertEquals("T1", result.getTestCode());
        assertEquals(1, result.getQuestionList().size());
        // the right answer travels to the server as correct
        assertTrue(result.getQuestionList().get(0).isAnswerCorrect());

        // Marking the result synced with server id S-42 removes it from the unsynced list.
        store.updateTestResultSync(result, "S-42");
        assertTrue(store.getTestResults("U1", "").isEmpty());
        assertFalse(store.getUnsyncedRecordFlags("U1", "B1").get(1));
        // the summary now carries the id the server gave it
        Cursor summary = store.getDatabase(2).rawQuery(
                "select TestScoreSummaryDetailsId from TestScoreSummaryDetails where TestCode = ?", new String[]{"T1"});
        assertTrue(summary.moveToFirst());
        assertEquals("S-42", summary.getString(0));
        summary.close();
        // This close balances the getDatabase call above; opens and closes are counted, as the
        // last test shows.
        store.closeDatabase();
    }

    /**
     * Each mark goes to its own question, and the total is their sum as a float string: ("4","0")
     * gives "4.0", and ("0","1") gives "1.0".
     */
    private TestResult downloadedAttempt(String id, String... marks) {
        TestResult result = new TestResult();
        result.setTestType("02");
        result.setTestScoreIndividualID(id);
        result.setTestSummeryDetailID("S-" + id);
        result.setUserCode("U1");
        result.setCenterCode("C1");
        result.setBatchCode("B1");
        result.setProductCode("P1");
        result.setProductContentCode("PC8");
        result.setTestCode("T8");
        float total = 0;
        ArrayList<QuestionAttempt> questions = new ArrayList<>();
        for (int i = 0; i < marks.length; i++) {
            QuestionAttempt question = new QuestionAttempt();
            question.setQuestionActivityID(id + "-Q" + i);
            question.setQuestionCode("Q" + i);
            question.setQuestionMarksObtained(marks[i]);
            questions.add(question);
            total += Float.parseFloat(marks[i]);
        }
        result.setMarksObtained(String.valueOf(total));
        result.setQuestionList(questions);
        return result;
    }

    @Test
    public void aSecondDownloadedAttemptIsStoredWithItsOwnMarks() {
        store.saveTestResult(downloadedAttempt("I1", "4", "0"));
        store.saveTestResult(downloadedAttempt("I2", "0", "1"));

        Cursor summary = store.getDatabase(2).rawQuery(
                "select TotalMarksObtained, TestBestScoreObtained, TestAttemptedCount from TestScoreSummaryDetails where TestCode = ?", new String[]{"T8"});
        assertTrue(summary.moveToFirst());
        // After I1 (4.0) and then I2 (1.0), the total holds the latest attempt, the best score
        // holds the higher mark, and the count is 2.
        assertEquals("1.0 4.0 2", summary.getString(0) + " " + summary.getString(1) + " " + summary.getString(2));
        summary.close();
        // each question row keeps its own marks, not the whole test's
        Cursor questions = store.getDatabase(2).rawQuery(
                "select QuestionMarksObtained from EOMTestResultDetails where EOMTestScoreIndividualDetailsId = ? order by QuestionCode", new String[]{"I2"});
        assertTrue(questions.moveToFirst());
        assertEquals("0", questions.getString(0));
        assertTrue(questions.moveToNext());
        assertEquals("1", questions.getString(0));
        questions.close();
        // Two closes match the two getDatabase(2) calls above, so the counted connection is fully
        // closed.
        store.closeDatabase();
        store.closeDatabase();
    }

    /**
     * Every note belongs to content PC1, the video of module M1 in COURSE.
     */
    private VNote note(String id, String mode) {
        VNote note = new VNote();
        note.setNoteId(id);
        note.setText("note " + id);
        note.setMode(mode);
        note.setProductContentCode("PC1");
        note.setDateTime("2024-05-06 10:00:00");
        note.setPosition(12.5);
        note.setTotalDuration(300);
        note.setSeekBarProgress(4);
        return note;
    }

    @Test
    public void notesInDelModeAreNotReturned() {
        saveCourse();
        store.saveVNote(note("N1", "add"), "U1", "P1");
        store.saveVNote(note("N2", "add"), "U1", "P1");
        // N2 is synced before it is deleted, so the store has to keep it as 'del' for the deletion
        // to be sent.
        store.markVNoteSynced("N2");
        // a synced note that is deleted stays as 'del' until the deletion is synced
        store.saveVNote(note("N2", "del"), "U1", "P1");

        // Module M1 with type "01" returns the single video PC1 along with its notes.
        ArrayList<ContentItem> videos = store.getModuleContents("M1", "01", "U1");
        assertEquals(1, videos.size());
        ArrayList<VNote> notes = videos.get(0).getVNotesList();
        assertEquals(1, notes.size());
        assertEquals("N1", notes.get(0).getNoteId());

        ArrayList<VNote> unsynced = store.getUnsyncedVNotes("PC1", "U1");
        // Both notes count as unsynced: N1 was never synced, and N2's deletion has not been sent.
        assertEquals(2, unsynced.size());
    }

    /**
     * The stop time is the start with "09:00" swapped for "10:00", so a lecture lasts one hour
     * only when it starts at 09:00. Every lecture is Physics chapter CH1.
     */
    private LectureSchedule lecture(String id, String start, String lessonPlanCode) {
        LectureSchedule lecture = new LectureSchedule();
        lecture.setLectureCode(id);
        lecture.setStartTime(start);
        lecture.setStopTime(start.replace("09:00", "10:00"));
        lecture.setSubjectCode("PHY");
        lecture.setChapterCode("CH1");
        lecture.setTeacherName("R. Iyer");
        LessonPlan plan = new LessonPlan();
        plan.setLessonPlanCode(lessonPlanCode);
        lecture.setLessonPlanVo(plan);
        return lecture;
    }

    @Test
    public void lectureSchedulesAreReadByDate() {
        saveCourse();
        LessonPlan custom = new LessonPlan();
        custom.setLessonPlanCode("CLP1");
        custom.setLessonPlanDisplayName("Revision class");
        // The module JSON ties the custom plan to module M1.
        custom.setModuleJson("[{\"ModuleCode\":\"M1\",\"LocationCode\":\"CLOC01\",\"ContentTypeCode\":\"01\"}]");
        // TT1 and TT3 fall on the same day and differ by plan kind; TT2 is on the next day with
        // the standard plan.
        store.saveLectureSchedules(new ArrayList<>(Arrays.asList(
                lecture("TT1", "2024-05-06 09:00:00", "LP1"),
                lecture("TT2", "2024-05-07 09:00:00", "LP1"),
                lecture("TT3", "2024-05-06 09:00:00", "CLP1"))), new ArrayList<>(Arrays.asList(custom)));

        // type 1 reads the standard lesson plans of that day only
        ArrayList<LectureSchedule> standard = store.getLectureSchedules("2024-05-06", 1);
        assertEquals(1, standard.size());
        assertEquals("TT1", standard.get(0).getLectureCode());
        // Names are joined in from the saved course: PHY gives Physics, CH1 gives Motion, and LP1
        // gives its display name.
        assertEquals("Physics", standard.get(0).getSubjectDisplayName());
        assertEquals("Motion", standard.get(0).getChapterName());
        assertEquals("Motion, first class", standard.get(0).getLessonPlanVo().getLessonPlanDisplayName());

        // type 2 reads the custom lesson plans, any other type both kinds
        ArrayList<LectureSchedule> customOnly = store.getLectureSchedules("2024-05-06", 2);
        assertEquals(1, customOnly.size());
        assertEquals("Revision class", customOnly.get(0).getLessonPlanVo().getLessonPlanDisplayName());
        // Type 0 returns both TT1 and TT3 for the first day; on the second day only TT2 exists.
        assertEquals(2, store.getLectureSchedules("2024-05-06", 0).size());
        assertEquals(1, store.getLectureSchedules("2024-05-07", 0).size());
    }

    @Test
    public void openAndCloseAreCountedOverOneSharedConnection() {
        // getDatabase(2) and getDatabase(1) return the same connection, and each call counts as
        // one open.
        SQLiteDatabase held = store.getDatabase(2);
        assertSame(held, store.getDatabase(1));
        // After one close the count is still one, so the connection stays open.
        store.closeDatabase();
        // another user of the same store opens and closes in between
        assertTrue(store.getSubjects("", "U1", false).isEmpty());
        assertTrue(held.isOpen());

        store.closeDatabase();
        // The second close brings the count to zero, and only then is the connection closed.
        assertFalse(held.isOpen());
        // the next open starts a new connection
        SQLiteDatabase reopened = store.getDatabase(2);
        assertTrue(reopened.isOpen());
        store.closeDatabase();
        assertFalse(reopened.isOpen());
    }
}
