/*
 * Extends TestPaper with one assignment's settings and state: display and solution flags, attempt
 * counters, ids, dates, times and the text of the first, last and best attempts. Every member is a
 * plain accessor with no logic. Five view options (solution, report, diagnostic, email, download)
 * each have a boolean flag and a separate String field. Overloaded setters reach them, and Java
 * picks the overload by argument type. isViewX reads the flag and getViewX reads the text, and
 * nothing keeps the two in step.
 */
package com.quanenia.model;

public class TestAssignment extends TestPaper {

	/**
	 * Only the last name in the list carries the initializer, but every boolean field is false by
	 * Java's default. So each option starts off on a new object.
	 */
	private boolean mIsActive, mIsDeleted, mIsShowEOMR, mIsRandom, mIsDownloadQuestions, mIsTestResume, mIsShowFeedback, mIsSolutionActive,
					mIsShowSolutionImmediate, mIsShowSolutionAfterTest, mIsViewSolution, mIsViewReport, mIsViewDiagnostic, mIsViewEmail,
					mIsViewDownload, mIsDemo, mIsRightAnswerCount, mIsDownloadOmrPdf, mIsShowQuestionInSinglePage = false;
	
	/**
	 * These ints start at 0 and are independent. Nothing checks, for example, that
	 * mLastAttemptNumber stays within mNoofAttempts.
	 */
	private int mNoofAttempts, mOnlineStudentAssignmentID, mAppliedTemplate, mLastAttemptNumber, mTestPaperID;
	
	/**
	 * Dates, times and attempt values are stored as raw strings and never parsed or compared. So
	 * mTestAssignStartDate is not checked to come before mTestAssignSEndDate. Every string is null
	 * until set.
	 */
	private String mTestAssignStartDate,  mTestAssignSEndDate, mOnlineAssignedTestId, mOnlineStudentAssignmentPaperId, mStartTime, mEndTime, 
					mTestCompletedDate, mTestID, mTestStatus, mViewEmail, mViewSolution, mSubjectCode, mSubjectName, mCategoryName, 
					mChapterCode, mViewReport, mViewDiagnostic, mViewDownload, mBestAttempt, mFirstAttempt, mLastAttempt;
	
	public String getFirstAttempt() {
		return mFirstAttempt;
	}
	
	public int getTestPaperID() {
		return mTestPaperID;
	}

	/**
	 * Reads only the boolean flag, which is independent of the text returned by getViewSolution.
	 */
	public boolean isViewSolution() {
		return mIsViewSolution;
	}

	public String getViewSolution() {
		return mViewSolution;
	}

	public boolean isViewReport() {
		return mIsViewReport;
	}

	public String getViewReport() {
		return mViewReport;
	}

	public boolean isViewDiagnostic() {
		return mIsViewDiagnostic;
	}

	public String getViewDiagnostic() {
		return mViewDiagnostic;
	}

	public boolean isViewEmail() {
		return mIsViewEmail;
	}

	public String getViewEmail() {
		return mViewEmail;
	}

	public boolean isViewDownload() {
		return mIsViewDownload;
	}

	public String getViewDownload() {
		return mViewDownload;
	}

	public String getTestStatus() {
		return mTestStatus;
	}

	public boolean isShowEOMR() {
		return mIsShowEOMR;
	}
	
	public boolean isShowQuestionInSinglePage() {
		return mIsShowQuestionInSinglePage;
	}

	public boolean isDownloadQuestions() {
		return mIsDownloadQuestions;
	}

	public boolean isRandom() {
		return mIsRandom;
	}

	public int getNoofAttempts() {
		return mNoofAttempts;
	}

	/**
	 * Accepts any int, including 0 or a negative value, with no bound applied.
	 */
	public void setNoofAttempts(int mNoofAttempts) {
		this.mNoofAttempts = mNoofAttempts;
	}

	public void setSubjectCode(String mSubjectCode) {
		this.mSubjectCode = mSubjectCode;
	}

	public void setDownloadOmrPdf(boolean mIsDownloadOmrPdf) {
		this.mIsDownloadOmrPdf = mIsDownloadOmrPdf;
	}

	public void setOnlineStudentAssignmentID(int mOnlineStudentAssignmentID) {
		this.mOnlineStudentAssignmentID = mOnlineStudentAssignmentID;
	}

	public void setChapterCode(String mChapterCode) {
		this.mChapterCode = mChapterCode;
	}

	public void setShowSolutionImmediate(boolean mIsShowSolutionImmediate) {
		this.mIsShowSolutionImmediate = mIsShowSolutionImmediate;
	}

	public boolean isShowSolutionImmediate() {
		return mIsShowSolutionImmediate;
	}

	/**
	 * Stores only the int counter. The separate String from setLastAttempt is left untouched.
	 */
	public void setLastAttemptNumber(int mLastAttemptNumber) {
		this.mLastAttemptNumber = mLastAttemptNumber;
	}

	public void setOnlineAssignedTestId(String mOnlineAssignedTestId) {
		this.mOnlineAssignedTestId = mOnlineAssignedTestId;
	}

	public void setDemo(boolean mIsDemo) {
		this.mIsDemo = mIsDemo;
	}

	public boolean isDemo() {
		return mIsDemo;
	}

	public String getSubjectCode() {
		return mSubjectCode;
	}

	public void setAppliedTemplate(int mAppliedTemplate) {
		this.mAppliedTemplate = mAppliedTemplate;
	}

	public void setTestCompletedDate(String mTestCompletedDate) {
		this.mTestCompletedDate = mTestCompletedDate;
	}

	public void setTestResume(boolean mIsTestResume) {
		this.mIsTestResume = mIsTestResume;
	}

	public void setTestPaperID(int mTestPaperID) {
		this.mTestPaperID = mTestPaperID;
	}

