package com.soldevia.security.init.device2;

/**
 * Type of device Id from which a key can be dynamically derived.
 * 
 */
public enum DeviceIdType {

	/** IMEI type. */
	IMEI(1),
	/** CPU Serial Number type. */
	CPU_ID(2),
	/** Device Serial Number type. */
	SERIAL_NO(3),
	/** MAC Address type. */
	MAC_ADDRESS(4),
	/** Bluetooth MAC Address type. */
	BLUETOOTH_MAC_ADDRESS(5),
	/** Android ID type. */
	ANDROID_ID(6),
	/** Device Model number type. */
	MODEL_NUMBER(7);

	/** Index of the type. */
	private int index = 0;

	/**
	 * Default constructor.
	 * 
	 * @param index
	 *            index
	 */
	private DeviceIdType(int index) {
		this.index = index;
	}

	/**
	 * Creates an enum instance from type name.
	 * 
	 * @param name
	 *            name
	 * @return genereated enum instance
	 */
	public static DeviceIdType fromName(String name) {
		return Enum.valueOf(DeviceIdType.class, name);
	}

	/**
	 * Getter methods for index.
	 * 
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Getter methods to get all types to iterate through.
	 * 
	 * @return Returns all types
	 */
	public static DeviceIdType[] allTypes() {
		return DeviceIdType.values().clone();
	}
}
