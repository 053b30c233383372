package viewstate

import network.ApiResponse

/** What a screen shows of a request: that it runs, its data, or its error. */
sealed class ViewState<out T> {
    object Loading : ViewState<Nothing>()

    data class Success<out T>(val data: T) : ViewState<T>()

    data class Error(val error: ApiResponse.Error<*>) : ViewState<Nothing>()
}
