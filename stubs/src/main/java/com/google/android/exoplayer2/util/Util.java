/* Stand-in for ExoPlayer 2.5's Util (see upstream.DataSource): the helpers the app's code calls. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** "appName/versionName (Linux;Android release) ExoPlayerLib", as players send it. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib";
    }

    /** Closes the stream, ignoring a failure to close and a null stream. */
    public static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (java.io.IOException e) {
            // the stream is not used again
        }
    }
}
