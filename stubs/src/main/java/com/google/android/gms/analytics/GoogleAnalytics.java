/*
 * Stand-in for Google Analytics (play-services-analytics), whose served build clashes with the
 * play-services 16 libraries the app uses. It sends nothing: the calls only let the app's code run.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
