package com.soldevia.security.server;

import android.content.Context;

import com.soldevia.security.base.ContentOperator;
import com.soldevia.security.crypto.DataTransformer;
import com.soldevia.security.data.SeekableSource;
import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.request.FileRequest;
import com.soldevia.security.request.FileRequestBuilder;
import com.soldevia.security.spi.interceptors.ContentProviderInterceptor;
import com.soldevia.security.util.LicenseType;
import com.soldevia.security.util.Notifier;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * Serves one file, whatever path is asked for. Without a licence type the file is served as it
 * is stored; with one it is migrated content, whose body after the 70-byte header is decrypted
 * for this device as it is sent.
 */
public class FileRequestHandler extends ConnectionHandler {

    static final int CONTENT_HEADER_LENGTH = 70;

    private final Context context;
    private final String fileName;
    private final boolean encrypted;
    private final ContentProviderInterceptor interceptor;
    private final List deviceParameters;
    private final LicenseType licenseType;
    private final boolean isReadOnly;

    /**
     * The session key, password and address arguments are for the socket set-up, which the
     * content server does itself; the handler does not use them.
     */
    public FileRequestHandler(Context context, Socket socket, String contentId, String fileName, boolean isDecrypt,
                              byte[] sessionKey, String certPassword, boolean encrypted, String serverAddress,
                              Notifier notifier, ContentProviderInterceptor interceptor, List deviceParameters,
                              String deviceName, LicenseType licenseType, boolean isReadOnly) {
        super(socket, contentId, notifier);
        this.context = context;
        this.fileName = fileName;
        this.encrypted = encrypted;
        this.interceptor = interceptor;
        this.deviceParameters = deviceParameters;
        this.licenseType = licenseType;
        this.isReadOnly = isReadOnly;
    }

    @Override
    protected void respond(String path, String range, OutputStream out) throws IOException, SecurityException {
        sendFile(fileName, range, out);
    }

    protected void sendFile(String name, String range, OutputStream out) throws IOException, SecurityException {
        File file = new File(name);
        if (!file.isFile()) {
            writeHead(out, "404 Not Found", 0, null);
            return;
        }
        if (licenseType == null) {
            sendContent(out, new SeekableSource(file, 0), range, null);
            return;
        }
        FileRequest request = new FileRequestBuilder().buildFromId(name,
                SecureDbHelper.getInstance(context, "scms.db", null, 4), isReadOnly);
        DataTransformer decryptor = new ContentOperator(context, encrypted, interceptor, deviceParameters)
                .transformer(request.getContentKey(), licenseType);
        sendContent(out, new SeekableSource(file, CONTENT_HEADER_LENGTH), range, decryptor);
    }
}
