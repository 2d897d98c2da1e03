/*
 * Maps a path of the form /N to the N-th playlist entry, which is a file path, and sends it
 * through FileRequestHandler.sendFile. That method decrypts when a licence type is given.
 * Cancellation also follows the static lastRequestTime, so once it moves past this handler's
 * requestTime, the handler stops before its next buffer.
 */
package com.soldevia.security.server;

import android.content.Context;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.spi.interceptors.ContentProviderInterceptor;
import com.soldevia.security.util.LicenseType;
import com.soldevia.security.util.Notifier;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the entries of a playlist: the path /N asks for entry N, a content file path. A handler
 * stops sending once a newer request has reached the server.
 */
public class ContentRequestHandler extends FileRequestHandler {

    /** When the server accepted its latest request. */
    public static volatile Long lastRequestTime = 0L;

    private final ArrayList contentEntries;
    private final long requestTime;

    public ContentRequestHandler(Context context, Socket socket, String contentId, byte[] sessionKey, boolean encrypted,
                                 String serverAddress, Notifier notifier, ContentProviderInterceptor interceptor,
                                 ArrayList contentEntries, List deviceParameters, LicenseType licenseType,
                                 long requestTime, boolean isReadOnly) {
        // The file name is null and the password empty, since respond is overridden and never uses
        // the base class's file.
        super(context, socket, contentId, null, false, sessionKey, "", encrypted, serverAddress, notifier, interceptor,
                deviceParameters, null, licenseType, isReadOnly);
        this.contentEntries = contentEntries;
        this.requestTime = requestTime;
    }

    @Override
    protected boolean isCancelled() {
        // Only a strictly newer time cancels; a request accepted at the same moment keeps sending.
        return super.isCancelled() || requestTime < lastRequestTime;
    }

    @Override
    protected void respond(String path, String range, OutputStream out) throws IOException, SecurityException {
        int index;
        try {
            // substring(1) drops the leading slash, so "/2" gives 2. A path of "/abc" or "/"
            // throws NumberFormatException, and an empty path throws
            // StringIndexOutOfBoundsException. Both are caught and end in 404.
            index = Integer.parseInt(path.substring(1));
        } catch (RuntimeException e) {
            index = -1;
        }
        if (index < 0 || index >= contentEntries.size()) {
            writeHead(out, "404 Not Found", 0, null);
            return;
        }
        // String.valueOf is used because the list is raw. A null entry becomes "null", which is
        // not a file, so sendFile answers 404.
        sendFile(String.valueOf(contentEntries.get(index)), range, out);
    }
}
