/*
 * Builds network stream loads for GlideUrl models and can reuse one instance for equal URLs
 * through a model cache. The Factory owns a single cache of 500 entries and passes it to every
 * loader it builds, so those loaders share it. buildLoadData swaps the model for its cached
 * instance, reads the timeout option and wraps both in an HttpUrlFetcher.
 */
package app.image.loader;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

public class GlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * A memory-only option, so it does not enter the cache key. When unset, its default of 2500 is
     * used as the fetch timeout.
     */
    public static final Option<Integer> timeoutOption = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        public final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<GlideUrl, GlideUrl>(500L);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factories) {
            return new GlideUrlLoader(this.modelCache);
        }

        @Override
        public void teardown() {
        }
    }

    public final ModelCache<GlideUrl, GlideUrl> modelCache;

    public GlideUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl url = model;
        // A null cache skips the lookup, and the model is used as given.
        if (this.modelCache != null) {
            // Width and height are fixed at 0, so equal URLs share one entry whatever the
            // requested size. On a miss the model itself is stored, and later equal models get
            // this instance back.
            url = this.modelCache.get(model, 0, 0);
            if(url == null) {
                this.modelCache.put(model, 0, 0, model);
                url = model;
            }
        }

        int timeout = options.get(timeoutOption).intValue();
        return new ModelLoader.LoadData<InputStream>(url, new HttpUrlFetcher(url, timeout));
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }
}
