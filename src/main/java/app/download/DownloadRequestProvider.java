package app.download;

import android.net.Uri;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Hands the player the downloaded copy of a stream: the data source that reads the downloads and
 * the download request of a URI, or null when the URI was not downloaded.
 */
public interface DownloadRequestProvider {
    DataSource.Factory getDataSourceFactory();

    DownloadRequest getDownloadRequest(Uri uri);
}
