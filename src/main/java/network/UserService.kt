/*
 * Declares Retrofit suspend calls for a signed-in user's profile, sign-out, account deletion,
 * favorites, playback progress and preferences. Each call sends the caller's token in the
 * Authorization header. The favorites calls share one path: GET lists them, POST adds one and
 * DELETE removes one.
 */
package network

import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import tv.accedo.one.core.model.ProfileComponent
import tv.accedo.one.core.model.content.CompactResponse

/** The signed-in user's calls; token: "Bearer" and the user's token. */
interface UserService {
    @GET("user/profile")
    suspend fun getProfile(@Header("Authorization") token: String): ProfileComponent

    /**
     * Sign-out sits under the auth path, not the user path, but takes the same token header.
     */
    @POST("auth/logout")
    suspend fun logout(@Header("Authorization") token: String): JsonObject

    @DELETE("user")
    suspend fun deleteUser(@Header("Authorization") token: String): JsonObject

    @GET("user/favorites")
    suspend fun getFavorites(@Header("Authorization") token: String): CompactResponse

    @POST("user/favorites")
    suspend fun addFavorite(@Header("Authorization") token: String, @Body request: JsonObject): JsonObject

    /**
     * Retrofit's DELETE annotation allows no body, so the generic HTTP annotation with hasBody is
     * needed to send which favorite to remove.
     */
    @HTTP(method = "DELETE", path = "user/favorites", hasBody = true)
    suspend fun removeFavorite(@Header("Authorization") token: String, @Body request: JsonObject): JsonObject

    @GET("user/progress")
    suspend fun getPlaybackProgress(@Header("Authorization") token: String): CompactResponse

    @GET("user/preferences/component")
    suspend fun getUserPreferencesComponent(@Header("Authorization") token: String): JsonObject

    /**
     * The parameter is named bearer, but it is sent in the same header as the other calls' token.
     */
    @POST("user/preferences")
    suspend fun savePreferences(@Header("Authorization") bearer: String, @Body request: JsonObject): JsonObject
}
