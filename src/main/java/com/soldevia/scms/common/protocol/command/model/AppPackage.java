/*
 * Plain mutable holder for a package's name, signature, label and timestamp. Setters store values
 * unchecked, so nulls and any timestamp pass through, and unset fields read as null or 0.
 */
package com.soldevia.scms.common.protocol.command.model;

public class AppPackage {
	String packageName;
	String signature;
	long timestamp;
	String label;
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getLabel() {
		return label;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getSignature() {
		return signature;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
