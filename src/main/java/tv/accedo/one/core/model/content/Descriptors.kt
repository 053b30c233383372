package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable

/** How an item plays: its streams, and where the user stopped watching it. */
@Serializable
class PlaybackDescriptor {
    @Serializable
    data class PlaybackInfo(val videoStreams: List<VideoStream> = emptyList(), val subtitles: List<Subtitle> = emptyList())

    /** A sidecar subtitle file (WebVTT). */
    @Serializable
    data class Subtitle(val internalId: String = "", val url: String = "")

    @Serializable
    class Watched {
        /** position and duration in seconds. */
        @Serializable
        data class Progress(val position: Long = 0, val duration: Long = 0)
    }
}

@Serializable
data class VideoStream(
    val streamType: StreamType = StreamType.HLS,
    val containerType: ContainerType = ContainerType.NONE,
    val drms: List<Drm> = emptyList(),
    val resolution: Resolution = Resolution.SD,
    val url: String = "",
) {
    enum class StreamType { HLS, DASH, MP4 }

    enum class ContainerType { NONE, FMP4, TS }

    /** type: e.g. "WIDEVINE". */
    @Serializable
    data class Drm(val type: String = "", val licenseUrl: String = "")

    /** order: lower is smaller. */
    enum class Resolution(val order: Int) { SD(0), HD(1), FHD(2), UHD(3) }
}

/** A downloaded item's streams and licence window; expiresAt "" never expires. */
@Serializable
data class DownloadDescriptor(
    val validity: Validity = Validity(),
    val downloadInfo: PlaybackDescriptor.PlaybackInfo = PlaybackDescriptor.PlaybackInfo(),
) {
    @Serializable
    data class Validity(val expiresAt: String = "", val expiresAtTimestamp: Long = 0)
}
