/*
 * Stand-in for the SIM Alliance Open Mobile API's Channel (not on Maven Central): an APDU channel
 * to an applet. The stand-in device has no secure element, so no channel exists.
 */
package com.mobilesecuritycard.openmobileapi;

import java.io.IOException;

public interface Channel {

    byte[] transmit(byte[] command) throws IOException;

    Session getSession();

    boolean isClosed();

    void close();
}
