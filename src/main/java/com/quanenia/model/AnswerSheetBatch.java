/*
 * Groups the answer sheets of one correction record with the test, product, student, center and
 * batch codes it belongs to, its mark totals, corrector, correction status and dates, audit fields
 * and deletion and sync flags. It is a plain mutable bean whose accessors each read or write one
 * field, with no derived values. Marks, dates and status are all strings, so any arithmetic or
 * comparison on them needs parsing by the caller. AnswerSheetItem extends it to add a test name, a
 * size and a checked flag.
 */
package com.quanenia.model;

import java.util.ArrayList;

public class AnswerSheetBatch {
    private String mTestCode;
    private String mTestTypeCode;
    private String mProductCode;
    private String mProductContentCode;
    private String mStudentUserCode;
    private String mCenterCode;
    private String mBatchCode;
    /**
     * Correction summary id that each AnswerSheet also carries; nothing here checks that the
     * sheets in mAnswersheetList hold the same value.
     */
    private String mSubjPaperCorrectionSummaryId;
    /**
     * Scored and total marks are strings with no numeric check, so code that compares or divides
     * them must parse them and handle null or non-numeric text; for example "42" and "50" parse to
     * 42 and 50, giving 84 percent.
     */
    private String mTotalMarksScored;
    private String mTotalPaperMark;
    private String mCorrectBy;
    /**
     * Correction and submission dates are free-form strings; no order between them is checked.
     */
    private String mCorrectionDate;
    /**
     * Correction status is free text; no set of allowed values is enforced here.
     */
    private String mCorrectionStatus;
    private String mSubmissionDate;
    private String mCreatedBy;
    private String mCreatedOn;
    private String mModifiedBy;
    private String mModifiedOn;
    /**
     * Deletion and sync flags are ints that read 0 until set and accept any value.
     */
    private int mIsDeleted;
    /**
     * Display name kept beside mProductContentCode; the two are set separately and never derived
     * from each other.
     */
    private String mProductContantName;
    private int mIsSynced;
    /**
     * Sheets of this batch. The reference passed to setAnswersheetList is stored and returned as
     * is, so changes made through either reference are seen by the other; it stays null until set.
     */
    private ArrayList<AnswerSheet> mAnswersheetList;

    public void setIsDeleted(int isDeleted) {
        mIsDeleted = isDeleted;
    }

    public void setAnswersheetList(ArrayList<AnswerSheet> mAnswersheetList) {
        this.mAnswersheetList = mAnswersheetList;
    }

    public void setBatchCode(String mBatchCode) {
        this.mBatchCode = mBatchCode;
    }

    public String getBatchCode() {
        return mBatchCode;
    }

    public void setCenterCode(String mCenterCode) {
        this.mCenterCode = mCenterCode;
    }

    public String getCenterCode() {
        return mCenterCode;
    }

    public void setCorrectBy(String mCorrectBy) {
        this.mCorrectBy = mCorrectBy;
    }

    public String getCorrectBy() {
        return mCorrectBy;
    }

    public void setCorrectionDate(String mCorrectionDate) {
        this.mCorrectionDate = mCorrectionDate;
    }

    public String getCorrectionDate() {
        return mCorrectionDate;
    }

    public void setCorrectionStatus(String mCorrectionStatus) {
        this.mCorrectionStatus = mCorrectionStatus;
    }

    public String getCorrectionStatus() {
        return mCorrectionStatus;
    }

    public void setCreatedBy(String mCreatedBy) {
        this.mCreatedBy = mCreatedBy;
    }

    public String getCreatedBy() {
        return mCreatedBy;
    }

    public void setCreatedOn(String mCreatedOn) {
        this.mCreatedOn = mCreatedOn;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public void setModifiedBy(String mModifiedBy) {
        this.mModifiedBy = mModifiedBy;
    }

    public int getIsDeleted() {
        return mIsDeleted;
    }

    public void setModifiedOn(String mModifiedOn) {
        this.mModifiedOn = mModifiedOn;
    }

    public String getModifiedBy() {
        return mModifiedBy;
    }

    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public String getModifiedOn() {
        return mModifiedOn;
    }

    public void setProductContentCode(String mProductContentCode) {
        this.mProductContentCode = mProductContentCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setStudentUserCode(String mStudentUserCode) {
        this.mStudentUserCode = mStudentUserCode;
    }

    public String getProductContentCode() {
        return mProductContentCode;
    }

    public void setSubjPaperCorrectionSummaryId(String mSubjPaperCorrectionSummaryId) {
        this.mSubjPaperCorrectionSummaryId = mSubjPaperCorrectionSummaryId;
    }

    public String getStudentUserCode() {
        return mStudentUserCode;
    }

    public void setSubmissionDate(String mSubmissionDate) {
        this.mSubmissionDate = mSubmissionDate;
    }

    public String getSubjPaperCorrectionSummaryId() {
        return mSubjPaperCorrectionSummaryId;
    }

    public void setTestCode(String mTestCode) {
        this.mTestCode = mTestCode;
    }

    public String getSubmissionDate() {
        return mSubmissionDate;
    }

    public void setTestTypeCode(String mTestTypeCode) {
        this.mTestTypeCode = mTestTypeCode;
    }

    public String getTestCode() {
        return mTestCode;
    }

    public void setTotalMarksScored(String mTotalMarksScored) {
        this.mTotalMarksScored = mTotalMarksScored;
    }

    public String getTestTypeCode() {
        return mTestTypeCode;
    }

    public void setTotalPaperMark(String mTotalPaperMark) {
        this.mTotalPaperMark = mTotalPaperMark;
    }

    public String getTotalMarksScored() {
        return mTotalMarksScored;
    }

    public void setProductContantName(String mProductContantName) {
        this.mProductContantName = mProductContantName;
    }

    public String getTotalPaperMark() {
        return mTotalPaperMark;
    }

    /**
     * Returns the stored list itself or null, so callers iterating it must check for null first.
     */
    public ArrayList<AnswerSheet> getAnswersheetList() {
        return mAnswersheetList;
    }

    public String getProductContantName() {
        return mProductContantName;
    }
}
