package billing

import network.ApiResponse
import network.PlaybackService
import network.ResponseHandler
import tv.accedo.one.core.model.content.DownloadDescriptor

/** Loads what an item needs to play or to be downloaded. */
class PlaybackRepository(
    private val responseHandler: ResponseHandler,
    private val playbackService: PlaybackService,
) {
    suspend fun getDownloadDescriptor(id: String): ApiResponse<DownloadDescriptor> =
        try {
            responseHandler.success(playbackService.getDownloadDescriptor(id))
        } catch (e: Exception) {
            responseHandler.error(e)
        }
}
