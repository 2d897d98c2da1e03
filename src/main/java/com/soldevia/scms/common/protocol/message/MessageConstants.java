/*
 * Holds one shared string key constant that any class can read.
 */
package com.soldevia.scms.common.protocol.message;

public interface MessageConstants {

	public static final String MESSAGE_DTO_KEY = "messageDTO";

}
