/*
 * Collects values about the device and its user in one mutable object through paired getters and
 * setters, with no validation and no derived values. Every setter overwrites its field directly,
 * so the last call wins and a null argument is stored as given.
 */
package com.quanenia.model;

public class DeviceInfo {
    /**
     * The identifier fields start as null, so a getter called before its setter returns null.
     */
    private String mDeviceID = null;
    private String mDeviceImeiNo = null;
    private String mGcmID = null;
    /**
     * Email and mobile number start as an empty string rather than null, so an unset value here is
     * the empty string.
     */
    private String mEmailID = "";
    private String mMobileNo = "";
    private String mVersion = null;
    private String mManufaturer = null;
    private String mModel = null;
    private String mWifiMacID = null;
    private String mDeviceSerialNo = null;
    private String mDeviceOS = null;
    /**
     * This field has no initializer, so it also starts as null until setGoogleAdvertisingID is
     * called.
     */
    private String mGoogleAdvertisingID;

    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * Stores the value as given, with no trimming or format check, and a later call replaces it.
     */
    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public String getDeviceImeiNo() {
        return mDeviceImeiNo;
    }

    public void setDeviceImeiNo(String deviceImeiNo) {
        mDeviceImeiNo = deviceImeiNo;
    }

    public String getGcmID() {
        return mGcmID;
    }

    public void setGcmID(String gcmID) {
        mGcmID = gcmID;
    }

    /**
     * @return version
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * set Email
     * @param emailID
     */
    public void setEmailID(String emailID) {
        mEmailID = emailID;
    }

    /**
     * get manufacturer
     * @return
     */
    public String getManufaturer() {
        return mManufaturer;
    }

    /**
     * set MobileNo
     * @param mobileNo
     */
    public void setMobileNo(String mobileNo) {
        mMobileNo = mobileNo;
    }

    /**
     * get model
     * @return
     */
    public String getModel() {
        return mModel;
    }

    /**
     * set version
     * @param version
     */
    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * get Wifi Mac id
     * @return
     */
    public String getWifiMacID() {
        return mWifiMacID;
    }

    /**
     * set manufacturer
     * @param manufaturer
     */
    public void setManufaturer(String manufaturer) {
        mManufaturer = manufaturer;
    }

    /**
     * get Serial number
     * @return
     */
    public String getDeviceSerialNo() {
        return mDeviceSerialNo;
    }

    /**
     * set model
     * @param model
     */
    public void setModel(String model) {
        mModel = model;
    }

    /**
     * Get Device OS
     * @return
     */
    public String getDeviceOS() {
        return mDeviceOS;
    }

    /**
     * set WifiMacID
     * @param wifiMacID
     */
    public void setWifiMacID(String wifiMacID) {
        mWifiMacID = wifiMacID;
    }

    /**
     * get AdvertisingID
     * @return
     */
    public String getGoogleAdvertisingID() {
        return mGoogleAdvertisingID;
    }

    /**
     * set DeviceSerialNo
     * @param deviceSerialNo
     */
    public void setDeviceSerialNo(String deviceSerialNo) {
        mDeviceSerialNo = deviceSerialNo;
    }

    /**
     * set DeviceOS
     * @param deviceOS
     */
    public void setDeviceOS(String deviceOS) {
        mDeviceOS = deviceOS;
    }

    /**
     * set GoogleAdvertisingID
     * @param googleAdvertisingID
     */
    public void setGoogleAdvertisingID(String googleAdvertisingID) {
        mGoogleAdvertisingID = googleAdvertisingID;
    }

    /**
     * These two fields are declared after the accessors and, like the identifier fields, are null
     * until set.
     */
    private String mScreenResolution;
    private String mBrand;

    public void setScreenResolution(String screenResolution) {
        mScreenResolution = screenResolution;
    }

    /**
     * Brand is kept separately from the manufacturer set through setManufaturer, and the two are
     * neither linked nor compared.
     */
    public void setBrand(String brand) {
        mBrand = brand;
    }
}
