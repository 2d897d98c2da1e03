/*
 * Slows reads so the average rate since construction stays near a bytes-per-second limit. Every
 * read first calls throttle, which uses the bytes counted by earlier reads. Throttling starts only
 * after checkThreshold bytes have been read and then re-checks after each further 4 KiB.
 */
package com.soldevia.security.data;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ThrottledInputStream extends FilterInputStream {
	private final long limit;
	private final long checkThreshold;
	private final long startTime = System.currentTimeMillis();
	private long count;
	private long bytesSinceCheck;

	public ThrottledInputStream(InputStream inputStream, long bytesPerSecond, long timeToCheck) {
		super(inputStream);
		limit = bytesPerSecond;
		checkThreshold = timeToCheck;
	}

	private void throttle() {
		if (count > checkThreshold && bytesSinceCheck >= 4 * 1024) {
			// Adding 1 keeps the divisor above zero when no millisecond has passed yet.
			long currentTime = System.currentTimeMillis() - startTime + 1;
			// For example, 50000 bytes over 100 ms gives 500000 bytes per second.
			long progressionRatio = count * 1000 / currentTime;

			if (progressionRatio > limit) {
				try {
					// Pauses once per check rather than for a computed time, so a large excess
					// takes several checks to correct.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Interruption surfaces as an unchecked exception to the reader.
					throw new RuntimeException(e);
				}
			}

			bytesSinceCheck = 0;
		}
	}

	@Override
	public int read() throws IOException {
		throttle();
		int read = super.read();
		count += (read >= 0) ? 1 : 0;
		bytesSinceCheck += (read >= 0) ? 1 : 0;
		return read;
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		throttle();
		int readCount = super.read(buffer, byteOffset, byteCount);

		count += (readCount >= 0) ? readCount : 0;
		bytesSinceCheck += (readCount >= 0) ? readCount : 0;
		return readCount;
	}
}
