/*
 * Shared string constants, declared as interface fields so any class can read them or implement
 * the interface to get them.
 */
package com.soldevia.scms.common.constants;

public interface ProtocolConstants {
	
		public static final String TRUE_VALUE="TRUE";
		public static final String ADMIN_OTP_NOT_PRESENT="adminOtpNotPresent";
		
		public static final String COMMAND_PULL_GCM_REGISTRATION_ID ="commandPullGCMRegistrationId";	

}
