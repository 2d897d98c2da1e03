/*
 * Six plain constants naming kinds of message update, with name lookup and an array copy.
 */
package com.soldevia.scms.common.protocol.types;

public enum MessageType {

	CommandStatusUpdate,

	DeviceMDMStatusUpdate,

	GCMRegistrationIdUpdate,

	InitializationInstalledAppsUpdate,

	CommandPullUpdate, GeneralMessageUpdate;

	public static MessageType fromName(String name) {
		return Enum.valueOf(MessageType.class, name);
	}

	/**
	 * Returns a fresh array on each call, so callers may reorder or overwrite it freely.
	 */
	public static MessageType[] all() {
		MessageType[] types = values();
		return types.clone();
	}

}
