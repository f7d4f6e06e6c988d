/*
 * Serves as a Volley image cache on top of the platform LruCache, with its budget measured in
 * kilobytes. sizeOf reports each bitmap's size in kilobytes, so the max size is a kilobyte count.
 * By default the budget is an eighth of the heap: 256 MB of maxMemory gives 262144 KB / 8 = 32768
 * KB.
 */
package android_support;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache implements ImageLoader.ImageCache
{
    @Override
    protected int sizeOf(Object key, Object bitmap)
    {
        // Keys must be Strings and values Bitmaps, or these casts throw ClassCastException.
        return sizeOfBitmap((String) key, (Bitmap) bitmap);
    }

    public static int defaultCacheSize()
    {
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    public BitmapLruCache()
    {
        this(defaultCacheSize());
    }

    public BitmapLruCache(int maxCacheSizeInKb)
    {
        super(maxCacheSizeInKb);
    }

    protected int sizeOfBitmap(String key, Bitmap bitmap)
    {
        // Integer division rounds down, so a 100x100 bitmap with 400 row bytes counts as 40000 /
        // 1024 = 39 KB, and a bitmap under 1 KB counts as 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String key)
    {
        return (Bitmap) get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap)
    {
        put(key, bitmap);
    }
}
