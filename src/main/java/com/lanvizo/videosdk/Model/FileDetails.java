/*
 * Holds three public text fields with matching getters and setters. ExpiryDate and FileHash are
 * kept as plain strings, with no parsing or checking.
 */
package com.lanvizo.videosdk.Model;

public class FileDetails {
	public String ExpiryDate;
	public String FileHash;
	public String P0;

	public String getExpiryDate() {
		return ExpiryDate;
	}

	public String getFileHash() {
		return FileHash;
	}

	public String getP0() {
		return P0;
	}

	public void setExpiryDate(String ExpiryDate) {
		this.ExpiryDate = ExpiryDate;
	}

	public void setFileHash(String FileHash) {
		this.FileHash = FileHash;
	}

	public void setP0(String P0) {
		this.P0 = P0;
	}
}
