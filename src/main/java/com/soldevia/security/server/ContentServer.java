/*
 * Runs a blocking accept loop on a server socket and starts one worker thread per accepted
 * connection. The constructor used decides which handler type serves connections: a write token
 * selects the session handler, content entries select the regular or device-specific compat
 * content handler, and otherwise the file handler is used. All workers share this instance's
 * session key, notifier and device parameters, plus the server address resolved when run starts.
 * stop sets a flag and closes the socket, so the pending accept fails and the loop ends.
 */
package com.soldevia.security.server;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.soldevia.scms.common.event.enums.EventType;
import com.soldevia.security.enums.Protocols;
import com.soldevia.security.enums.SecurityLevels;
import com.soldevia.security.handlers.EventPersistenceHandler;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.SessionProvider;
import com.soldevia.security.activation.SessionToken;
import com.soldevia.security.spi.interceptors.ContentProviderInterceptor;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.LicenseType;
import com.soldevia.security.util.Notifier;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content Server accepting connections and handing each one to a handler thread
 */
public class ContentServer implements Runnable {
	private static final String TAG = ContentServer.class.getName();
	private static final String SERVER_TAG = ContentServer.class.getName();
	private static final String LOOPBACK_HOST = "127.0.0.1";
	/**
	 * Non-null only through the second constructor; its presence routes connections to the content
	 * or compat handlers instead of the file handler.
	 */
	private final ArrayList contentEntries;
	private final String contentId;
	private final String fileName;
	private int port = 0;
	/**
	 * Generated once in each constructor and handed to every handler this server creates, so all
	 * connections of one server share it.
	 */
	private byte[] sessionKey = null;
	/**
	 * Stays null until run resolves it after creating the socket; only handlers built after that
	 * receive a value.
	 */
	private String serverAddress = null;
	private final Context context;
	private Protocols protocol = null;
	private String deviceName;
	private LicenseType cryptor;
	private ServerSocket serverSocket = null;
	/**
	 * Most recent content handler; it is flagged cancelled when the next content request arrives.
	 */
	private ContentRequestHandler activeHandler;
	private List deviceParameters;
	/**
	 * Counts accepted connections over the server's lifetime for logging and is never reset.
	 */
	private int requestCount = 0;
	boolean encrypted = false;
	/**
	 * Holds only the last worker thread created; earlier threads are not kept or joined.
	 */
	private Thread thread;
	private CompatContentRequestHandler secondaryHandler;
	/**
	 * Set true before each blocking accept and never cleared by run; callers clear it through
	 * setWaitingForRequest.
	 */
	private boolean waitingForRequest = false;
	private ContentProviderInterceptor interceptor;
	/**
	 * Checked once per loop pass; setting it alone does not unblock accept, which is why stop also
	 * closes the socket.
	 */
	private boolean stopped = false;
	private SecurityLevels securityLevel;
	private boolean isReadOnly = false;
	/**
	 * Set only by the third constructor; when non-null, every connection goes to the session
	 * handler, ahead of any other mode.
	 */
	private String token;
	private int timeout;
	private SessionProvider provider = null;
	private Notifier notifier;
	/**
	 * Created only by the third constructor and passed to every session handler, so they all share
	 * one map.
	 */
	public Map map = null;
	private SessionToken sessionToken = null;
	private String tentPassCode = null;

	/**
	 * Creates a ContentServer for handling Requests to CS
	 * 
	 * @param context
	 *            Context of Application
	 * @param port
	 *            The Port to be used
	 * @param contentId
	 *            Content Id
	 * @param fileName
	 *            Provider File Name
	 * @param isEncrypted
	 *            Encryption flag passed to the handlers
	 * @param contentInterceptor
	 *            - Content Provider Interceptor
	 * @param deviceParameters
	 *            - Device parameters
	 * @param deviceName
	 *            - Device Id
	 * @param licenseManager
	 *            Helper Instance passed to the handlers
	 * @param securityLevel
	 *            - Security Level
	 * @param protocol
	 *            - Communication Protocol
	 * @param isReadOnly
	 *            - Read/Write
	 */
	public ContentServer(Context context, int port, String contentId, String fileName, boolean isEncrypted,
			ContentProviderInterceptor contentInterceptor, List deviceParameters, String deviceName, LicenseType licenseManager,
			SecurityLevels securityLevel, Protocols protocol, boolean isReadOnly) {
		// File mode: token and contentEntries stay null, so run routes every connection to the
		// file handler.
		this.contentId = contentId;
		this.fileName = fileName;
		this.sessionKey = CodecUtil.generateSessionKey();
		this.port = port;
		this.context = context;
		this.encrypted = isEncrypted;
		this.interceptor = contentInterceptor;
		this.deviceParameters = deviceParameters;
		this.deviceName = deviceName;
		this.cryptor = licenseManager;
		this.securityLevel = securityLevel;
		this.protocol = protocol;
		this.contentEntries = null;
		this.notifier = new Notifier();
		this.isReadOnly = isReadOnly;
	}

