package android_support;

import com.bumptech.glide.Priority;

/**
 * An interface for lazily retrieving data that can be used to load resources.
 *
 * @param <T> The type of data that will be loaded.
 */
public interface DataFetcher<T> {

	/**
	 * @param priority
	 * @see Priority
	 */
	T loadData(Priority priority) throws Exception;

	/**
	 * Cleanup or recycle any resources used by this data fetcher.
	 */
	void cleanup();

	/**
	 * Returns a string identifying the data that this data fetcher
	 * will retrieve.
	 */
	String getId();

	/**
	 * Attempts to cancel the load.
	 */
	void cancel();
}
