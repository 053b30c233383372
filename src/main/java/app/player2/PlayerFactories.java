package app.player2;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import java.util.Map;

import app.download.DownloadManagerProvider;
import settings.AppSettings;

/**
 * Builds the parts of the player: the data sources, which read what is downloaded and fetch the
 * rest over HTTP with the settings' user agent and headers, and the renderers.
 */
public final class PlayerFactories {

    private PlayerFactories() {
    }

    public static DataSource.Factory buildDataSourceFactory(Context context, DownloadManagerProvider downloads) {
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(AppSettings.getInstance().getUserAgent());
        Map<String, String> headers = AppSettings.getInstance().getRequestProperties();
        if (headers != null) {
            httpFactory.setDefaultRequestProperties(headers);
        }
        // Read-only: the cache holds what the downloads wrote, and streaming writes nothing to it.
        return new CacheDataSource.Factory()
                .setCache(downloads.getDownloadCache())
                .setUpstreamDataSourceFactory(new DefaultDataSourceFactory(context, httpFactory))
                .setCacheWriteDataSinkFactory(null);
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
        return new DefaultRenderersFactory(context).setExtensionRendererMode(preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
