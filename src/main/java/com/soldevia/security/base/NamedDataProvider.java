/*
 * Resolves a named key to its value by asking a remote service, configured through a server URL
 * and a tenant pass code. The caller must call setServerUrl before getNamedKey; getNamedKey
 * rejects a missing URL or key name, then builds a fresh NamedDataProviderService for the lookup.
 * The stored context and pass code are passed unchanged to that service on every lookup.
 */
package com.soldevia.security.base;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.NamedkeyNotAvailable;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.services.NamedDataProviderService;
import com.soldevia.security.spi.KeyProvider;
import com.soldevia.security.util.CodecUtil;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Looks up named data from the configured server.
 *
 */
public class NamedDataProvider implements KeyProvider {

    private static final String TAG = "com.soldevia.security.cipher.impl.NamedDataProviderImpl";
    /**
     * Holds only the service built by the most recent lookup; each call to getNamedKey replaces
     * it.
     */
    private NamedDataProviderService namedKeyService;
    private String serverUrl;
    private Context context;
    private String tentPassCode;


    /**
     * @param context Android context {@link Context}
     * @param tentPassCode tenant pass code passed on to the service
     */
    public NamedDataProvider(Context context, String tentPassCode) {
        this.context = context;
        this.tentPassCode = tentPassCode;
    }

    @Override
    public String getNamedKey(String namedKey) throws NamedkeyNotAvailable, SecurityException, IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            XmlPullParserException {

        Log.i(TAG, "In getNamedData() Method");

        // The URL check runs first, so a missing URL is reported even when the key name is also
        // empty.
        if (CodecUtil.length(serverUrl) == 0) {
            Log.e(TAG, "server url should not null");
            throw new SecurityException("Server url should not be null");
        }

        if (CodecUtil.length(namedKey) == 0) {
            Log.e(TAG, "Named key should not null");
            throw new SecurityException("Named key should not null");
        }

        // A new service is built on each call, so a URL set after an earlier lookup is used by the
        // next one.
        namedKeyService = new NamedDataProviderService(context,tentPassCode, serverUrl);
        return namedKeyService.getNamedData2(namedKey);
    }

    @Override
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;

    }

}
