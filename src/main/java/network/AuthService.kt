/*
 * Declares Retrofit suspend calls for sign-in. Each form is fetched with GET and submitted with
 * POST to the same path as a JSON object, and both calls return a form response. Sign-in on
 * another device first reads its config and then asks about a code at a separate URL. The pay-TV
 * calls exchange an authorization code and check a token.
 */
package network

import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import tv.accedo.one.core.model.components.FormResponse
import tv.accedo.one.core.model.prinetia.SecondScreenConfig
import tv.accedo.one.core.model.prinetia.SecondScreenStatusResponse
import tv.accedo.one.core.model.tve.TveResponse

/** The backend's sign-in calls: the server-built forms, sign-in on another device and by pay-TV provider. */
interface AuthService {
    @GET("auth/login")
    suspend fun getLoginForm(): FormResponse

    @POST("auth/login")
    suspend fun login(@Body form: JsonObject): FormResponse

    @GET("auth/register")
    suspend fun getRegistrationForm(): FormResponse

    @POST("auth/register")
    suspend fun register(@Body form: JsonObject): FormResponse

    @GET("auth/secondscreen")
    suspend fun getSecondScreenConfig(): SecondScreenConfig

    /** url: the code's validation url that the config gives. */
    @GET
    suspend fun getSecondScreenStatus(@Url url: String, @Query("code") code: String): SecondScreenStatusResponse

    /**
     * When the code is null, Retrofit leaves the query parameter out of the request.
     */
    @GET("tve/auth")
    suspend fun fetchTveAuth(@Query("authorizationCode") authorizationCode: String?): TveResponse

    /**
     * The header value is sent as given, so the caller supplies any scheme prefix.
     */
    @GET("tve/check")
    suspend fun checkTveAuth(@Header("Authorization") token: String): TveResponse
}
