/*
 * Extends the HttpClient multipart entity so that, when a listener is set, writeTo sends the body
 * through CountingOutputStream. That stream forwards each write and then reports the running byte
 * total. Without a listener the caller's stream is used as it is. Each writeTo builds a fresh
 * counter, so the totals start at zero on every send.
 */
package com.bi.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports the bytes written so far while it is sent.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		/**
		 * Throwing aborts the write.
		 */
		void transferred(long num) throws IOException;
	}

	private ProgressListener listener;

	public CustomMultiPartEntity() {
		super();
	}

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(listener == null ? outstream : new CountingOutputStream(outstream, listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		/**
		 * Overridden so a block reaches the wrapped stream in one call; FilterOutputStream would
		 * otherwise pass it on byte by byte.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// The count and the report come after the write, so each reported total covers only
			// bytes already handed on. An exception from the listener propagates out of writeTo.
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
