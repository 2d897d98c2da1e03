/*
 * Application class that installs multidex and registers CleverTap lifecycle tracking. It also
 * holds shared app-wide values: a static ebook content authority, an ExoPlayer user agent used by
 * the data source factories, and an Analytics tracker created on first use.
 */
package lorritra;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.Tracker;
import com.quanenia.session.AppResources;

public class RoboApplication extends android.support.multidex.MultiDexApplication {

    /**
     * Static, and set only in onCreate, so it is null until the application has been created.
     */
    public static String ebookContentAuthority;
    protected String userAgent;
    private Tracker mTracker;

    /**
     * Compares two different constant strings, so it returns false on every call.
     */
    public boolean hasExtensions() {

        return "".equals("withExtensions");
    }

    @Override
    public void onCreate() {
        // Registers the callbacks before any activity of the app is created.
        com.clevertap.android.sdk.ActivityLifecycleCallback.register(this);
        super.onCreate();
        userAgent = Util.getUserAgent(
                this, "ExoPlayerDemo");
        ebookContentAuthority = getString(AppResources.StringResourceIds.app_ebook_content_authority);
    }

    /**
     * build help DataSourceFactory
     */
    public com.google.android.exoplayer2.upstream.DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter, DefaultBandwidthMeter listener) {
        // URIs that aren't HTTP, such as files or assets, are read by this default factory itself,
        // and HTTP ones go to the factory built below. The listener gets transfer events from
        // both.
        return new DefaultDataSourceFactory(this,
                listener,
                buildHttpDataSourceFactory(listener));
    }

    /**
     * build help HttpDataSourceFactory
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter listener) {
        // Uses the userAgent set in onCreate, so it depends on the application having been created
        // first.
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker.
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            mTracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).newTracker(getResources().getString(AppResources.StringResourceIds.robomate_analytics_tracking_id));
        }
        return mTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate runs.
        android.support.multidex.MultiDex.install(this);
    }


}
