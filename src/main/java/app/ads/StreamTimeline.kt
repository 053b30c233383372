package app.ads

/**
 * Ads that are stitched into the stream: they map a stream position, which counts the ad breaks,
 * to the content's own position and back (milliseconds).
 */
interface StreamTimeline {
    fun toContentPosition(streamPositionMillis: Long): Long

    fun toStreamPosition(contentPositionMillis: Long): Long
}
