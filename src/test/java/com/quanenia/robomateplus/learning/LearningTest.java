package com.quanenia.robomateplus.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanenia.core.session.DataManager;
import com.quanenia.roboassessment.test.TestWelcomeScreen;
import com.quanenia.robomateplus.CourseStructureFragmentContainer;
import com.quanenia.robomateplus.circularslider.LinkSlideShowDialog;
import com.quanenia.robomateplus.common.ColorName;
import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import lorritra.lorritra.CommonUtils;
import lorritra.videoview.RoboExoPlayerView;
import lorritra.videoview.VideoViewActivity;

/** The learning jobs: course structure, content, revision, saved videos, study notes, ratings, slides. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /** What the backend stand-in stored in its learning data file. */
    private static JsonObject learningData() throws Exception {
        return BackendServer.start().read("learning").getAsJsonObject();
    }

    /** Logs in as the stand-in's user who owns Class 10 Science and taps its Physics tile. */
    private static Host physics() {
        return Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("Physics");
    }

    @Test
    public void aSubjectTileOpensItsChaptersTopicsAndModulesWithTheLockedChapterLocked() {
        Host host = physics();

        Activity course = host.top();
        assertEquals(CourseStructureFragmentContainer.class, course.getClass());
        ColorName sample = (ColorName) course.getIntent().getSerializableExtra("sample");
        assertEquals("#3F51B5", sample.getColor());
        assertEquals("P", sample.getName());
        String screen = host.screen();
        for (String row : new String[]{"Light: Reflection and Refraction", "Reflection", "Laws of reflection",
                "Refraction", "Refraction through a lens", "Electricity"}) {
            assertTrue(row + " in " + screen, screen.contains(row));
        }
        // Electricity has no activation for this user: its row shows the lock glyph.
        View chapters = course.getWindow().getDecorView();
        TextView lock = (TextView) chapters.findViewWithTag("icon_lock");
        assertEquals("l", lock.getText().toString());
        View lockedRow = (View) lock.getParent();
        assertEquals("Electricity", ((TextView) lockedRow.findViewById(R.id.txtItem)).getText().toString());
    }

    /** Physics' course screen with its first-visit help walked through (Skip, then Next to its end). */
    private static Host course() {
        return physics().tap("Skip").tap("Next").tap("Next").tap("Next").tap("Next").tap("Next");
    }

    @Test
    public void onATabletTheTestTabListsTheChaptersWithoutTheTopicSearch() {
        String screen = pastTabletHelp(Host.pastTerms().tablet().login("asha.patil@example.com", "Asha@2024").tap("Physics"), 11).tap("Test").screen();
        assertTrue(screen, screen.contains("Light: Reflection and Refraction") && !screen.contains("Search topics"));
    }

    /** What the backend stand-in received from the sync service's uploads. */
    private static JsonObject uploads() throws Exception {
        return BackendServer.start().read("sync").getAsJsonObject().getAsJsonObject("uploads");
    }

    @Test
    public void aVideoPlayedToItsEndIsCountedAndSentAndATestModuleOpensTheTestScreen() throws Exception {
        Host host = course().tap("Laws of reflection").tap("Next").tap("Play").waitFor(15000);

        JsonObject access = uploads().getAsJsonArray("activity").get(0).getAsJsonObject();
        assertEquals("PC101010101", access.get("ProductContentCode").getAsString());
        assertEquals("12", access.get("AccessDuration").getAsString());
        JsonObject event = uploads().getAsJsonArray("gamification").get(0).getAsJsonObject();
        assertEquals("Video", event.get("EventName").getAsString());
        // A full view rewinds the player and shows its play control again.
        assertTrue(host.screen(), host.screen().contains("00:00\n  00:12"));

        // a test module opens the chapter-test part's welcome screen
        host.back().tap("Reflection and refraction test");
        assertEquals(TestWelcomeScreen.class, host.top().getClass());
    }

    @Test
    public void onATabletTheFullscreenPlayerPlaysTheVideoAndHandsItsResultBackToTheCourseScreen() throws Exception {
        Host host = pastTabletHelp(Host.pastTerms().tablet().login("asha.patil@example.com", "Asha@2024").tap("Physics"), 11);
        host.tap("Play").waitFor(2000).tap("vcv_img_fullscreen");
        assertEquals(VideoViewActivity.class, host.top().getClass());
        assertEquals("PC101010101", host.top().getIntent().getStringExtra("productContentCode"));

        host.waitFor(15000);

        // at its end the player hands its result back and the course screen loads the lecture again
        assertEquals(RoboCurriculumActivity.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("00:00\n  00:12"));
        // the inline start and the fullscreen view are each stored and sent, the second under the
        // summary the server gave the first
        JsonArray views = uploads().getAsJsonArray("activity");
        assertEquals(2, views.size());
        assertEquals("SCAS-U1001-PC101010101", views.get(1).getAsJsonObject().get("StudentContentActivitySummaryId").getAsString());
    }

    @Test
    public void aVideoAddedToRevisionIsListedThereUntilRemoved() {
        Host host = course().tap("Laws of reflection").tap("Next").tap("Add to revision");
        assertTrue(host.screen(), host.screen().contains("[field edtAdd: \"Laws of reflection\""));
        host.tap("Add").back().tap("Revision");
        assertTrue(host.screen(), host.screen().contains("Laws of reflection\n  Views: 0  | Duration: 12 min"));

        host.tap("Options").tap("Remove").tap("Yes");

        assertTrue(host.screen(), host.screen().contains("No lectures in your revision list yet"));
        assertEquals(0, DataManager.getInstance(host.top()).getDatabase(CommonUtils.getProductDbName(host.top()), false).getRevisions("U1001", "101").size());
    }

    @Test
    public void aVideoSavedOfflineIsDownloadedReportedAndListedInSavedVideos() throws Exception {
        // the lecture plays inline as it opens; seen to its end, its place is back at the start
        Host host = course().tap("Laws of reflection").tap("Next").waitFor(15000).tap("Save offline").tap("Yes");
        String screen = host.screen();
        assertTrue(screen, screen.contains("Video saved for offline viewing"));

        JsonArray downloads = learningData().getAsJsonArray("downloads");
        assertEquals(2, downloads.size());
        assertEquals("PC101010101", downloads.get(0).getAsJsonObject().get("ProductContentCode").getAsString());
        assertEquals(1, downloads.get(0).getAsJsonObject().get("AppAction").getAsInt());
        assertEquals(2, downloads.get(1).getAsJsonObject().get("AppAction").getAsInt());
        host.back().tap("Saved videos");
        assertTrue(host.screen(), host.screen().contains("Laws of reflection\n  Views: 0  | Duration: 12 min"));

        // the saved copy plays from the device's storage, on from its place, to its end
        host.tap("Laws of reflection");
        assertEquals(VideoViewActivity.class, host.top().getClass());
        assertTrue(host.top().getIntent().getStringExtra("path").endsWith("P10SCI/101/PC101010101/manifest(format=m3u8-aapl)"));
        long place = host.top().getIntent().getLongExtra("resumePosition", -1);
        assertTrue(((RoboExoPlayerView) host.top().findViewById(R.id.videoviewsoln)).getPlayer().getCurrentPosition() > place);
        host.waitFor(15000);
        // at its end it hands its result back, and the list counts the view
        assertEquals(CourseStructureFragmentContainer.class, host.top().getClass());
        assertTrue(host.screen(), host.screen().contains("Laws of reflection\n  Views: 0  | Duration: 12 min | Views: 2"));
    }

    /** The tablet course screen's first-visit help walked through: Skip, Next so many times, Got it. */
    private static Host pastTabletHelp(Host host, int nexts) {
        host.tap("Skip");
        for (int i = 0; i < nexts; i++) {
            host.tap("Next");
        }
        return host.tap("Got it");
    }

    /** On a tablet, Neha's classroom course (not an online product) has a Notes tab: the subject's study notes. */
    private static Host tabletNotes() {
        Host host = Host.pastTerms().tablet().login("neha.deshmukh@example.com", "Neha@2024").tap("Online").tap("Physics");
        assertEquals(RoboCurriculumActivity.class, host.top().getClass());
        return pastTabletHelp(host, 10).tap("Notes");
    }

    @Test
    public void onATabletTheNotesTabListsTheSubjectsStudyNotes() {
        Host host = tabletNotes();
        assertTrue(host.screen(), host.screen().contains("Study notes\n  Light: notes"));

        host.tap("Light: notes");

        // the course came online, so the note's PDF is not in the card folder
        assertEquals("[This study note is not on the device.]", host.newToasts().toString());
    }

    @Test
    public void aStudyNoteOnTheCardGoesToTheSecureReaderWhichRefusesIt() throws Exception {
        Host host = tabletNotes();
        File pdf = new File(host.top().getExternalFilesDir(null), "P10CLS/notes/PC101010197.pdf");
        pdf.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/learning/media/notes/PC101010197.pdf").toPath(), pdf.toPath());

        host.tap("Light: notes");

        // ContentProviderImpl opens only content migrated to this device; no key is made
        assertEquals("[The study note could not be opened.]", host.newToasts().toString());
        assertEquals(RoboCurriculumActivity.class, host.top().getClass());
    }

    @Test
    public void aRatingIsStoredByTheServerAndTheItemShowsTheAverageReadBack() throws Exception {
        Host host = course().tap("Laws of reflection").tap("Next").tap("RatingContainer");
        assertTrue(host.screen(), host.screen().contains("Rate this lecture"));

        host.tap("Good");

        JsonObject rating = learningData().getAsJsonArray("ratings").get(1).getAsJsonObject();
        assertEquals("U1001", rating.get("UserCode").getAsString());
        assertEquals("PC101010101", rating.get("ProductContentCode").getAsString());
        assertEquals(3, rating.get("Rating").getAsInt());
        // the stand-in's other learner gave it 5: the average read back is 4
        assertTrue(host.screen(), host.screen().contains("\n  4.0\n"));
    }

    @Test
    public void anOnlineCoursesScheduleOffersTheFeatureSlidesWhoseCallBackRequestIsStored() throws Exception {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("My Schedule")
                .tap("Upgrade to see your lecture schedule");
        assertTrue(host.screen(), host.screen().contains("Time Table\n  It provides Day & Subject wise study schedule"));

        host.tap("Request a call back");

        JsonArray requests = learningData().getAsJsonArray("featurerequests");
        assertEquals(1, requests.size());
        assertEquals("U1001", requests.get(0).getAsJsonObject().get("UserCode").getAsString());
        assertEquals("CallMe", requests.get(0).getAsJsonObject().get("Feature").getAsString());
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
