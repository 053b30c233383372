package network

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.PlaybackDescriptor

/** The backend's playback: an item's playback and download descriptors, and the reports of its refs. */
interface PlaybackService {
    @GET
    suspend fun getPlaybackDescriptor(@Url ref: String): PlaybackDescriptor

    /** position: in seconds; token: "Bearer" and the user's token, whose watch history the item joins. */
    @POST
    suspend fun report(@Header("Authorization") token: String, @Url ref: String, @Query("position") position: Int?)

    /** id: an item's download ref ("item.refs.download"). */
    @GET("playback/downloads/{id}")
    suspend fun getDownloadDescriptor(@Path("id") id: String): DownloadDescriptor
}
