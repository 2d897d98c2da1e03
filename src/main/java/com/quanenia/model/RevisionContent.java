/*
 * Adds a revision name, sequence number, lock flag and thumbnail path to ContentItem; each
 * accessor reads or writes one field directly.
 */
package com.quanenia.model;

public class RevisionContent extends ContentItem{
    private String mRevisionName;
    /**
     * An item whose sequence and lock flag were never set reads as 0 and as unlocked.
     */
    private int mSequence;
    private boolean mIsLocked;
    private String mThumbPath;

    public void setThumbPath(String thumbpaht) {
        mThumbPath=thumbpaht;
    }

    public String getRevisionName() {
        return mRevisionName;
    }

    public int getSequence() {
        return mSequence;
    }

    public String getThumbPath()
    {
        return mThumbPath;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setSequence(int mSequence) {
        this.mSequence = mSequence;
    }

    public void setLocked(boolean mIsLocked) {
        this.mIsLocked = mIsLocked;
    }

    public void setRevisionName(String mRevisionName) {
        this.mRevisionName = mRevisionName;
    }
}
