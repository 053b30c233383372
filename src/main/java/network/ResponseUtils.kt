package network

import billing.RepositoryException

object ResponseUtils {
    /** Turns a failed response into an exception, so that the steps after it are skipped. */
    fun throwIfError(response: ApiResponse<*>) {
        if (response is ApiResponse.Error) throw RepositoryException(response.cause ?: Exception(response.message))
    }
}
