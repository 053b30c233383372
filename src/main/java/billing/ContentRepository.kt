package billing

import network.ApiResponse
import network.ContentService
import network.ResponseHandler
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PaginatedResponse

/**
 * Loads content feeds, a page at a time.
 */
class ContentRepository(
    private val responseHandler: ResponseHandler,
    private val contentService: ContentService,
) {
    /** pageNumber counts from 1. */
    suspend fun fetchFeed(feed: String, pageNumber: Int, pageSize: Int): ApiResponse<PaginatedResponse> =
        try {
            responseHandler.success(contentService.fetchFeed(feed, (pageNumber - 1) * pageSize, pageSize))
        } catch (e: Exception) {
            responseHandler.error(e)
        }

    /** One item by its id. */
    suspend fun getItem(id: String): ApiResponse<ContentItem> =
        try {
            responseHandler.success(contentService.getItem(id))
        } catch (e: Exception) {
            responseHandler.error(e)
        }

    /** The feed's first page. */
    suspend fun load(feed: String): ApiResponse<PaginatedResponse> = fetchFeed(feed, 1, DEFAULT_PAGE_SIZE)

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
    }
}
