/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE (the library is not on Maven
 * Central): POSTs the envelope as text/xml with a SOAPAction header and parses the answer, which
 * a SOAP server also sends with HTTP 500 for a fault.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpTransportSE {

    protected final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    protected ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(url);
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(body, "UTF-8");
        writer.startDocument("UTF-8", null);
        envelope.write(writer);
        writer.endDocument();
        byte[] request = body.toByteArray();

        ServiceConnection connection = getServiceConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setRequestProperty("Content-Length", String.valueOf(request.length));
        try {
            connection.connect();
            OutputStream out = connection.openOutputStream();
            out.write(request);
            out.close();
            InputStream in;
            try {
                in = connection.openInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
                if (in == null) {
                    throw e;
                }
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            envelope.parse(parser);
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
