/*
 * Provides the loopback address that the server socket binds to.
 */
package com.soldevia.security.server;

public class LocalAddressProvider {
	private String LOCAL_ADDRESS = "127.0.0.1";

	protected String getLocalAddress() {
		return LOCAL_ADDRESS;
	}
}
