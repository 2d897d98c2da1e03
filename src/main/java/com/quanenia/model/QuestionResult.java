/*
 * Holds one student's result for one question of a paper in mutable fields, each with one plain
 * setter and getter: ids placing the question in a paper and section, marks possible, obtained and
 * bonus, the answer text, flags for solution views, review and submission, time spent, and
 * counters of answer changes. No method computes or checks anything. Every getter returns whatever
 * a caller last set, and no call order is required.
 */
package com.quanenia.model;

/**
 * POJO for Question Statement
 * 
 * 
 */
public class QuestionResult {

	/**
	 * Only the last name in the list carries the "= false" initializer, but Java gives every
	 * boolean field false by default. So all four flags start false on a new object either way.
	 */
	private boolean mIsAVSolnViewed, mIsTextualSolnViewed, mIsTATSolnViewed, mIsQuestonSubmitted = false;
	/**
	 * These flags also all start false. The class does not keep them consistent with one another:
	 * setting mAnsweredMarkedforReview does not set mMarkforReview or mAttemptedAnswer.
	 */
	private boolean mIsAnsweredCorrect, mAttemptedAnswer, mMarkforReview, mAnsweredMarkedforReview = false;
	/**
	 * The 0.0f initializer binds only to mBonusMark, and the other two are 0.0f by default.
	 * Obtained marks are stored as given, so nothing bounds them by mQuestionMarks or adds the
	 * bonus into them.
	 */
	private float mQuestionMarks, mQuestionMarksObtained, mBonusMark = 0.0f;
	/**
	 * These strings stay null until set, so code that reads them from a fresh object must handle
	 * null.
	 */
	private String mStudentAnswer, mAnswerSelected, mDeviceUniqueID, mOnlineStudentAssignmentPaperID;
	/**
	 * The time spent and the five change counters all start at 0. The counters are plain ints that
	 * callers overwrite through the setters and nothing here increments them.
	 */
	private int mTimeSpent = 0, mCorrectToIncorrect, mIncorrectToCorrect, mIncorrectToIncorrect, mCorrectToUnanswered,mInCorrectToUnanswered = 0;
	private boolean mIsQuestionSkipped;
	/**
	 * These ids default to 0, so a 0 cannot be told apart from an id that a caller deliberately
	 * set to 0.
	 */
	private int mQuestionId, mPaperId, mPaperSectionId, mPaperQuestionId;

	public String getDeviceUniqueID() {
		return mDeviceUniqueID;
	}

	public void setQuestionMarks(float mQuestionMarks) {
		this.mQuestionMarks = mQuestionMarks;
	}

	public void setPaperQuestionId(int mPaperQuestionId) {
		this.mPaperQuestionId = mPaperQuestionId;
	}

	public void setDeviceUniqueID(String mDeviceUniqueID) {
		this.mDeviceUniqueID = mDeviceUniqueID;
	}

	public void setQuestionSkipped(boolean mIsQuestionSkipped) {
		this.mIsQuestionSkipped = mIsQuestionSkipped;
	}

	public int getPaperQuestionId() {
		return mPaperQuestionId;
	}

	public void setQuestionMarksObtained(float mQuestionMarksObtained) {
		this.mQuestionMarksObtained = mQuestionMarksObtained;
	}

	public void setPaperId(int mPaperId) {
		this.mPaperId = mPaperId;
	}

	public void setStudentAnswer(String mStudentAnswer) {
		this.mStudentAnswer = mStudentAnswer;
	}

	public void setAttemptedAnswer(boolean mAttemptedAnswer) {
		this.mAttemptedAnswer = mAttemptedAnswer;
	}

	public int getPaperId() {
		return mPaperId;
	}

	/**
	 * Overwrites the bonus rather than adding to it. getQuestionMarksObtained returns its own
	 * field and does not include this value.
	 */
	public void setBonusMark(float mBonusMark) {
		this.mBonusMark = mBonusMark;
	}

	public void setPaperSectionId(int mPaperSectionId) {
		this.mPaperSectionId = mPaperSectionId;
	}

	public void setAnswerSelected(String mAnswerSelected) {
		this.mAnswerSelected = mAnswerSelected;
	}

	public void setAnsweredCorrect(boolean mIsAnsweredCorrect) {
		this.mIsAnsweredCorrect = mIsAnsweredCorrect;
	}

