/*
 * Configures Glide for the whole app. Each request defaults to caching both source and transformed
 * images on disk, and Glide logs only errors. URL loads go through an OkHttp client with its own
 * HTTP cache.
 */
package tv.accedo.one.dynamicui.imageloader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.InputStream;

/**
 * GlideModule for One to enable custom configuration.
 */
public final class OneGlideModule
  extends AppGlideModule {

    public static final Companion Companion = new Companion();

    /**
     * When set before Glide registers its components, this cache is used by the image client.
     * Otherwise registerComponents creates a new one.
     */
    public static Cache httpCache;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        builder.setDefaultRequestOptions(requestOptions);
        builder.setLogLevel(Log.ERROR);
        super.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        Cache cache = httpCache;
        // The fallback is a 250 MB cache in an OkHttpGlide folder under the app cache directory.
        if (cache == null) {
            cache = new Cache(
              new File(context.getCacheDir(), "OkHttpGlide"),
              (long) 250 * 1024 * 1024
            );
        }
        // replace swaps Glide's default URL loader for this OkHttp-backed one, so its cache
        // applies to all GlideUrl loads.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(
          new OkHttpClient.Builder()
            .cache(cache)
            .build()
        ));
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
