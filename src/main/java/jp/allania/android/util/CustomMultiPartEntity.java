/*
 * Wraps the stream passed to writeTo in a counting filter, so upload progress is reported while
 * the multipart body is written. The count restarts at zero on each writeTo call, because each
 * call makes a new counter stream.
 */
package jp.allania.android.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * 送信済みバイト数を通知するMultipartEntity
 * 
 * While the entity is written to the connection, the listener receives the total number of bytes
 * written so far.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	/**
	 * 送信進捗のリスナー
	 */
	public static interface ProgressListener {
		/**
		 * @param num
		 *            これまでに送信したバイト数（累計）
		 */
		void transferred(long num);
	}

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	/**
	 * 書き込んだバイト数を数えるOutputStream
	 */
	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;

		private long transferred = 0;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// FilterOutputStream's default block write goes byte by byte; overriding it passes
			// whole blocks through and reports once per block.
			out.write(b, off, len);
			transferred += len;
			// Runs on the thread writing the request, so a listener that updates UI must post the
			// value itself; a null listener would throw here.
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
