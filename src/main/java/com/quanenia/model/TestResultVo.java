/*
 * Describes one result row for a test or content module: test name, code and category, solution
 * status, marks, activity percentage, AV and test dates, module and content codes and a lecture
 * count. It extends MarkRange and implements Serializable. Every value it adds is a string except
 * one boolean, and each accessor reads or writes one field with no conversion or validation.
 * Callers must therefore parse any numeric or date text themselves and handle null for anything
 * that was never set.
 */
package com.quanenia.model;

import java.io.Serializable;

public class TestResultVo extends MarkRange implements Serializable {
    private String mTestName;
    private String mTestCode;
    /**
     * Activity percentage is stored as text, so numeric use must parse it and deal with null
     * first.
     */
    private String mActvityPercentage;
    private String mTestCategoryName;
    private String mTestSolutionStatus;
    /**
     * AV date and test date are separate strings with no enforced format or order.
     */
    private String mAvDate;
    private String mTestDate;
    private boolean mIsExpanded;
    /**
     * Total and obtained marks are strings; a ratio needs both parsed, e.g. "18" of "20" gives 18
     * and 20, or 90 percent.
     */
    private String mTotalMarks;
    private String mObtainedMarks;
    private String mModuleName;
    private String mModuleCode;
    private String mProductContentCode;
    /**
     * Lecture count is text returned without conversion, so an unset value comes back as null
     * rather than 0.
     */
    private String AVLectureCount;
    /**
     * Content type code is free text set independently of the test and module codes.
     */
    private String mContentTypeCode;

    public String getContentTypeCode() {
        return mContentTypeCode;
    }

    public void setModuleCode(String moduleCode) {
        this.mModuleCode = moduleCode;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public void setContentTypeCode(String contentTypeCode) {
        this.mContentTypeCode = contentTypeCode;
    }

    public String getAVLectureCount() {
        return AVLectureCount;
    }

    public void setModuleName(String moduleName) {
        this.mModuleName = moduleName;
    }

    public String getObtainedMarks() {
        return mObtainedMarks;
    }

    public void setAVLectureCount(String AVLectureCount) {
        this.AVLectureCount = AVLectureCount;
    }

    public String getTotalMarks() {

        return mTotalMarks;
    }

    public void setObtainedMarks(String obtainedMarks) {
        this.mObtainedMarks = obtainedMarks;
    }

    public String getActvityPercentage() {
        return mActvityPercentage;
    }

    public void setTotalMarks(String totalMarks) {
        this.mTotalMarks = totalMarks;
    }

    public String getTestName() {
        return mTestName;
    }

    public void setActvityPercentage(String actvityPercentage) {
        this.mActvityPercentage = actvityPercentage;
    }

    public String getTestCode() {
        return mTestCode;
    }

    public void setTestName(String testName) {
        this.mTestName = testName;
    }

    public String getTestCategoryName() {
        return mTestCategoryName;
    }

    public void setTestCode(String testCode) {
        this.mTestCode = testCode;
    }

    public String getTestSolutionStatus() {
        return mTestSolutionStatus;
    }

    public void setTestCategoryName(String testCategoryName) {
        this.mTestCategoryName = testCategoryName;
    }

    public String getAvDate() {
        return mAvDate;
    }

    public void setTestSolutionStatus(String testSolutionStatus) {
        this.mTestSolutionStatus = testSolutionStatus;
    }

    public String getTestDate() {
        return mTestDate;
    }

    public void setAvDate(String avDate) {
        this.mAvDate = avDate;
    }

    public void setTestDate(String testDate) {
        this.mTestDate = testDate;
    }
}
