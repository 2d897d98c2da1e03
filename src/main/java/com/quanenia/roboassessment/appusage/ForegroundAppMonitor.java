/*
 * Polls the usage statistics on the main thread through one shared instance. start replaces any
 * running poll with a Runnable that reschedules itself every intervalMillis, and stop cancels it.
 * Each tick finds the last move-to-foreground event in a recent window. It calls the listener only
 * when that package differs from the one reported last.
 */
package com.quanenia.roboassessment.appusage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches which app is in the foreground during a test: every interval it reads the latest
 * move-to-foreground event from the usage statistics and reports a change of app to its listener.
 */
public class ForegroundAppMonitor {

    public interface ForegroundAppListener {
        void onForegroundAppChanged(String packageName);
    }

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static ForegroundAppMonitor instance;

    /**
     * Bound to the main looper, so polls and listener calls run on the main thread whichever
     * thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ForegroundAppListener listener;
    private long intervalMillis = 1000;
    /**
     * The last package reported; a tick that finds no event keeps it, so a null result never
     * triggers a callback.
     */
    private String foregroundPackage;
    private Runnable poll;

    public static synchronized ForegroundAppMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundAppMonitor();
        }
        return instance;
    }

    public ForegroundAppMonitor setListener(ForegroundAppListener listener) {
        this.listener = listener;
        return this;
    }

    public ForegroundAppMonitor setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return this;
    }

    public void start(Context context) {
        // Cancelling first keeps at most one poll chain alive when start is called twice.
        stop();
        final UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        poll = new Runnable() {
            @Override
            public void run() {
                String current = latestForegroundPackage(usage);
                if (current != null && !current.equals(foregroundPackage)) {
                    foregroundPackage = current;
                    if (listener != null) {
                        listener.onForegroundAppChanged(current);
                    }
                }
                // intervalMillis is read on each tick, so a new interval takes effect after the
                // next run.
                handler.postDelayed(this, intervalMillis);
            }
        };
        handler.post(poll);
    }

    public void stop() {
        if (poll != null) {
            handler.removeCallbacks(poll);
            poll = null;
        }
    }

    private String latestForegroundPackage(UsageStatsManager usage) {
        // When the context has no usage service, every tick yields null, yet polling continues.
        if (usage == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // The window spans ten intervals, and never less than 10,000 ms: 500 ms gives 10,000 ms,
        // and 3,000 ms gives 30,000 ms.
        UsageEvents events = usage.queryEvents(now - Math.max(intervalMillis, 1000) * 10, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String latest = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // Later events overwrite earlier ones, so the last foreground event read wins.
                latest = event.getPackageName();
            }
        }
        return latest;
    }
}
