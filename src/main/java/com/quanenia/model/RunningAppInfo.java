/*
 * Pairs a running process record with its application info and a size text. The setters store the
 * given references directly.
 */
package com.quanenia.model;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;

/**
 * * <p>
 * This holds the information about the running apps
 * </p>
 */
public class RunningAppInfo {

    private ActivityManager.RunningAppProcessInfo mProcess;
    private ApplicationInfo mAppInfo;
    /**
     * The size is kept as text, and no unit or number parsing happens here.
     */
    private String mSize;

    public ApplicationInfo getAppInfo() {
        return mAppInfo;
    }

    public void setProcess(ActivityManager.RunningAppProcessInfo process) {
        mProcess = process;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        mAppInfo = appInfo;
    }

    public void setSize(String size) {
        mSize = size;
    }

    public String getSize(){
        return mSize;
    }
}
