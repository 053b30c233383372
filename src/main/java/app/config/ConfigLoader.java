package app.config;

import android.os.Handler;
import android.os.Looper;

import app.plugin.parser.RootConfigParser;
import http.download.StringHttpDownloader;

/**
 * Reads the player config, downloaded from its URL or given as data, into the PlayerConfigHolder
 * and then runs the callback on the main thread. A config that can't be downloaded leaves the
 * holder unloaded; the download's error stays with HttpDownloader for the caller to report.
 */
public class ConfigLoader {
    public final Runnable onLoaded;

    public ConfigLoader(Runnable onLoaded) {
        this.onLoaded = onLoaded;
    }

    public void load(String source, boolean isUrl) {
        if (!isUrl) {
            apply(source);
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String data = new StringHttpDownloader().download(source, null, false);
            mainHandler.post(() -> apply(data));
        }).start();
    }

    public final void apply(String data) {
        if (data != null) {
            new RootConfigParser().parse(data);
            PlayerConfigHolder.getInstance().loaded = true;
        }
        onLoaded.run();
    }
}
