package network

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import tv.accedo.one.core.model.content.ContentItem
import tv.accedo.one.core.model.content.PaginatedResponse

/** The backend's content feeds. */
interface ContentService {
    /** feed: the feed's URL, relative to the backend's. */
    @GET
    suspend fun fetchFeed(@Url feed: String, @Query("offset") offset: Int, @Query("size") size: Int): PaginatedResponse

    @GET("content/items/{id}")
    suspend fun fetchItem(@Path("id") id: String): ContentItem
}
