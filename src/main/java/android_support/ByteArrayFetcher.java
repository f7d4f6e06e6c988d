/*
 * Serves a fixed byte array as a new ByteArrayInputStream on every loadData call, identified by
 * the id given at construction. cleanup and cancel do nothing because an in-memory stream holds
 * nothing to release.
 */
package android_support;

import com.bumptech.glide.Priority;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ByteArrayFetcher implements DataFetcher {

	/**
	 * The bytes served.
	 */
	private final byte[] data;
	private final String id;

	public ByteArrayFetcher(byte[] data, String id) {
		this.data = data;
		this.id = id;
	}

	@Override
	public void cleanup() {
		// Do nothing.
	}

	@Override
	public void cancel() {
		// Do nothing.
	}

	@Override
	public Object loadData(Priority priority) throws Exception {
		return openStream(priority);
	}

	public InputStream openStream(Priority priority) {
		return new ByteArrayInputStream(data);
	}

	@Override
	public String getId() {
		return id;
	}

}
