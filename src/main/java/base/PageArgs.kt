package base

import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.content.ContentItem

/** What a page shows: the page, and the item that it is about, if any. */
data class PageArgs(
    val pageId: String,
    val itemId: String? = null,
    val itemType: String? = null,
    val itemSearchParams: ItemSearchParams? = null,
    val contentItem: ContentItem? = null,
)
