package com.quanenia.robomateplus.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanenia.robomateplus.circularslider.LinkSlideShowDialog;
import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;

/** The learning jobs: course structure, content, revision, saved videos, study notes, ratings, slides. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /** What the backend stand-in stored in its learning data file. */
    private static JsonObject learningData() throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(BackendServer.WORK_DIR, "learning.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void theFeatureSlidesSendTheCallBackRequestOfThePageTheyOpenedOn() throws Exception {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        LinkSlideShowDialog dialog = new LinkSlideShowDialog(host.top(), R.style.CustomDialogTheme);
        dialog.showSlides(host.top().getResources().getStringArray(R.array.feature_list_messages), 5);
        dialog.show();
        assertTrue(host.settle().screen().contains("Get the full course with a network of centres"));

        host.tap("Request a call back");

        JsonArray requests = learningData().getAsJsonArray("featurerequests");
        assertEquals(1, requests.size());
        assertEquals("U1001", requests.get(0).getAsJsonObject().get("UserCode").getAsString());
        assertEquals("Network", requests.get(0).getAsJsonObject().get("Feature").getAsString());
    }
}
