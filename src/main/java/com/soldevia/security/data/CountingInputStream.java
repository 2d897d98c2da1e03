/*
 * Wraps a stream and counts the bytes actually delivered through read and skip. A mark records the
 * count, and reset rolls it back.
 */
package com.soldevia.security.data;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends FilterInputStream {
	private long count;
	/**
	 * -1 means no mark has been set, so reset fails until mark is called.
	 */
	private long bookmark = -1;

	public CountingInputStream(InputStream inputStream) {
		super(inputStream);
	}

	public long getCount() {
		return count;
	}

	@Override
	public void mark(int readLimit) {
		in.mark(readLimit);
		bookmark = count;
	}

	@Override
	public int read() throws IOException {

		int val = in.read();
		// End of stream (-1) is not counted.
		if (val != -1) {
			count++;
		}
		return val;
	}

	@Override
	public int read(byte[] byteArray, int offset, int length) throws IOException {
		int val = in.read(byteArray, offset, length);
		count += (val == -1 ? 0 : val);
		return val;
	}

	@Override
	public void reset() throws IOException {
		if (!in.markSupported())
			throw new IOException("Point not supported");
		if (bookmark == -1)
			throw new IOException("Point not set");
		in.reset();
		count = bookmark;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long val = in.skip(byteCount);
		// Adds what the wrapped stream reports skipping, which may be less than requested.
		count += val;
		return val;
	}
}