	public void setTestID(String mTestID) {
		this.mTestID = mTestID;
	}

	public void setSolutionActive(boolean mIsSolutionActive) {
		this.mIsSolutionActive = mIsSolutionActive;
	}

	public boolean isTestResume() {
		return mIsTestResume;
	}

	public int getOnlineStudentAssignmentID() {
		return mOnlineStudentAssignmentID;
	}

	public void setTestAssignStartDate(String mTestAssignStartDate) {
		this.mTestAssignStartDate = mTestAssignStartDate;
	}

	public void setShowFeedback(boolean mIsShowFeedback) {
		this.mIsShowFeedback = mIsShowFeedback;
	}

	public String getChapterCode() {
		return mChapterCode;
	}

	public void setSubjectName(String mSubjectName) {
		this.mSubjectName = mSubjectName;
	}
	
	public void setActive(boolean mIsActive) {
		this.mIsActive = mIsActive;
	}

	public boolean isSolutionActive() {
		return mIsSolutionActive;
	}

	public void setCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public void setShowSolutionAfterTest(boolean mIsShowSolutionAfterTest) {
		this.mIsShowSolutionAfterTest = mIsShowSolutionAfterTest;
	}

	public boolean isShowFeedback() {
		return mIsShowFeedback;
	}

	public void setStartTime(String mStartTime) {
		this.mStartTime = mStartTime;
	}

	public void setDeleted(boolean mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

	public int getLastAttemptNumber() {
		return mLastAttemptNumber;
	}

	public void setEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
	}

	/**
	 * The boolean overload changes only the flag read by isViewSolution. The text written by the
	 * String overload keeps its value.
	 */
	public void setViewSolution(boolean mIsViewSolution) {
		this.mIsViewSolution = mIsViewSolution;
	}

	public void setTestAssignSEndDate(String mTestAssignSEndDate) {
		this.mTestAssignSEndDate = mTestAssignSEndDate;
	}

	public void setViewReport(boolean mIsViewReport) {
		this.mIsViewReport = mIsViewReport;
	}

	public boolean isActive() {
		return mIsActive;
	}

	public int getAppliedTemplate() {
		return mAppliedTemplate;
	}

	public void setOnlineStudentAssignmentPaperId(String mOnlineStudentAssignmentPaperId) {
		this.mOnlineStudentAssignmentPaperId = mOnlineStudentAssignmentPaperId;
	}
	
	public void setViewDiagnostic(boolean mIsViewDiagnostic) {
		this.mIsViewDiagnostic = mIsViewDiagnostic;
	}

	/**
	 * The best attempt is kept as text. It is never derived from the first or last attempt fields,
	 * so all three are set independently.
	 */
	public void setBestAttempt(String mBestAttempt) {
		this.mBestAttempt = mBestAttempt;
	}

	public void setViewEmail(boolean mIsViewEmail) {
		this.mIsViewEmail = mIsViewEmail;
	}
	
	public boolean isShowSolutionAfterTest() {
		return mIsShowSolutionAfterTest;
	}
		
	public String getOnlineAssignedTestId() {
		return mOnlineAssignedTestId;
	}

	public void setLastAttempt(String mLastAttempt) {
		this.mLastAttempt = mLastAttempt;
	}

	public void setViewDownload(boolean mIsViewDownload) {
		this.mIsViewDownload = mIsViewDownload;
	}
	
	public String getTestCompletedDate() {
		return mTestCompletedDate;
	}

	public void setFirstAttempt(String mFirstAttempt) {
		this.mFirstAttempt = mFirstAttempt;
	}

	public void setShowEOMR(boolean mIsShowEOMR) {
		this.mIsShowEOMR = mIsShowEOMR;
	}

	public String getTestID() {
		return mTestID;
	}

	/**
	 * The String overload writes only the text read by getViewSolution. A null argument can match
	 * only this overload, because the other takes a primitive boolean. So setViewSolution(null)
	 * clears the text and leaves the flag alone.
	 */
	public void setViewSolution(String mViewSolution) {
		this.mViewSolution = mViewSolution;
	}
	
	public void setShowQuestionInSinglePage(boolean mIsShowQuestionInSinglePage) {
		this.mIsShowQuestionInSinglePage = mIsShowQuestionInSinglePage;
	}
	
	public String getTestAssignStartDate() {
		return mTestAssignStartDate;
	}

	/**
	 * Same split as the other view options: passing true or false reaches setViewReport(boolean),
	 * and passing text reaches this method. Each touches only its own field.
	 */
	public void setViewReport(String mViewReport) {
		this.mViewReport = mViewReport;
	}
	
	public void setDownloadQuestions(boolean mIsDownloadQuestions) {
		this.mIsDownloadQuestions = mIsDownloadQuestions;
	}

	public void setViewDiagnostic(String mViewDiagnostic) {
		this.mViewDiagnostic = mViewDiagnostic;
	}
	
	public void setRandom(boolean mIsRandom) {
		this.mIsRandom = mIsRandom;
	}
	
	public boolean isDeleted() {
		return mIsDeleted;
	}

	public String getSubjectName() {
		return mSubjectName;
	}
	
	public void setViewEmail(String mViewEmail) {
		this.mViewEmail = mViewEmail;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setViewDownload(String mViewDownload) {
		this.mViewDownload = mViewDownload;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setTestStatus(String mTestStatus) {
		this.mTestStatus = mTestStatus;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public String getTestAssignSEndDate() {
		return mTestAssignSEndDate;
	}
	
	public String getOnlineStudentAssignmentPaperId() {
		return mOnlineStudentAssignmentPaperId;
	}
	
	public String getBestAttempt() {
		return mBestAttempt;
	}

	public String getLastAttempt() {
		return mLastAttempt;
	}
	
}
