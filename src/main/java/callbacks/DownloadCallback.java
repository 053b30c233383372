package callbacks;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import model.AdBreakInfo;

/**
 * Told when a download can be requested: at once for a stream without tracks to choose, or once
 * its tracks are known.
 */
public interface DownloadCallback extends FailureCallback {
    void onDownloadReady(AdBreakInfo adBreakInfo);

    void onTrackSelection(AdBreakInfo adBreakInfo,
                          MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                          DefaultTrackSelector.Parameters trackSelectorParameters);
}
