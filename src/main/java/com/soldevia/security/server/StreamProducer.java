package com.soldevia.security.server;

import android.util.Log;

import com.soldevia.security.crypto.DataTransformer;
import com.soldevia.security.util.CodecUtil;
import com.soldevia.security.util.Pipe;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class StreamProducer implements Runnable {
	private InputStream inputStream;
	private long startOffset;
	private DataTransformer decryptor;
	private Pipe pipe;
	final HttpStreamServer owner;
	private long startedAt;
	private long totalLength;

	/**
	 * 
	 * @param serverificate
	 *            This is HttpStreamServer object.
	 * @param pipe
	 *            pipe receives the decrypted data; run() synchronizes on
	 *            this object
	 * @param decryptor
	 *            decryptor transforms the encrypted data read from
	 *            inputStream
	 * @param inputStream
	 *            This is encyptedStreams,object of InputStream. All data of
	 *            encyptedStream is stored in this stream for transformation.
	 * @param startOffset
	 *            Data is required in specific part then startOffset is used.
	 *            StartOffset is starting posion of any segment of the complete
	 *            data
	 * @param totalLength
	 *            totalLength contains total length of the InputStreams in
	 *            Bytes
	 */

	public StreamProducer(HttpStreamServer serverificate,
			Pipe pipe,DataTransformer decryptor,
			InputStream inputStream, long startOffset,
			long totalLength) {
		this.owner = serverificate;
		this.pipe = pipe;
		this.inputStream = inputStream;
		this.totalLength = totalLength;
		this.decryptor = decryptor;
		this.startOffset = startOffset;
	}

	private void decryptAndWrite(DataTransformer transformer,
			InputStream input, OutputStream output, long startOffset, Pipe pipe) {
		byte buf[] = new byte[25 * 1024];
		boolean read_completed = false;
		try {
			long i = startOffset;
			long len = startOffset;
			int read;
			int startPos;
			startPos = (int) (startOffset % 16);

			try {
				while (true) {
					CodecUtil.logTrace(HttpStreamServer.class.getName(), "Reading data in Producer");
					read = input.read(buf, 0, buf.length);
					CodecUtil.logTrace(HttpStreamServer.class.getName(), "AfterReading data in Producer:" + read);
					if (read < 0)
						break;
					//Pass the buf data to decryptSegment() for decryption
					byte decryptedData[] = transformer.decryptSegment(buf, 0, read);
					// only the first segment is cut at the requested start position
					int offset;
					if (i == len)
						offset = startPos;
					else
						offset = 0;
					Log.i(HttpStreamServer.class.getName(), "In Producer, before checking whether data is available more than 2 MB in Pipe");
					while (pipe.getInputStream().available() > 0x200000) {
						Log.i(HttpStreamServer.class.getName(), "In Producer, Data is available more than 2MB");
						Thread.sleep(10);
						//When pipe is abort or stop is requested then executed thread will stop
						if (pipe.isAborted() || pipe.isStopRequested()) {
							read_completed = true;
							pipe.empty();
							break;
						}

					}
					//Stop reading once the pipe was aborted
					if (read_completed == true)
						break;

					output.write(decryptedData, offset,
							(decryptedData.length - offset));
					output.flush();
					HttpStreamServer.totalBytesRead += read;
					i += decryptedData.length - offset;
					if (pipe.isStopRequested() || pipe.isAborted())
						break;
					buf = new byte[25 * 1024];
					if (pipe.isRestartRequested() == true)
						break;
				}
				// The stream is marked as completed only when no flag of the pipe interrupted the stream
				if (pipe.isRestartRequested() || pipe.isStopRequested() || pipe.isAborted()) {
					startPos = 0;
					pipe.setStopRequested(false);
				} else {
					startPos = 1;
				}
				pipe.setStatus( startPos);
				output.flush();

			} catch (Throwable e) {
				Log.i(HttpStreamServer.class.getName(), "Producer-----" + e.getMessage(), e);
			}

		} finally {
			CodecUtil.closeQuietly(input);
			this.pipe.producerCount--;
			CodecUtil.closeQuietly(input);
			Log.i(HttpStreamServer.class.getName(), "Producer in Finally Block");

		}
	}
	//run will call once thread is started
	@Override
	public void run() {
		synchronized (pipe) {

			synchronized (HttpStreamServer.class) {
				HttpStreamServer.activeProducers++;

			}
			pipe.producerCount++;
			pipe.setAborted(false);
			pipe.setStopRequested(false);
			pipe.setRestartRequested(false);
			pipe.empty();
			startedAt = new Date().getTime();

			CodecUtil.logDebug(HttpStreamServer.class.getName(),
					"Producer Thread started :" + startedAt + " " + pipe.getProducerCount());

			decryptAndWrite(decryptor, inputStream, pipe.getOutputStream(),
					startOffset, pipe);

			CodecUtil.logDebug(HttpStreamServer.class.getName(),
					"After DecryptAndWrite() Method in Producer");

			synchronized (HttpStreamServer.class) {
				HttpStreamServer.activeProducers--;

			}
		}

	}
}
