/*
 * Drives the app through Host from login to a Testomania test generated from one chapter, answers
 * it, and checks both the screens and the record the backend keeps under "testomania". Each test
 * starts from a reset backend. stored() reads that record twice: once after generation, for user,
 * chapter and questions, and once after submission, where the same entry must now hold the answers
 * and the result.
 */
package com.quanenia.roboassessment.testomania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.BackendServer;

/** Testomania: from home's drawer to a test generated from the chosen chapters. */
@RunWith(RobolectricTestRunner.class)
public class TestomaniaTest {

    @Before
    public void freshBackend() throws Exception {
        // The reset empties the stored lists, so get(0) in stored() is the record this test
        // created.
        BackendServer.start().reset();
    }

    private static JsonArray stored() throws Exception {
        return BackendServer.start().read("testomania").getAsJsonArray();
    }

    @Test
    public void aTestIsGeneratedFromTheChosenChapterTakenAndScoredByTheServer() throws Exception {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").waitFor(2000)
                .openDrawer().tap("Testomania").tap("Let's start");
        // The screen text is passed as the failure message, so a missing chapter shows what was on
        // screen instead.
        assertTrue(host.screen(), host.screen().contains("Light: Reflection and Refraction"));

        host.tap("Light: Reflection and Refraction").tap("Generate test");
        assertEquals(BestOfLuckActivity.class, host.top().getClass());
        host.tap("Start test");

        assertEquals(TestDisplayActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("Light travels fastest in"));
        // Five questions are expected, matching the five steps of answering below.
        JsonObject test = stored().get(0).getAsJsonObject();
        assertEquals("U1001", test.get("UserCode").getAsString());
        assertEquals("10101", test.get("Chapters").getAsString());
        assertEquals(5, test.getAsJsonArray("Questions").size());

        // right, wrong, skipped, right, wrong: 4 of 10 marks, under the 60% that clears the level
        host.choose("vacuum").tap("Next").choose("air").tap("Next").tap("Skip").choose("infinite").tap("Next").choose("n")
                .tap("Submit").tap("Yes");

        assertEquals(TestScoreActivity.class, host.top().getClass());
        String screen = host.screen();
        // Whitespace is collapsed into single spaces because labels and counts may be split across
        // lines in the screen text.
        assertTrue(screen, screen.replaceAll("\\s+", " ").contains("Right answers 2 Wrong answers 2 Skipped 1"));
        assertTrue(screen, screen.contains("Not this time"));
        test = stored().get(0).getAsJsonObject();
        assertEquals(5, test.getAsJsonArray("Answers").size());
        // 4 of 10 marks is 40%, so the stored result must agree with the "Not this time" screen.
        assertEquals(false, test.get("Passed").getAsBoolean());
    }
}
