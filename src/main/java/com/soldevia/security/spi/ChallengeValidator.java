package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

import java.util.List;

/**
 * The ChallengeValidator used to do challenge validation of security component
 *
 */
public interface ChallengeValidator {

	
	/**
	 * Server URL and device parameters are inputs for validate(), which throws the package
	 * SecurityException.
	 */
	void setServerUrl(String serverUrl);
	
	

	/**
	 * Method for challenge validation of security component
	 *
	 * @return boolean true/false
	 */
	boolean validate() throws SecurityException;
	
	void setDeviceParameters(List deviceParams);
}
