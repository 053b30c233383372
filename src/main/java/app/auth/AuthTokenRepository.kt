package app.auth

/**
 * Repository for auth tokens
 */
interface AuthTokenRepository {

    /**
     * Fetches the auth token for the given identifier
     */
    suspend fun fetchToken(identifier: String): Result<String>

    /**
     * Revokes the provided auth token
     */
    suspend fun revokeToken(token: String)
}
