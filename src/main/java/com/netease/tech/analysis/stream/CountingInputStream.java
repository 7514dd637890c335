package com.netease.tech.analysis.stream;

import com.netease.tech.analysis.trace.EventTracer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps another stream and counts the bytes its read calls return. The running count is passed to
 * EventTracer at end of stream or on close, then restarts at zero.
 */
public class CountingInputStream extends InputStream {
	
	private InputStream stream;
	private int count = 0;

	/** 包裹/ 建立一个counting的输入流*/
	public CountingInputStream(InputStream stream) {
		this.stream = stream;
	}
	
	/**
	 * Nothing is traced while the count is zero, so reaching end of stream and then closing
	 * reports the bytes once, not twice.
	 */
	private void reportCount(){
		if(count != 0){
			EventTracer.getInstance().trace(11, count);
			count = 0;
		}
	}

	@Override
	public int available() throws IOException {
		return stream.available();
	}

	@Override
	public void close() throws IOException {
		stream.close();
		reportCount();
	}

	@Override
	public synchronized void mark(int readlimit) {
		stream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public int read() throws IOException {
		int read = stream.read();
		if (read != -1) {
			count++;
		} else {
			// Reaching EOS (read = -1) means that the full stream has been
			// read, and is a last chance for reporting the transfer.
			reportCount();
		}
		return read;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int read = stream.read(buffer);
		if (read != -1) {
			count += read;
		} else {
			// Reaching EOS (read = -1) means that the full stream has been
			// read, and is a last chance for reporting the transfer.
			reportCount();
		}
		return read;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int read = stream.read(buffer, offset, length);
		if (read != -1) {
			count += read;
		} else {
			// Reaching EOS (read = -1) means that the full stream has been
			// read, and is a last chance for reporting the transfer.
			reportCount();
		}
		return read;
	}

	@Override
	public synchronized void reset() throws IOException {
		stream.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		// Skipped bytes are not added to the count.
		return stream.skip(byteCount);
	}

}
