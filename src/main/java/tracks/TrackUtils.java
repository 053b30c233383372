package tracks;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/** Track helpers of the downloads. */
public final class TrackUtils {

    private TrackUtils() {
    }

    /** Whether any renderer has a track group to choose from. */
    public static boolean hasTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (mappedTrackInfo.getTrackGroups(i).length > 0) {
                return true;
            }
        }
        return false;
    }
}
