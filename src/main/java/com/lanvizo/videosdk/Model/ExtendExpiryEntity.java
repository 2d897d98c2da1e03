/*
 * Holds eleven private text fields, each reachable only through its getter and setter pair.
 */
package com.lanvizo.videosdk.Model;

public class ExtendExpiryEntity {

	/**
	 * Every field is a String, including OptType and ValidityEndDate, so numeric or date values
	 * are carried as text without parsing, unlike ProductRegisterEntity, where OptType is an int.
	 */
	private String DeviceEnrollId;
	private String DeviceOS;
	private String DeviceStorageEnrollId;
	private String EPRRequestId;
	private String MobileNo;
	/**
	 * Msg is a free-text field; nothing here limits its length or content.
	 */
	private String Msg;
	private String OptType;
	private String ProductCode;
	private String UserCode;
	private String UserProductCode;
	private String ValidityEndDate;

	/**
	 * Getters return the stored reference as is, so a field that was never set returns null.
	 */
	public String getDeviceEnrollId() {
		return DeviceEnrollId;
	}

	public String getDeviceOS() {
		return DeviceOS;
	}

	public String getDeviceStorageEnrollId() {
		return DeviceStorageEnrollId;
	}

	public String getEPRRequestId() {
		return EPRRequestId;
	}

	public String getMobileNo() {
		return MobileNo;
	}

	public String getMsg() {
		return Msg;
	}

	public String getOptType() {
		return OptType;
	}

	public String getProductCode() {
		return ProductCode;
	}

	public String getUserCode() {
		return UserCode;
	}

	public String getUserProductCode() {
		return UserProductCode;
	}

	public String getValidityEndDate() {
		return ValidityEndDate;
	}

	/**
	 * Setters store the argument without validation, so null, empty or badly formatted values,
	 * such as a malformed ValidityEndDate or MobileNo, pass through unchanged.
	 */
	public void setDeviceEnrollId(String DeviceEnrollId) {
		this.DeviceEnrollId = DeviceEnrollId;
	}

	public void setDeviceOS(String DeviceOS) {
		this.DeviceOS = DeviceOS;
	}

	public void setDeviceStorageEnrollId(String DeviceStorageEnrollId) {
		this.DeviceStorageEnrollId = DeviceStorageEnrollId;
	}

	public void setEPRRequestId(String EPRRequestId) {
		this.EPRRequestId = EPRRequestId;
	}

	public void setMobileNo(String MobileNo) {
		this.MobileNo = MobileNo;
	}

	public void setMsg(String Msg) {
		this.Msg = Msg;
	}

	public void setOptType(String OptType) {
		this.OptType = OptType;
	}

	public void setProductCode(String ProductCode) {
		this.ProductCode = ProductCode;
	}

	public void setUserCode(String UserCode) {
		this.UserCode = UserCode;
	}

	public void setUserProductCode(String UserProductCode) {
		this.UserProductCode = UserProductCode;
	}

	public void setValidityEndDate(String ValidityEndDate) {
		this.ValidityEndDate = ValidityEndDate;
	}
}
