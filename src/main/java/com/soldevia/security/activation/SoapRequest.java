package com.soldevia.security.activation;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.init.net.HttpsConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * One SOAP request to the SCMS server: the request element with its properties, posted to the
 * server URL. An https URL goes through the SCMS trust store (HttpsConnection).
 */
public class SoapRequest {

    private final SoapObject request;
    private final String soapAction;
    private final String serverUrl;

    /**
     * @param requestNamespace namespace of the request element
     * @param requestName      name of the request element, e.g. AuthenticationRequest
     * @param namespace        the service namespace; the SOAP action is namespace/requestName
     * @param serverUrl        the SCMS server
     * @param encrypted        whether the request is sent encrypted; the SDK's requests are all plain
     */
    public SoapRequest(String requestNamespace, String requestName, String namespace, String serverUrl,
                       boolean encrypted) {
        this.request = new SoapObject(requestNamespace, requestName);
        this.soapAction = namespace + "/" + requestName;
        this.serverUrl = serverUrl;
    }

    public void addProperty(String name, Object value) {
        request.addProperty(name, value);
    }

    public void addParameter(String name, Object value) {
        request.addProperty(name, value);
    }

    /** Sends the request and returns the response element. */
    public SoapObject send(final Context context) throws IOException, XmlPullParserException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {
        if (serverUrl == null) {
            throw new IOException("No SCMS server URL");
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        final boolean secure = serverUrl.startsWith("https:");
        HttpTransportSE transport = new HttpTransportSE(serverUrl) {
            @Override
            protected ServiceConnection getServiceConnection() throws IOException {
                if (!secure) {
                    return super.getServiceConnection();
                }
                try {
                    return new HttpsConnection(url, context);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
        transport.call(soapAction, envelope);
        if (!(envelope.bodyIn instanceof SoapObject)) {
            throw new XmlPullParserException("SCMS response has no response element");
        }
        return (SoapObject) envelope.bodyIn;
    }

    public SoapObject call(Context context) throws IOException, XmlPullParserException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException {
        return send(context);
    }

    /**
     * The named property of a response as text. A response without it carries ErrorInfo, whose
     * message and errorCode are raised as SecurityException.
     */
    public static String readProperty(SoapObject response, String name) throws SecurityException {
        if (response.hasProperty(name)) {
            return response.getProperty(name).toString();
        }
        if (response.hasProperty("ErrorInfo")) {
            SoapObject errorInfo = (SoapObject) response.getProperty("ErrorInfo");
            throw new SecurityException(errorInfo.getProperty("message").toString(),
                    Integer.parseInt(errorInfo.getProperty("errorCode").toString()));
        }
        throw new SecurityException("SCMS response has no " + name);
    }
}
