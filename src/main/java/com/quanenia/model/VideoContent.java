/*
 * Adds a saved video name, sequence, lock flag and thumbnail path to ContentItem; each accessor
 * reads or writes one field directly.
 */
package com.quanenia.model;

public class VideoContent extends ContentItem{
    private String mSavedVideoName;
    private int mSequence;
    /**
     * Lock flag reads false until setLocked is called.
     */
    private boolean mIsLocked;
    private String mThumbPath;

    public String getSavedVideoName() {
        return mSavedVideoName;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public boolean isLocked() {
        return mIsLocked;
    }



    public void setLocked(boolean mIsLocked) {
        this.mIsLocked = mIsLocked;
    }

    public void setSavedVideoName(String mSavedVideoName) {
        this.mSavedVideoName = mSavedVideoName;
    }
}
