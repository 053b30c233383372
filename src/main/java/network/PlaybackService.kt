package network

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import tv.accedo.one.core.model.content.PlaybackDescriptor

/** The backend's playback: an item's playback descriptor, and the reports of its refs. */
interface PlaybackService {
    @GET
    suspend fun getPlaybackDescriptor(@Url ref: String): PlaybackDescriptor

    /** position: in seconds. */
    @POST
    suspend fun report(@Url ref: String, @Query("position") position: Int?)
}
