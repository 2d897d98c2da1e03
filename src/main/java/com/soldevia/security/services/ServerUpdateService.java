package com.soldevia.security.services;

import android.content.Context;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.activation.SoapRequest;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.db.ServerUpdateDetailsHandler;
import com.soldevia.security.db.model.ServerUpdateDetail;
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
 * Keeps an update the server sent and confirms it to the server.
 */
public class ServerUpdateService {

    private static final String NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms";
    private static final String SERVER_UPDATE_REQUEST = "ServerUpdateRequest";

    private final Context context;
    private final String tentPassCode;
    private final String serverUrl;

    public ServerUpdateService(Context context, String tentPassCode, String serverUrl) {
        this.context = context;
        this.tentPassCode = tentPassCode;
        this.serverUrl = serverUrl;
    }

    public void updateServer2(String serverUpdateData) throws SecurityException, IOException, KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, CertificateException, XmlPullParserException {
        ServerUpdateDetail detail = new ServerUpdateDetail();
        detail.setLabel(SERVER_UPDATE_REQUEST);
        detail.setDescription(serverUpdateData);
        detail.setStartTime(CodecUtil.getCurrentTime());
        ServerUpdateDetailsHandler.getInstance(context, SecurityConstants.DATABASE_NAME, null,
                SecurityConstants.DATABASE_VERSION).insertUpdateDetail(detail);

        String deviceId = DeviceInfo.getInstance(context).getDeviceId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceId", deviceId);
        params.put("tenantPassCode", tentPassCode);
        params.put("data", serverUpdateData);
        params.put("timeStamp", String.valueOf(CodecUtil.currentTimeStamp()));
        SoapObject response = new ServerCommunicationHandler(context, deviceId, serverUrl,
                ScmsDatabase.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION))
                .fetchSecurityConfig(NAMESPACE + "/" + SERVER_UPDATE_REQUEST, SERVER_UPDATE_REQUEST, NAMESPACE, params);
        if (response == null) {
            throw new SecurityException("Server update was not confirmed");
        }
        // As for an event update, only a "success" status confirms the update.
        if (!"success".equals(SoapRequest.readProperty(response, "status"))) {
            throw new SecurityException("Server update was not confirmed");
        }
    }
}
