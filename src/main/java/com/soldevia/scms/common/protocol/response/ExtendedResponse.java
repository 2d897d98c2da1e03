/*
 * Holds a response's request id, timestamp, payload, count and detail text together with an
 * ExecutionErrorInfo, all through unchecked accessors. The fields are package-private, so
 * same-package code can bypass the accessors.
 */
package com.soldevia.scms.common.protocol.response;

public class ExtendedResponse  {
	ExecutionErrorInfo executionErrorDTO;
	String requestId;
	long timestamp;
	String payload;
	/**
	 * count is an int, so values beyond Integer.MAX_VALUE cannot be stored; it reads as 0 until
	 * setCount runs.
	 */
	int count;
	String detail;
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getRequestId() {
		return requestId;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getPayload() {
		return payload;
	}
	public int getCount() {
		return count;
	}
	public String getDetail() {
		return detail;
	}
	public ExecutionErrorInfo getExecutionErrorDTO() {
		return executionErrorDTO;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setExecutionErrorDTO(ExecutionErrorInfo executionErrorDTO) {
		this.executionErrorDTO = executionErrorDTO;
	}
	
}
