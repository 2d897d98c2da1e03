/*
 * Opens the QR scanner from home's tile, grants or denies the camera permission, and feeds scanned
 * text through host.scan. An empty read leaves the scanner on top. A content code starts
 * VideoViewActivity with that code and its media address. A denied permission returns to
 * LandingPage.
 */
package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import lorritra.videoview.VideoViewActivity;

/** The QR scanner from home's tile; the camera is the scanner view's stand-in (see stubs/). */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    @Test
    public void aScannedContentCodeOpensItsVideoAndAnEmptyReadKeepsScanning() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("Scan QR");
        assertEquals(QRScannerActivity.class, host.top().getClass());
        String screen = host.screen();
        // The camera permission request is on screen before any scan is made.
        assertTrue(screen, screen.contains("system: allow android.permission.CAMERA"));

        host.allow(true).scan("");
        // An empty scan result leaves the scanner on top, ready for the next read.
        assertEquals(QRScannerActivity.class, host.top().getClass());

        host.scan("PC101010101");

        // the player opens the content's address (the short lesson plays to its end and closes)
        Intent player = host.lastStarted(VideoViewActivity.class);
        assertEquals("PC101010101", player.getStringExtra("productContentCode"));
        // The address is the backend's base, then "/media/hls/", the content code and the manifest
        // suffix.
        assertEquals("http://127.0.0.1:18573/media/hls/PC101010101/manifest(format=m3u8-aapl)", player.getStringExtra("path"));
    }

    @Test
    public void aDeniedCameraClosesTheScannerBackToHome() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("Scan QR").allow(false);
        assertEquals(LandingPage.class, host.top().getClass());
    }
}
