/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not on Maven Central).
 * Holds the outgoing and incoming body of one SOAP 1.1 exchange.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The body read from the answer: the first element inside the SOAP Body. */
    public Object bodyIn;
    /** The body to send. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
