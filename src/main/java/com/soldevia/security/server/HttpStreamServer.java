/*
 * Streams one migrated content file, named by contentId, to a client whose first path segment
 * matches the session token. respond checks the token, looks the content up and validates it, and
 * builds a decryptor. It then starts a StreamProducer thread that writes decrypted bytes into a
 * Pipe while this thread copies the pipe to the socket. The shared map holds the current pipe for
 * each content id. Registering a new pipe aborts the earlier stream, and each copy loop ends by
 * asking its producer to stop.
 */
package com.soldevia.security.server;

import android.content.Context;

import com.soldevia.security.activation.SessionToken;
import com.soldevia.security.base.ContentOperator;
import com.soldevia.security.crypto.DataTransformer;
import com.soldevia.security.data.ContentRange;
import com.soldevia.security.data.SeekableSource;
import com.soldevia.security.db.SecureDbHelper;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.KeyManager;
import com.soldevia.security.provider.services.SessionProvider;
import com.soldevia.security.request.FileRequest;
import com.soldevia.security.request.FileRequestBuilder;
import com.soldevia.security.util.Notifier;
import com.soldevia.security.util.Pipe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;

/**
 * Streams one migrated content file to a player that holds the session token: the path must
 * begin with /token. A StreamProducer decrypts the content into a pipe and this handler sends
 * the pipe on. A new request for the same content aborts the stream of the earlier one.
 */
public class HttpStreamServer extends ConnectionHandler {

    /** Producers decrypting at the moment, over all streams. */
    public static Integer activeProducers = 0;
    /** Encrypted bytes the producers have read, over all streams. */
    public static long totalBytesRead = 0;

    /**
     * The seek position is the range start rounded down to a multiple of this.
     */
    private static final int BLOCK = 16;

    private final Context context;
    private final String token;
    private final boolean encrypted;
    private final SessionProvider provider;
    private final List deviceParameters;
    private final Map map;
    /**
     * Applied as the socket read timeout, and only after the token has been accepted.
     */
    private final int timeout;
    private final SessionToken sessionToken;

    public HttpStreamServer(Context context, String contentId, Socket socket, byte[] sessionKey, String token,
                            boolean encrypted, String serverAddress, Notifier notifier, long requestTime,
                            SessionProvider provider, List deviceParameters, Map map, int timeout,
                            SessionToken sessionToken, String tenantPassCode) {
        super(socket, contentId, notifier);
        this.context = context;
        this.token = token;
        this.encrypted = encrypted;
        this.provider = provider;
        this.deviceParameters = deviceParameters;
        this.map = map;
        this.timeout = timeout;
        this.sessionToken = sessionToken;
    }

    @Override
    protected void respond(String path, String range, OutputStream out) throws IOException, SecurityException {
        // A token from sessionToken takes precedence; the constructor token is used only when
        // there is none.
        String expected = sessionToken != null && sessionToken.getToken() != null ? sessionToken.getToken() : token;
        // "/abc/x" splits into "", "abc" and "x", so parts[1] is the first path segment. "/"
        // splits into an empty array and gets 403.
        String[] parts = path.split("/");
        if (parts.length < 2 || !parts[1].equals(expected)) {
            writeHead(out, "403 Forbidden", 0, null);
            return;
        }
        socket.setSoTimeout(timeout);
        FileRequest request = new FileRequestBuilder().buildFromId(contentId,
                SecureDbHelper.getInstance(context, "scms.db", null, 4), false);
        new KeyManager(context).validate(request);
        DataTransformer decryptor = new ContentOperator(context, encrypted, null, deviceParameters)
                .transformer(request.getContentKey(), provider.getLicenseType(request));
        // The source skips the 70-byte header, so length is the length of the body alone.
        SeekableSource source = new SeekableSource(new File(contentId), FileRequestHandler.CONTENT_HEADER_LENGTH);
        long length = source.length();
        // Only the start of the Range is used. The stream always runs to the end of the body, so
        // bytes=100-199 of 1000 becomes 100-999, or 900 bytes.
        long start = range == null ? 0 : ContentRange.parse(range, length).getStart();
        ContentRange sent = new ContentRange(start, length - 1, length);
        // For example, a start of 100 seeks to 96. The producer is given the exact start as well.
        source.seek(start - start % BLOCK);

        Pipe pipe = new Pipe();
        // Synchronizing on the map makes the swap and the abort one step with respect to other
        // handlers for the same content.
        synchronized (map) {
            Pipe earlier = (Pipe) map.put(contentId, pipe);
            if (earlier != null) {
                earlier.setAborted(true);
            }
        }
        // The producer starts before the head is written, so decryption overlaps with sending.
        new Thread(new StreamProducer(this, pipe, decryptor, source, start, length)).start();
        writeHead(out, range == null ? "200 OK" : "206 Partial Content", sent.getContentLength(),
                range == null ? null : sent.toHeaderString());
        InputStream in = pipe.getInputStream();
        byte[] buffer = new byte[16 * 1024];
        long left = sent.getContentLength();
        int read;
        try {
            // Ends when every byte is sent, on cancellation, on abort by a newer request, or at
            // the end of the pipe. Math.min keeps each read within the bytes still owed.
            while (left > 0 && !isCancelled() && !pipe.isAborted()
                    && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            // Done in a finally block, so the producer is told to stop even when a write to the
            // socket fails.
            pipe.setStopRequested(true);
        }
        // Reports the bytes actually sent, which can be fewer than the content length; an
        // exception skips the report.
        notifier.served(contentId, sent.getContentLength() - left);
    }
}
