/*
 * Checks that the install-referrer receiver reports to the backend's analytics log. A non-empty
 * referrer becomes one Install entry that carries the referrer text and the device's id and code,
 * while an empty referrer adds nothing.
 */
package com.quanenia.robomateplus.broadcastreceivers;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanenia.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The app store's install broadcast, delivered by the system to the receiver the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    @Before
    public void freshBackend() throws Exception {
        // Clears the analytics log, so the size check counts only this test's broadcasts.
        BackendServer.start().reset();
    }

    @Test
    public void aReferrerIsReportedAsOneInstallLogAndAnEmptyOneIsNot() {
        // Two broadcasts in a row; the single log entry below shows the empty one was dropped.
        Host.pastTerms().referrer("utm_source=school_fair").referrer("");

        JsonArray logs = BackendServer.start().read("analytics").getAsJsonArray();
        assertEquals(logs.toString(), 1, logs.size());
        JsonObject log = logs.get(0).getAsJsonObject();
        assertEquals("Install", log.get("ActivityName").getAsString());
        assertEquals("Install", log.get("Event").getAsString());
        assertEquals("utm_source=school_fair", log.get("Location").getAsString());
        assertEquals("5f3a9c1e7b2d4086", log.get("DeviceId").getAsString());
        assertEquals("D1001", log.get("DeviceCode").getAsString());
    }
}
