/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.ServiceConnection (the library is not on Maven
 * Central): the HTTP connection a transport sends one SOAP request over.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {

    void connect() throws IOException;

    void disconnect();

    InputStream getErrorStream();

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String field, String value);
}
