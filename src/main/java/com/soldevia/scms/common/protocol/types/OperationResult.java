package com.soldevia.scms.common.protocol.types;

/**
 * Used to indicate the result (success/failure) of an operation
 */
public enum OperationResult {

	/**
	 * The operation was successful
	 */
	SUCCESS(1),

	/**
	 * The operation was not successful
	 */
	FAILURE(2);

	OperationResult(int index) {
		this.index = index;
	}

	public static OperationResult fromName(String name) {
		return Enum.valueOf(OperationResult.class, name);
	}

	public static OperationResult[] all() {
		OperationResult[] types = values();
		return types.clone();
	}

	/**
	 * Returns the constant's index, 1 for SUCCESS and 2 for FAILURE; no other getter exposes it.
	 */
	public int getParameterIndex() {
		return index;
	}

	private int index;

}
