package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The QR scanner from home's tile; the camera is the scanner view's stand-in (see stubs/). */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    @Test
    public void homesTileScansAfterTheCameraIsAllowedAndAnEmptyReadScansAgain() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").tap("Scan QR");
        assertEquals(QRScannerActivity.class, host.top().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("system: allow android.permission.CAMERA"));

        host.allow(true).scan("");
        assertEquals(QRScannerActivity.class, host.top().getClass());

        host.scan("PC1010101");

        assertEquals(LandingPage.class, host.top().getClass());
    }

    @Test
    public void aReadCodeIsHandedBackAsTheContentCode() {
        RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ActivityController<QRScannerActivity> scanner = Robolectric.buildActivity(QRScannerActivity.class).setup();

        ((me.dm7.barcodescanner.zbar.ZBarScannerView) ((android.view.ViewGroup) scanner.get().findViewById(com.robomateplus.holyheart.R.id.content_frame)).getChildAt(0)).decode("PC1010201");

        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        assertEquals("PC1010201", shadowOf(scanner.get()).getResultIntent().getStringExtra("productContentCode"));
    }
}
