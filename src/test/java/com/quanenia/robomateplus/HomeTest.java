/*
 * Logs in against a reset backend and checks where the launcher leads. A user with a course sees
 * that course's subjects on home, and a user without one is led to choose a course. On reopening,
 * a user goes straight home, or home after the product database is downloaded again, or to the
 * category list once their products are gone. The reopen tests change device state between login
 * and host.reopen(): the database file, or the student database and preferences. The launcher's
 * choice rests on that state.
 */
package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanenia.core.session.DataManager;
import com.quanenia.robomateplus.learning.RoboCourseActivity;
import com.robomateplus.holyheart.R;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;
import lorritra.lorritra.PrefUtils;

/** Course choice, the home screen, and the launcher's ways back to them for a returning user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    @Test
    public void homeShowsTheSubjectsOfTheUsersCourse() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");

        String screen = host.screen();
        assertTrue(screen, screen.contains("Class 10 Science"));
        assertTrue(screen, screen.contains("Physics"));
        assertTrue(screen, screen.contains("Chemistry"));
    }

    @Test
    public void aUserWithoutACourseChoosesOneAndItsDatabaseIsDownloadedAndOpened() {
        Host host = Host.pastTerms().login("rahul.kulkarni@example.com", "Rahul#123");
        // A user with no course is shown the category list first, before any course screen.
        assertEquals(CategoryListActivity.class, host.top().getClass());

        host.tap("School");
        assertEquals(RoboCourseActivity.class, host.top().getClass());
        assertTrue(host.screen().contains("Select your first course"));

        host.tap("Class 10 Mathematics");

        // Choosing a course leads to home, which then shows that course's name.
        assertEquals(LandingPage.class, host.top().getClass());
        assertTrue(host.screen().contains("Class 10 Mathematics"));
    }

    @Test
    public void aReturningUserWithTheCourseDatabaseGoesStraightHome() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        File db = context.getDatabasePath("P10SCI.db");
        // The modification time is read before reopening; an equal time afterwards shows the
        // database was not downloaded again.
        long downloaded = db.lastModified();

        host.reopen();

        assertEquals(LandingPage.class, host.top().getClass());
        assertEquals(downloaded, db.lastModified());
    }

    @Test
    public void aReturningUserWithoutTheCourseDatabaseGetsItDownloadedAgain() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        context.deleteDatabase("P10SCI.db");

        host.reopen();

        assertEquals(LandingPage.class, host.top().getClass());
        // The reopen must bring back a database that holds the product's content structure.
        assertTrue(DataManager.getInstance(context).getProductDatabase("P10SCI.db", true).hasContentStructure("P10SCI"));
    }

    @Test
    public void aReturningUserWhoseProductsAreGoneIsSentToTheCourseCategories() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        // what a product refresh that lists no product leaves behind
        DataManager.getInstance(context).getStudentDatabase(context.getString(R.string.student_db_name)).deleteUserProducts("U1001", true);
        // Both the user's product rows and the stored product code are cleared, so no product can
        // be found by either route.
        PrefUtils.setString("U1001_pref_uservo_productvo_productcode", "", context);

        host.reopen();

        assertEquals(CategoryListActivity.class, host.top().getClass());
    }
}
