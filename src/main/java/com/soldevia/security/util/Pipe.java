package com.soldevia.security.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Carries decrypted content from a producer thread to the thread that answers the player, with
 * the flags the two use to stop, restart or abort a stream.
 */
public class Pipe {

    private static final int BUFFER_SIZE = 4 * 1024 * 1024;

    public int producerCount = 0;
    private final PipedInputStream input;
    private final PipedOutputStream output;
    private volatile boolean aborted;
    private volatile boolean restartRequested;
    private volatile boolean stopRequested;
    private volatile int status = -1;

    public Pipe() {
        try {
            input = new PipedInputStream(BUFFER_SIZE);
            output = new PipedOutputStream(input);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    /** Drops what is buffered and not yet read. */
    public void empty() {
        try {
            while (input.available() > 0) {
                input.skip(input.available());
            }
        } catch (IOException e) {
            // nothing buffered any more
        }
    }

    public int getProducerCount() {
        return producerCount;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    public boolean isRestartRequested() {
        return restartRequested;
    }

    public void setRestartRequested(boolean restartRequested) {
        this.restartRequested = restartRequested;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    /** 1 when the producer wrote the whole stream, 0 when a flag cut it short. */
    public void setStatus(int status) {
        this.status = status;
    }
}
