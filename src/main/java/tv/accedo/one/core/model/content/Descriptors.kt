package tv.accedo.one.core.model.content

import components.json.PlainMapSerializer
import kotlinx.serialization.Serializable

/**
 * How an item plays: its streams, where it ends (markers, in seconds), where the user stopped
 * watching it and the refs to report playback to.
 */
@Serializable
data class PlaybackDescriptor(
    val playbackInfo: PlaybackInfo = PlaybackInfo(),
    val markers: Markers = Markers(),
    val watched: Watched = Watched(),
    val refs: Refs? = null,
    val events: Events? = null,
) {
    @Serializable
    data class PlaybackInfo(
        val videoStreams: List<VideoStream> = emptyList(),
        val subtitles: List<Subtitle> = emptyList(),
        /** The ads to place in the stream, as the backend describes them. */
        val advertisements: List<Advertisement> = emptyList(),
    )

    /** end: where the content ends; fullyWatched: where it counts as watched (credits). */
    @Serializable
    data class Markers(val end: Int = 0, val fullyWatched: Int? = null)

    @Serializable
    data class Watched(val ref: String = "", val progress: Progress = Progress()) {
        /** percentage of the duration; seconds: the position; finished: the end was reached. */
        @Serializable
        data class Progress(val percentage: Int = 0, val seconds: Int = 0, val finished: Boolean = false)
    }

    /** The backend's URLs (relative to its base) that take the interrupt, beacon and resume reports. */
    @Serializable
    data class Refs(val interrupt: String = "", val beacon: String = "", val resume: String = "")
}

/** The payloads of the beacons that playback sends, by event, e.g. "progress". */
@Serializable
data class Events(
    @Serializable(with = PlainMapSerializer::class)
    val progress: Map<String, Any>? = null,
)

/** A side-loaded subtitle track of a stream. */
@Serializable
data class Subtitle(
    val url: String = "",
    val type: SubtitleType = SubtitleType.WEBVTT,
    val languageCode: String = "",
    val label: String = "",
    val internalId: String = "",
    val kind: String = "",
) {
    enum class SubtitleType(private val mimeType: String) {
        WEBVTT("text/vtt"), TTML("application/ttml+xml"), SRT("application/x-subrip");

        fun toMimeType() = mimeType
    }
}

@Serializable
data class VideoStream(
    val url: String = "",
    val streamType: StreamType = StreamType.HLS,
    val containerType: ContainerType = ContainerType.NONE,
    val drms: List<Drm> = emptyList(),
    val resolution: Resolution = Resolution.SD,
    val extras: Extras? = null,
) {
    enum class StreamType { HLS, DASH, MP4 }

    /** adId: the stream's video asset at the ad server. */
    @Serializable
    data class Extras(val adId: String? = null)

    enum class ContainerType { NONE, FMP4, TS }

    /** type: e.g. "WIDEVINE". */
    @Serializable
    data class Drm(
        val type: String = "",
        val licenseUrl: String = "",
        val licenseTokenHeaders: List<Header> = emptyList(),
    ) {
        @Serializable
        data class Header(val name: String = "", val value: String = "")
    }

    /** order: lower is smaller. */
    enum class Resolution(val order: Int) { SD(0), HD(1), FHD(2), UHD(3) }
}

/**
 * A downloaded item's licence window (expiresAt "" never expires), and how it plays: its stream,
 * markers and beacon events, as in its playback descriptor.
 */
@Serializable
data class DownloadDescriptor(
    val validity: Validity = Validity(),
    val downloadInfo: PlaybackDescriptor.PlaybackInfo = PlaybackDescriptor.PlaybackInfo(),
    val markers: PlaybackDescriptor.Markers = PlaybackDescriptor.Markers(),
    val events: Events? = null,
) {
    @Serializable
    data class Validity(val expiresAt: String = "", val expiresAtTimestamp: Long = 0)
}
