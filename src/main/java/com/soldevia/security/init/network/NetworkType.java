package com.soldevia.security.init.network;

/**
 * Enum class defined to return the type of network current device is connected
 * to.
 */
public enum NetworkType {
	TYPE_WIFI("WIFI"), TYPE_MOBILE("Mobile"), TYPE_NOT_CONNECTED("Not connected");
	private String typeLabel;

	private NetworkType(String typeName) {
		this.typeLabel = typeName;
	}

	/**
	 * @param typestr
	 * @return NetworkType
	 */
	public static NetworkType fromName(String typestr) {
		return Enum.valueOf(NetworkType.class, typestr);
	}

	/**
	 * @return NetworkType[]
	 */
	public static NetworkType[] getAll() {
		return values().clone();
	}

	/**
	 * @return String
	 */
	public String getType() {
		return typeLabel;
	}

}
