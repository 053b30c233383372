package billing

import app.ext.createIsoDateFormat
import java.util.Date
import network.ApiResponse
import network.EpgService
import network.ResponseHandler
import tv.accedo.one.core.model.content.PaginatedResponse

/**
 * The TV guide's data: channels and their schedules. Holds only what the screens in the build use.
 */
class EpgRepository(
    private val responseHandler: ResponseHandler,
    private val epgService: EpgService,
) {
    suspend fun getChannels(): ApiResponse<PaginatedResponse> =
        try {
            responseHandler.success(epgService.fetchChannels())
        } catch (e: Exception) {
            responseHandler.error(e)
        }

    /** The channel's programmes that are on between from and to (milliseconds since the epoch). */
    suspend fun getSchedule(channelId: String, from: Long, to: Long): ApiResponse<PaginatedResponse> =
        try {
            val format = createIsoDateFormat()
            responseHandler.success(epgService.fetchSchedule(channelId, format.format(Date(from)), format.format(Date(to))))
        } catch (e: Exception) {
            responseHandler.error(e)
        }
}
