package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanenia.core.session.DataManager;
import com.quanenia.model.UserActivity;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import backend.SyncApi;

/** The sync centre and the background downloads, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    private static Host home() {
        return Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
    }

    /** The rows a query gives in the course database, each "value,value", space separated. */
    private String rows(String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("P10SCI.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(query, null)) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                rows.append(' ');
            }
            return rows.toString().trim();
        } finally {
            db.close();
        }
    }

    private static String uploads() throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(BackendServer.WORK_DIR, "sync.json").toPath())))
                .getAsJsonObject().get("uploads").toString();
    }

    @Test
    public void openingHomeDownloadsTheScheduleAndTestActivationsAndLaterChangesOnTheNextOpening() throws Exception {
        Host host = home();

        assertEquals("LD1001,Sunil Deshmukh LD1002,Kavita Rao", rows("select TimeTableId, TeacherName from TimeTable order by TimeTableId"));
        assertEquals("PC1010162,R,R PC1010299,L,L", rows("select ProductContentCode, TestStatus, SolutionStatus from TestScoreSummaryDetails"
                + " where ProductContentCode in ('PC1010162', 'PC1010299') order by ProductContentCode"));

        Thread.sleep(1100); // the change comes later than the download's time stamp
        JsonObject lecture = new JsonParser().parse("{\"LectureDetailsCode\": \"LD1002\", \"CourseCode\": \"C10SCI\", \"BatchCode\": \"BT10A\","
                + " \"SubjectCode\": \"102\", \"ChapterCode\": \"10201\", \"TeacherName\": \"Nikhil Joshi\", \"StartDateTime\": \"2025-06-18 11:00:00\","
                + " \"EndDateTime\": \"2025-06-18 12:00:00\", \"IsCancelled\": \"false\", \"IsRescheduled\": \"true\"}").getAsJsonObject();
        SyncApi.publishLecture(lecture);
        host.reopen();

        assertEquals("LD1001,Sunil Deshmukh LD1002,Nikhil Joshi", rows("select TimeTableId, TeacherName from TimeTable order by TimeTableId"));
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
        DataManager.getInstance(context).getDatabase("P10SCI.db", false).saveUserActivity(watched, 0);
        DataManager.getInstance(context).getDatabase("P10SCI.db", false).insertLectureAttendance("LA-U1001-1", "U1001", "LD1001", "P",
                "2025-06-16 09:02:00", "2025-06-16 10:00:00", "", "", "", "CT01", "BT10A", 0);

        host.openDrawer().tap("Sync").tap("Activity");
        assertEquals("[Your data has been successfully uploaded.]", host.newToasts().toString());
        host.tap("Lecture attendance");
        assertEquals("[Your data has been successfully uploaded.]", host.newToasts().toString());

        String stored = uploads();
        assertTrue(stored, stored.contains("\"StudentContentActivityIndividualId\":\"ACT-U1001-1\"") && stored.contains("\"AccessDuration\":\"120\""));
        assertTrue(stored, stored.contains("\"StudentLectureAttendanceDetailsId\":\"LA-U1001-1\""));
        assertEquals("1", rows("select IsSync from StudentContentActivityIndividualDetails where StudentContentActivityIndividualId = 'ACT-U1001-1'"));
        assertEquals("1", rows("select IsSync from StudentLectureAttendanceDetails where StudentLectureAttendanceDetailsId = 'LA-U1001-1'"));

        context.deleteDatabase("P10SCI.db");
        host.reopen().openDrawer().tap("Sync").tap("Restore data");

        assertEquals("[Your data has been successfully updated.]", host.newToasts().toString());
        assertEquals("PC1010101,120,1", rows("select ProductContentCode, AccessDuration, IsSync from StudentContentActivityIndividualDetails"
                + " where StudentContentActivityIndividualId = 'ACT-U1001-1'"));
        assertEquals("LD1001,P,1", rows("select LectureDetailsCode, Status, IsSync from StudentLectureAttendanceDetails"));
    }

    @Test
    public void theUserRowsBringTheServersChangedDetails() throws Exception {
        Host host = home();
        File users = new File(BackendServer.WORK_DIR, "users.json");
        Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath())).replace("\"Patil\"", "\"Patil-Shinde\"").getBytes());

        host.openDrawer().tap("Sync").tap("User details");

        assertEquals("[Your data has been successfully updated.]", host.newToasts().toString());
        // the stored profile is what the next opening signs in with
        host.reopen().openDrawer();
        assertTrue(host.screen(), host.screen().contains("Asha Patil-Shinde"));
    }

    @Test
    public void offlineTheSyncRowsGiveTheNoInternetMessage() {
        Host host = home().openDrawer().tap("Sync").online(false);

        host.tap("User details");

        assertEquals("[" + context.getString(com.robomateplus.holyheart.R.string.al_no_internet_msg) + "]", host.newToasts().toString());
    }
}
