/*
 * Mutable holder for one token string, reachable directly or through its accessors.
 */
package com.soldevia.security.activation;

public class SessionToken {
	public String token;
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return token;
	}
}
