package android_support;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;

import java.io.IOException;

/**
 * An abstract class to simplify loading data from assets. Subclasses must
 * implement {@link #loadFromAssets(android.content.res.AssetManager, String)} to load the correct
 * resource given a {@link android.content.res.AssetManager} and path. Subclasses must also implement
 * {@link #closeData(Object)} to cleanup the loaded resource.
 *
 * @param <T> The type of data that the fetcher will fetch.
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
    private final String assetPath;
    private final AssetManager assets;
    /**
     * Holds the most recently loaded data so cleanup() closes it. It stays null until a loadData
     * call succeeds, because a throwing load never assigns it.
     */
    private T data;

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        this.assets = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public T loadData(Priority priority) throws Exception {
        // The result is stored before it is returned, so cleanup() closes the same object the
        // caller received.
        data = loadFromAssets(assets, assetPath);
        return data;
    }

    @Override
    public void cleanup() {
        // If loadData was never called or threw before assigning, there is nothing to close.
        if (data != null) {
            try {
                // A close failure is only logged, at verbose level, and never rethrown, so
                // cleanup() itself cannot fail.
                closeData(data);
            } catch (IOException e) {
                if (Log.isLoggable("AssetUriFetcher", Log.VERBOSE)) {
                    Log.v("AssetUriFetcher", "Failed to close data", e);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    /**
     * The asset path is the fetcher id, so two fetchers for the same path report the same id.
     */
    @Override
    public String getId() {
        return assetPath;
    }

    /**
     * Load a {@link T} from the given {@link android.content.res.AssetManager} and assetPath.
     *
     * @param assetManager The {@link android.content.res.AssetManager}.
     * @param assetPath The assetPath to load.
     * @return The loaded data.
     * @throws IOException
     */
    protected abstract T loadFromAssets(AssetManager assetManager, String assetPath)
            throws IOException;

    /**
     * Close the given data.
     *
     * @param data The data to close.
     * @throws IOException
     */
    protected abstract void closeData(T data) throws IOException;
}
