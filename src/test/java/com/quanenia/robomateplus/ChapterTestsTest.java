/*
 * Walks a subject's course screens to a chapter test, takes it, and checks the result on the list
 * screen and in the "P10SCI" product database. The database is queried through Host.rows, whose
 * result joins columns with commas and rows with spaces. A second test opens TestWelcomeScreen
 * directly with an Intent holding the extras it reads. It checks that starting the test lowers the
 * free-test count in PrefUtils and posts one access record to the backend. Each test starts from a
 * reset backend.
 */
package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;
import lorritra.lorritra.PrefUtils;

/** Chapter tests: from a subject's course screens to a test taken, scored, stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTestsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    @Test
    public void aChapterTestIsTakenFromTheCourseScreensScoredStoredUnsyncedAndListedAsAttempted() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("Physics").tap("Skip");
        // Any number of dialogs may follow "Skip"; tapping "Next" until the dialog marker is gone
        // works however many there are.
        while (host.screen().contains("-- dialog --")) {
            host.tap("Next");
        }
        host.tap("Test").tap("Light: Reflection and Refraction").tap("Chapter tests").tap("Light: chapter test");
        assertEquals(TestWelcomeScreen.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("You are about to take Light: chapter test."));

        // its questions are downloaded from the question bank when the test starts
        host.tap("Start");
        assertEquals(TestDisplayActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("Light travels fastest in"));

        // a wrong answer changed to the right one, a skip, a right answer, a wrong one
        host.choose("glass").choose("vacuum").tap("Next").tap("Skip").choose("goes undeviated").tap("Next").choose("zero")
                .tap("Submit").tap("Yes");

        // After submitting, the chapter test list is on top, and the page at the pager's current
        // item must show the test with its marks and attempt count.
        ChapterTestMobileActivity list = (ChapterTestMobileActivity) host.top();
        String shown = Host.textOf(list.adapter.getItem(list.viewPager.getCurrentItem()).getView()).replaceAll("\\s+", " ");
        assertTrue(shown, shown.contains("Light: chapter test") && shown.contains("Marks 8 Attempts 1"));

        // 4 of 8 marks: two right, one skipped, one wrong; nothing synced yet
        assertEquals("R,1,4.0,2.0,1.0,1.0", Host.rows("P10SCI", "select TestStatus, TestAttemptedCount, TotalMarksObtained, TotalRightAnswerCount,"
                + " TotalSkipQuestionCount, TotalWrongAnswerCount from TestScoreSummaryDetails where ProductContentCode = 'PC1010171'"
                + " and StudentUserCode = 'U1001' and BatchCode = 'BT10A'"));
        // The single individual row holds the same 4 marks, with IsSync 0.
        assertEquals("4,0", Host.rows("P10SCI", "select MarksObtained, IsSync from TestScoreIndividualDetails where ProductContentCode = 'PC1010171'"));
        // Rows are sorted by question code. QC1010101 was changed from glass to vacuum and is
        // stored as correct with answer 3, so only the last choice counts. QC1010102 is skipped
        // with a null answer, 03 is right and 04 is wrong, and none of them is synced.
        assertEquals("QC1010101,false,true,3,0 QC1010102,true,false,null,0 QC1010103,false,true,2,0 QC1010104,false,false,1,0", Host.rows("P10SCI",
                "select QuestionCode, IsQuestionSkipped, IsAnsweredCorrect, AttemptedAnswer, IsSync from EOCObjTestResultDetails order by QuestionCode"));
    }

    /** A free course's tests are counted: each test started takes one off and is reported to the server. */
    @Test
    public void startingATestWithTheFreeTestLimitTakesOneOffAndReportsTheAccess() throws Exception {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").waitFor(3000);
        PrefUtils.setString("validityfilter", "v", context);
        // Starting one test with the count at 2 must leave 1, which is asserted after "Start".
        PrefUtils.putInt("U1001_P10SCI_key_user_test_count", 2, context);

        // The extras give the question count as a string and the duration as an int, and give "05"
        // as both the content type code and the test type code.
        Intent welcome = new Intent(context, TestWelcomeScreen.class);
        welcome.putExtra("NoofQuestion", "4");
        welcome.putExtra("TestCategory", "Objective");
        welcome.putExtra("ChapterCode", "10101");
        welcome.putExtra("testDisplayName", "Light: chapter test");
        welcome.putExtra("ContentTypeCode", "05");
        welcome.putExtra("TestCode", "TC1010101");
        welcome.putExtra("ProductContentCode", "PC1010171");
        welcome.putExtra("Duration", 15);
        welcome.putExtra("isTest", true);
        welcome.putExtra("testTypeCode", "05");
        host.open(welcome).tap("Start");

        assertEquals(TestDisplayActivity.class, host.top().getClass());
        assertEquals(1, PrefUtils.getInt("U1001_P10SCI_key_user_test_count", 0, context));
        // Exactly one access record is expected, naming the same user and product as the count
        // key.
        JsonArray accesses = BackendServer.start().read("tests-access").getAsJsonArray();
        assertEquals(1, accesses.size());
        assertEquals("U1001 P10SCI", accesses.get(0).getAsJsonObject().get("UserCode").getAsString() + " "
                + accesses.get(0).getAsJsonObject().get("ProductCode").getAsString());
    }
}