	/**
	 * Creates a ContentServer for handling Requests to CS
	 * 
	 * @param context
	 *            Context of Application
	 * @param port
	 *            The Port to be used
	 * @param contentId
	 *            Content Id
	 * @param isEncrypted
	 *            Encryption flag passed to the handlers
	 * @param contentInterceptor
	 *            - Content Provider Interceptor
	 * @param contentEntries
	 *            - Content entries
	 * @param deviceParameters
	 *            - Device parameters
	 * @param licenseManager
	 *            Helper Instance passed to the handlers
	 * @param securityLevel
	 *            - Security Level
	 * @param protocol
	 *            - Communication Protocol
	 * @param isReadOnly
	 *            - Read/Write
	 */
	public ContentServer(Context context, int port, String contentId, boolean isEncrypted,
			ContentProviderInterceptor contentInterceptor, ArrayList contentEntries, List deviceParameters,
			LicenseType licenseManager, SecurityLevels securityLevel, Protocols protocol, boolean isReadOnly) {
		// Content-entries mode; deviceName is not assigned here and stays null.
		this.contentId = contentId;
		this.fileName = "";
		this.sessionKey = CodecUtil.generateSessionKey();
		this.port = port;
		this.context = context;
		this.encrypted = isEncrypted;
		this.interceptor = contentInterceptor;
		this.deviceParameters = deviceParameters;
		this.contentEntries = contentEntries;
		this.cryptor = licenseManager;
		this.securityLevel = securityLevel;
		this.protocol = protocol;
		this.notifier = new Notifier();
		// The static buffers of both content handler classes are set up only when there are
		// entries to serve; with null entries, run falls through to the file handler.
		if (this.contentEntries != null) {
			ContentRequestHandler.initBuffers();
			CompatContentRequestHandler.initBuffers();
		}
		this.isReadOnly = isReadOnly;
	}

	/**
	 * @param context
	 * @param serverPort
	 * @param contentId
	 * @param encrypt
	 * @param writeToken
	 * @param deviceParameters
	 * @param securityLevel
	 * @param provider
	 * @param handlerTimeout
	 * @param protocol
	 * @param sessionToken
	 * @param tentPassCode
	 */
	public ContentServer(Context context, int serverPort, String contentId, boolean encrypt,
			String writeToken, List deviceParameters, SecurityLevels securityLevel, SessionProvider provider, int handlerTimeout,
			Protocols protocol, SessionToken sessionToken, String tentPassCode) {
		// Session mode: interceptor, cryptor and deviceName stay null, and the HttpStreamServer
		// buffers are initialised here rather than in run.
		this.context = context;
		this.port = serverPort;
		this.contentId = contentId;
		this.sessionKey = CodecUtil.generateSessionKey();
		this.encrypted = encrypt;
		this.token = writeToken;
		this.deviceParameters = deviceParameters;
		this.securityLevel = securityLevel;
		this.contentEntries = null;
		this.fileName = null;
		this.provider = provider;
		HttpStreamServer.initBuffers();
		this.map = new HashMap();
		this.timeout = handlerTimeout;
		this.protocol = protocol;
		this.notifier = new Notifier();
		this.sessionToken = sessionToken;
		this.tentPassCode = tentPassCode;
	}

	/**
	 * Builds a content handler for the connection, flags the previous one cancelled and returns an
	 * unstarted thread, which run starts.
	 */
	private Thread createHandlerThread(Socket conn) {
		Log.i(TAG, "New Request Received in Content server");
		long ms = new Date().getTime();
		ContentRequestHandler h = new ContentRequestHandler(context, conn, contentId, sessionKey, encrypted, serverAddress,
				notifier, interceptor, contentEntries, deviceParameters, cryptor, ms, isReadOnly);
		// The old handler is only flagged, not interrupted or joined here.
		if (activeHandler != null) {
			activeHandler.setCancelled(true);
		}
		activeHandler = h;
		thread = new Thread(h);
		// The timestamp given to the handler also becomes the class-wide last request time.
		synchronized (ContentRequestHandler.lastRequestTime) {
			ContentRequestHandler.lastRequestTime = ms;
		}
		return thread;
	}

	/**
	 * Mirrors createHandlerThread for the compat handler, with its own previous-handler
	 * cancellation and its own static timestamp.
	 */
	private Thread createSecondaryThread(Socket conn) {
		Log.i(TAG, "New Request Received in Content server");
		long ms = new Date().getTime();
		CompatContentRequestHandler h = new CompatContentRequestHandler(context, conn, contentId, sessionKey, encrypted,
				serverAddress, notifier, interceptor, contentEntries, deviceParameters, cryptor, ms, isReadOnly);
		if (secondaryHandler != null) {
			secondaryHandler.setCancelled(true);
		}
		secondaryHandler = h;
		thread = new Thread(h);
		synchronized (CompatContentRequestHandler.lastRequestTime) {
			CompatContentRequestHandler.lastRequestTime = ms;
		}
		return thread;
	}

