/*
 * Stores, matches, persists and clears whitelisted process names.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

import java.util.List;

/**
 * Interface used to store the white listing processes
 *
 */
public interface WhiteListStore {

	void storeProcesses(String[] processesArray);

	/**
	 * Returns a raw List built from the given process array.
	 */
	List matchProcesses(String[] processesArray);

	/**
	 * Writing and reading take a store name, and either may throw SecurityException.
	 */
	void writeWhiteList(String whiteListStore) throws SecurityException;

	List readWhiteList(String whiteListStore) throws SecurityException;

	void clearWhiteList();

}
