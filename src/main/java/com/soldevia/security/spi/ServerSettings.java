/*
 * Holds a pass code and server URL. Reading the pass code may throw SecurityException.
 */
package com.soldevia.security.spi;

import com.soldevia.security.exceptions.SecurityException;

public interface ServerSettings {

    void setPassCode(String passCode);

    String getPassCode() throws SecurityException;
    
    void setServerUrl(String serverUrl);
}
