package com.quanenia.model;

import lorritra.lorritra.AppScreen;

/**
 * One batch a user is enrolled in, as listed by Product.getUserBatchDetailList. Every field starts
 * null and is filled only through the setters. Nothing here checks codes or names.
 */
public class UserBatch {
	private String mUserBatchCode;
	private String mClassRoomProductCode;
	private String mUserBatchName;
	/**
	 * Comes from AppScreen.Mode and stays null until setMode is called, so readers of getMode must
	 * handle null.
	 */
	private AppScreen.Mode mMode;
	private String mCenterCode;
	private String mCenterName;
	private String mProductCode;
	private String mUserCode;

	/**
	 * @return the UserBatchCode
	 */
	public String getUserBatchCode() {
		return mUserBatchCode;
	}

	/**
	 * @param UserBatchCode
	 *            the UserBatchCode to set
	 */
	public void setUserBatchCode(String UserBatchCode) {
		this.mUserBatchCode = UserBatchCode;
	}

	/**
	 * @param Mode
	 *            the Mode to set
	 */
	public void setMode(AppScreen.Mode Mode) {
		this.mMode = Mode;
	}

	/**
	 * @return the UserBatchName
	 */
	public String getUserBatchName() {
		return mUserBatchName;
	}

	/**
	 * @param UserBatchName
	 *            the UserBatchName to set
	 */
	public void setUserBatchName(String UserBatchName) {
		this.mUserBatchName = UserBatchName;
	}

	/**
	 * @return the ClassRoomProductCode
	 */
	public String getClassRoomProductCode() {
		return mClassRoomProductCode;
	}

	/**
	 * @param ClassRoomProductCode
	 *            the ClassRoomProductCode to set
	 */
	public void setClassRoomProductCode(String ClassRoomProductCode) {
		this.mClassRoomProductCode = ClassRoomProductCode;
	}

	/**
	 * @return the CenterCode
	 */
	public String getCenterCode() {
		return mCenterCode;
	}

	/**
	 * @param CenterCode
	 *            the CenterCode to set
	 */
	public void setCenterCode(String CenterCode) {
		this.mCenterCode = CenterCode;
	}

	/**
	 * @return the CenterName
	 */
	public String getCenterName() {
		return mCenterName;
	}

	/**
	 * @param CenterName
	 *            the CenterName to set
	 */
	public void setCenterName(String CenterName) {
		this.mCenterName = CenterName;
	}

	/**
	 * @return the Mode
	 */
	public AppScreen.Mode getMode() {
		return mMode;
	}

	/**
	 * @param mProductCode the mProductCode to set
	 */
	public void setProductCode(String mProductCode) {
		this.mProductCode = mProductCode;
	}

	/**
	 * @return the mProductCode
	 */
	public String getProductCode() {
		return mProductCode;
	}

	/**
	 * @param mUserCode the mUserCode to set
	 */
	public void setUserCode(String mUserCode) {
		this.mUserCode = mUserCode;
	}

	/**
	 * @return the mUserCode
	 */
	public String getUserCode() {
		return mUserCode;
	}

}
