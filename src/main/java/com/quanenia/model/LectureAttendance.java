package com.quanenia.model;

/**
 * One attendance entry of a user for a lecture, keyed by lecture, center and batch codes. All
 * values are strings stored as given, with no checks.
 */
public class LectureAttendance {
	private String mLectureID;
	private String mUserCode;
	private String mLectureDetailsCode;
	private String mCenterCode;
	private String mBatchCode;
	/**
	 * Status, times and reason are independent strings. Nothing here parses InTime or OutTime or
	 * ties ReasonCode to Reason, so a caller may set one without the other.
	 */
	private String mStatus;
	private String mInTime;
	private String mOutTime;
	private String mReasonCode;
	private String mReason;

	/**
	 * @return the LectureID
	 */
	public String getLectureID() {
		return mLectureID;
	}

	/**
	 * @param LectureID the LectureID to set
	 */
	public void setLectureID(String LectureID) {
		this.mLectureID = LectureID;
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
	 * @return the LectureDetailsCode
	 */
	public String getLectureDetailsCode() {
		return mLectureDetailsCode;
	}

	/**
	 * @param LectureDetailsCode the LectureDetailsCode to set
	 */
	public void setLectureDetailsCode(String LectureDetailsCode) {
		this.mLectureDetailsCode = LectureDetailsCode;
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
	 * @return the Status
	 */
	public String getStatus() {
		return mStatus;
	}

	/**
	 * @param Status the Status to set
	 */
	public void setStatus(String Status) {
		this.mStatus = Status;
	}

	/**
	 * @return the InTime
	 */
	public String getInTime() {
		return mInTime;
	}

	/**
	 * @param InTime the InTime to set
	 */
	public void setInTime(String InTime) {
		this.mInTime = InTime;
	}

	/**
	 * @return the OutTime
	 */
	public String getOutTime() {
		return mOutTime;
	}

	/**
	 * @param OutTime the OutTime to set
	 */
	public void setOutTime(String OutTime) {
		this.mOutTime = OutTime;
	}

	/**
	 * @return the ReasonCode
	 */
	public String getReasonCode() {
		return mReasonCode;
	}

	/**
	 * @param ReasonCode the ReasonCode to set
	 */
	public void setReasonCode(String ReasonCode) {
		this.mReasonCode = ReasonCode;
	}

	/**
	 * @return the Reason
	 */
	public String getReason() {
		return mReason;
	}

	/**
	 * @param Reason the Reason to set
	 */
	public void setReason(String Reason) {
		this.mReason = Reason;
	}
}
