/*
 * Holds a timestamp and an active flag for a command; they read as 0 and false until their setters
 * run.
 */
package com.soldevia.scms.common.protocol.command.model;

public class CommandState {
	private long timestamp;
	private boolean active;

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isActive() {
		return active;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
