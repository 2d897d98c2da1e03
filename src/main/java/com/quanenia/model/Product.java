package com.quanenia.model;

import java.util.ArrayList;
import lorritra.lorritra.AppScreen;

/**
 * One product assigned to a user, with its course, subscription, validity window and batches.
 * Fields are stored as given, with no checks between them.
 */
public class Product {

	private String mCustomerCode;
	private String mProductCode;
	private String mProductName;
	private String mClassProductCode;
	private String mClassProductName;
	private String mInstallationMedia;
	private String mProductPlatformCode;
	private String mCourseCode;
	private String mCourseName;
	private String mCourseDisplayName;
	private String mAssignedProductVersionId;
	private String mSubjectLists;
	/**
	 * Defaults to the text of AppScreen.SubscriptionType.PRIMIUM, so a Product that never calls
	 * setSubscriptionType still reports that type. The setter accepts any string, null included,
	 * so code that matches against the enum's text must handle values outside it.
	 */
	private String mSubscriptionType = AppScreen.SubscriptionType.PRIMIUM.toString();
	private String mUserCode;
	/**
	 * Stored as text, so comparing two versions as strings puts "10" before "9". Parse them before
	 * ordering.
	 */
	private String mDatabaseVersion;
	private String mUserProductCode;
	/**
	 * Both end dates are kept: ValidityEndDate and ValidityEndDateInitial are set separately, and
	 * nothing here keeps them in step. Like the start date, they are plain strings that are never
	 * parsed here.
	 */
	private String mValidityEndDate;
	private String mValidityEndDateInitial;
	private String mValidityStartDate;
	/**
	 * The three flags start false. A new Product reads as not monthly, offline and not an
	 * assessment until they are set.
	 */
	private boolean mIsMonthlySubscription;
	private boolean mIsOnline;
	private boolean mIsAssessment;
	/**
	 * Null until setMode is called; there is no default mode.
	 */
	private AppScreen.Mode mMode;
	/**
	 * Held by reference: setUserBatchDetailList keeps the caller's list itself, so later edits to
	 * it appear here. Null until set.
	 */
	private ArrayList<UserBatch> mUserBatchDetailList;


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
	 * @param UserBatchDetailList
	 *            the UserBatchDetailList to set
	 */
	public void setUserBatchDetailList(
			ArrayList<UserBatch> UserBatchDetailList) {
		this.mUserBatchDetailList = UserBatchDetailList;
	}

	/**
	 * @param Mode
	 *            the Mode to set
	 */
	public void setMode(AppScreen.Mode Mode) {
		this.mMode = Mode;
	}

	/**
	 * @param IsOnline
	 *            the IsOnline to set
	 */
	public void setOnline(boolean IsOnline) {
		this.mIsOnline = IsOnline;
	}

	/**
	 * @return the ProductName
	 */
	public String getProductName() {
		return mProductName;
	}

	/**
	 * @param ProductName
	 *            the ProductName to set
	 */
	public void setProductName(String ProductName) {
		this.mProductName = ProductName;
	}

	/**
	 * @param IsAssessment
	 *            the IsAssessment to set
	 */
	public void setAssessment(boolean IsAssessment) {
		this.mIsAssessment = IsAssessment;
	}

	/**
	 * @return the ClassProductCode
	 */
	public String getClassProductCode() {
		return mClassProductCode;
	}

	/**
	 * @param ClassProductCode
	 *            the ClassProductCode to set
	 */
	public void setClassProductCode(String ClassProductCode) {
		this.mClassProductCode = ClassProductCode;
	}

	/**
	 * @param IsMonthlySubscription
	 *            the IsMonthlySubscription to set
	 */
	public void setMonthlySubscription(boolean IsMonthlySubscription) {
		this.mIsMonthlySubscription = IsMonthlySubscription;
	}

	/**
	 * @return the ClassProductName
	 */
	public String getClassProductName() {
		return mClassProductName;
	}

	/**
	 * @param ClassProductName
	 *            the ClassProductName to set
	 */
	public void setClassProductName(String ClassProductName) {
		this.mClassProductName = ClassProductName;
	}

	/**
	 * @return the ValidityEndDate
	 */
	public String getValidityEndDate() {
		return mValidityEndDate;
	}

	/**
	 * @param ValidityEndDate
	 *            the ValidityEndDate to set
	 */
	public void setValidityEndDate(String ValidityEndDate) {
		this.mValidityEndDate = ValidityEndDate;
	}

	/**
	 * @return the ValidityEndDateInitial
	 */
	public String getValidityEndDateInitial() {
		return mValidityEndDateInitial;
	}

	/**
	 * @param ValidityEndDateInitial
	 *            the ValidityEndDateInitial to set
	 */
	public void setValidityEndDateInitial(String ValidityEndDateInitial) {
		this.mValidityEndDateInitial = ValidityEndDateInitial;
	}

