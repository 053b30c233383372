package network

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import tv.accedo.one.core.model.content.PaginatedResponse

/** The backend's TV guide: the channels, and a channel's programmes between two times. */
interface EpgService {
    @GET("epg/channels")
    suspend fun fetchChannels(): PaginatedResponse

    /** from, to: ISO times, to the hour. */
    @GET("epg/channels/{id}/schedules")
    suspend fun fetchSchedule(@Path("id") channelId: String, @Query("from") from: String, @Query("to") to: String): PaginatedResponse
}
