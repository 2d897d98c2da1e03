/*
 * Static fields hold device and app identifiers that all code in the process shares.
 */
package com.lanvizo.videosdk.Model;

/**
 * Class which stores the Device details
 *
 */
public class DeviceInfo {
	
	public static String MacId;
	public static String SerialID;
	public static String WifiMacAddress;
	public static String UPCCode;
	public static String ProductCode;
	public static String appPackageName;
	/**
	 * UserCode alone starts as an empty string; the other String fields start null.
	 */
	public static String UserCode = "";

	public static int MacIdLength = 16;
	public static int SerialIdLength = 16;
}
