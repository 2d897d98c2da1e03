package com.quanenia.model;

/**
 * One logged event with user, device, location and activity name, all stored as text. The access
 * date is a plain string and is never parsed here. Every field is null until its setter runs.
 */
public class ActivityLog {
	private String mUserCode;
	private String mLocation;
	private String mEventname;
	private String mAccesseddate;
	private String mActivityName;
	private String mDeviceCode;
	private boolean mIsSynced;


	/**
	 * @return the DeviceCode
	 */
	public String getDeviceCode() {
		return mDeviceCode;
	}


	/**
	 * @param DeviceCode the DeviceCode to set
	 */
	public void setDeviceCode(String DeviceCode) {
		this.mDeviceCode = DeviceCode;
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
	 * @return the ActivityName
	 */
	public String getActivityName() {
		return mActivityName;
	}

	/**
	 * @param Accesseddate the Accesseddate to set
	 */
	public void setAccesseddate(String Accesseddate) {
		this.mAccesseddate = Accesseddate;
	}
	/**
	 * @return the Accesseddate
	 */
	public String getAccesseddate() {
		return mAccesseddate;
	}
	/**
	 * @param Eventname the Eventname to set
	 */
	public void setEventname(String Eventname) {
		this.mEventname = Eventname;
	}
	/**
	 * @return the Location
	 */
	public String getLocation() {
		return mLocation;
	}
	/**
	 * @param Location the Location to set
	 */
	public void setLocation(String Location) {
		this.mLocation = Location;
	}
	/**
	 * @return the Eventname
	 */
	public String getEventname() {
		return mEventname;
	}


	/**
	 * @param ActivityName the ActivityName to set
	 */
	public void setActivityName(String ActivityName) {
		this.mActivityName = ActivityName;
	}
}
