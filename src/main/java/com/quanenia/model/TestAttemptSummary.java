/*
 * Holds a summary of one student's attempts at one test. It has two int ids, and the test code,
 * name, duration, total marks, question count, first, last and best attempt marks, best attempt
 * number and attempt count are all kept as strings. Each field has a plain getter and setter with
 * no logic, so every value is whatever a caller last set.
 */
package com.quanenia.model;

public class TestAttemptSummary {
	
	/**
	 * Both ints start at 0, which cannot be told apart from an id that was deliberately set to 0.
	 */
	private int mTestId, mOnlineStudentAssignmentId;
	/**
	 * Numbers here are held as text, so arithmetic needs parsing first. String comparison also
	 * orders them wrongly: "9" sorts after "10". Each string is null until set.
	 */
	private String mTestCode, mTestName, mStudentUserCode, mOnlineAssignTestId, mProductCode, mTestActualDuration, mTestTotalMarks, mTotalQuestion,
				   mFirstAttemptMarks, mLastAttemptMarks, mBestAttemptMarks, mBestAttemptNumber, mNoOfAttempt;

	public int getOnlineStudentAssignmentId() {
		return mOnlineStudentAssignmentId;
	}

	public void setOnlineStudentAssignmentId(int mOnlineStudentAssignmentId) {
		this.mOnlineStudentAssignmentId = mOnlineStudentAssignmentId;
	}

	public void setTestCode(String mTestCode) {
		this.mTestCode = mTestCode;
	}

	public int getTestId() {
		return mTestId;
	}

	public void setTestId(int mTestId) {
		this.mTestId = mTestId;
	}

	public void setTestName(String mTestName) {
		this.mTestName = mTestName;
	}

	public String getTestCode() {
		return mTestCode;
	}

	public void setOnlineAssignTestId(String mOnlineAssignTestId) {
		this.mOnlineAssignTestId = mOnlineAssignTestId;
	}

	public String getTestName() {
		return mTestName;
	}

	public void setStudentUserCode(String mStudentUserCode) {
		this.mStudentUserCode = mStudentUserCode;
	}

	public String getOnlineAssignTestId() {
		return mOnlineAssignTestId;
	}

	public void setProductCode(String mProductCode) {
		this.mProductCode = mProductCode;
	}

	public String getStudentUserCode() {
		return mStudentUserCode;
	}

	public void setTestActualDuration(String mTestActualDuration) {
		this.mTestActualDuration = mTestActualDuration;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public void setTestTotalMarks(String mTestTotalMarks) {
		this.mTestTotalMarks = mTestTotalMarks;
	}

	public String getTestActualDuration() {
		return mTestActualDuration;
	}

	public void setTotalQuestion(String mTotalQuestion) {
		this.mTotalQuestion = mTotalQuestion;
	}

	public String getTestTotalMarks() {
		return mTestTotalMarks;
	}

	public void setFirstAttemptMarks(String mFirstAttemptMarks) {
		this.mFirstAttemptMarks = mFirstAttemptMarks;
	}

	public String getTotalQuestion() {
		return mTotalQuestion;
	}

	public void setLastAttemptMarks(String mLastAttemptMarks) {
		this.mLastAttemptMarks = mLastAttemptMarks;
	}

	public String getFirstAttemptMarks() {
		return mFirstAttemptMarks;
	}

	/**
	 * Stored as given. It is not derived from the first and last attempt marks, and nothing ties
	 * it to mBestAttemptNumber.
	 */
	public void setBestAttemptMarks(String mBestAttemptMarks) {
		this.mBestAttemptMarks = mBestAttemptMarks;
	}

	public String getLastAttemptMarks() {
		return mLastAttemptMarks;
	}

	public void setBestAttemptNumber(String mBestAttemptNumber) {
		this.mBestAttemptNumber = mBestAttemptNumber;
	}

	public String getBestAttemptMarks() {
		return mBestAttemptMarks;
	}

	/**
	 * Takes any text, since the attempt count is held as a String and not checked as a number
	 * here.
	 */
	public void setNoOfAttempt(String mNoOfAttempt) {
		this.mNoOfAttempt = mNoOfAttempt;
	}

	public String getBestAttemptNumber() {
		return mBestAttemptNumber;
	}

	public String getNoOfAttempt() {
		return mNoOfAttempt;
	}				   
}
