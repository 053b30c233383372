package tv.accedo.one.core.network

/** Error codes of ApiResponse.Error: HTTP status codes, or the negative ones below. */
object NetworkErrorCodes {
    const val NO_CODE = -1
    const val NO_CONNECTION = -2
    const val AUTHENTICATION_REQUIRED = 401
    const val ENTITLEMENT_REQUIRED = 403
    const val NOT_FOUND = 404
    const val DEVICE_CONCURRENCY = 429
    const val GEO_BLOCKED = 451
}
