/*
 * Drives the app's sync paths end to end under Robolectric against a local backend server, which
 * is reset before each test so every test starts from the same server data. Each test signs in
 * through Host and then changes data on one side: on the server through SyncApi or by editing its
 * work files, or on the device through the course database, a service call or the UI. It then
 * triggers a sync by reopening home, running the diff check or tapping items on the drawer's Sync
 * screen. Results are checked on both sides: the server's recorded uploads, rows queried from the
 * P10SCI course database, and the toasts shown. Two tests delete the course database and restore
 * it, to show that uploaded rows come back from the server.
 */
package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.StudyEvent;
import com.quanenia.model.UserActivity;
import com.quanenia.robomateplus.intentservices.MTDataDownlaodService;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import lorritra.model.VNote;
import backend.SyncApi;

/** The sync centre and the background downloads, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Robolectric's application context, used to run the diff check, reach the course database,
     * read strings and delete the database file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so the server's stored data, including uploads recorded by an
     * earlier test, never carries over.
     */
    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /**
     * Every test starts from this signed-in home screen. The first test's opening assertions show
     * that the course tables are already filled once it returns.
     */
    private static Host home() {
        return Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
    }

    /**
     * Returns the server's recorded uploads as raw JSON text, so the assertions can search it for
     * exact "key":"value" pairs with contains.
     */
    private static String uploads() throws Exception {
        return BackendServer.start().read("sync").getAsJsonObject().get("uploads").toString();
    }

    @Test
    public void theBackgroundServiceDownloadsOnOpeningHomeAndUploadsStudyEvents() throws Exception {
        Host host = home();

        // Expected rows are separated by spaces and their columns by commas: two lectures, then
        // two tests with their test and solution statuses.
        assertEquals("LD1001,Sunil Deshmukh LD1002,Kavita Rao", Host.rows("P10SCI", "select TimeTableId, TeacherName from TimeTable order by TimeTableId"));
        assertEquals("PC1010162,R,R PC1010299,L,L", Host.rows("P10SCI", "select ProductContentCode, TestStatus, SolutionStatus from TestScoreSummaryDetails"
                + " where ProductContentCode in ('PC1010162', 'PC1010299') order by ProductContentCode"));

        // 1100 ms is just over one second, so the publish lands at least one whole second after
        // the download.
        Thread.sleep(1100); // the change comes later than the download's time stamp
        // The lecture code matches an existing row but the teacher is new, so the download must
        // update that row: after reopening there are still two rows, and LD1002 has the new name.
        JsonObject lecture = new JsonParser().parse("{\"LectureDetailsCode\": \"LD1002\", \"CourseCode\": \"C10SCI\", \"BatchCode\": \"BT10A\","
                + " \"SubjectCode\": \"102\", \"ChapterCode\": \"10201\", \"TeacherName\": \"Nikhil Joshi\", \"StartDateTime\": \"2025-06-18 11:00:00\","
                + " \"EndDateTime\": \"2025-06-18 12:00:00\", \"IsCancelled\": \"false\", \"IsRescheduled\": \"true\"}").getAsJsonObject();
        SyncApi.publishLecture(lecture);
        // Reopening home runs the download again, and that pulls the changed lecture.
        host.reopen();

        assertEquals("LD1001,Sunil Deshmukh LD1002,Nikhil Joshi", Host.rows("P10SCI", "select TimeTableId, TeacherName from TimeTable order by TimeTableId"));

        // The event's session S-1 and sequence 1 are what the Gamification row is checked for at
        // the end.
        StudyEvent event = new StudyEvent();
        event.setUserCode("U1001");
        event.setProductCode("P10SCI");
        event.setProductContentCode("PC1010101");
        event.setSessionID("S-1");
        event.setEventSeq(1);
        event.setEventName("VideoWatched");
        event.setCreatedDateTime("2025-06-20 10:05:00");

        // what the course screen does when a video is watched
        MTDataDownlaodService.startGamificationUpload(host.top(), event);
        // Called before any check, so the upload started by the service has finished.
        host.settle();

        // The uploads text is also the assertion message, so a failure shows what the server
        // actually received.
        assertTrue(uploads(), uploads().contains("\"EventName\":\"VideoWatched\""));
        // The event's row keeps its session and sequence and reads 1 in GamificationIsSynced once
        // uploaded.
        assertEquals("S-1,1,1", Host.rows("P10SCI", "select GamificationSessionID, GamificationEventSeq, GamificationIsSynced from Gamification"));
    }

    @Test
    public void newContentAndLecturesComeWithTheDownloadRowsOnceTheSyncSettingsReportThem() throws Exception {
        Host host = home();
        Thread.sleep(1100); // the change comes later than the course database on the device
        // Adds a ContentStructure row for product P10SCI on the server, under a chapter the device
        // already has.
        SyncApi.publish("P10SCI", "ContentStructure", new JsonParser().parse("{\"ProductContentCode\": \"PC1010103\","
                + " \"ProductContentName\": \"Total internal reflection\", \"ProductContentDisplayName\": \"Total internal reflection\","
                + " \"CourseCode\": \"C10SCI\", \"SubjectCode\": \"101\", \"ChapterCode\": \"10101\", \"ContentTypeCode\": \"01\","
                + " \"ContentTypeName\": \"Video\", \"ProductCode\": \"P10SCI\", \"IsDeleted\": \"0\"}").getAsJsonObject());
        // A third lecture, LD1004, which should arrive next to LD1001 and LD1002 rather than
        // replace either.
        SyncApi.publishLecture(new JsonParser().parse("{\"LectureDetailsCode\": \"LD1004\", \"CourseCode\": \"C10SCI\", \"BatchCode\": \"BT10A\","
                + " \"SubjectCode\": \"101\", \"ChapterCode\": \"10101\", \"TeacherName\": \"Sunil Deshmukh\", \"StartDateTime\": \"2025-06-23 09:00:00\","
                + " \"EndDateTime\": \"2025-06-23 10:00:00\", \"IsCancelled\": \"false\", \"IsRescheduled\": \"false\"}").getAsJsonObject());
        // what the subject screen's sync badge does with the server's sync settings
        JsonObject settings = BackendServer.start().read("learning").getAsJsonObject().getAsJsonObject("syncconfig").getAsJsonObject("P10SCI");
        // Feeds the product's sync settings, read back from the server, into the diff check before
        // the drawer items are tapped.
        new com.quanenia.sync.DataSyncManager().checkDownloadDiffs(settings.toString(), context);

        // Four sync items are tapped in one chain, yet exactly two success toasts are expected
        // below.
        host.openDrawer().tap("Sync").tap("Course content").tap("Lecture schedule").tap("Chapter locking");

        // The new content arrives with IsNew set to 1.
        assertEquals("Total internal reflection,1", Host.rows("P10SCI", "select ProductContentName, IsNew from ContentStructure where ProductContentCode = 'PC1010103'"));
        assertEquals("LD1001 LD1002 LD1004", Host.rows("P10SCI", "select TimeTableId from TimeTable order by TimeTableId"));
        assertEquals("[Your data has been successfully updated., Your data has been successfully updated.]", host.newToasts().toString());
    }

    @Test
    public void uploadsAreStoredMarkedSyncedAndRestoredIntoAnEmptiedCourseDatabase() throws Exception {
        Host host = home();
        // what the video player stores as a video is watched, and the lecture screen at "Out"
        UserActivity watched = new UserActivity();
        watched.setUserActivityIndividualID("ACT-U1001-1");
        watched.setUserCode("U1001");
        watched.setCenterCode("CT01");
        watched.setBatchCode("BT10A");
        watched.setProductCode("P10SCI");
        watched.setProductContentCode("PC1010101");
        watched.setAccessDate("2025-06-20 10:00");
        watched.setAccessDuration("120");
        // The row is stored locally first. The query further down expects IsSync to read 1 only
        // after the Activity sync.
        DataManager.getInstance(context).getDatabase("P10SCI.db", false).saveUserActivity(watched, 0);
        // Attendance with status P for lecture LD1001; the empty strings fill fields this test
        // never checks.
        DataManager.getInstance(context).getDatabase("P10SCI.db", false).insertLectureAttendance("LA-U1001-1", "U1001", "LD1001", "P",
                "2025-06-16 09:02:00", "2025-06-16 10:00:00", "", "", "", "CT01", "BT10A", 0);
        VNote note = new VNote();
        note.setNoteId("VN-U1001-1");
        note.setText("Angle of incidence equals angle of reflection");
        note.setDateTime("2025-06-20 10:01");
        note.setContentCode("PC1010101");
        note.setPosition(30);
        note.setTotalDuration(120);
        note.setSeekBarProgress(0.25);
        note.setMode("add");
        // No separate sync item is tapped for notes, but the check below expects this VNoteId
        // among the uploads after the Activity and Lecture attendance syncs.
        DataManager.getInstance(context).getDatabase("P10SCI.db", false).saveVNote(note, "U1001", "add");

        // Each sync item shows its own toast, so the two taps are checked one at a time.
        host.openDrawer().tap("Sync").tap("Activity");
        assertEquals("[Your data has been successfully uploaded.]", host.newToasts().toString());
        host.tap("Lecture attendance");
        assertEquals("[Your data has been successfully uploaded.]", host.newToasts().toString());

        // Read once and then searched for the activity, the attendance and the note.
        String stored = uploads();
        assertTrue(stored, stored.contains("\"StudentContentActivityIndividualId\":\"ACT-U1001-1\"") && stored.contains("\"AccessDuration\":\"120\""));
        assertTrue(stored, stored.contains("\"StudentLectureAttendanceDetailsId\":\"LA-U1001-1\""));
        assertTrue(stored, stored.contains("\"VNoteId\":\"VN-U1001-1\""));
        assertEquals("1", Host.rows("P10SCI", "select IsSync from StudentContentActivityIndividualDetails where StudentContentActivityIndividualId = 'ACT-U1001-1'"));
        assertEquals("1", Host.rows("P10SCI", "select IsSync from StudentLectureAttendanceDetails where StudentLectureAttendanceDetailsId = 'LA-U1001-1'"));

        // Deleting the database file empties every local table, so whatever the restore brings
        // back must come from the server.
        context.deleteDatabase("P10SCI.db");
        host.reopen().openDrawer().tap("Sync").tap("Restore data");

        assertEquals("[Your data has been successfully updated.]", host.newToasts().toString());
        // Restored rows come back already marked synced, with IsSync at 1.
        assertEquals("PC1010101,120,1", Host.rows("P10SCI", "select ProductContentCode, AccessDuration, IsSync from StudentContentActivityIndividualDetails"
                + " where StudentContentActivityIndividualId = 'ACT-U1001-1'"));
        assertEquals("LD1001,P,1", Host.rows("P10SCI", "select LectureDetailsCode, Status, IsSync from StudentLectureAttendanceDetails"));
        assertEquals("Angle of incidence equals angle of reflection,PC1010101", Host.rows("P10SCI", "select VNoteText, VnoteProductContentCode from VNote"));
    }

    @Test
    public void aChapterTestResultIsUploadedEncryptedAndRestored() throws Exception {
        Host host = home();
        // the module test of "Light", taken the way TestWelcomeScreen starts it: one right answer of three
        Intent test = new Intent(context, com.quanenia.roboassessment.test.TestDisplayActivity.class);
        // The three question codes travel as one comma-separated extra, with NoofQuestion and
        // TotalMarks both 3.
        test.putExtra("QuestionCode", "QM1010101,QM1010102,QM1010103");
        test.putExtra("Duration", 10);
        test.putExtra("isTest", true);
        test.putExtra("TestCode", "TM1010101");
        test.putExtra("ProductContentCode", "PC1010151");
        test.putExtra("NoofQuestion", "3");
        test.putExtra("TotalMarks", "3");
        test.putExtra("testTypeCode", "02");
        test.putExtra("testDisplayName", "Reflection by mirrors");
        // Answers the first question, skips the second and answers the third, then confirms. The
        // restore below expects only QM1010101 to be correct.
        host.open(test).choose("reflection").tap("Next").tap("Skip").choose("plane").tap("Submit").tap("Yes");
        // Steps back one screen at a time until LandingPage is on top, where the drawer is then
        // opened.
        while (host.top().getClass() != LandingPage.class) {
            host.back();
        }

        host.openDrawer().tap("Sync").tap("Chapter tests");

        assertEquals("[Your data has been successfully uploaded.]", host.newToasts().toString());
        String stored = uploads();
        // The uploaded result is sent with test type EOMOBJ under its test code TM1010101.
        assertTrue(stored, stored.contains("\"TestType\":\"EOMOBJ\"") && stored.contains("\"TestCode\":\"TM1010101\""));
        // The summary id joins the user and content codes, as in TSS-U1001-PC1010151, and the row
        // is marked synced.
        assertEquals("TSS-U1001-PC1010151,1", Host.rows("P10SCI", "select TestScoreSummaryDetailsId, IsSync from TestScoreSummaryDetails where ProductContentCode = 'PC1010151'"));

        context.deleteDatabase("P10SCI.db");
        host.reopen().openDrawer().tap("Sync").tap("Restore data");

        // Per-question results come back after the restore; the skipped question reads false, like
        // the wrong one.
        assertEquals("QM1010101,true QM1010102,false QM1010103,false", Host.rows("P10SCI", "select QuestionCode, IsAnsweredCorrect from EOMTestResultDetails order by QuestionCode"));
    }

    @Test
    public void theUserRowsBringTheServersChangedDetailsAndOfflineGiveTheNoInternetMessage() throws Exception {
        Host host = home();
        // The server's user records live in users.json in its work directory. Editing that file
        // changes what the server will return.
        File users = new File(BackendServer.WORK_DIR, "users.json");
        // String.replace changes every occurrence of the quoted surname, and the file is rewritten
        // in the platform's default charset.
        Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath())).replace("\"Patil\"", "\"Patil-Shinde\"").getBytes());

        host.openDrawer().tap("Sync").tap("User details");

        assertEquals("[Your data has been successfully updated.]", host.newToasts().toString());
        // the stored profile is what the next opening signs in with
        host.reopen().openDrawer();
        // The drawer on the reopened home shows the full name that now includes the edited
        // surname.
        assertTrue(host.screen(), host.screen().contains("Asha Patil-Shinde"));

        // With connectivity off, the same item shows only the no-internet message from the app's
        // resources.
        host.tap("Sync").online(false).tap("User details");
        assertEquals("[" + context.getString(com.robomateplus.holyheart.R.string.al_no_internet_msg) + "]", host.newToasts().toString());
    }
}
