/*
 * Copies an input stream to an output stream in chunks until end of stream, then flushes the
 * output and returns the number of bytes copied. The two-argument forms use a 512-byte buffer.
 * copySyc also holds both streams' monitors for the whole copy.
 */
package com.velvedex.wave.utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the content of an input stream to an output stream.
 */
public class StreamCopier
{

	/*
	 * Must use this method with caution as we are
	 * synchronizing on the input and output stream .
	 */

	public static int copySyc(InputStream inputStream,
			OutputStream outputStream, int byteSize) throws IOException
	{
		byte[] buffer = new byte[byteSize];
		int totalBytesRead = 0;
		int byteChunck = 0;

		// Locks are taken input first, then output; other code that locks both streams should keep
		// this order.
		synchronized (inputStream)
		{
			synchronized (outputStream)
			{
				while ((byteChunck = inputStream.read(buffer)) != -1)
				{
					// The total is an int, so a copy of more than Integer.MAX_VALUE bytes wraps
					// around.
					totalBytesRead += byteChunck;

					outputStream.write(buffer, 0, byteChunck);
				}
			}
		}

		outputStream.flush();

		return totalBytesRead;
	}

	public static int copySyc(InputStream inputStream, OutputStream outputStream)
			throws IOException
	{
		return copySyc(inputStream, outputStream, 512);
	}

	public static int copy(InputStream inputStream, OutputStream outputStream,
			int byteSize) throws IOException
	{
		byte[] buffer = new byte[byteSize];
		int totalBytesRead = 0;
		int byteChunck = 0;

		while ((byteChunck = inputStream.read(buffer)) != -1)
		{
			totalBytesRead += byteChunck;

			outputStream.write(buffer, 0, byteChunck);
		}

		outputStream.flush();

		return totalBytesRead;
	}

	public static int copy(InputStream inputStream, OutputStream outputStream)
			throws IOException
	{
		return copy(inputStream, outputStream, 512);
	}
}
