/*
 * Opens TestDisplayActivity straight from built intents, once to take a test and once to review
 * it. Before that it logs in and waits for the course database P10SCI to hold the papers. Results
 * are read back with Host.rows queries on that database, which join a row's columns with commas
 * and rows with spaces. The review test reviews the answers stored by its own first half.
 */
package com.quanenia.roboassessment.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.quanenia.core.session.DataManager;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The test screen: taking a test from the product database, and reviewing it. */
@RunWith(RobolectricTestRunner.class)
public class TestDisplayTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /** Logged in, with the course database unpacked (home downloads it in the background). */
    private Host loggedIn() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        // Polls up to 20 times, 500 ms apart (about ten seconds), for paper TM1010101. It returns
        // even if the paper never appears, so a later step fails instead.
        for (int i = 0; i < 20 && DataManager.getInstance(context).getDatabase("P10SCI.db", false).getTestPaper("TM1010101") == null; i++) {
            host.waitFor(500);
        }
        return host;
    }

    /** The extras TestWelcomeScreen sends to take a test, or a test list sends to review it. */
    private Intent test(String testCode, String contentCode, String typeCode, String questions, String marks, boolean isTest) {
        Intent intent = new Intent(context, TestDisplayActivity.class);
        intent.putExtra("QuestionCode", questions);
        // Duration goes in as an int and the other values as strings; the question count is fixed
        // at "3" for every test.
        intent.putExtra("Duration", 10);
        // isTest false opens the same screen for review instead of for taking the test.
        intent.putExtra("isTest", isTest);
        intent.putExtra("TestCode", testCode);
        intent.putExtra("ProductContentCode", contentCode);
        intent.putExtra("NoofQuestion", "3");
        intent.putExtra("TotalMarks", marks);
        intent.putExtra("testTypeCode", typeCode);
        intent.putExtra("testDisplayName", "Light");
        return intent;
    }

    /** The activated lecture test "Mirror formula": answer one, change it, skip one, answer one wrong. */
    @Test
    public void answersAreScoredAndStoredUnsynced() {
        Host host = loggedIn().open(test("TL1010101", "PC1010161", "04", "QL1010101,QL1010102,QL1010103", "6", true));
        assertTrue(host.screen(), host.screen().contains("The mirror formula relates u, v and"));

        // Chooses "n" and then changes to "f" on the first question, skips the second, and picks
        // "R" on the third.
        host.choose("n").choose("f").tap("Next").tap("Skip").choose("R").tap("Submit");
        // Submitting with a skipped question brings up this warning before Yes confirms.
        assertTrue(host.screen(), host.screen().contains("1 question(s) are not answered."));
        host.tap("Yes");

        // the activation row of the batch now counts the attempt: 2 of 6 marks, 1 right, 1 skipped, 1 wrong
        assertEquals("R,1,2.0,1.0,1.0,1.0", Host.rows("P10SCI", "select TestStatus, TestAttemptedCount, TotalMarksObtained, TotalRightAnswerCount,"
                + " TotalSkipQuestionCount, TotalWrongAnswerCount from TestScoreSummaryDetails where ProductContentCode = 'PC1010161'"
                + " and StudentUserCode = 'U1001' and BatchCode = 'BT10A'"));
        // The per-test row holds 2 marks, with IsSync 0 because nothing has been sent yet.
        assertEquals("2,0", Host.rows("P10SCI", "select MarksObtained, IsSync from TestScoreIndividualDetails where ProductContentCode = 'PC1010161'"));
        // The skipped question stores null as its attempted answer, and every answer row is
        // unsynced.
        assertEquals("QL1010101,false,true,1,0 QL1010102,true,false,null,0 QL1010103,false,false,3,0", Host.rows("P10SCI",
                "select QuestionCode, IsQuestionSkipped, IsAnsweredCorrect, AttemptedAnswer, IsSync from EOLObjTestResultDetails order by QuestionCode"));
    }

    @Test
    public void aFinishedTestIsReviewedWithTheChosenAndTheRightAnswers() {
        Host host = loggedIn().open(test("TM1010101", "PC1010151", "02", "QM1010101,QM1010102,QM1010103", "3", true));
        // Chooses "refraction" on the first question and "real" on the second, then submits with
        // the third left unanswered.
        host.choose("refraction").tap("Next").choose("real").tap("Submit").tap("Yes");

        // The same codes reopened with isTest false show the stored answers next to the right
        // ones, with no Submit button.
        host.open(test("TM1010101", "PC1010151", "02", "QM1010101,QM1010102,QM1010103", "3", false));
        String screen = host.screen();
        assertTrue(screen, screen.contains("Correct answer: B") && screen.contains("Your answer: A"));
        assertTrue(screen, !screen.contains("Submit"));

        screen = host.tap("Next").screen();
        assertTrue(screen, screen.contains("Correct answer: B") && screen.contains("Your answer: B"));
        screen = host.tap("Next").screen();
        assertTrue(screen, screen.contains("Correct answer: C") && screen.contains("Your answer: not answered"));
    }
}
