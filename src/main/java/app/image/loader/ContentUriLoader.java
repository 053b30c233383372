package app.image.loader;

import android.content.Context;
import android.net.Uri;

import decode.GlideOptions;

import java.io.InputStream;

import mediastore.MediaStoreUtil;
import mediastore.ThumbFetcher;
import model.ModelLoader;
import model.ModelLoaderFactory;
import model.MultiModelLoaderFactory;
import options.Options;
import signature.ObjectKey;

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
        // The application context is kept so the loader does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        ModelLoader.LoadData<InputStream> dataFetcherCache = null;
        // A video thumbnail fetcher is built only for thumbnail sizes when isUnlimited holds;
        // otherwise null is returned.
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
     * True only when the duration option is present and equals -1; an unset option gives false.
     */
    public final boolean isUnlimited(Options options) {
        Long asVideoFrameTime = options.get(GlideOptions.durationOption);
        return asVideoFrameTime != null && asVideoFrameTime == -1L;
    }
}
