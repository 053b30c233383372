package app.auth

/**
 * Auth Token which holds the necessary information
 */
data class AuthToken(
    /**
     * The identifier the token is associated with
     */
    val identifier: String,
    /**
     * The token value
     */
    val token: String,
    /**
     * The expiration date of the token
     */
    val expirationDateMillis: Long
)
