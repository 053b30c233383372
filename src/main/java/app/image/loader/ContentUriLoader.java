/*
 * Turns media-store video content URIs into thumbnail stream loads for Glide. The Factory passes
 * its context to each loader it builds, and the loader keeps the application context. handles
 * accepts only media-store video URIs. buildLoadData then returns a thumbnail fetcher keyed by the
 * URI, or null when the requested size or the frame option rules it out.
 */
package app.image.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.signature.ObjectKey;

public class ContentUriLoader implements ModelLoader<Uri, InputStream> {

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory factories) {
            return new ContentUriLoader(this.context);
        }

        @Override
        public void teardown() {
        }
    }

    public final Context context;

    public ContentUriLoader(Context context) {
        // The application context is kept rather than the caller's, so the loader does not hold on
        // to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        ModelLoader.LoadData<InputStream> dataFetcherCache = null;
        // Both tests must pass: the request must be thumbnail-sized and the target-frame option
        // must be exactly -1. Otherwise null is returned and no load data is offered.
        if(MediaStoreUtil.isThumbnailSize(width, height) && this.isUnlimited(options)) {
            dataFetcherCache = new ModelLoader.LoadData<InputStream>(new ObjectKey(model), ThumbFetcher.buildVideoFetcher(this.context, model));
         }
        return dataFetcherCache;
    }

    @Override
    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreVideoUri(model);
    }

    /**
     * True only when the target-frame option is present and equals -1. A missing option or any
     * other frame time gives false.
     */
    public final boolean isUnlimited(Options options) {
        Long asVideoFrameTime = options.get(VideoDecoder.TARGET_FRAME);
        return asVideoFrameTime != null && asVideoFrameTime == -1L;
    }
}
