/*
 * Plain holder for fifteen text fields about a device, each reachable both as a public field and
 * through a getter and setter pair.
 */
package com.lanvizo.videosdk.Model;

public class DeviceDetails {
  /**
   * Fields start null and are public, so code may bypass the accessors; both routes read and write
   * the same value.
   */
  public String DeviceId;
  public String DeviceSerialNo;
  public String DeviceStorageMediaId;
  /**
   * ExpiryDate is kept as text, and no date parsing happens here, so its format is whatever the
   * caller set.
   */
  public String ExpiryDate;
  public String IMEI;
  public String LAT;
  public String MacId;
  public String ProductCode;
  /**
   * Reserved1 to Reserved5 are handled exactly like the other fields; nothing here gives them a
   * format or meaning.
   */
  public String Reserved1;
  public String Reserved2;
  public String Reserved3;
  public String Reserved4;
  public String Reserved5;
  public String UPC;
  public String WifiMacAddress;


  /**
   * Getters return the stored reference unchanged, so an unset field comes back as null rather
   * than an empty string.
   */
  public String getDeviceId() {
    return DeviceId;
  }

  public String getDeviceSerialNo() {
    return DeviceSerialNo;
  }

  public String getDeviceStorageMediaId() {
    return DeviceStorageMediaId;
  }

  public String getExpiryDate() {
    return ExpiryDate;
  }

  public String getIMEI() {
    return IMEI;
  }

  public String getLAT() {
    return LAT;
  }

  public String getMacId() {
    return MacId;
  }

  public String getProductCode() {
    return ProductCode;
  }

  public String getReserved1() {
    return Reserved1;
  }

  public String getReserved2() {
    return Reserved2;
  }

  public String getReserved3() {
    return Reserved3;
  }

  public String getReserved4() {
    return Reserved4;
  }

  public String getReserved5() {
    return Reserved5;
  }

  public String getUPC() {
    return UPC;
  }

  public String getWifiMacAddress() {
    return WifiMacAddress;
  }


  /**
   * Setters assign the argument as given, with no checks, trimming or format conversion. Null and
   * empty strings are stored too, and a second call simply overwrites the first value.
   */
  public void setDeviceId(String DeviceId) {
    this.DeviceId = DeviceId;
  }

  public void setDeviceSerialNo(String DeviceSerialNo) {
    this.DeviceSerialNo = DeviceSerialNo;
  }

  public void setDeviceStorageMediaId(String DeviceStorageMediaId) {
    this.DeviceStorageMediaId = DeviceStorageMediaId;
  }

  public void setExpiryDate(String ExpiryDate) {
    this.ExpiryDate = ExpiryDate;
  }

  public void setIMEI(String IMEI) {
    this.IMEI = IMEI;
  }

  public void setLAT(String LAT) {
    this.LAT = LAT;
  }

  public void setMacId(String MacId) {
    this.MacId = MacId;
  }

  public void setProductCode(String ProductCode) {
    this.ProductCode = ProductCode;
  }

  public void setReserved1(String Reserved1) {
    this.Reserved1 = Reserved1;
  }

  public void setReserved2(String Reserved2) {
    this.Reserved2 = Reserved2;
  }

  public void setReserved3(String Reserved3) {
    this.Reserved3 = Reserved3;
  }

  public void setReserved4(String Reserved4) {
    this.Reserved4 = Reserved4;
  }

  public void setReserved5(String Reserved5) {
    this.Reserved5 = Reserved5;
  }

  public void setUPC(String UPC) {
    this.UPC = UPC;
  }

  public void setWifiMacAddress(String WifiMacAddress) {
    this.WifiMacAddress = WifiMacAddress;
  }
}
