/*
 * Opens migrated content on this device. contentFile resolves a path and requires a regular file.
 * For a video, the stored record is looked up, KeyManager checks the licence, and a ContentServer
 * is started on a free local port, giving back the URL the player streams from. For a document,
 * the decrypted bytes are written into a folder in the app's cache and its file URI is returned.
 * enableReadOnlySupport and the two folder setters must be called before these methods to take
 * effect.
 */
package com.soldevia.security.impl;

import android.content.Context;
import android.net.Uri;

import com.soldevia.security.activation.SecurityConstants;
import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.enums.Protocols;
import com.soldevia.security.enums.SecurityLevels;
import com.soldevia.security.exceptions.FileInvalidException;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.KeyManager;
import com.soldevia.security.provider.services.SecureContentAccessor;
import com.soldevia.security.provider.services.SessionProvider;
import com.soldevia.security.request.FileRequest;
import com.soldevia.security.request.FileRequestBuilder;
import com.soldevia.security.server.ContentServer;
import com.soldevia.security.services.SecurityFlags;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.DeviceInfo;
import com.soldevia.security.util.LicenseType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Opens content migrated to this device. Content that was not migrated is refused with
 * SecurityException, content whose limited licence ran out with LicenseExpiredException. A video
 * is played from the local content server, a document is decrypted into the app's cache.
 */
public class ContentProviderImpl {

    /**
     * Content type codes passed to SessionProvider and SecureContentAccessor.
     */
    private static final int CONTENT_TYPE_VIDEO = 1;
    private static final int CONTENT_TYPE_DOCUMENT = 2;
    /**
     * Upper bound on how long getPlayableContent waits for the server to become ready.
     */
    private static final long SERVER_START_TIMEOUT_MS = 5000;

    private final Context context;
    private boolean isReadOnly = false;
    private String sharedFolderPath;
    /**
     * The default cache subfolder name, used unless setSharedFolderConstant replaces it.
     */
    private String sharedFolderConstant = "shared";

    public ContentProviderImpl(Context context) {
        this.context = context;
    }

    public void enableReadOnlySupport() {
        isReadOnly = true;
    }

    /** The folder a relative content path is taken from. */
    public void setSharedFolderPath(String sharedFolderPath) {
        this.sharedFolderPath = sharedFolderPath;
    }

    /** The name of the folder in the app's cache that opened documents are written to. */
    public void setSharedFolderConstant(String sharedFolderConstant) {
        this.sharedFolderConstant = sharedFolderConstant;
    }

    /**
     * A relative path is joined to the shared folder when one is set. For example, "a/b.cl" with
     * shared folder "/data/x" becomes "/data/x/a/b.cl", while an absolute path is used as given.
     */
    private File contentFile(String path) throws SecurityException {
        String filePath = CodecUtil.toFilePath(path);
        File file = new File(filePath);
        if (!file.isAbsolute() && sharedFolderPath != null) {
            file = new File(sharedFolderPath, filePath);
        }
        if (!file.isFile()) {
            throw new FileInvalidException("Content not found: " + path);
        }
        return file;
    }

    /** Returns the local URL the player streams the video from. */
    public String getPlayableContent(String path) throws SecurityException {
        File file = contentFile(path);
        // The request is built from the stored record for this file path, and the licence is
        // checked before any server is started.
        FileRequest request = new FileRequestBuilder().buildFromId(file.getPath(),
                SecureDbHelper.getInstance(context, SecurityConstants.DATABASE_NAME, null, SecurityConstants.DATABASE_VERSION),
                isReadOnly);
        new KeyManager(context).validate(request);
        // The global flag decides whether the server treats the file as encrypted.
        boolean encrypted = SecurityFlags.isEnabled();
        LicenseType licenseType = new SessionProvider(context, CONTENT_TYPE_VIDEO, encrypted, null)
                .getLicenseType(request);
        // The port is chosen before the server exists because it is needed both by the server and
        // in the returned URL.
        int port = freePort();
        ContentServer server = new ContentServer(context, port, file.getPath(), file.getPath(), encrypted, null,
                null, DeviceInfo.getInstance(context).getDeviceId(), licenseType, SecurityLevels.MEDIUM,
                Protocols.HTTP, isReadOnly);
        // The server runs on its own thread, so the loop below has to wait for it to be ready.
        new Thread(server).start();
        long deadline = System.currentTimeMillis() + SERVER_START_TIMEOUT_MS;
        // Polls every 10 ms. After 5000 ms it stops waiting and still returns the URL, and an
        // interrupt restores the thread's flag and ends the wait early.
        while (!server.isWaitingForRequest() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // The file name is URL-encoded, so "my film.mp4" becomes "my%20film.mp4".
        return "http://" + CodecUtil.getServerAddress() + ":" + port + "/" + Uri.encode(file.getName());
    }

    /** Decrypts the document into the app's cache and returns its file URI. */
    public Uri getDocumentContent(String uriString, Context context) throws SecurityException {
        // The URI string is decoded first, so "%20" becomes a space before the path is resolved.
        File file = contentFile(Uri.decode(uriString));
        // The context argument, not the one given to the constructor, supplies the accessor and
        // the cache folder.
        SecureContentAccessor accessor = new SecureContentAccessor(context, CONTENT_TYPE_DOCUMENT);
        accessor.setReadOnly(isReadOnly);
        byte[] document = accessor.readFile(file.getPath(), null, null);
        File folder = new File(context.getCacheDir(), sharedFolderConstant);
        // The result is ignored, because an existing folder is fine.
        folder.mkdirs();
        // An earlier copy with the same name is overwritten.
        File opened = new File(folder, file.getName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(opened);
            out.write(document);
        } catch (IOException e) {
            throw new SecurityException(e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(out);
        }
        return Uri.fromFile(opened);
    }

    /**
     * Binding port 0 lets the system pick a free port. The socket is closed before returning, so
     * the server can bind that port.
     */
    private static int freePort() throws SecurityException {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(0);
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new SecurityException("No local port for the content server", e);
        } finally {
            CodecUtil.closeQuietly(socket);
        }
    }
}
