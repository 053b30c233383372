package app.download;

import com.google.android.exoplayer2.offline.DownloadManager;

/** The app's one ExoPlayer download manager, which the download service runs. */
public final class DownloadManagerHolder {
    public static DownloadManager downloadManager;

    private DownloadManagerHolder() {
    }
}
