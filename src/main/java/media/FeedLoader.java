package media;

import android.os.Handler;
import android.os.Looper;

import http.download.StringHttpDownloader;
import model.AdBreakInfo;
import player.util.MediaItemFactory;

/**
 * Downloads a media feed in the background and hands its parsed resource to the callback on the
 * main thread, or null when the feed can't be downloaded.
 */
public class FeedLoader {
    public final FeedCallback callback;

    public FeedLoader(FeedCallback callback) {
        this.callback = callback;
    }

    public void execute(String feedUrl) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String feed = new StringHttpDownloader().download(feedUrl, null, false);
            AdBreakInfo resource = feed == null ? null : MediaItemFactory.parseString(feed);
            mainHandler.post(() -> callback.onFeedLoaded(resource));
        }).start();
    }

    public interface FeedCallback {
        void onFeedLoaded(AdBreakInfo mediaResource);
    }
}
