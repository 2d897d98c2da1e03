/*
 * Drives the whitelist check end to end: running sets the processes the ActivityManager reports,
 * SecurityLauncherImpl.storeProcesses schedules an alarm, the intent saved in that alarm's
 * PendingIntent is handed to WhiteListProcessService, and its last broadcast goes to
 * UnknownProcessesListReceiver, whose toast lists the processes off the whitelist. The app's own
 * process runs in both tests and is reported in neither.
 */
package com.soldevia.security.services.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.soldevia.security.impl.SecurityLauncherImpl;
import com.soldevia.security.receivers.UnknownProcessesListReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The check of the running processes against the whitelist: the launcher schedules it, the
 * service broadcasts the unknown processes and the receiver shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteListProcessServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void running(String... names) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : names) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = name;
            processes.add(process);
        }
        // Replaces the list the shadow ActivityManager returns; other fields of each entry keep
        // their defaults.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    @Test
    public void processesOffTheWhitelistAreBroadcastAndShown() {
        running(app.getPackageName(), "com.example.reader", "com.example.recorder", "com.example.mirror");
        new SecurityLauncherImpl(app).storeProcesses(new String[]{"com.example.reader"});
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The intent saved in the alarm's PendingIntent is what the system would deliver, so the
        // service runs with exactly what the launcher scheduled.
        Intent check = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // handleIntent runs the check on this thread, so its broadcast is recorded before the next
        // line.
        Robolectric.buildIntentService(WhiteListProcessService.class, check).create().handleIntent();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent unknown = broadcasts.get(broadcasts.size() - 1);
        assertEquals("alarm", unknown.getAction());
        // Of four running, the app's own and the whitelisted reader are left out, so recorder and
        // mirror make two.
        assertEquals(2, unknown.getIntExtra("TotalUnknownProcessesRunning", 0));
        new UnknownProcessesListReceiver().onReceive(app, unknown);
        // The receiver joins the names with no separator, in the order they were listed.
        assertEquals("com.example.recordercom.example.mirror", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewProcessListReplacesTheOneScheduledBefore() {
        running(app.getPackageName(), "com.example.reader", "com.example.recorder", "com.example.mirror");
        SecurityLauncherImpl launcher = new SecurityLauncherImpl(app);
        launcher.storeProcesses(new String[]{"com.example.reader"});
        // The second list replaces the first, so reader is now reported and recorder is not.
        launcher.storeProcesses(new String[]{"com.example.recorder"});
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent check = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        Robolectric.buildIntentService(WhiteListProcessService.class, check).create().handleIntent();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        new UnknownProcessesListReceiver().onReceive(app, broadcasts.get(broadcasts.size() - 1));
        assertEquals("com.example.readercom.example.mirror", ShadowToast.getTextOfLatestToast());
    }
}
