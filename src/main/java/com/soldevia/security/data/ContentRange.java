/*
 * Describes one byte range of a resource as start, end (inclusive) and total length, and opens a
 * stream over it. Range header values are parsed into it, it is formatted back into a response
 * header value, and it reads the range from a seekable source.
 */
package com.soldevia.security.data;

import java.io.IOException;
import java.io.InputStream;

public class ContentRange {
	private final long count;
	private final long start;
	private final long end;
	private final long totalLength;

	public ContentRange(long start, long end, long totalLength) {
		this.end = end;
		this.start = start;
		this.totalLength = totalLength;
		// Both ends are inclusive, so 0-99 gives 100 bytes.
		count = this.end - this.start + 1;
	}

	public static ContentRange parse(String contentRange, long length) {
		// "bytes=100-" splits to ["100"], running to length-1; "bytes=-500" splits to ["", "500"],
		// a suffix range.
		String[] parts = contentRange.trim().split("=")[1].split("-");
		if (parts[0].isEmpty()) {
			// With length 1000 and suffix 500 this gives 500-999; a suffix larger than length
			// starts at 0.
			return new ContentRange(Math.max(0, length - Long.parseLong(parts[1])), length - 1, length);
		}

		long start = Long.parseLong(parts[0]);
		long end = (parts.length == 1) ? length - 1 : Long.parseLong(parts[1]);

		return new ContentRange(start, end, length);
	}

	public InputStream openStream(SeekableSource source) throws IOException {
		// The read starts at the multiple of 16 at or below start; start 100 seeks to 96 and reads
		// count+4 bytes, so the caller must drop the first startPadding bytes.
		long startPadding = getStart() % 16;
		source.seek(getStart() - startPadding);
		return new LimitedInputStream(source, getCount() + startPadding);
	}

	public long getContentLength() {
		return count;
	}

	public long getCount() {
		return count;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public String toHeaderString() {
		return "bytes " + start + "-" + end + "/" + totalLength;
	}

	@Override
	public String toString() {
		return "ContentRange [start=" + start + ", end=" + end + ", count=" + count + ", totalLength=" + totalLength + "]";
	}
}
