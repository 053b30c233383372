package ads

import tv.accedo.one.core.plugins.interfaces.VideoAds

/** Ads that are stitched into the stream's timeline, so stream time and content time differ. */
interface TimelineVideoAds : VideoAds {
    /** The content time of a stream time, in milliseconds. */
    fun adjustTimestamp(timestampMs: Long): Long
}
