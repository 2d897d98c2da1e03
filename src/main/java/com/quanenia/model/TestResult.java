package com.quanenia.model;

import java.util.ArrayList;

/**
 * Score summary of one test attempt together with its per-question entries. Every number is
 * carried as a String, so callers must parse before doing arithmetic. A null or non-numeric value
 * fails only at that point.
 */
public class TestResult {
	private String mTestScoreIndividualID;
	private String mUserCode;
	private String mCenterCode;
	private String mBatchCode;
	private String mProductCode;
	private String mProductContentCode;
	private String mTestCode;
	private String mTestType;

	/**
	 * Two durations are kept side by side and set independently. Nothing here compares them or
	 * fixes their unit.
	 */
	private String mTestActualDuration;
	private String mTestAttemptedDuration;
	private String mTestTotalMarks;
	private String mMarksObtained;
	/**
	 * The counts are not tied to each other. For example, 10 right, 3 wrong and 2 skipped add up
	 * to a TotalQuestion of 15 only if the caller supplies consistent values; nothing here
	 * enforces it.
	 */
	private String mTotalQuestion;
	private String mSkipQuestionCount;
	private String mWrongAnswerCount;
	private String mRightAnswerCount;
	/**
	 * Stored, not computed. For 18 marks obtained out of 25 it would be 72, yet the setters accept
	 * any combination of values.
	 */
	private String mPercentage;
	private String mAttemptedTestDate;

	private String mTestSummeryDetailID;
	/**
	 * Held by reference: setQuestionList stores the caller's list itself, so later changes to that
	 * list show up through getQuestionList. Null until set.
	 */
	private ArrayList<QuestionAttempt> mQuestionList;

	/**
	 * @return the TestType
	 */
	public String getTestType() {
		return mTestType;
	}

	/**
	 * @param TestType the TestType to set
	 */
	public void setTestType(String TestType) {
		this.mTestType = TestType;
	}

	/**
	 * @param scoreList the scoreList to set
	 */
	public void setQuestionList(
			ArrayList<QuestionAttempt> scoreList) {
		this.mQuestionList = scoreList;
	}

	/**
	 * @return the TestScoreIndividualID
	 */
	public String getTestScoreIndividualID() {
		return mTestScoreIndividualID;
	}

	/**
	 * @param TestScoreIndividualID the TestScoreIndividualID to set
	 */
	public void setTestScoreIndividualID(String TestScoreIndividualID) {
		this.mTestScoreIndividualID = TestScoreIndividualID;
	}

	/**
	 * @return the UserCode
	 */
	public String getUserCode() {
		return mUserCode;
	}

	/**
	 * @param UserCode the UserCode to set
	 */
	public void setUserCode(String UserCode) {
		this.mUserCode = UserCode;
	}

	/**
	 * @return the CenterCode
	 */
	public String getCenterCode() {
		return mCenterCode;
	}

	/**
	 * @param CenterCode the CenterCode to set
	 */
	public void setCenterCode(String CenterCode) {
		this.mCenterCode = CenterCode;
	}

	/**
	 * @return the BatchCode
	 */
	public String getBatchCode() {
		return mBatchCode;
	}

	/**
	 * @param BatchCode the BatchCode to set
	 */
	public void setBatchCode(String BatchCode) {
		this.mBatchCode = BatchCode;
	}

	/**
	 * @return the ProductCode
	 */
	public String getProductCode() {
		return mProductCode;
	}

	/**
	 * @param ProductCode the ProductCode to set
	 */
	public void setProductCode(String ProductCode) {
		this.mProductCode = ProductCode;
	}

	/**
	 * @return the ProductContentCode
	 */
	public String getProductContentCode() {
		return mProductContentCode;
	}

	/**
	 * @param ProductContentCode the ProductContentCode to set
	 */
	public void setProductContentCode(String ProductContentCode) {
		this.mProductContentCode = ProductContentCode;
	}

	/**
	 * @return the TestCode
	 */
	public String getTestCode() {
		return mTestCode;
	}

