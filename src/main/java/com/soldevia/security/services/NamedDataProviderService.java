/*
 * Sends one NamedKeyRequest SOAP call through ServerCommunicationHandler and returns the namedData
 * property of the reply. The call carries the name, this device's id, the tenant pass code and the
 * current timestamp.
 */
package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.activation.SoapRequest;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.exceptions.NamedkeyNotAvailable;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.handlers.ServerCommunicationHandler;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.DeviceInfo;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the SCMS server for the data it keeps under a name for this tenant.
 */
public class NamedDataProviderService {

    /**
     * Also used as the prefix of the SOAP action, which is this namespace, a slash and
     * NAMED_KEY_REQUEST.
     */
    private static final String NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms";
    private static final String NAMED_KEY_REQUEST = "NamedKeyRequest";

    private final Context context;
    private final String tentPassCode;
    private final String serverUrl;

    public NamedDataProviderService(Context context, String tentPassCode, String serverUrl) {
        this.context = context;
        this.tentPassCode = tentPassCode;
        this.serverUrl = serverUrl;
    }

    public String getNamedData2(String namedKey) throws NamedkeyNotAvailable, SecurityException, IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            XmlPullParserException {
        // Fetched once and used both as a request parameter and to build the handler.
        String deviceId = DeviceInfo.getInstance(context).getDeviceId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("namedKey", namedKey);
        params.put("deviceId", deviceId);
        params.put("tenantPassCode", tentPassCode);
        // The timestamp is sent as text, as are all the other parameters.
        params.put("timeStamp", String.valueOf(CodecUtil.currentTimeStamp()));
        // A new handler is built for each call, backed by the ScmsDatabase instance for the SDK's
        // database name and version.
        SoapObject response = new ServerCommunicationHandler(context, deviceId, serverUrl,
                ScmsDatabase.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION))
                .fetchSecurityConfig(NAMESPACE + "/" + NAMED_KEY_REQUEST, NAMED_KEY_REQUEST, NAMESPACE, params);
        // Only a null reply becomes NamedkeyNotAvailable. A reply that lacks namedData is left to
        // SoapRequest.readProperty.
        if (response == null) {
            throw new NamedkeyNotAvailable("No data is kept under " + namedKey);
        }
        return SoapRequest.readProperty(response, "namedData");
    }
}
