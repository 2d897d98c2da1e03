package com.quanenia.model;

import java.util.ArrayList;

/**
 * <p>
 * The profile information about the user
 * </p>
 */
public class StudentProfile {

    /**
     * Holds the one-time password exactly as set. Nothing in this class checks its length, format
     * or expiry.
     */
    private String mStrOTP;
    private String mUserCode;
    private String mLoginId;
    private String mStudentCode;
    private String mPassword;
    private String mFName;
    private String mMName;
    private String mLName;
    private String mEmailId;
    /**
     * Both contact numbers are strings, so leading zeros and a leading plus sign are kept as
     * given. Either number stays null until its setter is called.
     */
    private String mContactNo1;
    private String mContactNo2;
    /**
     * The admission date here and mLastSyncDT below are plain strings. No date format is parsed or
     * checked in this class.
     */
    private String mDateOfAdmission;
    /**
     * Kept as a string, so a pincode with leading zeros is stored without loss. Its content is not
     * validated.
     */
    private String mPincode;
    private String mStateName;
    private String mStateCode;
    private String mCityName;
    private String mCountryName;
    private String mCityCode;
    private String mCountryCode;
    private String mSchoolName;
    private String mJoiningCenter;
    private String mCurrentCenter;
    /**
     * Total, paid and pending fees are strings, so this class does no arithmetic on them. It also
     * does not keep the three consistent with each other. Callers must parse them and handle null
     * or non-numeric text.
     */
    private String mTotalFees;
    private String mPaymentMade;
    private String mPaymentPending;
    private String mLocation;
    private String mAddress;
    private String mAppVersion;
    private String mCenterCode;
    private String mLastSyncDT;
    private String mAcademicYear;

    private String mDeviceSerialNo;
    private String mDeviceName;
    private String mDeviceModel;
    private String mDeviceOS;
    private String mDeviceVersion;
    private String mDeviceMacId;
    private String mDeviceWifiMac;
    private String mDevicePlatform;

    /**
     * Defaults to true, so isUAT() reports true for every new profile until setUAT(false) is
     * called.
     */
    private boolean mIsUAT = true;

    private String mProfilePicUrl;

    private String mSBEntryCode;
    private String mPromoCode;

    private String mCloudDomainName;
    private String mDistributedDomainName;
    /**
     * The port number is held as a string. Any caller must parse it and handle null or non-numeric
     * text.
     */
    private String mDistributedPortNo;

    private String mCustomerCode;
    /**
     * Null until setUserProductDetails is called, so callers must check for null before iterating.
     */
    private ArrayList<Product> mUserProductDetails;

    public ArrayList<Product> getUserProductDetails() {
        // Returns the stored list itself, not a copy, so changes made through it alter this
        // profile.
        return mUserProductDetails;
    }

    /**
     * set center code
     *
     * @param centerCode
     */
    public void setCenterCode(String centerCode) {
        mCenterCode = centerCode;
    }

    /**
     * @return strOTP
     */
    public String getStrOTP() {
        return mStrOTP;
    }

    /**
     * set OTP
     *
     * @param strOTP
     */
    public void setStrOTP(String strOTP) {
        mStrOTP = strOTP;
    }

    /**
     * @return address
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * set Address
     *
     * @param address
     */
    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * @return UAT
     */
    public boolean isUAT() {
        return mIsUAT;
    }

    /**
     * @return profile
     */
    public String getProfilePicUrl() {
        return mProfilePicUrl;
    }

    /**
     * set Profile URL
     *
     * @param url
     */
    public void setProfilePicUrl(String url) {
        mProfilePicUrl = url;
    }

    /**
     * get customer code
     *
     * @return
     */
    public String getCustomerCode() {
        return mCustomerCode;
    }

    /**
     * set customer code
     *
     * @param customerCode
     */
    public void setCustomerCode(String customerCode) {
        mCustomerCode = customerCode;
    }

    /**
     * Set user products
     * @param products
     */
    public void setUserProductDetails(ArrayList<Product> products) {
        // Keeps the caller's list reference rather than a copy, so later edits to that list show
        // up here. Passing null clears the products.
        this.mUserProductDetails = products;
    }

    /**
     * set UAT
     *
     * @param isUAT
     */
    public void setUAT(boolean isUAT) {
        mIsUAT = isUAT;
    }

    /**
     * @return UserCode
     */
    public String getUserCode() {
        return mUserCode;
    }

    /**
     * set UserCode
     *
     * @param mUserCode
     */
    public void setUserCode(String mUserCode) {
        // The parameter has the same name as the field, so this. is required. Without it the
        // parameter would be assigned to itself and the field would stay unchanged.
        this.mUserCode = mUserCode;
    }

    /**
     * @return mDateOfAdmission
     */
    public String getDateOfAdmission() {
        return mDateOfAdmission;
    }

    /**
     * set mCurrentCenter
     *
     * @param mCurrentCenter
     */
    public void setCurrentCenter(String mCurrentCenter) {
        // Same as setUserCode: the parameter shadows the field, so this. must stay.
        this.mCurrentCenter = mCurrentCenter;
    }

    /**
     * @return mTotalFees
     */
    public String getTotalFees() {
        return mTotalFees;
    }

