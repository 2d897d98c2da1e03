/*
 * Before each test, starts the licence server and stores its base URL under pref_video_enc_url,
 * which is then passed to the SDK. It also builds a course folder holding an empty .rp file and a
 * small video file. The Player listener records what the SDK reports, and await() turns the main
 * looper until an answer or an error arrives. The tests check that playing an unregistered product
 * throws, and that refused registration or extension comes back through onError while the product
 * stays unregistered.
 */
package com.lanvizo.videosdk.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanvizo.videosdk.Listener.PlayerAsyncListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import licence.VideoLicenceServer;
import lorritra.lorritra.PrefUtils;

/**
 * Content that comes with an offline licence file (.rp): playing it (jobs 9 and 11) and
 * registering or extending it in Content Setting (job 28), against the video licence stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSDKTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Player player = new Player();
    private File courseFolder;
    private File video;

    /** What AdminSettingActivity and the video screens do with the SDK's callbacks. */
    static final class Player implements PlayerAsyncListener {
        /**
         * Each field keeps the last message of its callback and stays null until that callback
         * fires; await() and assertNull both rely on that null.
         */
        String success;
        String error;
        String played;

        public void onSuccess(String message) {
            success = message;
        }

        public void onError(String message) {
            error = message;
        }

        public void playVideoFile(String path) {
            played = path;
        }

        void await() {
            // The wait is capped at 30 seconds, after which the test fails instead of hanging.
            long end = System.currentTimeMillis() + 30_000;
            while (success == null && error == null) {
                if (System.currentTimeMillis() > end) {
                    fail("no answer from the video licence server");
                }
                // Callbacks posted to the main looper run only when the test idles it; the short
                // sleep gives background work time to progress between turns.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Before
    public void courseWithLicenceFile() throws Exception {
        VideoLicenceServer.start();
        PrefUtils.putValue("pref_video_enc_url", VideoLicenceServer.baseUrl(), app);
        // The folder sits under the app's external files directory as product code, then course,
        // and the same path is handed to the SDK in sdk().
        courseFolder = new File(app.getExternalFilesDir(null), "P10SCI/C1");
        assertTrue(courseFolder.mkdirs());
        // The licence file is created with no bytes at all.
        new FileOutputStream(new File(courseFolder, "C1.rp")).close();
        video = new File(courseFolder, "lesson1.mp4");
        FileOutputStream out = new FileOutputStream(video);
        // Writes a short header, so the video file exists and is not empty.
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        // The listener is attached before any SDK call, so a callback from the setup or the tests
        // has somewhere to go.
        VideoSDK.attach(player);
        // Sets the base URL through an instance asked for with empty arguments; sdk() asks again
        // with the course path, product code, content code and package name.
        VideoSDK.getInstance(app, "", "", "", "").SetBaseUrl(PrefUtils.getString("pref_video_enc_url", "", app));
    }

    private VideoSDK sdk() {
        return VideoSDK.getInstance(app, courseFolder.getPath(), "P10SCI", "UPC1001", app.getPackageName());
    }

    @Test
    public void playingContentOfAnUnregisteredProductIsRefused() {
        // The exact message is checked, and played staying null shows that playVideoFile was never
        // reached.
        Exception refused = assertThrows(Exception.class, () -> sdk().PlayContent(video.getPath()));
        assertEquals("Product P10SCI is not registered on this device", refused.getMessage());
        assertNull(player.played);
    }

    @Test
    public void registeringTheProductIsRefusedByTheLicenceServer() {
        assertFalse(sdk().IsProductRegistered());
        // The refusal arrives asynchronously, so the test waits for onError and then checks the
        // product is still unregistered.
        sdk().RegisterProduct(2, "");
        player.await();
        assertEquals("Product key is not valid for this device", player.error);
        assertFalse(sdk().IsProductRegistered());
    }

    @Test
    public void extendingTheExpiryIsRefusedByTheLicenceServer() {
        sdk().ExtendExpiry("U1001");
        player.await();
        assertEquals("No licence extension is available for user U1001", player.error);
        assertFalse(sdk().IsProductRegistered());
    }
}
