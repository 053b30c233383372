package media.resource;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements com.bumptech.glide.load.Transformation<T> {

    /**
     * One stateless instance is shared across all T; the cast in getInstance never fails at use,
     * since no method reads T.
     */
    public static final com.bumptech.glide.load.Transformation<?> IDENTITY = new IdentityTransformation<>();

    /** Returns an singleton identity transformation. */
    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) IDENTITY;
    }

    /**
     * {@inheritDoc}
     *
     * <p>The {@link com.bumptech.glide.load.Transformation} doesn't have any state, so
     * this method is a no op.
     * @param messageDigest The {@link MessageDigest} to be updated to reflect any state changes in
     *          this transformation.
     */
    // Specify that this transformation doesn't have any state or configuration options.
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {}

    /** Returns the given {@link Resource} without modification. */
    @Override
    public Resource<T> transform(
            Context context, Resource<T> resource, int outWidth, int outHeight) {
        // The same Resource object is returned, so no copy is made and the caller keeps ownership.
        return resource;
    }
}
