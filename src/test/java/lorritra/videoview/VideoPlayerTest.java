/*
 * Runs end-to-end tests of the video players under Robolectric. Host logs in, taps on-screen text
 * or view ids and lets simulated time pass, while BackendServer serves the lesson media and
 * records sync uploads. Each test starts on LandingPage. It opens VideoViewActivity the way the
 * learning lists do, through playIntent, or by tapping through the revision list or a deep link.
 * It then checks the screen text, the ExoPlayer state, the extras the player returns on back, and
 * rows in the P10SCI.db database read through query(). The host field and the server's reset state
 * are shared by every test in the class.
 */
package lorritra.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.quanenia.robomateplus.LandingPage;
import com.quanenia.start.Host;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import backend.BackendServer;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.MTVideoPlayer;
import lorritra.lorritra.PrefUtils;
import lorritra.model.VNote;

/** The video player's jobs, from the start: logged in, then opened the way the learning lists open it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * The tests treat this lesson as 12 s long: the returned totalDuration is 12000 ms, and
     * waiting 13 s runs it to the end.
     */
    static final String LESSON = BackendServer.rootUrl() + "videos/lesson.mp4";

    private Host host;

    @Before
    public void logIn() throws Exception {
        // Clears the server's recorded data, such as sync uploads, left by the previous test
        // before logging in again.
        BackendServer.start().reset();
        host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        // Settles for up to 20 rounds until LandingPage is on top. If it never arrives, the loop
        // simply ends and the test fails at its first step instead.
        for (int i = 0; i < 20 && !(host.top() instanceof LandingPage); i++) {
            host.settle(); // the course database still downloads in the background
        }
    }

    /** The extras a revision or saved-video list sends for an online video. */
    static Intent playIntent(Activity from, String path) {
        // The player writes its database rows under productContentCode (PC1010101), which the
        // query() checks below look up. resumePosition is put as a long, because a getLongExtra
        // read of an int extra gives its default instead.
        Intent intent = new Intent(from, VideoViewActivity.class);
        intent.putExtra("isLocked", true);
        intent.putExtra("path", path);
        intent.putExtra("shouldAutoStart", true);
        intent.putExtra("backEnabled", true);
        intent.putExtra("isOnline", true);
        intent.putExtra("isrevisionvisible", true);
        intent.putExtra("authtoken", "");
        intent.putExtra("isEncrypted", false);
        intent.putExtra("productContentCode", "PC1010101");
        intent.putExtra("title", "Laws of motion");
        intent.putExtra("videospeed", "1");
        intent.putParcelableArrayListExtra("vnotedata", new ArrayList<VNote>());
        intent.putExtra("isfullscreen", true);
        intent.putExtra("isvideoresize", false);
        intent.putExtra("isvnotevisible", true);
        intent.putExtra("resumeWindow", 0);
        intent.putExtra("resumePosition", 0L);
        return intent;
    }

    /**
     * Starts the player on top of the current screen with a request code, settles so its onCreate
     * and playback start run, and casts the new top activity. A different activity on top throws
     * ClassCastException here.
     */
    private VideoViewActivity open(Intent intent) {
        host.top().startActivityForResult(intent, 1887);
        host.settle();
        return (VideoViewActivity) host.top();
    }

    private static SimpleExoPlayer playerOf(Activity player) {
        // The ExoPlayer behind the videoviewsoln view, used to read the play state, position and
        // speed directly.
        return ((RoboExoPlayerView) player.findViewById(R.id.videoviewsoln)).getPlayer();
    }

    /**
     * Opens the app's database read-only for each call and closes it in finally, so rows the app
     * has committed are visible. Each row is written as its columns joined by "|" and ended with
     * ";". For example, one row (0, 0) gives "0|0;", no rows gives "", and a NULL column appears
     * as the text null.
     */
    private static String query(String sql, String... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("P10SCI.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(i == 0 ? "" : "|").append(cursor.getString(i));
                }
                rows.append(";");
            }
            return rows.toString();
        } finally {
            db.close();
        }
    }

    @Test
    public void aVideoFromTheRevisionListPlaysPausesSeeksAndTheListStoresTheView() throws Exception {
        // Walks the Physics lessons to add "Laws of reflection" to the revision list, then goes
        // back and opens the Revision list, from which the video starts.
        host.tap("Physics").tap("Skip").tap("Next").tap("Next").tap("Next").tap("Next").tap("Next")
                .tap("Laws of reflection").tap("Next").tap("Add to revision").tap("Add").back().tap("Revision");
        host.tap("Laws of reflection");
        VideoViewActivity player = (VideoViewActivity) host.top();
        assertTrue(playerOf(player).getPlayWhenReady());
        assertFalse(host.screen().contains("Pause")); // the controls hide while it plays

        // Tapping the video shows the controls. After the pause they show Play and the 00:12
        // length, and no "Add to revision", because this video is already on the list.
        host.tap("videoviewsoln").tap("Pause");
        String paused = host.screen();
        assertTrue(paused, paused.contains("Play") && paused.contains("00:12") && !paused.contains("Add to revision"));
        long at = playerOf(player).getCurrentPosition();
        // Two seconds of simulated time pass without the position moving while paused.
        host.waitFor(2000);
        assertEquals(at, playerOf(player).getCurrentPosition());

        // Half of 12000 ms is 6000 ms. The result checks below allow 100 ms either way.
        host.slide("seek", 0.5);
        host.back();

        Bundle result = shadowOf(player).getResultIntent().getExtras();
        assertEquals(6000, result.getLong("resumePosition"), 100);
        assertEquals(12000, result.getLong("totalDuration"), 100);
        // The place is also stored on the content row of the list item that was opened
        // (PC101010101), with window 0.
        assertEquals(result.getLong("resumePosition") + "|0;", query("SELECT ProductContentVidPlayResumePos, ProductContentVidPlayResumeWindow"
                + " FROM ContentStructure WHERE ProductContentCode = ?", "PC101010101"));
        // the revision list counts the view and the sync service sends it with the video's length
        assertTrue(host.screen(), host.screen().contains("Laws of reflection\n  Views: 0  | Duration: 12 min | Views: 2"));
        // Reads the first activity record the sync service uploaded. Its AccessDuration is the
        // video's 12 s length, sent as text.
        JsonObject access = BackendServer.start().read("sync").getAsJsonObject().getAsJsonObject("uploads").getAsJsonArray("activity").get(0).getAsJsonObject();
        assertEquals("PC101010101", access.get("ProductContentCode").getAsString());
        assertEquals("12", access.get("AccessDuration").getAsString());
    }

    @Test
    public void aVNoteIsWrittenAtThePlaceStoredAndMarkedOnTheVideo() {
        VideoViewActivity player = open(playIntent(host.top(), LESSON));
        // A quarter of 12000 ms is 3000 ms, so the note dialog shows 00:03.
        host.tap("videoviewsoln").tap("Pause").slide("seek", 0.25).tap("vNote");
        assertTrue(host.screen(), host.screen().contains("vNote at 00:03"));

        host.type("vnote_text", "Inertia keeps a body at rest").tap("Save");

        // The position is stored as the fraction of the video's length, 3000 / 12000 = 0.25, not
        // in milliseconds. It is saved with mode add and the logged-in user's code.
        assertEquals("Inertia keeps a body at rest|add|U1001|0.25;", query("SELECT VNoteText, VnoteMode, VnoteUserCode,"
                + " round(VnotePosition, 2) FROM VNote WHERE VnoteProductContentCode = ?", "PC1010101"));
        host.tap("\u00cb"); // the note's mark on the video opens it again
        assertTrue(host.screen(), host.screen().contains("Inertia keeps a body at rest") && host.screen().contains("Delete"));
        host.tap("Cancel").back();
        // The player hands its notes back in the result so the opening screen gets the new note.
        ArrayList<VNote> notes = shadowOf(player).getResultIntent().getParcelableArrayListExtra("vnotedata");
        assertEquals("Inertia keeps a body at rest", notes.get(0).getText());
    }

    @Test
    public void theVideoIsAddedToRevisionFromThePlayer() {
        VideoViewActivity player = open(playIntent(host.top(), LESSON));
        host.tap("videoviewsoln").tap("Add to revision");
        // The revision dialog's name field is prefilled with the intent's title.
        assertTrue(host.screen().contains("[field edtAdd: \"Laws of motion\""));

        host.tap("Add");

        // Only the toasts shown since the last check are listed.
        assertEquals("[Added to the revision list]", host.newToasts().toString());
        assertTrue(host.screen().contains("Remove from revision"));
        assertEquals("Laws of motion;", query("SELECT RevisionName FROM Revision WHERE ProductContentCode = ?", "PC1010101"));
        host.back();
        // The result tells the opening screen that the video was added to the revision list.
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("isRevisionAdded", false));
    }

    @Test
    public void aRevisionIsRemovedOnlyWhenTheUserConfirms() {
        open(playIntent(host.top(), LESSON));
        host.tap("videoviewsoln").tap("Add to revision").tap("Add");

        // Answering No leaves the revision row in place; only Yes deletes it, and the control then
        // offers "Add to revision" again.
        host.tap("Remove from revision").tap("No");
        assertEquals("Laws of motion;", query("SELECT RevisionName FROM Revision WHERE ProductContentCode = ?", "PC1010101"));
        host.tap("Remove from revision").tap("Yes");

        assertEquals("", query("SELECT RevisionName FROM Revision WHERE ProductContentCode = ?", "PC1010101"));
        assertTrue(host.tap("videoviewsoln").screen().contains("Add to revision"));
    }

    @Test
    public void theSpeedChangesAndTheGivenSubtitlesShow() {
        // An HLS stream, with subtitles from a separate TTML file named by the subtitlepath extra;
        // each seek shows the cue for that moment.
        Intent intent = playIntent(host.top(), BackendServer.rootUrl() + "videos/lesson.m3u8");
        intent.putExtra("subtitlepath", BackendServer.rootUrl() + "videos/lesson.ttml");
        VideoViewActivity player = open(intent);
        host.tap("videoviewsoln").tap("Pause").slide("seek", 0.1);
        assertTrue(host.screen().contains("Newton's first law"));
        host.slide("seek", 0.4);
        assertTrue(host.screen().contains("A body keeps its state of rest or motion"));

        host.tap("1.25x");

        // The 1.25x button sets the player's own speed, and on back the speed returns as the text
        // "1.25".
        assertEquals(1.25f, playerOf(player).getPlaybackParameters().speed, 0f);
        host.back();
        assertEquals("1.25", shadowOf(player).getResultIntent().getStringExtra("videospeed"));
    }

    @Test
    public void anEncryptedVideoEndsInTheLicenceRefusal() {
        // An offline encrypted video with no licence on the device: the player ends in a refusal
        // message instead of playing.
        Intent intent = playIntent(host.top(), "");
        intent.putExtra("isOnline", false);
        intent.putExtra("isEncrypted", true);
        intent.putExtra("videoOffOrgPath", "101/10101/PC1010101.mp4");

        open(intent);

        assertTrue(host.screen(), host.screen().contains("This content is not migrated to this device."));
    }

    @Test
    public void aDeepLinkedVideoPlaysInTheFirstCommitsPlayerAndCloses() {
        // The link's data parameter is URL-encoded JSON. Feature 1 with a URL opens MTVideoPlayer,
        // a player built on VideoView, not VideoViewActivity.
        host.openLink("robomateplus://com.robomateplus.holyheart?data="
                + Uri.encode("{\"data\":{\"Feature\":1,\"URL\":\"" + LESSON + "\"}}"));
        assertEquals(MTVideoPlayer.class, host.top().getClass());
        VideoView picture = host.top().findViewById(R.id.videoview);
        assertTrue(picture.isPlaying());
        assertFalse(host.screen().contains("00:12")); // the controls show on a tap

        host.tap("videoview");
        // The play-pause button's text switches between the two values checked here and below as
        // the state changes.
        assertTrue(host.screen(), host.screen().contains("00:12") && host.screen().contains("[button k]"));
        host.tap("playPause");
        assertFalse(picture.isPlaying());
        assertTrue(host.screen().contains("[button L]"));

        // The close button finishes the player and returns to LandingPage.
        host.tap("btnclose");
        assertEquals(LandingPage.class, host.top().getClass());
    }

    @Test
    public void atItsEndTheVideoClosesAndForgetsItsPlace() {
        VideoViewActivity player = open(playIntent(host.top(), LESSON));

        // Thirteen seconds run past the 12 s end, so the player finishes itself without a tap.
        host.waitFor(13000);

        assertEquals(LandingPage.class, host.top().getClass());
        Bundle result = shadowOf(player).getResultIntent().getExtras();
        // A finished video returns resumePosition 0, so the next opening starts from the
        // beginning. The database row is reset to 0|0 to match, while currentStatus reports the
        // full 12000 ms.
        assertEquals(0L, result.getLong("resumePosition"));
        assertEquals(12000L, result.getLong("currentStatus"));
        assertEquals(12000L, result.getLong("totalDuration"));
        assertEquals("0|0;", query("SELECT ProductContentVidPlayResumePos, ProductContentVidPlayResumeWindow"
                + " FROM ContentStructure WHERE ProductContentCode = ?", "PC1010101"));
    }

    @Test
    public void theSpeedAndPlaceSurviveLeavingTheAppForAMoment() {
        VideoViewActivity player = open(playIntent(host.top(), LESSON));
        host.tap("videoviewsoln").tap("Pause").slide("seek", 0.5).tap("1.25x");

        // Sends the app to the background and back. The speed and the 6000 ms place are kept, and
        // playback stays paused.
        host.away();

        assertEquals(1.25f, playerOf(player).getPlaybackParameters().speed, 0f);
        assertFalse(playerOf(player).getPlayWhenReady());
        assertEquals(6000, playerOf(player).getCurrentPosition(), 100);
    }

    @Test
    public void aVNoteNearTheSamePlaceIsEditedAndCanBeDeleted() {
        open(playIntent(host.top(), LESSON));
        host.tap("videoviewsoln").tap("Pause").slide("seek", 0.25).tap("vNote");
        host.type("vnote_text", "Inertia").tap("Save");

        // 0.3 of 12000 ms is 3600 ms, 600 ms after the note at 3000 ms.
        host.slide("seek", 0.3);
        host.tap("vNote"); // about 3.6 s, within 5 s of the note
        assertTrue(host.screen(), host.screen().contains("[field vnote_text: \"Inertia\""));
        host.type("vnote_text", "Inertia: a body keeps its state").tap("Save");
        // Only one row exists, so the save edited the note instead of adding a second one.
        assertEquals("Inertia: a body keeps its state;", query("SELECT VNoteText FROM VNote"));

        host.tap("vNote").tap("Delete"); // removed, or kept marked "del" once the upload took it
        // Either way no note is left in any mode but del, and its mark leaves the video.
        assertEquals("", query("SELECT VNoteText FROM VNote WHERE VnoteMode <> 'del'"));
        assertFalse(host.screen().contains("\u00cb"));
    }

    @Test
    public void videosThatCannotBePlayedSayWhy() {
        // A local path with no file behind it gives a message, and going back finishes the player.
        VideoViewActivity missing = open(playIntent(host.top(), "/sdcard/lessons/missing.mp4"));
        assertTrue(host.screen().contains("This video is not available."));
        host.back();
        assertTrue(missing.isFinishing());

        // offline content that came with its licence file goes through the video SDK, which refuses it
        Activity home = host.top();
        String course = CommonUtils.getCourseName(home);
        // The licence path is built from the stored SD card location as <product
        // code>/<course>/<course>.rp. The video goes under the product code folder, two levels
        // above the licence.
        File licence = new File(PrefUtils.getPref("pref_key_sdcard_location", "", home),
                CommonUtils.getProductCode(home) + "/" + course + "/" + course + ".rp");
        File video = new File(licence.getParentFile().getParentFile(), "101/10101/PC1010101.mp4");
        // mkdirs gives false for a folder that already exists, and the && skips the second call
        // when the first fails, so both folders must be new.
        assertTrue(licence.getParentFile().mkdirs() && video.getParentFile().mkdirs());
        try {
            // Empty files are enough: the files only need to exist for the player to send the
            // video to the SDK.
            new FileOutputStream(licence).close();
            new FileOutputStream(video).close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent offline = playIntent(home, "");
        offline.putExtra("isOnline", false);
        offline.putExtra("videoOffOrgPath", "101/10101/PC1010101.mp4");
        open(offline);
        // The refusal names the product P10SCI, the same name as the course database.
        assertTrue(host.screen(), host.screen().contains("Product P10SCI is not registered on this device"));
    }
}
