/*
 * Starts a ContentServer on its own thread for a 1000-byte file and fetches it over loopback with
 * HttpURLConnection, checking status codes, Content-Range headers and bodies for no range, an
 * inner, open, over-long, suffix and out-of-file range. Setup waits until the server reports it is
 * waiting for a request and teardown stops it, so each test gets a fresh server on a free port.
 */
package com.soldevia.security.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.soldevia.security.enums.Protocols;
import com.soldevia.security.enums.SecurityLevels;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

/** The local content server serving a file to a player over loopback, whole and by byte range. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] content = new byte[1000];
    private ContentServer server;
    private int port;

    @Before
    public void serveAFile() throws Exception {
        for (int i = 0; i < content.length; i++) {
            // Neighbouring bytes differ by 7, wrapping at 256, so a body off by one byte fails the
            // comparison.
            content[i] = (byte) (i * 7);
        }
        File file = new File(app.getFilesDir(), "lesson1.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        // Binding port 0 lets the system pick a free port; the probe is closed so the server can
        // bind that port.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        server = new ContentServer(app, port, "lesson1", file.getPath(), false, null, null, "device", null,
                SecurityLevels.NONE, Protocols.HTTP, false);
        // The server runs on its own thread so this one can go on to send requests.
        new Thread(server).start();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for up to 5 seconds; the assertion after it fails setup if the server
        // never got ready.
        while (!server.isWaitingForRequest() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(server.isWaitingForRequest());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private HttpURLConnection get(String range) throws Exception {
        // Nothing is sent before getResponseCode or getInputStream, so the Range header can still
        // be set.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/lesson1.mp4")
                .openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[256];
        int read;
        while ((read = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }

    @Test
    public void withoutARangeTheWholeFileIsServed() throws Exception {
        HttpURLConnection connection = get(null);
        assertEquals(200, connection.getResponseCode());
        assertArrayEquals(content, body(connection));
    }

    @Test
    public void aRangeThatStartsInsideABlockIsServedFromItsFirstByte() throws Exception {
        HttpURLConnection connection = get("bytes=37-420");
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes 37-420/1000", connection.getHeaderField("Content-Range"));
        // 37 to 420 inclusive is 384 bytes; copyOfRange's end is exclusive, hence 421.
        // ContentRange.openStream starts at the block boundary 32, yet the body starts exactly at
        // 37.
        assertArrayEquals(Arrays.copyOfRange(content, 37, 421), body(connection));
    }

    @Test
    public void anOpenRangeRunsToTheEndAndOnePastItIsClippedToTheFile() throws Exception {
        HttpURLConnection open = get("bytes=990-");
        assertEquals(206, open.getResponseCode());
        // 990 with no end runs to 999: ten bytes.
        assertArrayEquals(Arrays.copyOfRange(content, 990, 1000), body(open));

        HttpURLConnection past = get("bytes=900-5000");
        // An end past the file is cut to the last byte, 999.
        assertEquals("bytes 900-999/1000", past.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(content, 900, 1000), body(past));
    }

    @Test
    public void aRangeOfTheLastBytesServesTheEndOfTheFile() throws Exception {
        HttpURLConnection connection = get("bytes=-100");
        assertEquals(206, connection.getResponseCode());
        // A suffix of 100 means the last 100 bytes: 1000 - 100 = 900 to 999.
        assertEquals("bytes 900-999/1000", connection.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(content, 900, 1000), body(connection));
    }

    @Test
    public void aRangeBeyondTheFileIsNotSatisfiable() throws Exception {
        HttpURLConnection connection = get("bytes=1000-1100");
        // A start of 1000 equals the file length, so no byte can be served; the header gives "*"
        // for the range and the full length.
        assertEquals(416, connection.getResponseCode());
        assertEquals("bytes */1000", connection.getHeaderField("Content-Range"));
    }
}
