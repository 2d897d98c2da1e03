/*
 * Enumerates kinds of device identifier, each carrying a fixed index from 1 to 8 in declaration
 * order, which getParameterIndex reads.
 */
package com.soldevia.security.deviceparametershandlers;

public enum DeviceParameters
{

	IMEI(1), CPU_ID(2), SERIAL_NO(3), MAC_ADDRESS(4), BLUETOOTH_MAC_ADDRESS(5), ANDROID_ID(6), MODEL_NUMBER(7),
	CUSTOM_ID(8);
	private int index;

	private DeviceParameters(int index)
	{
		this.index = index;
	}

	public int getParameterIndex()
	{
		return index;
	}

}
