/*
 * Each test logs in and then opens a deep link whose data parameter holds the given payload
 * wrapped under "data". It checks what the launcher opens for each Feature number. Feature 4 opens
 * a web view whose URL is built from the stored user token, the course, the product and the app
 * id. Feature 5 opens the landing page after the store's boards are saved to preferences. Feature
 * 6 plays a video whose path is the backend's media address followed by the link's URL.
 */
package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import lorritra.WebViewActivity;
import lorritra.lorritra.MTVideoPlayer;
import lorritra.lorritra.PrefUtils;

/** Deep links into the store and the content (Features 4, 5 and 6), opened through the launcher once signed in. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    /**
     * Uri.encode escapes the braces, quotes and colons, so the whole JSON travels as one query
     * value.
     */
    private static Host link(String data) {
        return Host.pastTerms().login("asha.patil@example.com", "Asha@2024")
                .openLink("robomateplus://com.robomateplus.holyheart?data=" + Uri.encode("{\"data\":" + data + "}"));
    }

    @Test
    public void theOnlineStoreLinkOpensTheWebTestPageForTheCourse() {
        Host host = link("{\"Feature\":4,\"URL\":\"\",\"CourseCode\":\"C10SCI\",\"ProductCode\":\"P10SCI\"}");

        assertEquals(WebViewActivity.class, host.top().getClass());
        // The expected URL uses the token the login stored, so the test does not depend on that
        // token's value.
        assertEquals("http://127.0.0.1:18573/tests/?token=" + PrefUtils.getPreference("pref_key_user_token", "", context)
                + "&course=C10SCI&product=P10SCI&app=" + context.getString(R.string.app_id), host.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void theNativeStoreLinkKeepsTheStoresBoardsForTheCourse() {
        Host host = link("{\"Feature\":5,\"URL\":\"\",\"CourseCode\":\"C10SCI\",\"ProductCode\":\"P10SCI\"}");

        assertEquals(LandingPage.class, host.top().getClass());
        // The preference holds JSON, and its first board must be "SSC", with the link's course as
        // that board's first course.
        JsonObject board = new JsonParser().parse(PrefUtils.getPreference("pref_key_store_borads", "", context))
                .getAsJsonObject().getAsJsonArray("Boards").get(0).getAsJsonObject();
        assertEquals("SSC", board.get("BoardCode").getAsString());
        assertEquals("C10SCI", board.getAsJsonArray("Courses").get(0).getAsJsonObject().get("CourseCode").getAsString());
    }

    @Test
    public void theContentLinkPlaysTheLectureAtTheAddressTheServerGives() {
        Host host = link("{\"Feature\":6,\"URL\":\"hls/PC101010101/manifest(format=m3u8-aapl)\"}");

        assertEquals(MTVideoPlayer.class, host.top().getClass());
        // The link's relative URL is appended to the backend base after "/media/".
        assertEquals("http://127.0.0.1:18573/media/hls/PC101010101/manifest(format=m3u8-aapl)", host.top().getIntent().getStringExtra("videopath"));
        VideoView picture = host.top().findViewById(R.id.videoview);
        // Both checks are needed: the video must be playing and its position must have moved past
        // zero.
        assertTrue(picture.isPlaying() && picture.getCurrentPosition() > 0);
    }
}
