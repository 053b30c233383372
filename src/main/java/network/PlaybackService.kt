package network

import retrofit2.http.GET
import retrofit2.http.Path
import tv.accedo.one.core.model.content.DownloadDescriptor

/** The backend's playback descriptors. */
interface PlaybackService {
    /** id: an item's download ref ("item.refs.download"). */
    @GET("playback/downloads/{id}")
    suspend fun getDownloadDescriptor(@Path("id") id: String): DownloadDescriptor
}
