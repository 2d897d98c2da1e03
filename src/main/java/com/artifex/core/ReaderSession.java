package com.artifex.core;

import android.app.Dialog;

/**
 * The e-book reader's session, shared by the shelf and the reader: where the open book's files and
 * page database are, whether a book download is running, and the dialog the reader shows.
 */
public class ReaderSession {

    private static ReaderSession instance;
    private String mBasePath;
    private String mDbPath;
    private boolean mDownloading;
    private Dialog mCurrentDialog;

    public static synchronized ReaderSession getInstance() {
        if (instance == null) {
            instance = new ReaderSession();
        }
        return instance;
    }

    public String getBasePath() {
        return mBasePath;
    }

    public void setBasePath(String basePath) {
        mBasePath = basePath;
    }

    public String getDbPath() {
        return mDbPath;
    }

    public void setDbPath(String dbPath) {
        mDbPath = dbPath;
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
    }

    public void setCurrentDialog(Dialog dialog) {
        mCurrentDialog = dialog;
    }
}
