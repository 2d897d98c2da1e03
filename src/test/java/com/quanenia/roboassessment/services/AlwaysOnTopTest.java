package com.quanenia.roboassessment.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanenia.roboassessment.test.DynamicTestDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The test guard: while a test runs, another app coming to the front brings the test back. */
@RunWith(RobolectricTestRunner.class)
public class AlwaysOnTopTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void comesToFront(String packageName) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                        .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void anotherAppInFrontBringsTheTestBackUntilTheServiceStops() {
        ServiceController<AlwaysOnTop> service = Robolectric.buildService(AlwaysOnTop.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        comesToFront("com.example.chat");
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicTestDisplayActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        service.destroy();
        comesToFront("com.example.game");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
