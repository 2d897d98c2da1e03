package com.soldevia.security.util;

import android.util.Log;

/**
 * Told by the content server's handlers how much content they served.
 */
public class Notifier {

    private static final String TAG = "com.soldevia.security.util.Notifier";
    private long bytesServed;

    public synchronized void served(String contentId, long byteCount) {
        bytesServed += byteCount;
        Log.i(TAG, "Served " + byteCount + " bytes of " + contentId);
    }
}
