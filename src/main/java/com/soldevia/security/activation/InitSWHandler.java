/*
 * Sets up the device's software key with the server. It builds a random AES session key and IV and
 * encrypts "IMEI#deviceId#stored key" under them. It then sends the RSA-encrypted session key, the
 * IV and that ciphertext as one encoded blob. The server's reply is decrypted with the same
 * session key and IV to recover a key. That key is stored through SWFileKeyHandler, and the
 * SWKeyHandler key store and SDK-upgrade handling run only when SWKeyFile reports the derived key
 * as not yet stored. The session key and IV live only in local variables of initSWDevice, so the
 * request and the decryption of the reply must happen in the same call.
 */
package com.soldevia.security.activation;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.db.ScmsDatabase;
import com.soldevia.security.db.model.AuditLogEntry;
import com.soldevia.security.exceptions.ConnectException;
import com.soldevia.security.exceptions.SSLHandShakeException;
import com.soldevia.security.exceptions.UnknownHostException;
import com.soldevia.security.impl.SDKUpgradeProcessorImpl;
import com.soldevia.security.network.validate.NetworkUtil;
import com.soldevia.security.swcipher.RsaPublicKeyCipher;
import com.soldevia.security.crypto.cipher.SWKeyCipher;
import com.soldevia.security.crypto.store.SWFileKeyHandler;
import com.soldevia.security.crypto.store.SWKeyFile;
import com.soldevia.security.crypto.store.SWKeyHandler;
import com.soldevia.security.util.CodecUtil;

