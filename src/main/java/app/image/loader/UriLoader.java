/*
 * Turns media-store image content URIs into thumbnail stream loads for Glide. The Factory passes
 * its context to each loader it builds, and the loader keeps the application context. handles
 * accepts only media-store image URIs. buildLoadData returns a thumbnail fetcher keyed by the URI
 * for thumbnail-sized requests and null for any other size.
 */
package app.image.loader;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.signature.ObjectKey;

public class UriLoader implements ModelLoader<Uri, InputStream> {
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory factories) {
            return new UriLoader(this.context);
        }

        @Override
        public void teardown() {
        }
    }

    public final Context context;

    public UriLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        ModelLoader.LoadData<InputStream> dataFetcherCache = null;
        // Unlike the video loader, no frame option is checked; the requested size alone decides. A
        // larger request gets null, so this loader offers no data for it.
        if(MediaStoreUtil.isThumbnailSize(width, height)) {
            dataFetcherCache = new ModelLoader.LoadData<InputStream>(new ObjectKey(model), ThumbFetcher.buildImageFetcher(this.context, model));
        }

        return dataFetcherCache;
    }

    @Override
    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreImageUri(model);
    }
}
