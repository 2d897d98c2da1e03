/*
 * Each test logs a user in against a freshly reset backend. It then calls ApiRequestManager with
 * one Answer per call and reads the JSON text that each answer carries in getName(). The first
 * test walks the course list down to a board and course, assigns a free course and checks the
 * product that results. The second downloads the zipped course database, unpacks and copies it the
 * way the course screen does, and opens it with SQLite to check the subjects and content.
 */
package com.quanenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanenia.response.CourseSyncResponse;
import com.robomateplus.holyheart.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.lorritra.CommonUtils;

/** What a signed-in student gets: the course list, a free course, a product's course database. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiRequestManager api = new ApiRequestManager(context);

    @Before
    public void freshBackend() throws Exception {
        // Resetting stops changes from an earlier test, such as an assigned free course, from
        // showing up in this one.
        BackendServer.start().reset();
    }

    @Test
    public void aStudentWithoutCoursesChoosesAFreeCourseFromTheCourseList() throws Exception {
        login("rahul.kulkarni@example.com", "Rahul#123");
        Answer courses = new Answer();
        api.fetchCourseList("", RequestType.USER_COURSE_LIST, courses);
        // The path taken is add[0] for the category, then board[0], then course[1], whose code
        // must be P10MAT.
        JSONObject school = new JSONObject(courses.success().getName()).getJSONArray("add").getJSONObject(0);
        assertEquals("School", school.getJSONObject("courseCategory").getString("name"));
        JSONObject board = school.getJSONArray("board").getJSONObject(0);
        assertEquals("SSC", board.getString("BoardCode"));
        assertEquals("P10MAT", board.getJSONArray("course").getJSONObject(1).getString("CourseCode"));

        Answer assign = new Answer();
        api.fetchFreemiumCourses("U1002", "P10MAT", "", RequestType.USER_ASSIGN_FREE_COURSE, assign);
        // success() only proves the assignment was accepted; its body is not read.
        assign.success();
        Answer products = new Answer();
        api.fetchProductDetail("U1002", null, RequestType.USER_PRODUCT_DETAILS, products);
        JSONObject product = new JSONObject(products.success().getName()).getJSONArray("add").getJSONObject(0);
        assertEquals("P10MAT", product.getString("ProductCode"));
        // The subscription type is compared exactly as the server spells it.
        assertEquals("PRIMIUM", product.getString("SubscriptionType"));
    }

    @Test
    public void theCourseDatabaseIsDownloadedToTheFileTheAppOpens() throws Exception {
        login("asha.patil@example.com", "Asha@2024");
        Answer answer = new Answer();
        api.fetchCourseDb("P10SCI", RequestType.USER_DOWNLOAD_COURSE_DB, answer);
        CourseSyncResponse course = (CourseSyncResponse) answer.success();

        // the steps the course screen takes with a zipped database
        String files = context.getExternalFilesDir(null) + File.separator;
        // Downloads into a temp folder under external files and returns the path of the saved zip.
        String zip = CommonUtils.downloadFileFromUrl(course.getCourseDbPath(), files + "temp" + File.separator);
        assertTrue(CommonUtils.unzipArchive(new File(zip), files + "unziptemp" + File.separator));
        // The database name is the last URL segment with "zip" replaced by "db", so
        // ".../P10SCI.zip" gives "P10SCI.db". replace changes every occurrence of "zip" in that
        // segment.
        String dbName = course.getCourseDbPath().substring(course.getCourseDbPath().lastIndexOf("/") + 1).replace("zip", "db");
        // The target lies in the app's database folder, named by formatting the student_course_db
        // string resource with the course code.
        File dbFile = context.getDatabasePath(String.format(context.getString(R.string.student_course_db), course.getCourseCode()));
        // Inside the unpacked tree, the database sits in a folder named after the course code.
        assertTrue(CommonUtils.copyFile(files + "unziptemp" + File.separator + course.getCourseCode() + File.separator + dbName, dbFile.getAbsolutePath(), true));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Try-with-resources closes both cursors before the finally block closes the database.
        try (Cursor subjects = db.rawQuery("SELECT SubjectName FROM Subject ORDER BY SubjectSequenceNo", null);
             Cursor contents = db.rawQuery("SELECT ProductContentName FROM ContentStructure WHERE ProductCode = ? AND ProductContentCode = ?",
                     new String[]{"P10SCI", "PC1010101"})) {
            // Rows come back by SubjectSequenceNo, so Physics comes before Chemistry.
            assertTrue(subjects.moveToFirst());
            assertEquals("Physics", subjects.getString(0));
            assertTrue(subjects.moveToNext());
            assertEquals("Chemistry", subjects.getString(0));
            assertTrue(contents.moveToFirst());
            assertEquals("Reflection of light", contents.getString(0));
        } finally {
            db.close();
        }
    }

    /**
     * success() fails the test on a refused login, so every later call in a test runs signed in.
     */
    private void login(String user, String password) {
        Answer login = new Answer();
        api.loginUser(user, password, RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, login);
        login.success();
    }
}
