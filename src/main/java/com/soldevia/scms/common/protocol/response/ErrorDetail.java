/*
 * Pairs a free-text message with an ExecutionErrorInfo. Both start as null, and the info is stored
 * by reference, so later changes to that object show through the getter.
 */
package com.soldevia.scms.common.protocol.response;

public class ErrorDetail {
	private ExecutionErrorInfo executionErrorDTO;
	private String message;
	public ExecutionErrorInfo getExecutionErrorDTO() {
		return executionErrorDTO;
	}
	public String getMessage() {
		return message;
	}
	public void setExecutionErrorDTO(ExecutionErrorInfo executionErrorDTO) {
		this.executionErrorDTO = executionErrorDTO;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
