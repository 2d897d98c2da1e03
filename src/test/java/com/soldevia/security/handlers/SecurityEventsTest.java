/*
 * Records app-usage security events through EventPersistenceHandler and checks what becomes of
 * them: one a day is stored in the event database and the upload service is started, and an upload
 * that fails, whether run through EventUpdateService or called on EventUpdateProcessorImpl
 * directly, leaves the stored event in place. The SCMS server from the licence package is started
 * before each test.
 */
package com.soldevia.security.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.robomateplus.holyheart.R;
import com.soldevia.security.db.EventDetailsDatabase;
import com.soldevia.security.db.model.TaskRecord;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.impl.EventUpdateProcessorImpl;
import com.soldevia.security.provider.services.EventUpdateService;
import com.soldevia.security.util.CodecUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import licence.ScmsServer;

/**
 * The security events the SDK records (app usage, once a day) and their upload to the SCMS
 * server, which refuses it: the events stay stored until an upload succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityEventsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private EventDetailsDatabase events;

    @Before
    public void setUp() {
        // The third test reaches this server through ScmsServer.baseUrl().
        ScmsServer.start();
        // Granted up front so the handlers run with READ_PHONE_STATE held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same "scms.db", version 4, the events are written to, so the tests can read and
        // count them.
        events = EventDetailsDatabase.getInstance(app, "scms.db", null, 4);
    }

    @Test
    public void appUsageIsRecordedOnceADayAndHandedToTheUploadService() {
        new EventPersistenceHandler(app).persistEvent("AppUsage");
        new EventPersistenceHandler(app).persistEvent("AppUsage");
        // Runs what was posted to the main looper before the stored events and started service are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<TaskRecord> stored = events.fetchEvents(0, 10);
        // Two calls on the same day leave one row.
        assertEquals(1, stored.size());
        assertEquals("AppUsage", stored.get(0).getName());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EventUpdateService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anUploadThatCannotBeMadeKeepsTheEvents() {
        new EventPersistenceHandler(app).persistEvent("AppUsage");
        // handleIntent runs the service's work on this thread, so the upload attempt is over
        // before the count is read.
        Robolectric.buildIntentService(EventUpdateService.class, new Intent()).create().handleIntent();
        assertEquals(1, events.getCount());
    }

    @Test
    public void theServerRefusesTheUploadOfADeviceWithoutAToken() {
        new EventPersistenceHandler(app).persistEvent("AppUsage");
        EventUpdateProcessorImpl upload = new EventUpdateProcessorImpl(app, app.getString(R.string.soldevia_tentpasscode),
                null, ScmsServer.baseUrl() + "/scms.wsdl");
        SecurityException refused = assertThrows(SecurityException.class,
                () -> upload.loadCertificate(CodecUtil.serialize(events.fetchEvents(0, 10))));
        // Refused with code 304 and the token message, and the stored event is kept.
        assertEquals(304, refused.getErrorCode());
        assertEquals("Initialize token is null", refused.getMessage());
        assertEquals(1, events.getCount());
    }
}
