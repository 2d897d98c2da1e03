/*
 * Exercises the online test series through the UI, starting from home's tests tile, against a
 * local backend reset before each test. Tests reach either the dashboard or the Class 10 Science
 * list, then act through Host taps and answer choices. Checks cover the foreground activity, the
 * screen text (toasts included, marked "-- toast:"), and the JSON files the backend writes to its
 * work directory. Attempt tests page through a fixed number of instruction pages before "Got it",
 * so a change in that number breaks them.
 */
package com.quanenia.roboassessment.dynamicTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.artifex.mupdfdemo.MuPDFCore;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.github.mikephil.charting.charts.PieChart;
import com.quanenia.roboassessment.dynamicTest.productvalidity.UserInfoActivity;
import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;
import com.quanenia.roboassessment.test.DynamicTestOMRActivity;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.BackendServer;
import lorritra.WebViewActivity;

/** The online test series, from home's tests tile: dashboard, test list, reports, profile. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTestsTest {

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /**
     * Reads a backend data file by name from its work directory as UTF-8; it is called after the
     * app acts, so it sees what the server recorded.
     */
    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get(BackendServer.WORK_DIR, name + ".json")), StandardCharsets.UTF_8);
    }

    /**
     * One screen snapshot is taken and checked against every text; a failure reports the whole
     * screen.
     */
    private static void assertShows(Host host, String... texts) {
        String screen = host.screen();
        for (String text : texts) {
            assertTrue(screen, screen.contains(text));
        }
    }

    /**
     * Logs in and taps the Tests tile; any help shown there is left for the caller.
     */
    private static Host dashboard() {
        return Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("Tests");
    }

    /** The Class 10 Science tests, past the list's help. */
    private static Host scienceTests() {
        // "Got it" dismisses the help that the test list shows on entry.
        return dashboard().tap("Class 10 Science").tap("Got it");
    }

    @Test
    public void theTestsTileOpensTheDashboardWithTheUsersProductsAndTheSeriesByStream() {
        Host host = dashboard();

        assertEquals(DashboardActivity.class, host.top().getClass());
        String screen = host.screen();
        // The expected date is computed from today and formatted "dd MMM yyyy" in English, so the
        // month name does not follow the device locale.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 104); // onlinetests.json: the Full Tests end {{days:104}}
        String validity = "Validity " + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(end.getTime());
        assertTrue(screen, screen.contains("Class 10 Full Tests") && screen.contains(validity));
        assertTrue(screen, screen.contains("Class 10") && screen.contains("Foundation") && screen.contains("Class 10 Science Tests"));

        host.tap("Class 10 Full Tests");
        assertEquals(DynamicTestListActivity.class, host.top().getClass());
        assertShows(host, "Full Test 1");
    }

    @Test
    public void aSampleTestIsAssignedAndListed() throws Exception {
        // tapInRow taps "Try Sample Paper" in the row of the named series. The backend must then
        // record an assignment with code DT-OLY-S.
        Host host = dashboard().tapInRow("Try Sample Paper", "Science Olympiad Practice").tap("Got it");

        assertEquals(DynamicTestListActivity.class, host.top().getClass());
        assertShows(host, "Olympiad Sample Paper");
        assertTrue(data("onlinetests-assignments"), data("onlinetests-assignments").contains("DT-OLY-S"));
    }

    @Test
    public void aTestPastItsEndOrWithItsAttemptsUsedCannotBeStarted() {
        Host host = scienceTests();

        // The practice test cannot start, and a toast beginning "This test ended on" is shown.
        host.tapInRow("Start", "Physics Practice Test");
        assertShows(host, "-- toast: This test ended on");

        // With its attempts used up, the quiz shows that text in its row and as a toast, and the
        // list stays on top.
        host.tap("Chemistry").tapInRow("Start", "Chemistry Quiz");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Attempts used up") && screen.contains("-- toast: Attempts used up"));
        assertEquals(DynamicTestListActivity.class, host.top().getClass());
    }

    @Test
    public void aTestTakenIsScoredByTheServerStoredAndListedAsAttempted() throws Exception {
        // Start in the row, then Start on the welcome screen; seven Next taps pass the instruction
        // pages.
        Host host = scienceTests().tapInRow("Start", "Physics Unit Test 1").tap("Start");
        for (int page = 0; page < 7; page++) {
            host.tap("Next");
        }
        // Each question is chosen and followed by Next. On the last one, "velocity" and "force"
        // are both chosen before Submit and the Yes confirmation.
        host.tap("Got it").choose("newton").tap("Next").choose("vacuum").tap("Next").choose("True").tap("Next")
                .choose("velocity").choose("force").tap("Submit").tap("Yes");

        assertEquals(DynamicReportActivity.class, host.top().getClass());
        PieChart chart = (PieChart) host.top().findViewById(com.robomateplus.holyheart.R.id.arc_progress_chart);
        // The chart's centre text shows the server's score of 14 out of 14.
        assertEquals("Marks\n14/14", chart.getCenterText().toString());
        String attempts = data("onlinetests-attempts");
        // The attempt with paper id OSAP-9001-1 must be marked submitted; the match includes a
        // space after the colon, so it depends on how the backend formats its JSON.
        assertTrue(attempts, attempts.contains("OSAP-9001-1") && attempts.contains("\"IsTestSubmitted\": true"));

        host.tap("Close");
        assertEquals(DynamicTestListActivity.class, host.top().getClass());
        // Back on the list, the row shows one of two attempts used and the Submitted state.
        assertShows(host, "1/2", "Submitted");
    }

    @Test
    public void aQuestionLeftByItsNumberKeepsTheTimeSpentOnIt() throws Exception {
        Host host = scienceTests().tapInRow("Start", "Physics Unit Test 1").tap("Start");
        for (int page = 0; page < 7; page++) {
            host.tap("Next");
        }
        // After answering the first question, tapping "3" jumps straight to question 3 instead of
        // using Next.
        host.tap("Got it").choose("newton").tap("3").choose("True").tap("Submit").tap("Yes");

        // timeSpent stays -1 unless assignment 9001 has an answer for question 501, so a missing
        // answer and a zero time both fail the check.
        int timeSpent = -1;
        for (JsonElement attempt : new JsonParser().parse(data("onlinetests-attempts")).getAsJsonArray()) {
            if (attempt.getAsJsonObject().get("OnlineStudentAssignmentId").getAsInt() == 9001) {
                for (JsonElement answer : attempt.getAsJsonObject().getAsJsonArray("Answers")) {
                    if (answer.getAsJsonObject().get("QuestionId").getAsInt() == 501) {
                        timeSpent = answer.getAsJsonObject().get("timespent").getAsInt();
                    }
                }
            }
        }
        assertTrue("the time on the first question: " + timeSpent, timeSpent > 0);
    }

    @Test
    public void anOmrTestOpensItsPaperAndStoresTheBubblesFilled() throws Exception {
        // This test has four instruction pages.
        Host host = scienceTests().tapInRow("Start", "Physics OMR Mock").tap("Start");
        for (int page = 0; page < 4; page++) {
            host.tap("Next");
        }
        host.tap("Got it");
        assertEquals(DynamicTestOMRActivity.class, host.top().getClass());
        // The OMR activity's private "core" field is read by reflection to check that its PDF
        // paper has one page.
        Field core = DynamicTestOMRActivity.class.getDeclaredField("core");
        core.setAccessible(true);
        assertEquals(1, ((MuPDFCore) core.get(host.top())).countPages());

        // Row 004 gets bubbles B and then C; the counter still reads 4/4 because four rows are
        // answered.
        host.tap("Sheet").tapInRow("B", "001.").tapInRow("C", "002.").tapInRow("A", "003.").tapInRow("B", "004.")
                .tapInRow("C", "004.");
        assertShows(host, "4/4");
        // "btnendtwst" is the end button's view id; Yes confirms and OK dismisses the following
        // prompt.
        host.tap("btnendtwst").tap("Yes").tap("OK");

        assertEquals(DynamicTestListActivity.class, host.top().getClass());
        String attempts = data("onlinetests-attempts");
        // Accepts the assignment id with or without a space, whichever way the backend formats the
        // file.
        assertTrue(attempts, attempts.contains("\"OnlineStudentAssignmentId\": 9005") || attempts.contains("\"OnlineStudentAssignmentId\":9005"));
        // The two bubbles of row 004, B and C, are expected to be stored together as "2,3".
        assertTrue(attempts, attempts.contains("\"2,3\""));
    }

    @Test
    public void leavingAnOmrSheetKeepsTheTimeOnTheQuestionLastAnswered() throws Exception {
        Host host = scienceTests().tapInRow("Start", "Physics OMR Mock").tap("Start");
        for (int page = 0; page < 4; page++) {
            host.tap("Next");
        }
        // waitFor(5000) lets time pass after answering row 003, and away() leaves the sheet before
        // the test is ended.
        host.tap("Got it").tap("Sheet").tapInRow("A", "003.").waitFor(5000).away().tap("btnendtwst").tap("Yes").tap("OK");

        // Maps each QuestionId of assignment 9005 to its recorded timespent.
        java.util.Map<Integer, Integer> times = new java.util.HashMap<>();
        for (JsonElement attempt : new JsonParser().parse(data("onlinetests-attempts")).getAsJsonArray()) {
            if (attempt.getAsJsonObject().get("OnlineStudentAssignmentId").getAsInt() == 9005) {
                for (JsonElement answer : attempt.getAsJsonObject().getAsJsonArray("Answers")) {
                    times.put(answer.getAsJsonObject().get("QuestionId").getAsInt(), answer.getAsJsonObject().get("timespent").getAsInt());
                }
            }
        }
        // the time after the answer goes to question 3 (543), none to question 2 (542), never touched
        assertTrue(times.toString(), times.get(543) > 0 && times.get(542) == 0);
    }

    @Test
    public void anAttemptedTestShowsItsReportAndItsSolution() {
        // View report opens a web view whose screen shows the report path for user U1001 and
        // assignment 9004.
        Host host = scienceTests().tap("Chemistry").tapInRow("Options", "Chemistry Quiz").tap("View report");
        assertEquals(WebViewActivity.class, host.top().getClass());
        assertShows(host, "reports/U1001/9004/view");

        // View solution opens the question display in review mode.
        host.back().tapInRow("Options", "Chemistry Quiz").tap("View solution");
        assertEquals(DynamicTestDisplayActivity.class, host.top().getClass());
        // the stored attempt answered the first question with B, which is right
        assertShows(host, "Rusting of iron is", "Correct answer: B");
    }

    @Test
    public void aSubjectiveTestShowsItsPaperAndAfterItsEndItsSolution() {
        // Starting the subjective practice shows its question text directly, with no instructions
        // to page through.
        Host host = scienceTests().tap("Chemistry").tapInRow("Start", "Chemistry Subjective Practice");
        assertShows(host, "Name two metals that do not react with dilute acids.");

        // View solution on the subjective paper's row shows its worked answer.
        host.back().tapInRow("Options", "Chemistry Subjective Paper").tap("View solution");
        assertShows(host, "Zn + H2SO4 gives ZnSO4 + H2.");
    }

    @Test
    public void theProfileShowsProductValidityAndChangesThePasswordOnlyWithTheOldOne() throws Exception {
        // The profile is opened by intent rather than through menus; this is the product-validity
        // profile, not the shelf's.
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        host.open(new Intent(host.top(), UserInfoActivity.class));
        assertShows(host, "asha.patil@example.com");

        // Uses a wrong old password first.
        host.tap("Change password").type("edtOldPassword", "Wrong@1").type("edtNewPassword", "Asha@2025")
                .type("edtConfirmPassword", "Asha@2025").tap("Change");
        String refused = host.screen();
        // The refusal comes as a toast, and no "Please wait" progress is left on screen.
        assertTrue(refused, refused.contains("-- toast: The old password is not correct") && !refused.contains("Please wait"));

        // The profile is reopened fresh before the correct old password is entered, and the
        // backend's users file must then hold the new password.
        host.open(new Intent(host.top(), UserInfoActivity.class)).tap("Change password").type("edtOldPassword", "Asha@2024")
                .type("edtNewPassword", "Asha@2025").type("edtConfirmPassword", "Asha@2025").tap("Change");
        assertTrue(data("users"), data("users").contains("\"Asha@2025\""));

        // Product Validity lists the user's product by name.
        host.open(new Intent(host.top(), UserInfoActivity.class)).tap("Product Validity");
        assertShows(host, "Class 10 Science");
    }
}
