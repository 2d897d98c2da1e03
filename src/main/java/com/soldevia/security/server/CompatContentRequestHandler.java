/*
 * Serves playlist entries the same way as ContentRequestHandler, except that it drops any Range
 * header before answering. The player therefore always gets the whole entry, with status 200 and
 * no Content-Range header.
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
 * The playlist handler for the players that fail on partial answers: each entry is sent whole,
 * with 200, whatever range is asked for.
 */
public class CompatContentRequestHandler extends ContentRequestHandler {

    /**
     * Passes every argument on unchanged, so entry lookup, cancellation by a newer request and
     * decryption all come from ContentRequestHandler.
     */
    public CompatContentRequestHandler(Context context, Socket socket, String contentId, byte[] sessionKey,
                                       boolean encrypted, String serverAddress, Notifier notifier,
                                       ContentProviderInterceptor interceptor, ArrayList contentEntries,
                                       List deviceParameters, LicenseType licenseType, long requestTime,
                                       boolean isReadOnly) {
        super(context, socket, contentId, sessionKey, encrypted, serverAddress, notifier, interceptor, contentEntries,
                deviceParameters, licenseType, requestTime, isReadOnly);
    }

    @Override
    protected void respond(String path, String range, OutputStream out) throws IOException, SecurityException {
        // A null range makes ConnectionHandler.sendContent take its whole-content branch. For
        // example, a request with bytes=500- still gets the full length from byte 0, sent as 200
        // OK.
        super.respond(path, null, out);
    }
}
