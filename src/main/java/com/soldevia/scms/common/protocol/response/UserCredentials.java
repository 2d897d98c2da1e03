/*
 * Holds a username and a password as plain strings, stored and returned exactly as given, with no
 * checks.
 */
package com.soldevia.scms.common.protocol.response;

public class UserCredentials{
	String username;
	String password;
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	
}