	/**
	 * Unlike the content paths, this cancels no earlier session handler; each connection gets an
	 * independent HttpStreamServer that shares map and timeout.
	 */
	private Thread createSessionThread(Socket conn) {
		Log.i(TAG, "New Request Received in Content server");
		Log.i(TAG, "Request receviced Time:" + new Date().getTime());
		long ms = new Date().getTime();
		// The field itself is overwritten, so after one zero-timeout request every later session
		// handler also gets 30000.
		if (timeout == 0) {
			timeout = 30000;
		}
		HttpStreamServer h = new HttpStreamServer(context, contentId, conn, sessionKey, token, encrypted, serverAddress,
				notifier, ms, provider, deviceParameters, map, timeout, sessionToken, tentPassCode);
		thread = new Thread(h);
		synchronized (ContentRequestHandler.lastRequestTime) {
			ContentRequestHandler.lastRequestTime = ms;
		}
		return thread;
	}

	/**
	 * The file handler gets fixed false and empty-string arguments, and this path neither cancels
	 * earlier handlers nor records a request time.
	 */
	private Thread createFileThread(Socket conn) {
		FileRequestHandler h = new FileRequestHandler(context, conn, contentId, fileName, false, sessionKey, "", encrypted,
				serverAddress, notifier, interceptor, deviceParameters, deviceName, cryptor, isReadOnly);
		thread = new Thread(h);
		return thread;
	}

	/**
	 * Matches the manufacturer case-insensitively against two spellings; the SDK level is read
	 * only on a match.
	 */
	private Boolean isAffectedDevice() {
		String manufacturer = android.os.Build.MANUFACTURER;
		if (manufacturer.equalsIgnoreCase("Sony") || (manufacturer.equalsIgnoreCase("Sony Ericsson"))) {
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			if (16 >= sdkVersion || sdkVersion <= 19) {
				return true;
			}
		}
		return false;
	}

	public void setWaitingForRequest(boolean b) {
		waitingForRequest = b;
	}

	public void stop() {
		// The flag is set before closing so that run treats the IOException from the blocked
		// accept as a requested shutdown and does not log it as an error.
		stopped = true;
		if (serverSocket != null) {
			try {
				serverSocket.close();
				serverSocket = null;
			} catch (IOException e) {
				// Do Nothing
			}
		}
		// These static calls act on the handler classes, not just on this instance.
		ContentRequestHandler.destroyBuffers();
		HttpStreamServer.destroyBuffers();
	}

	public boolean isWaitingForRequest() {
		return waitingForRequest;
	}

	@Override
	public void run() {
		// Socket creation and address lookup can throw checked key-store, certificate and
		// key-management exceptions; each is logged, and run returns without serving.
		try {
			serverSocket = CodecUtil.createServerSocket(protocol, port, securityLevel);
			serverAddress = CodecUtil.getServerAddress();
			CodecUtil.w(TAG, "Server Started");
			EventPersistenceHandler eventPersistence = new EventPersistenceHandler(context);
			// A usage event is persisted once per server start, before any connection is accepted.
			eventPersistence.persistEvent(EventType.AppUsage.toString());
			while (!stopped) {
				Log.i(SERVER_TAG, "Wait for New Request");
				CodecUtil.w(TAG, "waiting for new Request");
				waitingForRequest = true;
				// Blocks until a client connects; closing the socket from stop makes this throw
				// and ends the loop.
				Socket socket = serverSocket.accept();
				CodecUtil.w(TAG, "New Request received");
				requestCount++;
				CodecUtil.v(TAG, "Request count : " + requestCount);
				Log.i(SERVER_TAG, "New Request Received before if block....- content server");
				Thread worker;
				// The order of the checks decides the handler: a token wins, then entries choose
				// the compat handler on matching devices or the regular one, and otherwise the
				// file handler serves. For example, the second constructor on a non-matching
				// device uses createHandlerThread.
				if (token != null) {
					worker = createSessionThread(socket);
				} else if (contentEntries != null && isAffectedDevice().booleanValue()) {
					worker = createSecondaryThread(socket);
				} else if (contentEntries != null) {
					worker = createHandlerThread(socket);
				} else {
					worker = createFileThread(socket);
				}
				// The loop returns to accept at once without waiting for the worker.
				worker.start();
			}
		} catch (IOException e) {
			// After stop this exception is expected, so only the warning below records it.
			if (!stopped) {
				Log.e(TAG, e.getMessage(), e);
			}
			CodecUtil.w(TAG, e.getMessage());
		} catch (KeyStoreException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (CertificateException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (UnrecoverableKeyException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (KeyManagementException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (SecurityException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			CodecUtil.w(TAG, "finally reached");
			// Runs on every exit; if stop already closed and nulled the socket, nothing is done.
			if (serverSocket != null) {
				try {
					serverSocket.close();
					serverSocket = null;
				} catch (IOException e) {
					// Do Nothing
				}
			}
		}
	}
}
