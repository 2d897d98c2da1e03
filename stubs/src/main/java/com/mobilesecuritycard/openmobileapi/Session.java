/*
 * Stand-in for the SIM Alliance Open Mobile API's Session (not on Maven Central): a session with
 * the secure element in one reader. The stand-in device has no reader, so no session exists.
 */
package com.mobilesecuritycard.openmobileapi;

import java.io.IOException;

public interface Session {

    Channel openLogicalChannel(byte[] aid) throws IOException;

    Reader getReader();

    void close();
}
