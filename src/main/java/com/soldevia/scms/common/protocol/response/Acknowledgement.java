/*
 * Carries a single token string, which reads as null until it is set.
 */
package com.soldevia.scms.common.protocol.response;

public class Acknowledgement {
	private String token;
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
	
}
