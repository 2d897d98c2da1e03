/*
 * Single-constant enum with name lookup and array-copy helpers.
 */
package com.soldevia.scms.common.protocol.types;

/**
 * lists possible actions
 */
public enum ActionType {
	Command;

	/**
	 * Matches the exact, case-sensitive name; an unknown name throws IllegalArgumentException.
	 */
	public static ActionType fromName(String name) {
		return Enum.valueOf(ActionType.class, name);
	}

	public static ActionType[] all() {
		ActionType[] types = values();
		return types.clone();
	}

}
