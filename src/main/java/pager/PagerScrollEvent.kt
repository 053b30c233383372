package pager

/**
 * Scroll event of a pager.
 *
 * @param position Position of the scroll
 * @param isInternalScroll Whether the scroll is internal
 */
data class PagerScrollEvent(val position: Int, val isInternalScroll: Boolean)
