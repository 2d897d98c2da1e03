/*
 * Holds a raw, untyped Map of parameters alongside an ExecutionErrorInfo.
 */
package com.soldevia.scms.common.protocol.response;

import java.util.Map;

public class ParameterMap {
	private ExecutionErrorInfo executionErrorDTO;
	private Map parameters;
	
	/**
	 * Stores the caller's map reference itself, so later changes the caller makes to that map are
	 * visible through getParameters.
	 */
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}
	public Map getParameters() {
		return parameters;
	}
	public ExecutionErrorInfo getExecutionErrorDTO() {
		return executionErrorDTO;
	}
	public void setExecutionErrorDTO(ExecutionErrorInfo executionErrorDTO) {
		this.executionErrorDTO = executionErrorDTO;
	}
	
}