	/**
	 * @param TestCode the TestCode to set
	 */
	public void setTestCode(String TestCode) {
		this.mTestCode = TestCode;
	}

	/**
	 * @return the TestActualDuration
	 */
	public String getTestActualDuration() {
		return mTestActualDuration;
	}

	/**
	 * @param TestActualDuration the TestActualDuration to set
	 */
	public void setTestActualDuration(String TestActualDuration) {
		this.mTestActualDuration = TestActualDuration;
	}

	/**
	 * @return the TestAttemptDuration
	 */
	public String getTestAttemptedDuration() {
		return mTestAttemptedDuration;
	}

	/**
	 * @param TestAttemptedDuration the TestAttemptDuration to set
	 */
	public void setTestAttemptedDuration(String TestAttemptedDuration) {
		this.mTestAttemptedDuration = TestAttemptedDuration;
	}

	/**
	 * @return the TestTotalMarks
	 */
	public String getTestTotalMarks() {
		return mTestTotalMarks;
	}

	/**
	 * @param TestTotalMarks the TestTotalMarks to set
	 */
	public void setTestTotalMarks(String TestTotalMarks) {
		this.mTestTotalMarks = TestTotalMarks;
	}

	/**
	 * @return the MarksObtained
	 */
	public String getMarksObtained() {
		return mMarksObtained;
	}

	/**
	 * @param MarksObtained the MarksObtained to set
	 */
	public void setMarksObtained(String MarksObtained) {
		this.mMarksObtained = MarksObtained;
	}

	/**
	 * @return the TotalQuestion
	 */
	public String getTotalQuestion() {
		return mTotalQuestion;
	}

	/**
	 * @param TotalQuestion the TotalQuestion to set
	 */
	public void setTotalQuestion(String TotalQuestion) {
		this.mTotalQuestion = TotalQuestion;
	}

	/**
	 * @return the SkipQuestionCount
	 */
	public String getSkipQuestionCount() {
		return mSkipQuestionCount;
	}

	/**
	 * @param SkipQuestionCount the SkipQuestionCount to set
	 */
	public void setSkipQuestionCount(String SkipQuestionCount) {
		this.mSkipQuestionCount = SkipQuestionCount;
	}

	/**
	 * @return the RightAnswerCount
	 */
	public String getRightAnswerCount() {
		return mRightAnswerCount;
	}

	/**
	 * @param RightAnswerCount the RightAnswerCount to set
	 */
	public void setRightAnswerCount(String RightAnswerCount) {
		this.mRightAnswerCount = RightAnswerCount;
	}

	/**
	 * @return the Percentage
	 */
	public String getPercentage() {
		return mPercentage;
	}

	/**
	 * @param Percentage the Percentage to set
	 */
	public void setPercentage(String Percentage) {
		this.mPercentage = Percentage;
	}

	/**
	 * @return the AttemptedTestDate
	 */
	public String getAttemptedTestDate() {
		return mAttemptedTestDate;
	}

	/**
	 * @param AttemptedTestDate the AttemptedTestDate to set
	 */
	public void setAttemptedTestDate(String AttemptedTestDate) {
		this.mAttemptedTestDate = AttemptedTestDate;
	}


	/**
	 * @return the question list
	 */
	public ArrayList<QuestionAttempt> getQuestionList() {
		return mQuestionList;
	}

	/**
	 * @param TestSummeryDetailID the TestSummeryDetailID to set
	 */
	public void setTestSummeryDetailID(String TestSummeryDetailID) {
		this.mTestSummeryDetailID = TestSummeryDetailID;
	}

	/**
	 * @return the TestSummeryDetailID
	 */
	public String getTestSummeryDetailID() {
		return mTestSummeryDetailID;
	}
	/**
	 * @param WrongAnswerCount the WrongAnswerCount to set
	 */
	public void setWrongAnswerCount(String WrongAnswerCount) {
		this.mWrongAnswerCount = WrongAnswerCount;
	}
	/**
	 * @return the WrongAnswerCount
	 */
	public String getWrongAnswerCount() {
		return mWrongAnswerCount;
	}

}
