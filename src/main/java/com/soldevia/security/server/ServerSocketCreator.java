/*
 * Opens a listening socket on the loopback address and port chosen at construction. It accepts one
 * client and then closes the listening socket. The socket is created per call, so each call waits
 * for one new connection on the same port.
 */
package com.soldevia.security.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketCreator {
	private static final String EMPTY = "";
	private static final String LOG_TAG = "com.soldevia.security.server.SocketCreator";
	private final int port;
	private final Context context;
	private LocalAddressProvider addressProvider = null;
	boolean secure = false;

	protected ServerSocketCreator(Context context, int port,
			boolean isSecure) {
		addressProvider = new LocalAddressProvider();
		this.port = port;
		this.context = context;
		this.secure = isSecure;
	}

	// Waits for a single connection on the local port; the accepted socket is not used further
	void acceptConnection(String certPassword,
			String ksfileLocationAndName, boolean isDecrypt, byte[] secretKey) {
		try {
			// The accepted socket is closed at once, and an IOException from binding, accepting or
			// closing is logged instead of thrown.
			getSocket().close();
		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	private void startThread(ConnectionHandler stream) {
		new Thread(stream).start();
	}

	private Socket getSocket() throws IOException {
		// A backlog of 1 and a loopback-only bind limit this to one pending local client.
		ServerSocket serverSocket = new ServerSocket(port, 1, InetAddress.getByName(addressProvider.getLocalAddress()));
		try {
			return serverSocket.accept();
		} finally {
			serverSocket.close();
		}
	}
}
