/*
 * Plain holder for a response to one request: its request id, timestamp, payload text, integer
 * status and message. The fields are package-private, so classes in the same package can also read
 * or write them directly, bypassing the accessors.
 */
package com.soldevia.scms.common.protocol.response;

public class CommandResponse{
	String  requestId;
	long timestamp;
	String payload;
	int status;
	String message;
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public void setPayload(String payload) {
		this.payload = payload;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStatus(int status) {
		this.status = status;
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
	public int getStatus() {
		return status;
	}
	public String getMessage() {
		return message;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}	
	
}
