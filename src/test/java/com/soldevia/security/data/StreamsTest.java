/*
 * Exercises the streams and byte ranges the content server reads through: Range header parsing,
 * opening a range from a file whose leading bytes are skipped, and streams that cap, count and
 * throttle reading. Data comes from pattern, so a byte at the wrong offset fails a comparison, and
 * readAll drains streams in fixed-size chunks.
 */
package com.soldevia.security.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/** The streams the content server reads content through. */
public class StreamsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static byte[] pattern(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // Neighbouring bytes differ by 13, wrapping at 256, so a shift of one byte changes the
            // array.
            bytes[i] = (byte) (i * 13 + 1);
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in, int chunk) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[chunk];
        int read;
        // Stops at end of stream (-1) and also at a read that returns no bytes.
        while ((read = in.read(buffer, 0, chunk)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    @Test
    public void aRangeHeaderIsParsedAndAnOpenEndRunsToTheLastByte() {
        ContentRange closed = ContentRange.parse("bytes=100-199", 1000);
        // Both ends are inclusive: 199 - 100 + 1 = 100 bytes.
        assertEquals(100, closed.getContentLength());
        assertEquals("bytes 100-199/1000", closed.toHeaderString());
        // The leading space is accepted; with no end the range runs to 999, the last of 1000
        // bytes, giving 1000 - 250 = 750.
        ContentRange open = ContentRange.parse(" bytes=250-", 1000);
        assertEquals(999, open.getEnd());
        assertEquals(750, open.getCount());
    }

    @Test
    public void aRangeOpensOnTheBlockBoundaryBeforeItsStart() throws Exception {
        byte[] content = pattern(300);
        File file = folder.newFile("content");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[70]);
        out.write(content);
        out.close();
        // The 70 zero bytes written first are skipped, so the length is the 300 content bytes.
        SeekableSource source = new SeekableSource(file, 70);
        assertEquals(300, source.length());
        // Reading stops at the inclusive end 99, giving 68 bytes, content[32..99], in chunks of 64
        // and 4.
        byte[] read = readAll(new ContentRange(37, 99, 300).openStream(source), 64);
        // 37 % 16 = 5 bytes of the block before the range come first
        assertArrayEquals(Arrays.copyOfRange(content, 32, 100), read);
        source.close();
    }

    @Test
    public void aLimitedStreamEndsAtItsLimitForReadsAndSkips() throws Exception {
        byte[] content = pattern(100);
        LimitedInputStream limited = new LimitedInputStream(new ByteArrayInputStream(content), 40);
        // After 30 of the 40 allowed bytes, a skip of 50 moves only the 10 left.
        assertEquals(30, limited.skip(30));
        assertEquals(10, limited.skip(50));
        assertEquals(-1, limited.read());

        LimitedInputStream reads = new LimitedInputStream(new ByteArrayInputStream(content), 40);
        assertArrayEquals(Arrays.copyOf(content, 40), readAll(reads, 16));
        // A negative limit gives an empty stream.
        assertEquals(-1, new LimitedInputStream(new ByteArrayInputStream(content), -5).read());
    }

    @Test
    public void aCountingStreamCountsReadsAndSkipsAndGoesBackToItsMark() throws Exception {
        CountingInputStream counting = new CountingInputStream(new ByteArrayInputStream(pattern(100)));
        counting.read();
        counting.read(new byte[20], 0, 20);
        counting.mark(100);
        assertEquals(10, counting.skip(10));
        // 1 + 20 read + 10 skipped = 31; reset goes back to the mark at 21 and the count follows.
        assertEquals(31, counting.getCount());
        counting.reset();
        assertEquals(21, counting.getCount());
        readAll(counting, 7);
        // The remaining 79 bytes bring it to 100.
        assertEquals(100, counting.getCount());
    }

    @Test
    public void aThrottledStreamSlowsReadingDownToItsRate() throws Exception {
        byte[] content = pattern(24 * 1024);
        ThrottledInputStream throttled = new ThrottledInputStream(new ByteArrayInputStream(content), 4 * 1024, 0);
        long start = System.currentTimeMillis();
        byte[] read = readAll(throttled, 4 * 1024);
        // Checking 400 rather than the 500 ms of five waits leaves room for timer slack.
        long took = System.currentTimeMillis() - start;
        assertArrayEquals(content, read);
        // far above 4 KB a second, so each read after the first waits 100 ms
        assertTrue("reading took " + took + " ms", took >= 400);
    }
}
