/*
 * Handles any uncaught exception by building a text report from the stack trace, setting the
 * logout preference to false, and sending the report with the device code and user code when a
 * network is connected. It then kills its own process. It also serves as the SyncListener for that
 * upload, but both callbacks are empty, so nothing waits for or reacts to the upload result.
 */
package com.quanenia.mtbookshelf.core;

import android.app.Activity;

import com.quanenia.callback.SyncItem;
import com.quanenia.callback.SyncListener;
import com.quanenia.core.session.ApiManager;

import java.io.PrintWriter;
import java.io.StringWriter;

import lorritra.lorritra.AppScreen;
import lorritra.lorritra.CommonUtils;
import lorritra.lorritra.PrefUtils;

public class CrashHandler implements SyncListener, Thread.UncaughtExceptionHandler {

    private final Activity mContext;
    private final String LINE_SEPARATOR = "\n";

    public CrashHandler(Activity context) {

        this.mContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        StringWriter stackTrace = new StringWriter();

        exception.printStackTrace(new PrintWriter(stackTrace));

        StringBuilder errorReport = new StringBuilder();

        errorReport.append("************ CAUSE OF ERROR ************" + LINE_SEPARATOR);

        errorReport.append(stackTrace.toString()).append(LINE_SEPARATOR);

        // Set before the process dies, so the value persists for the next launch.
        PrefUtils.putBoolean("pref_key_user_logout", false,mContext);

        // Falls back to an empty string when no device code has been stored.
        String currentDeviceCode = PrefUtils.getString("pref_key_device_code", "", mContext);
        // report the crash to the server only when a connection is available
        if (CommonUtils.isNetworkConnected(mContext)) {
            // The request is started and the process is killed right after, with no wait for a
            // reply from the server.
            ApiManager.getInstance(mContext).getWebService().sendDeviceCrashLog(errorReport.toString(), currentDeviceCode, CommonUtils.getUserCode(mContext), AppScreen.RequestType.DEVICE_CRASHLOG,
                CrashHandler.this);
        }

        // close the app
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(5);

    }

    @Override
    public void onSyncStart(SyncItem aSyncItem) {

    }

    @Override
    public void onSyncEnd(SyncItem aSyncItem) {

    }
}
