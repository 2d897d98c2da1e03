package lorritra;

import android.content.Context;

import com.google.android.exoplayer2.j.k;
import com.google.android.exoplayer2.j.m;
import com.google.android.exoplayer2.j.o;
import com.google.android.exoplayer2.j.q;
import com.google.android.exoplayer2.k.u;
import com.google.android.gms.analytics.f_2;
import com.quanenia.session.AppResources;

public class RoboApplication extends android.support.e.b_2 {

    public static String ebookContentAuthority;
    protected String userAgent;
    private f_2 mTracker;

    public boolean hasExtensions() {

        return "".equals("withExtensions");
    }

    @Override
    public void onCreate() {
        com.clevertap.android.sdk.a_2.a(this);
        super.onCreate();
        userAgent = u.a(
                this, "ExoPlayerDemo");
        ebookContentAuthority = getString(AppResources.StringResourceIds.app_ebook_content_authority);
    }

    /**
     * build help DataSourceFactory
     */
    public com.google.android.exoplayer2.j.f_2.a_2 buildDataSourceFactory(boolean useBandwidthMeter, k listener) {
        return new m(this,
                listener,
                buildHttpDataSourceFactory(listener));
    }

    /**
     * build help HttpDataSourceFactory
     */
    public q.b_2 buildHttpDataSourceFactory(k listener) {
        return new o(userAgent, listener);
    }

    synchronized public f_2 getTracker() {
        if (mTracker == null) {
            mTracker = com.google.android.gms.analytics.c_2.a(this).a(getResources().getString(AppResources.StringResourceIds.robomate_analytics_tracking_id));
        }
        return mTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.e.a_2.a(this);
    }


}
