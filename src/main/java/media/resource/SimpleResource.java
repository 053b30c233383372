package media.resource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class SimpleResource<T> implements Resource<T> {

    public final T data;

    /**
     * Constructor for a simple Resource wrapping the given {@link T}.
     */
    public SimpleResource(T data) {
        // Null is rejected here so getResourceClass can call data.getClass().
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @Override
    public Class<T> getResourceClass() {
        // Runtime class of data, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        // Fixed nominal size.
        return 1;
    }
}
