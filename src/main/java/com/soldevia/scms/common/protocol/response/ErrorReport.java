/*
 * Holds a message and an ExecutionErrorInfo. The fields are package-private, so classes in this
 * package can set them without going through the setters.
 */
package com.soldevia.scms.common.protocol.response;

public class ErrorReport {
	ExecutionErrorInfo executionErrorDTO;
	
	String message;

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
