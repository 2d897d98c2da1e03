package com.soldevia.scms.common.protocol.types;

/**
 * Possible error codes
 */
public enum ErrorCode {
	/**
	 * unknown error
	 */
	UnknownError(601, false),

	/**
	 * permission error
	 */
	PermissionError(602, false),

	/**
	 * error while persisting something
	 */
	PersistenceError(603, false),

	/**
	 * error while executing a command
	 */
	CommandExecutionError(604, false);

	/**
	 * Codes run from 601 to 604 and all start non-recoverable, so as constructed isRecoverableCode
	 * returns false for each of them.
	 */
	ErrorCode(int index, boolean recoverable) {
		this.index = index;
		this.recoverable = recoverable;
	}

	public static ErrorCode fromName(String name) {
		return Enum.valueOf(ErrorCode.class, name);
	}

	/**
	 * false if no error code has the given index
	 */
	public static boolean isRecoverableCode(int code) {
		// Matches on the index, not the ordinal. isRecoverableCode(602) checks PermissionError,
		// while isRecoverableCode(1) finds no match.
		for (ErrorCode errorCode : ErrorCode.all()) {
			if (errorCode.getIndex() == code) {
				return errorCode.isRecoverable();
			}
		}
		return false;
	}

	public static ErrorCode[] all() {
		ErrorCode[] types = values();
		return types.clone();
	}

	public void setRecoverable(boolean recoverable) {
		this.recoverable = recoverable;
	}

	public boolean isRecoverable() {
		return recoverable;
	}

	public int getIndex() {
		return index;
	}

	private int index;

	private boolean recoverable;
}
