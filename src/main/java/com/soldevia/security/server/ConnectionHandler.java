/*
 * Answers a single request on an accepted socket, as a Runnable. run() parses the request line and
 * the Range header, passes the decoded path to the subclass's respond(), and closes the socket in
 * every case. Subclasses send bytes through sendContent(). It reads the source into 16 KB buffers
 * taken from a static pool that all handlers share, decrypts each buffer when given a decryptor,
 * and reports the bytes read to the Notifier. Cancellation is checked before each buffer, so a
 * transfer can stop partway.
 */
package com.soldevia.security.server;

import android.net.Uri;
import android.util.Log;

import com.soldevia.security.crypto.DataTransformer;
import com.soldevia.security.data.ContentRange;
import com.soldevia.security.data.CountingInputStream;
import com.soldevia.security.data.SeekableSource;
import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.Notifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Answers one HTTP request the content server accepted: reads the request line and the Range
 * header, and sends the asked-for bytes of the content, 200 for all of it and 206 for a range.
 */
public abstract class ConnectionHandler implements Runnable {

    private static final String TAG = ConnectionHandler.class.getName();
    /**
     * sendContent leaves out start % BLOCK leading bytes of the first buffer. For example, a range
     * start of 35 gives a skip of 3.
     */
    private static final int BLOCK = 16;
    /**
     * A multiple of BLOCK, so every full buffer passed to decryptSegment holds whole blocks.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    /**
     * The pool never holds more than this many buffers. takeBuffer allocates a new buffer when the
     * pool is empty, and returnBuffer drops any buffer beyond this count.
     */
    private static final int POOLED_BUFFERS = 4;
    /**
     * Shared by all handlers and guarded by synchronizing on the deque itself.
     */
    private static final Deque<byte[]> BUFFERS = new ArrayDeque<byte[]>();

    protected final Socket socket;
    protected final String contentId;
    protected final Notifier notifier;
    /**
     * Volatile because setCancelled may run on another thread while the send loop reads the flag.
     */
    protected volatile boolean cancelled = false;

    protected ConnectionHandler(Socket socket, String contentId, Notifier notifier) {
        this.socket = socket;
        this.contentId = contentId;
        this.notifier = notifier;
    }

    /** Fills the pool of read buffers the handlers share while the server runs. */
    public static void initBuffers() {
        // Only tops the pool up, so a second call adds nothing.
        synchronized (BUFFERS) {
            while (BUFFERS.size() < POOLED_BUFFERS) {
                BUFFERS.push(new byte[BUFFER_SIZE]);
            }
        }
    }

    /**
     * Handlers keep working after this call, because takeBuffer allocates a new buffer when the
     * pool is empty.
     */
    public static void destroyBuffers() {
        synchronized (BUFFERS) {
            BUFFERS.clear();
        }
    }

    private static byte[] takeBuffer() {
        synchronized (BUFFERS) {
            return BUFFERS.isEmpty() ? new byte[BUFFER_SIZE] : BUFFERS.pop();
        }
    }

    private static void returnBuffer(byte[] buffer) {
        synchronized (BUFFERS) {
            if (BUFFERS.size() < POOLED_BUFFERS) {
                BUFFERS.push(buffer);
            }
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** True once the handler should stop sending. */
    protected boolean isCancelled() {
        return cancelled;
    }

    /** Answers a GET for the path with its Range header, null when the whole content is asked for. */
    protected abstract void respond(String path, String range, OutputStream out) throws IOException, SecurityException;

    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            String requestLine = readLine(in);
            String range = null;
            String header;
            // Stops at the blank line that ends the headers, or at end of stream. If Range appears
            // more than once, the last one wins.
            while ((header = readLine(in)) != null && header.length() > 0) {
                // Header names are compared case-insensitively, and Locale.US keeps lower-casing
                // the same on any device locale, so "RANGE:" also matches.
                if (header.toLowerCase(Locale.US).startsWith("range:")) {
                    range = header.substring("range:".length()).trim();
                }
            }
            OutputStream out = socket.getOutputStream();
            // A null request line, meaning the client closed before sending anything, gives an
            // empty array and a 405 answer.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                writeHead(out, "405 Method Not Allowed", 0, null);
            } else {
                respond(Uri.decode(parts[1]), range, out);
            }
            out.flush();
        } catch (IOException e) {
            // An IOException, such as the client closing the socket during a transfer, is only
            // logged; the finally block still closes the socket.
            Log.w(TAG, "Connection ended: " + e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            CodecUtil.closeQuietly(socket);
        }
    }

