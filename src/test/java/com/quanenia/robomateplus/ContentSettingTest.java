/*
 * Opens Content Setting from the drawer after login and checks its two token prompts, both of
 * which the backend refuses. Initialising ends in an error toast and leaves no "SWKey.key" in the
 * files directory. Extending the licence ends in a toast beginning with "-1". contentSetting() is
 * the shared path to the screen, and each test resets the backend first.
 */
package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

/** Content Setting from home's drawer, against the licence server's stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class ContentSettingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    private static Host contentSetting() {
        return Host.pastTerms().login("asha.patil@example.com", "Asha@2024").openDrawer().tap("Content Setting");
    }

    @Test
    public void initialiseAsksForATokenAndTheRefusedTokenEndsInTheErrorToast() {
        Host host = contentSetting();
        // Before the content is initialised, the screen offers no unlock option.
        assertFalse(host.screen(), host.screen().contains("Unlock content"));

        host.tap("Initialise");
        // The token dialog opens with its field empty.
        assertTrue(host.screen(), host.screen().contains("[field edtcontenttoken: \"\"]"));
        host.type("edtcontenttoken", "482913").tap("OK");

        assertEquals("[Initialize token is invalid]", host.newToasts().toString());
        // After the refusal, no key file has been written to the files directory.
        assertFalse(new File(context.getFilesDir(), "SWKey.key").exists());
    }

    @Test
    public void extendingTheLicenceIsRefused() {
        Host host = contentSetting().tap("Extend licence");
        assertTrue(host.screen(), host.screen().contains("Extend validity token:"));

        host.type("*", "482913").tap("Ok");

        String toast = host.newToasts().toString();
        // Only the "-1 " prefix is checked, so the rest of the toast text may change.
        assertTrue(toast, toast.startsWith("[-1 "));
    }
}
