/*
 * Holds one study event in plain fields, each with a getter and a setter: event name and sequence,
 * codes for user, product, subject, chapter, module and content, a session id, three time values,
 * a rating, a test score, a creation time and a sync flag. It implements Serializable, and every
 * field is a String, int or boolean, so an instance can go through Java serialization as it
 * stands.
 */
package com.quanenia.model;

import java.io.Serializable;

/**
 * POJO for Duration Statement
 * 
 * 
 */
public class StudyEvent implements Serializable {

	/**
	 * The creation time and test score are kept as text and never parsed, so their format is
	 * whatever the caller stores. Each string is null until set.
	 */
	private String mEventName, mModuleCode, mSessionID, mUserCode, mProductCode, mSubjectCode, mChapterCode, mProductContentCode,
				   mCreatedDateTime, mTestScore;
	/**
	 * Starts false, and only setSynced changes it, so an event counts as unsynced until a caller
	 * marks it.
	 */
	private boolean mIsSynced = false;
	/**
	 * All five ints start at 0. The class does not relate the time values to each other; for
	 * example, event time spent is not capped by event total time.
	 */
	private int mEventSeq, mEventTotalTime, mEventTimeSpent, mSessionTimeSpent, mRating;

	public String getProductCode() {
		return mProductCode;
	}

	public void setEventSeq(int mEventSeq) {
		this.mEventSeq = mEventSeq;
	}

	public void setProductCode(String mProductCode) {
		this.mProductCode = mProductCode;
	}

	public void setSynced(boolean mIsSynced) {
		this.mIsSynced = mIsSynced;
	}

	public String getUserCode() {
		return mUserCode;
	}

	public void setRating(int mRating) {
		this.mRating = mRating;
	}

	public void setUserCode(String mUserCode) {
		this.mUserCode = mUserCode;
	}

	public String getSubjectCode() {
		return mSubjectCode;
	}

	public void setSessionTimeSpent(int mSessionTimeSpent) {
		this.mSessionTimeSpent = mSessionTimeSpent;
	}

	public void setSubjectCode(String mSubjectCode) {
		this.mSubjectCode = mSubjectCode;
	}

	public String getChapterCode() {
		return mChapterCode;
	}

	public void setEventTotalTime(int mEventTotalTime) {
		this.mEventTotalTime = mEventTotalTime;
	}

	public void setChapterCode(String mChapterCode) {
		this.mChapterCode = mChapterCode;
	}

	public String getModuleCode() {
		return mModuleCode;
	}

	public void setEventTimeSpent(int mEventTimeSpent) {
		this.mEventTimeSpent = mEventTimeSpent;
	}

	public void setModuleCode(String mModuleCode) {
		this.mModuleCode = mModuleCode;
	}

	public String getProductContentCode() {
		return mProductContentCode;
	}

	public void setProductContentCode(String mProductContentCode) {
		this.mProductContentCode = mProductContentCode;
	}

	public String getSessionID() {
		return mSessionID;
	}

	public void setSessionID(String mSessionID) {
		this.mSessionID = mSessionID;
	}

	public String getEventName() {
		return mEventName;
	}

	public void setEventName(String mEventName) {
		this.mEventName = mEventName;
	}

	public int getEventSeq() {
		return mEventSeq;
	}

	public void setCreatedDateTime(String mCreatedDateTime) {
		this.mCreatedDateTime = mCreatedDateTime;
	}

	public String getCreatedDateTime() {
		return mCreatedDateTime;
	}

	public void setTestScore(String mTestScore) {
		this.mTestScore = mTestScore;
	}

	public String getTestScore() {
		return mTestScore;
	}

	public int getRating() {
		return mRating;
	}

	public int getSessionTimeSpent() {
		return mSessionTimeSpent;
	}

	public boolean isSynced() {
		return mIsSynced;
	}

	/**
	 * Returns the stored value unchanged. It is not computed from the time-spent fields.
	 */
	public int getEventTotalTime() {
		return mEventTotalTime;
	}

	public int getEventTimeSpent() {
		return mEventTimeSpent;
	}

}
