/*
 * Holds what the app keeps about one test paper and a student's attempt at it: test and paper
 * metadata, start and end dates, mark settings, student and product codes, attempt results and
 * counts, solution-type flags and three lists of QuestionAttempt. It is a mutable bean whose
 * setters and getters each touch a single field, with no derived values and no validation.
 * Question totals, marks and attempt duration are strings, while counts, paper duration,
 * percentage and obtained marks are numeric. The question lists are stored by reference, so a list
 * handed to a setter and later changed by the caller changes what the getter returns.
 */
package com.quanenia.model;

import java.util.ArrayList;

public class TestPaper {
    private String mTestCode;
    private String mTestName;
    private String mTestTypeCode;
    private String mTestTypeName;
    private String mTestCategoryCode;
    /**
     * Difficulty level is free text; no allowed values are enforced.
     */
    private String mDifficultyLevel;
    private String mTestDirections;
    /**
     * Start and end dates are strings, so their format is whatever the caller supplies and no
     * check ensures the start comes before the end.
     */
    private String mStartDate;
    private String mEndDate;
    private String mAtEndOfTestS;
    private String mPaperCode;
    private String mPaperName;
    /**
     * Only paper-level number held as an int; it reads 0 until setPaperTotalDuration is called.
     */
    private int mPaperTotalDuration;
    /**
     * Question count and total marks are strings, e.g. "25" and "100"; arithmetic on them needs
     * parsing, and a null or non-numeric value makes the parse throw.
     */
    private String mPaperTotalQuestion;
    private String mPaperTotalMarks;
    /**
     * Instructions are kept apart from mTestDirections; each has its own setter and getter and
     * neither falls back to the other.
     */
    private String mInstructions;
    private String mPaperQuestionCode;
    private String mPMarksOnRightAnswer;
    private String mPQMarks;
    /**
     * HTML for subjective tests is held as one string and returned unchanged.
     */
    private String mSubjectiveTestHtml;
    private boolean mIsQuestionUpdate;
    /**
     * Student, center, batch and product codes match the kinds of codes kept on AnswerSheetBatch,
     * but nothing here links a TestPaper to a batch object.
     */
    private String mStudentUserCode;
    private String mCenterCode;
    private String mBatchCode;
    private String mProductCode;
    private String mProductContentCode;
    /**
     * Attempt duration is a string, unlike the int mPaperTotalDuration, so comparing time taken
     * with the paper duration needs this value converted first.
     */
    private String mTestAttemptDuration;
    /**
     * Skip, right and wrong counts are stored as ints, but their getters return float, so a count
     * of 7 comes back as 7.0f and integer work needs a cast back.
     */
    private int mSkipQuestionCount;
    private int mRightAnswerCount;
    private int mWrongAnswerCount;
    private String mTestAttemptDate;
    /**
     * Percentage and obtained marks read 0.0 until set and are never computed here from the counts
     * or mPaperTotalMarks; nothing keeps them consistent with those values.
     */
    private float mPercentage;
    private float mObtainedMarks;
    private String mTimeTableId;
    /**
     * General, first-attempt and last-attempt lists are set independently; nothing links or copies
     * between them, and each is null until set.
     */
    private ArrayList<QuestionAttempt> mQuestionList;
    /**
     * Text and AV solution flags read false until set and are independent, so both may be true at
     * once.
     */
    private boolean mIsTextSolution;
    private boolean mIsAVSolution;
    private boolean mIsPPTSolution;
    private ArrayList<QuestionAttempt> mQuestionFirstAttemptList;
    private ArrayList<QuestionAttempt> mQuestionLastAttemptList;

//TestPaper

    public void setDifficultyLevel(String mDifficultyLevel) {
        this.mDifficultyLevel = mDifficultyLevel;
    }

    public void setTestDirections(String mTestDirections) {
        this.mTestDirections = mTestDirections;
    }

    public void setStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public void setPaperCode(String mPaperCode) {
        this.mPaperCode = mPaperCode;
    }

    public void setPaperName(String mPaperName) {
        this.mPaperName = mPaperName;
    }

    public void setPaperTotalQuestion(String mPaperTotalQuestion) {
        this.mPaperTotalQuestion = mPaperTotalQuestion;
    }

    public void setPaperTotalMarks(String mPaperTotalMarks) {
        this.mPaperTotalMarks = mPaperTotalMarks;
    }

    public void setInstructions(String mInstructions) {
        this.mInstructions = mInstructions;
    }

    public void setPaperQuestionCode(String mPaperQuestionCode) {
        this.mPaperQuestionCode = mPaperQuestionCode;
    }

    public void setPQMarks(String mPMarksOnWrongAnswer) {
        this.mPQMarks = mPMarksOnWrongAnswer;
    }

    public void setSubjectiveTestHtml(String mSubjectiveTestHtml) {
        this.mSubjectiveTestHtml = mSubjectiveTestHtml;
    }

    public void setStudentUserCode(String mStudentUserCode) {
        this.mStudentUserCode = mStudentUserCode;
    }

    public void setCenterCode(String mCenterCode) {
        this.mCenterCode = mCenterCode;
    }

