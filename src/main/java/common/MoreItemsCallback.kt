package common

import tv.accedo.one.core.model.config.MoreItem

/** The list of a More screen as its rows and its host see it: its items and which of them load. */
interface MoreItemsCallback {
    val items: List<MoreItem>

    fun isLoading(item: MoreItem): Boolean

    fun setLoading(item: MoreItem, loading: Boolean)

    /** The item was chosen; [loading] shows its row as loading until it is called again with false. */
    fun onMoreItemClick(item: MoreItem, loading: Boolean = true) = setLoading(item, loading)
}
