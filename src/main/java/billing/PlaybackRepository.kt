package billing

import network.ApiResponse
import network.PlaybackService
import network.ResponseHandler
import tv.accedo.one.core.network.NetworkErrorCodes
import tv.accedo.one.core.model.ItemSearchParams
import tv.accedo.one.core.model.content.DownloadDescriptor
import tv.accedo.one.core.model.content.PlaybackDescriptor

/**
 * Loads playback and download descriptors and reports playback (progress, interrupt, resume) to
 * their refs.
 */
class PlaybackRepository(
    private val responseHandler: ResponseHandler,
    private val playbackService: PlaybackService,
    private val authRepository: AuthRepository,
) {
    suspend fun getPlaybackDescriptor(ref: String): ApiResponse<PlaybackDescriptor> = call { playbackService.getPlaybackDescriptor(ref) }

    suspend fun sendProgress(ref: String, seconds: Int) = call { playbackService.report(bearer(), ref, seconds) }

    suspend fun sendInterrupt(ref: String, seconds: Int) = call { playbackService.report(bearer(), ref, seconds) }

    suspend fun sendResume(ref: String) = call { playbackService.report(bearer(), ref, null) }

    private fun bearer() = "Bearer ${authRepository.getToken()}"

    suspend fun getDownloadDescriptor(id: String): ApiResponse<DownloadDescriptor> = call { playbackService.getDownloadDescriptor(id) }

    private suspend fun <T> call(request: suspend () -> T): ApiResponse<T> =
        try {
            responseHandler.success(request())
        } catch (e: Exception) {
            responseHandler.error(e)
        }
}

/**
 * The item and its playback descriptor: what the player needs to play it. An item without a
 * playback ref can't be played (NOT_FOUND).
 */
suspend fun fetchVideo(
    contentRepository: ContentRepository,
    playbackRepository: PlaybackRepository,
    id: String,
    type: String,
    searchParams: ItemSearchParams?,
): ApiResponse<PlaybackItem> {
    val item = when (val response = contentRepository.getItem(id)) {
        is ApiResponse.Success -> response.data
        is ApiResponse.Error -> return ApiResponse.Error(response.code, response.message, response.cause)
    }
    val ref = item.videoPlayback ?: return ApiResponse.Error(NetworkErrorCodes.NOT_FOUND, "No playback for $type $id")
    return when (val response = playbackRepository.getPlaybackDescriptor(ref)) {
        is ApiResponse.Success -> response.data.let {
            ApiResponse.Success(PlaybackItem(it.playbackInfo, it.markers, it.watched, it.refs, it.events, item, null))
        }
        is ApiResponse.Error -> ApiResponse.Error(response.code, response.message, response.cause)
    }
}