    public void setBatchCode(String mBatchCode) {
        this.mBatchCode = mBatchCode;
    }

    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public void setProductContentCode(String mProductContentCode) {
        this.mProductContentCode = mProductContentCode;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this paper's list.
     */
    public ArrayList<QuestionAttempt> getQuestionList() {
        return mQuestionList;
    }

    public void setTestAttemptDuration(String mTestAttemptDuration) {
        this.mTestAttemptDuration = mTestAttemptDuration;
    }

    public ArrayList<QuestionAttempt> getQuestionFirstAttemptList() {
        return mQuestionFirstAttemptList;
    }

    public void setTestAttemptDate(String mTestAttemptDate) {
        this.mTestAttemptDate = mTestAttemptDate;
    }

    public ArrayList<QuestionAttempt> getQuestionLastAttemptList() {
        return mQuestionLastAttemptList;
    }

    public void setTimeTableId(String timeTableId) {
        this.mTimeTableId = timeTableId;
    }

    public String getTestCode() {
        return mTestCode;
    }

    public String getTestName() {
        return mTestName;
    }

    public String getTestTypeCode() {
        return mTestTypeCode;
    }

    public String getTestTypeName() {
        return mTestTypeName;
    }

    public String getTestCategoryCode() {
        return mTestCategoryCode;
    }

    public String getDifficultyLevel() {
        return mDifficultyLevel;
    }

    public void setObtainedMarks(float mObtainedMarks) {
        this.mObtainedMarks = mObtainedMarks;
    }

    public void setQuestionList(ArrayList<QuestionAttempt> mQuestionList) {
        this.mQuestionList = mQuestionList;
    }

    public float getPercentage() {
        return mPercentage;
    }



    public boolean isQuestionUpdate() {
        return mIsQuestionUpdate;
    }

    public String getTestDirections() {
        return mTestDirections;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getPaperCode() {
        return mPaperCode;
    }

    public String getPaperName() {
        return mPaperName;
    }

    public int getPaperTotalDuration() {
        return mPaperTotalDuration;
    }

    public String getPaperTotalQuestion() {
        return mPaperTotalQuestion;
    }

    public String getPaperTotalMarks() {
        return mPaperTotalMarks;
    }

    public String getInstructions() {
        return mInstructions;
    }

    public String getPaperQuestionCode() {
        return mPaperQuestionCode;
    }

    public String getPQMarks() {
        return mPQMarks;
    }

    public String getSubjectiveTestHtml() {
        return mSubjectiveTestHtml;
    }


    public boolean isTextSolution() {
        return mIsTextSolution;
    }

    public boolean isAVSolution() {
        return mIsAVSolution;
    }

    public String getStudentUserCode() {
        return mStudentUserCode;
    }

    public String getCenterCode() {
        return mCenterCode;
    }

    public String getBatchCode() {
        return mBatchCode;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getProductContentCode() {
        return mProductContentCode;
    }

    public String getTestAttemptDuration() {
        return mTestAttemptDuration;
    }

    public String getTestAttemptDate() {
        return mTestAttemptDate;
    }

    /**
     * Widens the stored int to float; for example 3 skipped questions return 3.0f.
     */
    public float getSkipQuestionCount() {
        return mSkipQuestionCount;
    }

    public float getRightAnswerCount() {
        return mRightAnswerCount;
    }

    public String getTimeTableId() {
        return mTimeTableId;
    }

    /**
     * Returns the float as last set, 0.0 if never set; it is not recalculated from the counts.
     */
    public float getObtainedMarks() {
        return mObtainedMarks;
    }

    public float getWrongAnswerCount() {
        return mWrongAnswerCount;
    }

    public void setPercentage(float mPercentage) {
        this.mPercentage = mPercentage;
    }


    /**
     * Stores the caller's list reference unchanged; later changes to that list show through
     * getQuestionFirstAttemptList.
     */
    public void setQuestionFirstAttemptList(ArrayList<QuestionAttempt> mFirstPatternQuestionList) {
        this.mQuestionFirstAttemptList = mFirstPatternQuestionList;
    }

    public void setQuestionLastAttemptList(ArrayList<QuestionAttempt> mLastPatternQuestionList) {
        this.mQuestionLastAttemptList = mLastPatternQuestionList;
    }

    public void setPaperTotalDuration(int mPaperTotalDuration) {
        this.mPaperTotalDuration = mPaperTotalDuration;
    }


    public void setSkipQuestionCount(int mSkipQuestionCount) {
        this.mSkipQuestionCount = mSkipQuestionCount;
    }

    public void setRightAnswerCount(int mRightAnswerCount) {
        this.mRightAnswerCount = mRightAnswerCount;
    }

    public void setWrongAnswerCount(int mWrongAnswerCount) {
        this.mWrongAnswerCount = mWrongAnswerCount;
    }

    public void setTextSolution(boolean mIsTextSolution) {
        this.mIsTextSolution = mIsTextSolution;
    }

    public void setAVSolution(boolean mIsAVSolution) {
        this.mIsAVSolution = mIsAVSolution;
    }

    public void setPPTSolution(boolean mIsPPTSolution) {
        this.mIsPPTSolution = mIsPPTSolution;
    }

    public void setTestCode(String mTestCode) {
        this.mTestCode = mTestCode;
    }

    public void setQuestionUpdate(boolean questionUpdate) {
        mIsQuestionUpdate = questionUpdate;
    }

    public void setTestName(String mTestName) {
        this.mTestName = mTestName;
    }

    public void setTestTypeCode(String mTestTypeCode) {
        this.mTestTypeCode = mTestTypeCode;
    }

    public void setTestTypeName(String mTestTypeName) {
        this.mTestTypeName = mTestTypeName;
    }

    public void setTestCategoryCode(String mTestCategoryCode) {
        this.mTestCategoryCode = mTestCategoryCode;
    }

    /**
     * Writes mPreviousMarksObtained, which is declared below this method; Java allows that order,
     * and the field reads 0.0 until set.
     */
    public void setPreviousMarksObtained(float mPreviousMarksObtained) {
        this.mPreviousMarksObtained = mPreviousMarksObtained;
    }

    private float mPreviousMarksObtained;
}