    /**
     * set mDateOfAdmission
     *
     * @param dateOfAdmission
     */
    public void setDateOfAdmission(String dateOfAdmission) {
        mDateOfAdmission = dateOfAdmission;
    }

    /**
     * @return mPaymentMade
     */
    public String getPaymentMade() {
        return mPaymentMade;
    }

    /**
     * set mTotalFees
     *
     * @param totalFees
     */
    public void setTotalFees(String totalFees) {
        mTotalFees = totalFees;
    }

    /**
     * @return mPaymentPending
     */
    public String getPaymentPending() {
        return mPaymentPending;
    }

    /**
     * set mPaymentMade
     *
     * @param paymentMade
     */
    public void setPaymentMade(String paymentMade) {
        mPaymentMade = paymentMade;
    }

    /**
     * get FirstName
     *
     * @return
     */
    public String getFName() {
        return mFName;
    }

    /**
     * set mPaymentPending
     *
     * @param paymentPending
     */
    public void setPaymentPending(String paymentPending) {
        mPaymentPending = paymentPending;
    }

    /**
     * Get MiddleName
     *
     * @return
     */
    public String getMName() {
        return mMName;
    }

    /**
     * set first Name
     *
     * @param FName
     */
    public void setFName(String FName) {
        this.mFName = FName;
    }

    /**
     * Get LastName
     *
     * @return
     */
    public String getLName() {
        return mLName;
    }

    /**
     * Set Middle Name
     *
     * @param mName
     */
    public void setMName(String mName) {
        this.mMName = mName;
    }

    /**
     * Get Email ID
     *
     * @return
     */
    public String getEmailId() {
        return mEmailId;
    }

    /**
     * Set LastName
     *
     * @param lName
     */
    public void setLName(String lName) {
        this.mLName = lName;
    }

    /**
     * get ContactNo
     *
     * @return
     */
    public String getContactNo1() {
        return mContactNo1;
    }

    /**
     * Set Email Id
     *
     * @param emailId
     */
    public void setEmailId(String emailId) {
        this.mEmailId = emailId;
    }

    /**
     * get ContactNo2
     *
     * @return
     */
    public String getContactNo2() {
        return mContactNo2;
    }

    /**
     * set ContactNo
     *
     * @param contactNo1
     */
    public void setContactNo1(String contactNo1) {
        this.mContactNo1 = contactNo1;
    }

    /**
     * get Pincode
     *
     * @return
     */
    public String getPincode() {
        return mPincode;
    }

    /**
     * set ContactNo2
     *
     * @param contactNo2
     */
    public void setContactNo2(String contactNo2) {
        this.mContactNo2 = contactNo2;
    }

    /**
     * get mCityCode
     *
     * @return
     */
    public String getCityCode() {
        return mCityCode;
    }

    /**
     * set pinCode
     *
     * @param pincode
     */
    public void setPincode(String pincode) {
        mPincode = pincode;
    }

    /**
     * get mCityName
     *
     * @return
     */
    public String getCityName() {
        return mCityName;
    }

    /**
     * set mCityCode
     *
     * @param cityCode
     */
    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    /**
     * get State Code
     *
     * @return
     */
    public String getStateCode() {
        return mStateCode;
    }

    /**
     * set mCityName
     *
     * @param cityName
     */
    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    /**
     * get state Name
     *
     * @return
     */
    public String getStateName() {
        return mStateName;
    }

    /**
     * set state code
     *
     * @param stateCode
     */
    public void setStateCode(String stateCode) {
        mStateCode = stateCode;
    }

    /**
     * get country Code
     *
     * @return
     */
    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * set state name
     *
     * @param stateName
     */
    public void setStateName(String stateName) {
        mStateName = stateName;
    }

    /**
     * get country name
     *
     * @return
     */
    public String getCountryName() {
        return mCountryName;
    }

    /**
     * set country code
     *
     * @param countryCode
     */
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    /**
     * get SBEntryCode
     *
     * @return
     */
    public String getSBEntryCode() {
        return mSBEntryCode;
    }

    /**
     * set country name
     *
     * @param countryName
     */
    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    /**
     * get student code
     *
     * @return
     */
    public String getStudentCode() {
        return mStudentCode;
    }

    /**
     * set SB Entry Code
     *
     * @param SBEntryCode
     */
    public void setSBEntryCode(String SBEntryCode) {
        mSBEntryCode = SBEntryCode;
    }

    /**
     * get login id
     *
     * @return
     */
    public String getLoginId() {
        return mLoginId;
    }

    /**
     * set student code
     *
     * @param studentCode
     */
    public void setStudentCode(String studentCode) {
        mStudentCode = studentCode;
    }

    /**
     * get password
     *
     * @return
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * set login id
     *
     * @param loginId
     */
    public void setLoginId(String loginId) {
        mLoginId = loginId;
    }

    public String getPromoCode() {
        return mPromoCode;
    }

    /**
     * set password
     *
     * @param password
     */
    public void setPassword(String password) {
        mPassword = password;
    }

    /**
     * Get School Name
     *
     * @return
     */
    public String getSchoolName() {
        return mSchoolName;
    }

    /**
     * set mPromoCode
     *
     * @param promoCode
     */
    public void setPromoCode(String promoCode) {
        mPromoCode = promoCode;
    }

}
