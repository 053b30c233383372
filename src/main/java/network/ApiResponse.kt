package network

/**
 * The result of a backend call: its data, or the error code (see NetworkErrorCodes) and cause.
 */
sealed class ApiResponse<out T> {
    data class Success<out T>(val data: T) : ApiResponse<T>() {
        val value: T get() = data
    }

    data class Error<out T>(val code: Int, val message: String? = null, val cause: Throwable? = null) : ApiResponse<T>()
}
