/*
 * Sends a SOAP request for the security configuration to the configured server and returns the
 * response. fetchSecurityConfig writes an audit entry, copies each map entry into the request as a
 * parameter, checks the network through NetworkUtil and sends. An empty first property is mapped
 * to a null result.
 */
package com.soldevia.security.handlers;

import android.content.Context;

import com.soldevia.security.activation.SoapRequest;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.db.model.AuditLogEntry;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.util.CodecUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ServerCommunicationHandler {

	private static final String TAG = ServerCommunicationHandler.class.getCanonicalName();

	private String serverUrl;
	private String configId;
	private Context context;
	private ScmsDatabase auditLogDatabase;

	public ServerCommunicationHandler(Context ctx, String configId, String serverUrl,
										ScmsDatabase auditLogDatabase) {
		this.context = ctx;
		this.configId = configId;
		this.serverUrl = serverUrl;
		this.auditLogDatabase = auditLogDatabase;
	}

	public SoapObject fetchSecurityConfig(String nameSpace, String methodName, String soapAction,
			Map params) throws SecurityException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException, XmlPullParserException {	        
		SoapObject response = null;
		SoapRequest soapRequest = new SoapRequest(nameSpace, methodName, soapAction,
				serverUrl, false);
		AuditLogEntry dinfo=new AuditLogEntry("securityConfig request is sent to server",configId,null,serverUrl);
		// The audit row is written before the parameters are added or the network is checked, so
		// it exists even when a later step throws.
		auditLogDatabase.insertRecord(dinfo);
		@SuppressWarnings("unchecked")
		Iterator<Entry<String, Object>> iterator = params.entrySet().iterator();

		while (iterator.hasNext()) {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			Entry<String, Object> entry = (Entry) iterator.next();
			soapRequest.addParameter(entry.getKey(), entry.getValue());
		}
        NetworkUtil.checkNtwkAvailable(TAG,context);
		response = soapRequest.send(context);
		// An empty response is returned as null.

		if (CodecUtil.getLength(response.getProperty(0).toString()) <= 0) {
			// Only property 0 is inspected; any other properties of the response play no part in
			// this test.
			response = null;
		}
		return response;
	}
}
