package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quanenia.roboassessment.test.TestDisplayActivity;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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

    /** A free course's tests are counted: each test started takes one off and is reported to the server. */
    @Test
    public void startingATestWithTheFreeTestLimitTakesOneOffAndReportsTheAccess() throws Exception {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").waitFor(3000);
        PrefUtils.setString("validityfilter", "v", context);
        PrefUtils.putInt("U1001_P10SCI_key_user_test_count", 2, context);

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
        JsonArray accesses = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(BackendServer.WORK_DIR, "tests-access.json")),
                StandardCharsets.UTF_8)).getAsJsonArray();
        assertEquals(1, accesses.size());
        assertEquals("U1001 P10SCI", accesses.get(0).getAsJsonObject().get("UserCode").getAsString() + " "
                + accesses.get(0).getAsJsonObject().get("ProductCode").getAsString());
    }
}
