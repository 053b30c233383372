/*
 * Fetches a page for the application's current locale and wraps the outcome in an ApiResponse via
 * ResponseHandler. One overload runs the fetch in a flow that retries only on socket timeouts,
 * waiting between tries, and returns the first emitted response. The other fetches once and turns
 * any exception into an error response.
 */
package billing

import android.app.Application
import app.dynamicui.DynamicUiService
import app.ext.ContextUtils
import logging.AppLogger
import network.ApiResponse
import network.ResponseHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import tv.accedo.one.core.model.components.complex.PageResponse
import java.net.SocketTimeoutException

/**
 * Dynamic UI repository
 */
class DynamicUiRepository(
    private val application: Application,
    private val responseHandler: ResponseHandler,
    private val dynamicUiService: DynamicUiService
) {

    /**
     * With retryAttempt 2, attempts 0 and 1 retry after the wait, so up to three fetches run
     * before a timeout becomes an error response.
     */
    suspend fun getPage(
        id: String,
        retryAttempt: Int,
        waitingMillisBeforeRetry: Long = 1000
    ) = flow {
        val locale = ContextUtils.getLocale(application)
        emit(
            responseHandler.success(
                dynamicUiService.fetchPage(id, locale)
            )
        )
    }.retryWhen { cause, attempt ->
        val e = cause as? Exception ?: Exception(cause)
        // retry the API call on SocketTimeout
        if (cause is SocketTimeoutException && attempt < retryAttempt) {
            AppLogger.warn("Page loading (id=$id) has failed on attempt #$attempt due socket timeout, waiting and retry.")
            delay(waitingMillisBeforeRetry)
            true
        } else {
            // will emit error response when retry policy has been exhausted or other exceptions except for SocketTimeout
            emit(
                responseHandler.error(
                    e
                )
            )
            // The emitted error is the value first() returns, so this overload yields an error
            // response rather than throwing.
            false
        }
    }.first()

    suspend fun getPage(
        id: String
    ): ApiResponse<PageResponse> {

        return try {
            val locale = ContextUtils.getLocale(application)
            responseHandler.success(
                dynamicUiService.fetchPage(id, locale)
            )
        } catch (e: Exception) {
            AppLogger.error(e)
            responseHandler.error(e)
        }
    }

}
