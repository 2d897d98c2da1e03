package com.soldevia.security.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A file read as a stream that can be moved to any position. Positions count from the origin, the
 * offset in the file where the content begins.
 */
public class SeekableSource extends InputStream {

    private final RandomAccessFile file;
    private final long origin;

    public SeekableSource(File file, long origin) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        this.origin = origin;
        this.file.seek(origin);
    }

    /** The number of content bytes after the origin. */
    public long length() throws IOException {
        return file.length() - origin;
    }

    public void seek(long position) throws IOException {
        file.seek(origin + position);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        return file.read(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
