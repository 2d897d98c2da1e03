/*
 * Holds an error text and code. The field names match the Error and ErrorCode keys that
 * VolleyErrorHelper reads from JSON, though ErrorCode is kept here as a String.
 */
package com.lanvizo.videosdk.Model;

public class GenericError {
	String Error;
	String ErrorCode;

	public String getError() {
		return Error;
	}

	public String getErrorCode() {
		return ErrorCode;
	}

	public void setError(String Error) {
		this.Error = Error;
	}

	public void setErrorCode(String ErrorCode) {
		this.ErrorCode = ErrorCode;
	}
}
