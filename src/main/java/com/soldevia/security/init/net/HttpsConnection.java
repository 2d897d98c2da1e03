/*
 * Opens an HTTPS connection for ksoap2 calls that trusts only the certificates in a keystore
 * bundled as an app asset. The constructor builds trust managers from that keystore and installs a
 * TLS socket factory built on them as the process-wide default for HttpsURLConnection. It then
 * opens the connection to the given URL. Each ServiceConnection method delegates to that one
 * connection, so callers set the method and headers before connecting and then use the streams.
 */
package com.soldevia.security.init.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.ksoap2.transport.ServiceConnection;

/**
 * Https Connection setup.
 * 
 */
public class HttpsConnection implements ServiceConnection {

	/** Http url connection. */
	private HttpURLConnection connection;

	/**
	 * Constructor.
	 * 
	 * @param url
	 *            url
	 * @param context
	 *            context
	 * @throws IOException
	 *             IOException
	 * @throws KeyManagementException
	 *             KeyManagementException
	 * @throws KeyStoreException
	 *             KeyStoreException
	 * @throws NoSuchAlgorithmException
	 *             NoSuchAlgorithmException
	 * @throws CertificateException
	 *             CertificateException
	 */
	public HttpsConnection(String url, Context context) throws IOException, KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		TrustManager[] trustManagers = createTrustManagers(context);
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			// This changes the default for every HttpsURLConnection opened later in the process,
			// not just this one, and it is redone on each construction.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			Log.e("ServiceConnectionSE", e.getMessage(), e);
			// The original exception is logged and rethrown, so the caller still sees its checked
			// type.
			throw e;
		}
		// The cast needs an https URL; any other scheme gives another connection type and a
		// ClassCastException here.
		connection = (HttpsURLConnection) new URL(url).openConnection();
		((HttpsURLConnection) connection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

		connection.setUseCaches(false);
		// Both directions are enabled so the SOAP body can be written through openOutputStream and
		// the reply read through openInputStream.
		connection.setDoOutput(true);
		connection.setDoInput(true);
	}

	/**
	 * Create Trust managers.
	 * 
	 * @param context
	 *            context
	 * 
	 * @return Trust managers
	 * @throws IOException
	 *             IOException
	 * @throws KeyStoreException
	 *             KeyStoreException
	 * @throws NoSuchAlgorithmException
	 *             NoSuchAlgorithmException
	 * @throws CertificateException
	 *             CertificateException
	 */
	private TrustManager[] createTrustManagers(Context context) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		InputStream trustStream = context.getAssets().open("scmsTrustStore.keystore");

		KeyStore trustStore = KeyStore.getInstance("BKS");
		char[] trustStorePassword = "TRUSTSTORE_PASSWORD".toCharArray();
		try {
			// The stream is closed in finally, so it is released even when loading fails on a
			// wrong format or password.
			trustStore.load(trustStream, trustStorePassword);
		} finally {
			trustStream.close();
		}

		TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Because only this store is given, a server is trusted only if its chain leads to a
		// certificate in the bundled keystore.
		trustFactory.init(trustStore);
		TrustManager trustManagers[] = trustFactory.getTrustManagers();
		return trustManagers;
	}

	@Override
	public void connect() throws IOException {
		connection.connect();
	}

	@Override
	public void disconnect() {
		connection.disconnect();
	}

	@Override
	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		connection.setRequestMethod(method);
	}

	/**
	 * HttpURLConnection rejects request properties once connected, so this and setRequestMethod
	 * must come before connect or opening a stream.
	 */
	@Override
	public void setRequestProperty(String field, String newValue) {
		connection.setRequestProperty(field, newValue);
	}

}
