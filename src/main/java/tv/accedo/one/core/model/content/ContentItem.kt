package tv.accedo.one.core.model.content

import app.ext.createIsoDateFormat
import components.json.PlainMapSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import localization.Dictionary

/**
 * A piece of content (movie, series, season, episode, channel...) as the backend sends it: a free
 * JSON object, bound to templates as "item".
 */
@Serializable(with = ContentItem.Serializer::class)
class ContentItem(val map: HashMap<String, Any> = hashMapOf()) : Dictionary {
    override val rootKey: String get() = "item"
    override val dictionary: Map<String, Any> get() = map

    val id: String get() = map["id"]?.toString() ?: ""
    val title: String get() = map["title"]?.toString() ?: ""
    val type: String get() = map["type"]?.toString() ?: ""
    val seasonNumber: Int get() = (map["seasonNumber"] as? Number)?.toInt() ?: 0
    /** e.g. "Movie" or "TV_SHOW_EPISODE". */
    val subtype: String get() = map["subtype"]?.toString() ?: ""
    /** The show an episode belongs to; null for other items. */
    val tvShowId: String? get() = map["tvShowId"]?.toString()
    val description: String get() = map["description"]?.toString() ?: ""

    /** The video: its duration in seconds, its playback descriptor's ref and whether it is live. */
    val videoDuration: Int? get() = (path("video", "duration") as? Number)?.toInt()
    val videoPlayback: String? get() = path("video", "playback")?.toString()
    val isLive: Boolean get() = path("video", "isLive") == true

    /** The feed of what plays after this item (binge watching or up next). */
    val refsNext: String? get() = path("refs", "next")?.toString()

    val imageStill: Any? get() = path("images", "still")
    val imagePoster: Any? get() = path("images", "poster")
    val imageThumbnail: Any? get() = path("images", "thumbnail")

    val tvShowTitle: String? get() = path("tvShow", "title")?.toString()
    val tvShowSeasonSeasonNumber: Int? get() = (path("tvShowSeason", "season", "number") as? Number)?.toInt()
    val episodeNumber: Int? get() = (path("episode", "number") as? Number)?.toInt()

    private fun path(vararg keys: String): Any? = keys.fold(map as Any?) { value, key -> (value as? Map<*, *>)?.get(key) }

    /** When a scheduled item (a programme) starts and ends, from its ISO dates; 0 without one. */
    val scheduleStartsAtEpoch: Long get() = epochOf("scheduleStartsAt")
    val scheduleEndsAtEpoch: Long get() = epochOf("scheduleEndsAt")

    /** A value of the item by its key, e.g. item["channelTitle"]. */
    operator fun get(key: String): Any? = map[key]

    private fun epochOf(key: String): Long = map[key]?.let { createIsoDateFormat().parse(it.toString())?.time } ?: 0

    override fun equals(other: Any?) = other is ContentItem && other.map == map

    override fun hashCode() = map.hashCode()

    override fun toString() = "ContentItem($map)"

    object Serializer : KSerializer<ContentItem> {
        override val descriptor: SerialDescriptor = PlainMapSerializer.descriptor

        override fun deserialize(decoder: Decoder) = ContentItem(HashMap(PlainMapSerializer.deserialize(decoder)))

        override fun serialize(encoder: Encoder, value: ContentItem) = PlainMapSerializer.serialize(encoder, value.map)
    }
}
