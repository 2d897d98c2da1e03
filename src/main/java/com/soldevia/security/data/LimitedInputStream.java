/*
 * Caps how many bytes can be read or skipped from a wrapped stream. Once the limit is reached,
 * reads return -1 even if the wrapped stream has more.
 */
package com.soldevia.security.data;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
	private final long limit;
	private long bytesRead = 0;

	public LimitedInputStream(InputStream inputStream, long byteLimit) {
		super(inputStream);
		// A negative limit is treated as 0, so every read ends at once.
		limit = byteLimit < 0 ? 0 : byteLimit;
	}

	@Override
	public int read() throws IOException {
		if (bytesRead < limit) {
			bytesRead++;
			return super.read();
		} else {
			return -1;
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (limit - bytesRead < count) {
			// Shrinks the request to the bytes left; with limit 10, 8 read and count 5, only 2 are
			// read.
			count = (int) (limit - bytesRead);
			if (count <= 0)
				return -1;
		}
		int val = super.read(buffer, offset, count);
		if (val > 0)
			bytesRead += val;

		return val;
	}

	@Override
	public void reset() throws IOException {
		// Zeroes the counter, making the full limit available again from the reset point.
		bytesRead = 0;
		in.reset();

	}

	@Override
	public long skip(long byteCount) throws IOException {

		// Never skips past the limit.
		long toSkip = byteCount > limit - bytesRead ? limit - bytesRead : byteCount;

		long skipped = in.skip(toSkip);

		bytesRead += skipped;

		return skipped;
	}

}
