/*
 * Turns an install referral broadcast into a single "Install" activity log entry and sends it to
 * the server through the API service. onReceive reads the referrer extra, skips null or empty
 * values, and otherwise builds the log entry with the device serial, the Android ID and a
 * timestamp to the minute. The sync callbacks do nothing, and any exception is printed instead of
 * being propagated.
 */
package com.quanenia.robomateplus.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.model.ActivityLog;
import com.quanenia.core.session.ApiManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private void sendInstallAnalytics(Context context, String location) {
        // A one-element list is built because sendActivityLogs takes a list of logs.
        ArrayList<ActivityLog> arrayListActivityLog = new ArrayList<ActivityLog>();

        ActivityLog activityLog = new ActivityLog();
        activityLog.setUserCode(CommonUtils.getDeviceSerial());
        // Locale.ENGLISH keeps the formatted digits and pattern independent of the device locale;
        // the pattern drops seconds.
        activityLog.setAccesseddate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date()));
        activityLog.setActivityName("Install");
        activityLog.setLocation(location);
        activityLog.setEventname("Install");
        activityLog.setDeviceCode(CommonUtils.getAndroidId(context));
        arrayListActivityLog.add(activityLog);

        // Empty listener, so the outcome of the request is not observed here.
        SyncListener syncListener = new SyncListener() {
            @Override
            public void onSyncStart(SyncItem syncItem) {

            }

            @Override
            public void onSyncEnd(SyncItem syncItem) {

            }
        };

        ApiManager.getInstance(context).getApiService().sendActivityLogs(AppScreen.RequestType.USER_SEND_ANALYTICS, arrayListActivityLog, syncListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String location = intent.getStringExtra("referrer");
            // An absent or empty referrer means nothing is logged.
            if (location != null && !location.equals("")) {
                sendInstallAnalytics(context, location);
            }
        } catch (Exception e) {
            // Catching Exception keeps failures from escaping onReceive; the trace is only
            // printed.
            e.printStackTrace();
        }

    }
}
