/*
 * Drives push payloads through a logged-in Host and checks what each one leaves behind: the
 * notification text on the screen, the lecture rows stored for product P10SCI, the
 * acknowledgements the sync endpoint records, and the activity the app ends on. The backend is
 * reset before every test, so published lectures and acks start from the server's reset data.
 * Assertions follow each push directly, so they expect its effects to be complete once push
 * returns, including a schedule fetch and the ack upload.
 */
package com.quanenia.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonParser;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;
import backend.SyncApi;
import lorritra.lorritra.MTVideoPlayer;
import lorritra.lorritra.PrefUtils;

/** Push messages delivered to the app's messaging service the way the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        // Runs before every test, so each test starts from the server's reset data rather than
        // from what an earlier test published or acknowledged.
        BackendServer.start().reset();
    }

    private static Host home() {
        // Logs the first student in after accepting past terms. The returned Host is the device
        // that each test drives.
        return Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
    }

    private static String acks() throws Exception {
        // Reads the server's sync document and returns uploads.acks as JSON text, so a test can
        // search it for a "NotificationId" substring.
        return BackendServer.start().read("sync").getAsJsonObject().getAsJsonObject("uploads").get("acks").toString();
    }

    private String lectures() {
        // Returns the stored lecture ids of P10SCI in id order, in the form the assertion "LD1001
        // LD1002 LD1003" checks, so a newly stored lecture appears last.
        return Host.rows("P10SCI", "select TimeTableId from TimeTable order by TimeTableId");
    }

    @Test
    public void aScheduleUpdateForTheUserIsFetchedStoredShownAndAcknowledged() throws Exception {
        Host host = home();
        Thread.sleep(1100); // the new lecture comes later than the schedule on the device
        // Publishes a third lecture on the server only. It can reach the device only through the
        // fetch that the Feature 8 push below triggers.
        SyncApi.publishLecture(new JsonParser().parse("{\"LectureDetailsCode\": \"LD1003\", \"CourseCode\": \"C10SCI\", \"BatchCode\": \"BT10A\","
                + " \"SubjectCode\": \"101\", \"ChapterCode\": \"10102\", \"TeacherName\": \"Sunil Deshmukh\", \"StartDateTime\": \"2025-06-19 09:00:00\","
                + " \"EndDateTime\": \"2025-06-19 10:00:00\", \"IsCancelled\": \"false\", \"IsRescheduled\": \"false\"}").getAsJsonObject());

        // Feature 8 is addressed to U1001, the logged-in user, and carries the NotificationId that
        // must come back as an ack.
        host.push("{\"data\": {\"Type\": \"App\", \"Feature\": 8, \"UserCode\": \"U1001\", \"ProductCode\": \"P10SCI\","
                + " \"CourseCode\": \"C10SCI\", \"NotificationId\": \"N1001\"}}");

        String screen = host.screen();
        assertTrue(screen, screen.contains("-- notification: lecture: Lecture Scheduled Updated."));
        // LD1003 following the two lectures the device already held shows that the fetched lecture
        // was stored, not only announced.
        assertEquals("LD1001 LD1002 LD1003", lectures());
        assertTrue(acks(), acks().contains("\"NotificationId\":\"N1001\""));
    }

    @Test
    public void aChapterActivationNamesTheChaptersActivated() {
        // The payload names no chapters, so the subject and chapter names in the expected text do
        // not come from the push itself.
        Host host = home().push("{\"data\": {\"Type\": \"App\", \"Feature\": 18, \"UserCode\": \"U1001\", \"ProductCode\": \"P10SCI\","
                + " \"NotificationId\": \"N1018\"}}");

        String screen = host.screen();
        assertTrue(screen, screen.contains("-- notification: Robomate+ Content Activated/Deactivated: Your teacher has activated following content:\n"
                + "Chapter Activated: Physics/Light: Reflection and Refraction, Chemistry/Chemical Reactions and Equations\nHappy Learning!"));
    }

    @Test
    public void aDeepLinkNotificationOpensItsScreenThroughTheLauncher() {
        // A Deeplink push has no UserCode or NotificationId. Its Title and Message form the
        // notice, and its URL is the target.
        Host host = home().push("{\"data\": {\"Type\": \"Deeplink\", \"Feature\": 1, \"Title\": \"New video\","
                + " \"Message\": \"Watch the new lesson on light\", \"URL\": \"http://127.0.0.1:18573/videos/lesson.mp4\"}}");
        String screen = host.screen();
        assertTrue(screen, screen.contains("-- notification: New video: Watch the new lesson on light"));

        // Taps the posted notification. The assertions below expect the video player on top, not
        // the launcher.
        host.openNotification();

        assertEquals(MTVideoPlayer.class, host.top().getClass());
        // The URL reaches the player unchanged in the "videopath" extra.
        assertEquals("http://127.0.0.1:18573/videos/lesson.mp4", host.top().getIntent().getStringExtra("videopath"));
    }

    @Test
    public void anotherUsersMessageOnlyShowsTheNoticeAndTypeSixteenLogsOut() throws Exception {
        // Feature 9 addressed to U2002, who is not the logged-in user, still posts its notice and
        // is still acknowledged.
        Host host = home().push("{\"data\": {\"Type\": \"App\", \"Feature\": 9, \"UserCode\": \"U2002\", \"ProductCode\": \"P10SCI\","
                + " \"NotificationId\": \"N2002\"}}");
        String screen = host.screen();
        assertTrue(screen, screen.contains("-- notification: New Test/Solution Unlocked: Please Login & Attempt the Test"));
        assertTrue(acks(), acks().contains("\"NotificationId\":\"N2002\""));

        // Feature 16 for the logged-in user logs the device out. It must end on the launcher with
        // the logout flag written.
        host.push("{\"data\": {\"Type\": \"App\", \"Feature\": 16, \"UserCode\": \"U1001\"}}");

        assertEquals("com.quanenia.robomateplus.RoboLauncherActivity", host.top().getClass().getName());
        // The default false makes this fail if the preference was never written.
        assertTrue(PrefUtils.getBoolean("pref_key_user_logout", false, context));
    }
}
