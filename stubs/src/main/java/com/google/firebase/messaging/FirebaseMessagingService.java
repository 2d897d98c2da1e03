// Stands in for Firebase Cloud Messaging's FirebaseMessagingService (the served builds need
// AndroidX). The system delivers a push as an Intent with action com.google.firebase.MESSAGING_EVENT
// whose extras are the message's data; this service turns them into a RemoteMessage and hands it
// to onMessageReceived, on the main thread, then stops.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
