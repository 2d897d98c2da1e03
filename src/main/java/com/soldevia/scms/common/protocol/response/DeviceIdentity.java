/*
 * Pairs a device id with a device key; both strings are stored as given and read back unchanged.
 */
package com.soldevia.scms.common.protocol.response;

public class DeviceIdentity{
	String deviceId;
	String deviceKey;
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getDeviceKey() {
		return deviceKey;
	}
	
}
