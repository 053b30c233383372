package callbacks;

import com.google.android.exoplayer2.offline.DownloadHelper;

import model.AdBreakInfo;

/** Told when the offline DRM licence of a download has been fetched. */
public interface LicenseCallback extends FailureCallback {
    void onLicenseFetched(AdBreakInfo adBreakInfo, DownloadHelper helper, byte[] offlineKeySetId);
}
