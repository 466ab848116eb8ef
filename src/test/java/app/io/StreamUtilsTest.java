/*
 * Checks StreamUtils against a 10000-byte array: a full copy and a limited read of the whole
 * array, a limited copy that goes over its limit, and a fixed-size read whose stream ends early.
 */
package app.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.bouncycastle.util.io.StreamOverflowException;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StreamUtilsTest {
    private static final byte[] DATA = new byte[10000];

    static {
        // Casting i to byte wraps every 256 values, so neighbouring bytes always differ and a
        // chunk written at the wrong place changes the result.
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) i;
        }
    }

    @Test
    public void copiesWholeStreamAndReadsBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamUtils.copy(new ByteArrayInputStream(DATA), out);
        assertArrayEquals(DATA, out.toByteArray());
        assertArrayEquals(DATA, StreamUtils.readBytesLimited(new ByteArrayInputStream(DATA), DATA.length));
    }

    @Test
    public void limitedCopyFailsWithOverflowOnceDataExceedsLimit() {
        // The first buffer of 4096 bytes fits the limit; the second one does not.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOException e = assertThrows(StreamOverflowException.class,
                () -> StreamUtils.copyLimited(new ByteArrayInputStream(DATA), 5000, out));
        assertEquals("Data Overflow", e.getMessage());
        // With a limit of 5000, one full buffer is written and the next read would take the total
        // past the limit, so the output holds exactly bufferSize bytes when the exception is
        // thrown.
        assertEquals(StreamUtils.bufferSize, out.size());
    }

    @Test
    public void readFullyStopsAtEndOfStream() throws IOException {
        byte[] buf = new byte[20];
        // The stream holds only 5 bytes, so asking for 10 at offset 10 returns 5 and fills
        // buf[10..14], which puts DATA[4] in buf[14].
        assertEquals(5, StreamUtils.readFully(new ByteArrayInputStream(DATA, 0, 5), buf, 10, 10));
        assertEquals(DATA[4], buf[14]);
    }
}
