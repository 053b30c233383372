package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable
import components.json.PlainMapSerializer

/** One page of a feed. */
@Serializable
data class PaginatedResponse(
    val data: List<ContentItem> = emptyList(),
    val pageInfo: PageInfo = PageInfo(),
    @Serializable(with = PlainMapSerializer::class)
    val collection: Map<String, Any> = emptyMap(),
    val meta: Meta = Meta(),
) {
    /** page counts from 1; total: the feed's item count. */
    @Serializable
    data class PageInfo(
        val page: Int = 1,
        val pageSize: Int = 0,
        val total: Int = 0,
        val hasMore: Boolean = false,
    )
}

/** What a feed is for, e.g. type "BINGE" (the next episode) or "UP_NEXT" (suggestions). */
@Serializable
data class Meta(val type: String = "")