    /**
     * Sends the content of the source. Protected content is decrypted in whole blocks of 16 bytes,
     * so a range of it runs on to the end of the content.
     */
    protected void sendContent(OutputStream out, SeekableSource source, String rangeHeader,
                               DataTransformer decryptor) throws IOException, SecurityException {
        try {
            long length = source.length();
            // The default is the whole source, used when no Range header is given.
            ContentRange range = new ContentRange(0, length - 1, length);
            if (rangeHeader != null) {
                range = ContentRange.parse(rangeHeader, length);
                // A start past the last byte gets a 416 answer whose Content-Range names the full
                // length.
                if (range.getStart() >= length) {
                    writeHead(out, "416 Range Not Satisfiable", 0, "bytes */" + length);
                    return;
                }
                // The end is clamped to the last byte. With a decryptor, the end is always moved
                // to the last byte. For example, bytes=100-199 of a 1000-byte body becomes
                // 100-999, sent as 206 with a length of 900.
                if (range.getEnd() >= length || decryptor != null) {
                    range = new ContentRange(range.getStart(), length - 1, length);
                }
            }
            // 206 is chosen whenever a Range header was present, even one that covers the whole
            // content.
            writeHead(out, rangeHeader == null ? "200 OK" : "206 Partial Content", range.getContentLength(),
                    rangeHeader == null ? null : range.toHeaderString());
            // The count includes the leading bytes skipped in the first buffer, and it is what the
            // notifier receives.
            CountingInputStream in = new CountingInputStream(range.openStream(source));
            int skip = (int) (range.getStart() % BLOCK);
            byte[] buffer = takeBuffer();
            try {
                int read;
                // readBlocks fills the buffer completely except at end of stream, so only the last
                // segment can end partway through a block. Cancellation is checked only between
                // buffers.
                while (!isCancelled() && (read = readBlocks(in, buffer)) > 0) {
                    byte[] data = decryptor == null ? buffer : decryptor.decryptSegment(buffer, 0, read);
                    out.write(data, skip, read - skip);
                    // The skip applies to the first buffer only.
                    skip = 0;
                }
            } finally {
                // The buffer goes back to the pool even when a write or decryption throws.
                returnBuffer(buffer);
            }
            // Reached only when the loop ends normally, whether at end of stream or by
            // cancellation. An exception skips this report.
            notifier.served(contentId, in.getCount());
        } finally {
            // The source is closed on every path, including the early 416 return.
            source.close();
        }
    }

    /** Fills the buffer as far as the stream goes, so that only the last read ends mid-block. */
    private static int readBlocks(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        // Stops once the buffer is full or a read returns 0 or -1.
        while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
            total += read;
        }
        return total;
    }

    protected static void writeHead(OutputStream out, String status, long contentLength, String contentRange)
            throws IOException {
        // Every response says Connection: close, which matches run() closing the socket after one
        // request.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Length: ").append(contentLength).append("\r\n")
                .append("Connection: close\r\n");
        if (contentRange != null) {
            head.append("Content-Range: ").append(contentRange).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("US-ASCII"));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads up to LF one byte at a time and drops every CR, so both CRLF and bare LF line ends
        // work.
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        // Null only when the stream ended before any byte of the line; a last line with no LF is
        // still returned.
        return b == -1 && line.size() == 0 ? null : line.toString("US-ASCII");
    }
}
