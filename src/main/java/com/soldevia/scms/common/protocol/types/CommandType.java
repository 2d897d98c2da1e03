/*
 * Enumerates the kinds of command. Each constant carries an id and a priority that are fixed at
 * construction but can be changed through setters.
 */
package com.soldevia.scms.common.protocol.types;

public enum CommandType {
	UpdateApp(1, 8),

	WipeDevice(2, 7),

	UpdatePolicies(3, 6),

	UninstallApp(4, 9),

	ResetScreenPassword(5, 10),

	SelectiveWipe(6, 11),

	EnableRemoteAccess(7, 5),

	DisableRemoteAccess(7, 4);

	private CommandType(int id, int priority) {
		this.id = id;
		this.priority = priority;
	}

	public static CommandType fromName(String name) {
		return Enum.valueOf(CommandType.class, name);
	}

	public static CommandType[] all() {
		CommandType[] types = values();
		return types.clone();
	}

	public int getId() {
		return id;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Enum constants are single JVM-wide instances, so this changes the id every caller sees, not
	 * a copy of it.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	int id;

	int priority;
}
