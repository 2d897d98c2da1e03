package com.quanenia.model;

/**
 * One access record for a product content item, tied to user, center, batch and product by their
 * codes. All values are text and are stored as given.
 */
public class UserActivity {
	/**
	 * Two identifiers are kept, mUSerActivitySummeryID and mUserActivityIndividualID. They are set
	 * separately and nothing here keeps them related.
	 */
	private String mUSerActivitySummeryID;
	private String mUserActivityIndividualID;
	private String mUserCode;
	private String mCenterCode;
	private String mBatchCode;
	private String mProductCode;
	private String mProductContentCode;
	/**
	 * Date and duration are plain strings and nothing here parses them. Their format and unit are
	 * whatever the caller stored, and a bad value shows up only where it is parsed.
	 */
	private String mAccessDate;
	private String mAccessDuration;

	/**
	 * @return the UserActivityIndividualID
	 */
	public String getUserActivityIndividualID() {
		return mUserActivityIndividualID;
	}

	/**
	 * @param UserActivityIndividualID the UserActivityIndividualID to set
	 */
	public void setUserActivityIndividualID(String UserActivityIndividualID) {
		this.mUserActivityIndividualID = UserActivityIndividualID;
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
	 * @return the AccessDate
	 */
	public String getAccessDate() {
		return mAccessDate;
	}

	/**
	 * @param AccessDate the AccessDate to set
	 */
	public void setAccessDate(String AccessDate) {
		this.mAccessDate = AccessDate;
	}

	/**
	 * @return the AccessDuration
	 */
	public String getAccessDuration() {
		return mAccessDuration;
	}

	/**
	 * @param AccessDuration the AccessDuration to set
	 */
	public void setAccessDuration(String AccessDuration) {
		this.mAccessDuration = AccessDuration;
	}
	/**
	 * @param mUSerActivitySummeryID the mUSerActivitySummeryID to set
	 */
	public void setUSerActivitySummeryID(String mUSerActivitySummeryID) {
		this.mUSerActivitySummeryID = mUSerActivitySummeryID;
	}
	/**
	 * @return the mUSerActivitySummeryID
	 */
	public String getUSerActivitySummeryID() {
		return mUSerActivitySummeryID;
	}
}