	public int getPaperSectionId() {
		return mPaperSectionId;
	}

	public void setQuestionId(int mQuestionId) {
		this.mQuestionId = mQuestionId;

	}

	public void setOnlineStudentAssignmentPaperID(String mOnlineStudentAssignmentPaperID) {
		this.mOnlineStudentAssignmentPaperID = mOnlineStudentAssignmentPaperID;
	}

	public void setTextualSolnViewed(boolean mIsTextualSolnViewed) {
		this.mIsTextualSolnViewed = mIsTextualSolnViewed;
	}

	public int getQuestionId() {
		return mQuestionId;
	}

	/**
	 * Replaces the stored time. Any summing across visits to the question is the caller's job.
	 */
	public void setTimeSpent(int mTimeSpent) {
		this.mTimeSpent = mTimeSpent;
	}

	public void setAVSolnViewed(boolean mIsAVSolnViewed) {
		this.mIsAVSolnViewed = mIsAVSolnViewed;
	}

	public String getStudentAnswer() {
		return mStudentAnswer;
	}

	public void setCorrectToIncorrect(int mCorrectToIncorrect) {
		this.mCorrectToIncorrect = mCorrectToIncorrect;
	}

	public void setTATSolnViewed(boolean mIsTATSolnViewed) {
		this.mIsTATSolnViewed = mIsTATSolnViewed;
	}

	public String getAnswerSelected() {
		return mAnswerSelected;
	}

	public void setIncorrectToCorrect(int mIncorrectToCorrect) {
		this.mIncorrectToCorrect = mIncorrectToCorrect;
	}

	public void setQuestionSubmitted(boolean mIsQuestonSubmitted) {
		this.mIsQuestonSubmitted = mIsQuestonSubmitted;
	}

	public int getTimeSpent() {
		return mTimeSpent;
	}

	public void setIncorrectToIncorrect(int mIncorrectToIncorrect) {
		this.mIncorrectToIncorrect = mIncorrectToIncorrect;
	}

	public void setMarkForReview(boolean mMarkforReview) {
		this.mMarkforReview = mMarkforReview;
	}

	public void setCorrectToUnanswered(int mCorrectToUnanswered) {
		this.mCorrectToUnanswered = mCorrectToUnanswered;
	}

	public void setAnsweredMarkedForReview(boolean mAnsweredMarkedforReview) {
		this.mAnsweredMarkedforReview = mAnsweredMarkedforReview;
	}


	public boolean isQuestionSkipped() {
		return mIsQuestionSkipped;
	}

	public void setInCorrectToUnanswered(int mInCorrectToUnanswered) {
		this.mInCorrectToUnanswered = mInCorrectToUnanswered;
	}

	// Get Methods

	public boolean isAttemptedAnswer() {
		return mAttemptedAnswer;
	}

	public boolean isAnsweredCorrect() {
		return mIsAnsweredCorrect;
	}

	public float getQuestionMarks() {
		return mQuestionMarks;
	}

	public float getQuestionMarksObtained() {
		return mQuestionMarksObtained;
	}

	public boolean isTextualSolnViewed() {
		return mIsTextualSolnViewed;
	}

	public boolean isAVSolnViewed() {
		return mIsAVSolnViewed;
	}

	public boolean isTATSolnViewed() {
		return mIsTATSolnViewed;
	}

	public boolean isQuestionSubmitted() {
		return mIsQuestonSubmitted;
	}

	public int getCorrectToIncorrect() {
		return mCorrectToIncorrect;
	}

	public int getIncorrectToCorrect() {
		return mIncorrectToCorrect;
	}

	public int getIncorrectToIncorrect() {
		return mIncorrectToIncorrect;
	}

	public int getCorrectToUnanswered() {
		return mCorrectToUnanswered;
	}

	public int getInCorrectToUnanswered() {
		return mInCorrectToUnanswered;
	}

	public boolean isMarkForReview() {
		return mMarkforReview;
	}

	public boolean isAnsweredMarkedForReview() {
		return mAnsweredMarkedforReview;
	}

	public float getBonusMark() {
		return mBonusMark;
	}

	public String getOnlineStudentAssignmentPaperID() {
		return mOnlineStudentAssignmentPaperID;
	}

}
