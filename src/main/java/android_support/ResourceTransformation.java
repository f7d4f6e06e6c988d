package android_support;

/**
 * Transforms a {@link ResourceHandle} into another one.
 *
 * @param <T> The type of data held by the resources.
 */
public interface ResourceTransformation<T> {

    /** Transforms the given resource. */
    ResourceHandle<T> transform(ResourceHandle<T> resource, int outWidth, int outHeight);


    /**
     * Returns a string identifying this transformation.
     */
    String getId();
}
