/*
 * Stand-in for the SIM Alliance Open Mobile API's Reader (not on Maven Central): a secure element
 * slot. The stand-in device has none, so SEService never hands one out.
 */
package com.mobilesecuritycard.openmobileapi;

import java.io.IOException;

public interface Reader {

    Session openSession() throws IOException;

    void closeSessions();
}