	/**
	 * @return the ValidityStartDate
	 */
	public String getValidityStartDate() {
		return mValidityStartDate;
	}

	/**
	 * @param ValidityStartDate
	 *            the ValidityStartDate to set
	 */
	public void setValidityStartDate(String ValidityStartDate) {
		this.mValidityStartDate = ValidityStartDate;
	}

	/**
	 * @return the InstallationMedia
	 */
	public String getInstallationMedia() {
		return mInstallationMedia;
	}

	/**
	 * @param InstallationMedia
	 *            the InstallationMedia to set
	 */
	public void setInstallationMedia(String InstallationMedia) {
		this.mInstallationMedia = InstallationMedia;
	}

	/**
	 * @return the ProductPlatformCode
	 */
	public String getProductPlatformCode() {
		return mProductPlatformCode;
	}

	/**
	 * @param ProductPlatformCode
	 *            the ProductPlatformCode to set
	 */
	public void setProductPlatformCode(String ProductPlatformCode) {
		this.mProductPlatformCode = ProductPlatformCode;
	}

	/**
	 * @param CourseCode
	 *            the CourseCode to set
	 */
	public void setCourseCode(String CourseCode) {
		this.mCourseCode = CourseCode;
	}

	/**
	 * @return the IsOnline
	 */
	public boolean isOnline() {
		return mIsOnline;
	}

	/**
	 * @param CourseName
	 *            the CourseName to set
	 */
	public void setCourseName(String CourseName) {
		this.mCourseName = CourseName;
	}

	/**
	 * @return the IsAssessment
	 */
	public boolean isAssessment() {
		return mIsAssessment;
	}

	/**
	 * @return the CourseCode
	 */
	public String getCourseCode() {
		return mCourseCode;
	}

	/**
	 * @param CourseDisplayName
	 *            the CourseDisplayName to set
	 */
	public void setCourseDisplayName(String CourseDisplayName) {
		this.mCourseDisplayName = CourseDisplayName;
	}

	/**
	 * @return the CourseName
	 */
	public String getCourseName() {
		return mCourseName;
	}

	/**
	 * @param mAssignedProductVersionId the mAssignedProductVersionId to set
	 */
	public void setAssignedProductVersionId(String mAssignedProductVersionId) {
		this.mAssignedProductVersionId = mAssignedProductVersionId;
	}

	/**
	 * @return the CourseDisplayName
	 */
	public String getCourseDisplayName() {
		return mCourseDisplayName;
	}

	/**
	 * @param mSubjectLists the SubjectLists to set
	 */
	public void setSubjectLists(String mSubjectLists) {
		this.mSubjectLists = mSubjectLists;
	}

	/**
	 * @return the AssignedProductVersionId
	 */
	public String getAssignedProductVersionId() {
		return mAssignedProductVersionId;
	}

	/**
	 * @param SubscriptionType
	 *            the SubscriptionType to set
	 */
	public void setSubscriptionType(String SubscriptionType) {
		this.mSubscriptionType = SubscriptionType;
	}

	/**
	 * @return the SubjectLists
	 */
	public String getSubjectLists() {
		return mSubjectLists;
	}

	/**
	 * @param UserCode
	 *            the UserCode to set
	 */
	public void setUserCode(String UserCode) {
		this.mUserCode = UserCode;
	}

	/**
	 * @return the CustomerCode
	 */
	public String getCustomerCode() {
		return mCustomerCode;
	}

	/**
	 * @param CustomerCode
	 *            the CustomerCode to set
	 */
	public void setCustomerCode(String CustomerCode) {
		this.mCustomerCode = CustomerCode;
	}

	/**
	 * @return the UserCode
	 */
	public String getUserCode() {
		return mUserCode;
	}

	/**
	 * @param DatabaseVersion
	 *            the DatabaseVersion to set
	 */
	public void setDatabaseVersion(String DatabaseVersion) {
		this.mDatabaseVersion = DatabaseVersion;
	}

	/**
	 * @return the SubscriptionType
	 */
	public String getSubscriptionType() {
		return mSubscriptionType;
	}

	/**
	 * @param UserProductCode
	 *            the UserProductCode to set
	 */
	public void setUserProductCode(String UserProductCode) {
		this.mUserProductCode = UserProductCode;
	}

	/**
	 * @return the UserBatchDetailList
	 */
	public ArrayList<UserBatch> getUserBatchDetailList() {
		return mUserBatchDetailList;
	}

	/**
	 * @return the IsMonthlySubscription
	 */
	public boolean isMonthlySubscription() {
		return mIsMonthlySubscription;
	}

	/**
	 * @return the DatabaseVersion
	 */
	public String getDatabaseVersion() {
		return mDatabaseVersion;
	}

	/**
	 * @return the UserProductCode
	 */
	public String getUserProductCode() {
		return mUserProductCode;
	}

}
