/*
 * Copies an InputStream to an OutputStream in fixed-size chunks until read returns -1, with an
 * optional cap on total bytes, and collects a stream's contents into a byte array.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.util.io.StreamOverflowException;

public final class StreamUtils
{
	/**
	 * A shared, mutable default chunk size used by copy and copyLimited, so changing it affects
	 * every caller.
	 */
	public static int bufferSize = 4096;

	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		copyBuffered(in, out, bufferSize);
	}

	public static void copyBuffered(InputStream in, OutputStream out, int bufferSize) throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		int n;
		// Stops only when read returns -1; a zero-byte read writes nothing and the loop goes on.
		while ((n = in.read(buffer, 0, buffer.length)) >= 0)
		{
			out.write(buffer, 0, n);
		}
	}

	public static long copyLimited(InputStream input, long limit, OutputStream baos) throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		long bCount = 0;

		int i;
		while ((i = input.read(buffer, 0, buffer.length)) >= 0)
		{
			// Checks before writing, so output never passes the limit. With a limit of 5000 and
			// two full 4096-byte reads, the second read throws after the first 4096 bytes are
			// written.
			if (limit - bCount < i)
			{
				throw new StreamOverflowException("Data Overflow");
			}

			bCount += i;
			baos.write(buffer, 0, i);
		}

		return bCount;
	}

	public static byte[] readBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		return bos.toByteArray();
	}

	public static byte[] readBytesLimited(InputStream in, int limit) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copyLimited(in, limit, bos);
		return bos.toByteArray();
	}

	public static int readFully(InputStream in, byte[] buf, int off, int len) throws IOException
	{
		int totalRead = 0;
		int read;
		// Stops at len or at end of stream, so the result can be less than len and the caller must
		// compare it.
		while (totalRead < len && (read = in.read(buf, off + totalRead, len - totalRead)) >= 0)
		{
			totalRead += read;
		}
		return totalRead;
	}
}
