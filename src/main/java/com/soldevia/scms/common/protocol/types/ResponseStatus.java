/*
 * Three response states, each tied to a fixed index (New 1, Success 2, Failed 3), so an int can be
 * mapped back to its constant.
 */
package com.soldevia.scms.common.protocol.types;

public enum ResponseStatus {

	New(1),

	Success(2),

	Failed(3);

	private ResponseStatus(int index) {
		this.index = index;
	}

	public static ResponseStatus fromName(String name) {
		return Enum.valueOf(ResponseStatus.class, name);
	}

	/**
	 * returns the status with the given index, or null if there is none
	 */
	public static ResponseStatus fromIndex(int index) {
		// Scans the constants in order; for example, index 2 fails on New and matches Success on
		// the second pass.
		for (ResponseStatus status : ResponseStatus.all()) {
			if (status.getIndex() == index) {
				return status;
			}
		}
		return null;
	}

	public static ResponseStatus[] all() {
		ResponseStatus[] types = values();
		return types.clone();
	}

	public int getIndex() {
		return index;
	}

	private int index;
}
