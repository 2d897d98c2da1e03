/*
 * Sets up the licence of a device with the SCMS server through four operations that share the
 * context, the device parameters and the server settings. initSWDevice and authenticateDevice pass
 * these settings and the audit log database to InitSWHandler and ChallengeValidationHandler;
 * authenticateDevice then stores the token it gets back. fetchMdmLicenseKey sends a SOAP request
 * for the licence key, encrypts the key in CBC mode under CodecUtil.getDeviceKey, encodes it and
 * stores it under "licenseKey". getSecurityConfig reverses those steps to read the key back, so
 * both must use the same IV and device key.
 */
package com.soldevia.security.services;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soldevia.security.activation.ChallengeValidationHandler;
import com.soldevia.security.activation.InitSWHandler;
import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.activation.SoapRequest;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.db.DatabaseManager;
import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.db.model.TrackedItem;
import com.soldevia.security.exceptions.CipherException;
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
import java.util.List;
import java.util.Map;

/**
 * The licence set-up of a device with the SCMS server: software initialisation, authentication
 * and the MDM licence key, which is kept encrypted with the device key.
 */
public class SecurityConfigurationService {

    private static final String NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms";
    private static final String LICENSE_KEY_REQUEST = "MdmLicenseKeyRequest";
    private static final String LICENSE_KEY = "licenseKey";
    private static final String AUTH_TOKEN_KEY = "auth_token";
    /**
     * The IV is used for both encryption and decryption. A stored key can only be read back with
     * this same IV.
     */
    private static final byte[] ZERO_IV = new byte[16];

    private final Context context;
    private final List deviceParameters;
    /**
     * These three fields are set only by the five-argument constructor. With the two-argument
     * constructor they stay null for every server call.
     */
    private String serverUrl;
    private String tentPassCode;
    private String enrollToken;

    public SecurityConfigurationService(Context context, List deviceParameters) {
        this.context = context;
        this.deviceParameters = deviceParameters;
    }

    public SecurityConfigurationService(Context context, List deviceParameters, String serverUrl, String tentPassCode,
                                        String enrollToken) {
        this(context, deviceParameters);
        this.serverUrl = serverUrl;
        this.tentPassCode = tentPassCode;
        this.enrollToken = enrollToken;
    }

    /**
     * A database handle is fetched on each call, using the SDK's database name and version. It is
     * passed as the audit log to each of the three server handlers.
     */
    private ScmsDatabase auditLog() {
        return ScmsDatabase.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION);
    }

    public boolean initSWDevice() throws SecurityException, NoSuchAlgorithmException {
        return new InitSWHandler(context, serverUrl, auditLog(), tentPassCode, enrollToken, deviceParameters)
                .initSWDevice();
    }

    /** Gets an auth token from the server by the challenge exchange and keeps it. */
    public void authenticateDevice() throws SecurityException {
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        // The handler gets this device's IMEI and device id and returns the auth token the server
        // grants.
        String authToken = new ChallengeValidationHandler(context, auditLog(), deviceParameters, serverUrl, enrollToken,
                tentPassCode).getAuthToken(deviceInfo.getImei(), deviceInfo.getDeviceId());
        // A token of length zero by CodecUtil.lengthOf is treated as refused, and nothing is
        // saved.
        if (CodecUtil.lengthOf(authToken) == 0) {
            throw new SecurityException("Not Authorised");
        }
        // The token is kept as the TrackedItem's value (its name field), with AUTH_TOKEN_KEY as
        // its type.
        DatabaseManager.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION)
                .saveItem(new TrackedItem(authToken, AUTH_TOKEN_KEY));
    }

    /** The MDM licence key kept on this device. */
    public String getSecurityConfig() throws CipherException {
        String stored = new KeyValueManagementService(context).getValue(LICENSE_KEY);
        // Nothing is stored until fetchMdmLicenseKey has run. An empty value is reported as
        // CipherException instead of being decrypted.
        if (CodecUtil.lengthOf(stored) == 0) {
            throw new CipherException("No licence key is stored on this device");
        }
        // The steps run in reverse of storing: decode, CBC-decrypt with the zero IV and the device
        // key, then turn the bytes into a string.
        return CodecUtil.bytesToString(new SWKeyCipher().decryptCbc(CodecUtil.decode(stored), ZERO_IV,
                CodecUtil.getDeviceKey(context)));
    }

    /** Asks the server for the MDM licence key of this device and keeps it. */
    public String fetchMdmLicenseKey() throws PackageManager.NameNotFoundException, SecurityException, IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            XmlPullParserException {
        String deviceId = DeviceInfo.getInstance(context).getDeviceId();
        // These four parameters make up the body of the MdmLicenseKeyRequest. The device id goes
        // both here and to the communication handler.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("deviceId", deviceId);
        params.put("tenantPassCode", tentPassCode);
        params.put("secureToken", enrollToken);
        params.put("packageName", context.getPackageName());
        // The SOAP action is the namespace, then "/", then the request name. The request name and
        // namespace are also passed on their own.
        SoapObject response = new ServerCommunicationHandler(context, deviceId, serverUrl, auditLog())
                .fetchSecurityConfig(NAMESPACE + "/" + LICENSE_KEY_REQUEST, LICENSE_KEY_REQUEST, NAMESPACE, params);
        if (response == null) {
            throw new SecurityException("Server response is null");
        }
        String licenseKey = SoapRequest.readProperty(response, LICENSE_KEY);
        // Only the encrypted and encoded key goes into the value store. The plain key is returned
        // to the caller.
        new KeyValueManagementService(context).updateValue(LICENSE_KEY, CodecUtil.encode(new SWKeyCipher()
                .encryptCbc(licenseKey.getBytes(), ZERO_IV, CodecUtil.getDeviceKey(context))));
        return licenseKey;
    }
}
