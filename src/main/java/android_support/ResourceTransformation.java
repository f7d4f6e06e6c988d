package android_support;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

/**
 * Transforms a {@link Resource} into another one.
 *
 * @param <T> The type of data held by the resources.
 */
public interface ResourceTransformation<T> extends Transformation<T> {

    /** Transforms the given resource. */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);


    /**
     * Returns a string identifying this transformation.
     */
    String getId();
}
