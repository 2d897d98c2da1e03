/*
 * Holds descriptive data for one application package: its name, version, display label, a
 * timestamp and an auto-start flag. Values are set and read through plain accessors with no
 * checks, and unset fields read as null, 0 or false.
 */
package com.soldevia.scms.common.appinfo;

public class AppInfo{
	String packageName;
	long timestamp;
	String version;
	boolean autoStart;
	String label;
	public long getTimestamp() {
		return timestamp;
	}
	public String getVersion() {
		return version;
	}
	public String getLabel() {
		return label;
	}
	public String getPackageName() {
		return packageName;
	}
	public boolean isAutoStart() {
		return autoStart;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
}