import org.ksoap2.serialization.SoapObject;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class InitSWHandler {

    private static final String TAG = "com.soldevia.security.challengeactivities.InitSWHandler";
    private static final String NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms";
    private static final String INIT_SW_DEVICE_REQUEST_NAMESPACE = "http://ws.server.scms.soldevia.com/schemas/scms/InitSWDeviceRequest";
    private static final String INIT_SW_DEVICE_REQUEST = "InitSWDeviceRequest";
    private static final String TIME_STAMP_KEY = "timeStamp";
    private static final String VERSION_NO_KEY = "versionNo";
    private static final String TENANT_PASS_CODE_KEY = "tenantPassCode";
    private static final String IMEI_NUMBER_KEY = "IMEINumber";
    private static final String SECURE_TOKEN_KEY = "secureToken";
    private static final String DATA = "data";
    private static final String FIELD_SEPARATOR = "#";
    /**
     * Sent as versionNo; it stays at the default because nothing in this class reassigns it.
     */
    private String sdkVersion = SecurityConstants.DEFAULT_SDK_VERSION;
    /**
     * A 128-bit AES key paired with a 16-byte IV, which matches the AES block size needed for CBC.
     */
    private static final int KEY_SIZE_BITS = 128;
    private static final int IV_SIZE_BYTES = 16;
    private ScmsDatabase eventReporter = null;
    private Context context;
    private List deviceParameters = null;
    private String tentPassCode;
    private String enrollToken;

    private com.soldevia.security.util.DeviceInfo deviceContext;
    private String serverUrl;

    private SWKeyCipher swKeyCipher;
    private SWKeyHandler swKeyStore;
    private SWFileKeyHandler swKeyProcessor;

    public InitSWHandler(Context context, String serverUrl,ScmsDatabase eventReporter, String tentPassCode, String enrollToken, List deviceParameters) {
        this.deviceParameters = deviceParameters;
        this.tentPassCode = tentPassCode;
        this.enrollToken = enrollToken;
        this.context = context;
        this.serverUrl = serverUrl;
        this.swKeyCipher = new SWKeyCipher();
        this.swKeyStore = new SWKeyHandler(context, swKeyCipher);
        // Both key helpers share one SWKeyCipher instance; the processor also receives
        // deviceParameters for key derivation.
        this.swKeyProcessor = new SWFileKeyHandler(context, swKeyCipher, deviceParameters);
        this.eventReporter = eventReporter;

        deviceContext = com.soldevia.security.util.DeviceInfo.getInstance(context);


    }


    // Sends the InitSWDevice request
    private SoapObject sendInitSWDeviceRequest(final String imeiNumber, final String sdkVersion, final String data,
                                              final String tenantPassCode, final String timeStamp) throws ConnectException, SSLHandShakeException, UnknownHostException {
        // Returns the response only when the text of its first property is non-empty; otherwise it
        // returns null. Every failure, including a null response from call, becomes one of the
        // three declared exception types.
        boolean isResponseReceived = false;
        SoapObject response = null;
        try {
            Log.i(TAG, "Init SW Device request.");
            SoapRequest request = new SoapRequest(INIT_SW_DEVICE_REQUEST_NAMESPACE, INIT_SW_DEVICE_REQUEST,
                    NAMESPACE, serverUrl, false);
            eventReporter.insert(new AuditLogEntry("InitSWDevice request is sent to server", imeiNumber, null, serverUrl));
            request.addProperty(IMEI_NUMBER_KEY, imeiNumber);
            request.addProperty(VERSION_NO_KEY, sdkVersion);
            request.addProperty(DATA, data);
            request.addProperty(TENANT_PASS_CODE_KEY, tenantPassCode);
            request.addProperty(SECURE_TOKEN_KEY, enrollToken);
            request.addProperty(TIME_STAMP_KEY, timeStamp);
            NetworkUtil.checkNtwkAvailable(TAG, context);
            response = request.call(context);

            // A null response makes this line throw, and the generic catch below reports it as
            // UnknownHostException.
            if (CodecUtil.length(response.getProperty(0).toString()) > 0) {
                isResponseReceived = true;
            }
        } catch (SSLHandshakeException e) {
            throw new SSLHandShakeException("SSL Handshake failed", e);
        } catch (java.net.UnknownHostException e) {
            throw new UnknownHostException("HostName cannot be resolved", e);
        } catch (java.net.ConnectException e) {
            throw new ConnectException("ConnectionException", e);
        } catch (Exception e) {
            throw new UnknownHostException("An Unknown Exception occured", e);
        }
        if (isResponseReceived) {
            return response;
        }
        return null;


    }

    /**
     * Encrypts the '#'-joined device string with CBC under the given session key and IV; the bytes
     * come from the platform default charset.
     */
    private byte[] encryptDeviceInfo(final byte[] sessionKey, final byte[] iv) {

        String deviceInfo = getDeviceInfo();

        byte[] data = deviceInfo.getBytes();
        return swKeyCipher.encryptCbc(data, iv, sessionKey);

    }

    /**
     * Lays out the arrays back to back without length prefixes. For example, lengths 3, 16 and 32
     * give 51 bytes, with the IV at offsets 3 to 18 and the data from offset 19. A receiver can
     * only split the result if it knows the first two lengths.
     */
    private byte[] concatenate(final byte[] sessionKeyEnc, final byte[] iv, final byte[] encData) {
        byte[] data = new byte[sessionKeyEnc.length + iv.length
                + encData.length];
        System.arraycopy(sessionKeyEnc, 0, data, 0, sessionKeyEnc.length);
        System.arraycopy(iv, 0, data, sessionKeyEnc.length,
                iv.length);
        System.arraycopy(encData, 0, data, sessionKeyEnc.length
                + iv.length, encData.length);
        return data;
    }


    /**
     * Joins IMEI, device id and the encoded key currently held in swKeyStore with '#'; the key is
     * read at call time, before any new key is stored.
     */
    private String getDeviceInfo() {
        return deviceContext.getImei() + FIELD_SEPARATOR
                + deviceContext.getDeviceId() + FIELD_SEPARATOR
                + CodecUtil.encode(swKeyStore.getKey());
    }

    /**
     * Reads the data property. If that fails with a runtime exception, the server's ErrorInfo
     * message and code are rethrown as a SecurityException. If ErrorInfo or its fields are absent,
     * that lookup throws its own runtime exception instead.
     */
    private String extractData(final SoapObject response) throws com.soldevia.security.exceptions.SecurityException {
        try {
            return response.getProperty(DATA).toString();
        } catch (RuntimeException exp) {
            Log.e(TAG, exp.getMessage());
            SoapObject errorInfo = (SoapObject) response.getProperty("ErrorInfo");
            throw new com.soldevia.security.exceptions.SecurityException(errorInfo.getProperty("message").toString(), Integer.parseInt(errorInfo.getProperty("errorCode").toString()));
        }
    }

    /**
     * Returns false only when the server gave no usable response. Both the already-stored case and
     * the newly-stored case return true.
     */
    public boolean initSWDevice() throws com.soldevia.security.exceptions.SecurityException, NoSuchAlgorithmException {
        // SESSION KEY GENERATION
        byte[] sessionKey = CodecUtil.generateKey(KEY_SIZE_BITS);
        // The session key is sent RSA-encrypted and the IV in plain form, placed between the
        // encrypted key and the encrypted device info.
        byte[] iv = CodecUtil.randomBytes(IV_SIZE_BYTES);

        // encrypt device details: IMEI#deviceId#stored key
        byte[] encData = encryptDeviceInfo(sessionKey, iv);

        // encode the encrypted session key + iv + encrypted data
        String dataToSend = CodecUtil.encode(concatenate(RsaPublicKeyCipher.encrypt(sessionKey), iv, encData));

        String imeiNumber;
        // Milliseconds since the epoch, sent as its decimal string.
        long timestamp = new Date().getTime();

        imeiNumber = deviceContext.getImei();

        NetworkUtil.checkNtwkAvailable(TAG, context);
        SoapObject response = sendInitSWDeviceRequest(imeiNumber, sdkVersion, dataToSend, tentPassCode, String.valueOf(timestamp));
        if (response != null) {
            String data = extractData(response);

            byte[] sessionKeyEncrypt = CodecUtil.decode(data);

            // Decryption reuses the IV and session key generated above, so this must run in the
            // same call that sent the request.
            byte[] originalSessionKey = swKeyCipher.decryptCbc(sessionKeyEncrypt, iv, sessionKey);

            swKeyProcessor.storeEncodedKey(originalSessionKey);
            byte[] swFileKey1 = swKeyProcessor.deriveKey();
            // When the derived file key is already recorded in the key file, the method returns
            // without storing the key or running the upgrade.
            if (SWKeyFile.isKeyStored(swFileKey1, SWKeyFile.getKeyFile(context.getFilesDir().getPath()))) {
                return true;
            } else {
                // The received key is stored under the derived file key before state refresh and
                // SDK upgrade handling, which follow in that order.
                swKeyStore.storeKey(originalSessionKey, swFileKey1);

                //sdk upgrade code

                CodecUtil.refreshState(context);
                new SDKUpgradeProcessorImpl(context).handleSDKUpgrade(tentPassCode, null);
            }
            return true;
        }
        // Reached only when sendInitSWDeviceRequest returned null, that is, when the response's
        // first property was empty.
        return false;
    }
}
