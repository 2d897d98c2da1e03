/*
 * Pairs an integer code with an ExecutionErrorInfo; the code reads as 0 and the info as null until
 * they are set.
 */
package com.soldevia.scms.common.protocol.response;

public class ErrorStatus {
	private ExecutionErrorInfo executionErrorDTO;
	private int code;
	public void setCode(int code) {
		this.code = code;
	}
	public int getCode() {
		return code;
	}
	public ExecutionErrorInfo getExecutionErrorDTO() {
		return executionErrorDTO;
	}
	public void setExecutionErrorDTO(ExecutionErrorInfo executionErrorDTO) {
		this.executionErrorDTO = executionErrorDTO;
	}
	
}
