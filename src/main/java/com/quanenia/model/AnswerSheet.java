/*
 * Holds one answer sheet record as a mutable bean: its own id and a server-side id, the correction
 * summary id it belongs to, test codes, audit fields, deletion and sync flags, two sequence
 * values, the stored image location and correction text. Every accessor reads or writes a single
 * field directly, with no validation or derived values, so a caller gets back exactly what it set.
 * AnswerSheetBatch owns a list of these objects and also has its own correction summary id and
 * test code fields.
 */
package com.quanenia.model;

import android.graphics.Bitmap;

public class AnswerSheet {
    /**
     * Server id and local id are two separate strings, both null until set; nothing here keeps
     * them related.
     */
    private String mSubjAnswerSheetServerID;
    private String mAnswersheetId;
    private String mSubjPaperCorrectionSummaryId;
    /**
     * Deletion flag is a plain int with no range check, so its encoding is whatever the caller
     * stores; it reads 0 until set.
     */
    private int mIsDeleted;
    private String mCreatedBy;
    /**
     * Audit times are strings, so no date format or ordering between created and modified values
     * is enforced here.
     */
    private String mCreatedOn;
    private String mModifiedBy;
    private String mModifiedOn;

    private String mTestCode;
    private String mTestTypeCode;

    /**
     * Sync state, also an int that reads 0 until setIsSynced is called.
     */
    private int mIsSynced;

    /**
     * Ordering number for the sheet; it reads 0 when never set.
     */
    private int mSheetSequenceNo;
    /**
     * Held as an int separate from mSheetSequenceNo; the two are set independently and nothing
     * keeps them in step.
     */
    private int mSheetSequenceName;
    /**
     * Path and image file name are two strings; nothing here joins them or checks that they agree.
     */
    private String mAnswersheetImagePath;
    private String mAnswersheetImageName;
    /**
     * Free-form correction text, returned exactly as stored and null until setCorrectionDetails is
     * called.
     */
    private String mCorrectionDetails;
    private Bitmap mAnswersheetImage;

    public String getCorrectionDetails() {
        return mCorrectionDetails;
    }

    public void setIsDeleted(int isDeleted) {
        mIsDeleted = isDeleted;
    }

    public void setCorrectionDetails(String mCorrectionDetails) {
        this.mCorrectionDetails = mCorrectionDetails;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setSheetSequenceNo(int sheetSequenceNo) {
        mSheetSequenceNo = sheetSequenceNo;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setIsSynced(int mIsSynced) {
        this.mIsSynced = mIsSynced;
    }

    public void setCreatedOn(String mCreatedOn) {
        this.mCreatedOn = mCreatedOn;
    }

    public String getAnswersheetId() {
        return mAnswersheetId;
    }

    public void setSheetSequenceName(int sheetSequenceName)
    {
        mSheetSequenceName=sheetSequenceName;
    }

    public void setAnswersheetId(String mAnswersheetId) {
        this.mAnswersheetId = mAnswersheetId;
    }

    public int getIsDeleted() {
        return mIsDeleted;
    }

    public void setModifiedBy(String mModifiedBy) {
        this.mModifiedBy = mModifiedBy;
    }

    public String getModifiedBy() {
        return mModifiedBy;
    }

    public void setModifiedOn(String mModifiedOn) {
        this.mModifiedOn = mModifiedOn;
    }

    public String getModifiedOn() {
        return mModifiedOn;
    }

    public void setSubjPaperCorrectionSummaryId(String mSubjPaperCorrectionSummaryId) {
        this.mSubjPaperCorrectionSummaryId = mSubjPaperCorrectionSummaryId;
    }

    public int getSheetSequenceNo() {
        return mSheetSequenceNo;
    }

    public void setTestTypeCode(String mTestTypeCode) {
        this.mTestTypeCode = mTestTypeCode;
    }

    public String getSubjPaperCorrectionSummaryId() {
        return mSubjPaperCorrectionSummaryId;
    }

    public void setAnswersheetImagePath(String mAnswersheetImagePath) {
        this.mAnswersheetImagePath = mAnswersheetImagePath;
    }

    public String getTestTypeCode() {
        return mTestTypeCode;
    }

    public void setAnswersheetImageName(String mAnswersheetImageName) {
        this.mAnswersheetImageName = mAnswersheetImageName;
    }

    public String getAnswersheetImagePath() {
        return mAnswersheetImagePath;
    }

    public void setTestCode(String mTestCode) {
        this.mTestCode = mTestCode;
    }

    public String getAnswersheetImageName() {
        return mAnswersheetImageName;
    }

    public void setSubjAnswerSheetServerID(String mSubjAnswerSheetServerID) {
        this.mSubjAnswerSheetServerID = mSubjAnswerSheetServerID;
    }

    public int getIsSynced() {
        return mIsSynced;
    }

    public String getTestCode() {
        return mTestCode;
    }

    public String getSubjAnswerSheetServerID() {
        return mSubjAnswerSheetServerID;
    }

    public int getSheetSequenceName()
    {
        return mSheetSequenceName;
    }
}
