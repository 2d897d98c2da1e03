/*
 * Mutable holder that pairs a license key string with a long expiry timestamp; until the setters
 * run, the key is null and the timestamp is zero.
 */
package com.soldevia.security.dao;

public class LicenseDetails
{
	private long expiryTimeStamp;
	private String licenseKey;

	public long getExpiryTimeStamp()
	{
		return expiryTimeStamp;
	}

	public String getLicenseKey()
	{
		return licenseKey;
	}

	public void setExpiryTimeStamp(long expiryTimeStamp)
	{
		this.expiryTimeStamp = expiryTimeStamp;
	}

	public void setLicenseKey(String licenseKey)
	{
		this.licenseKey = licenseKey;
	}
}
