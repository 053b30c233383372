package network

import java.io.IOException
import logging.AppLogger
import retrofit2.HttpException
import tv.accedo.one.core.network.NetworkErrorCodes

/**
 * Wraps backend results: an HTTP error keeps its status code, a failed connection gives
 * NO_CONNECTION and anything else NO_CODE.
 */
class ResponseHandler {

    fun <T> success(data: T): ApiResponse<T> = ApiResponse.Success(data)

    fun <T> error(exception: Exception): ApiResponse<T> {
        val code = when (exception) {
            is HttpException -> exception.code()
            is IOException -> NetworkErrorCodes.NO_CONNECTION
            else -> NetworkErrorCodes.NO_CODE
        }
        AppLogger.warn("Request failed with code %s: %s", code, exception.toString())
        return ApiResponse.Error(code, exception.message, exception)
    }
}
