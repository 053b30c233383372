package callbacks;

import com.google.android.exoplayer2.offline.Download;

/** Told each time a tracked download changes or is removed. */
public interface DownloadTrackerListener {
    void onDownloadsChanged(Download download);
}
