/*
 * Declares Retrofit suspend calls that load the app's configuration: the config and the menu for
 * an app version, a variation's bootstrap, the locale list and one locale's translations.
 */
package network

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import tv.accedo.one.core.model.config.Bootstrap
import tv.accedo.one.core.model.config.OneConfig
import tv.accedo.one.core.model.config.OneDictionary
import tv.accedo.one.core.model.config.OneLocales
import tv.accedo.one.core.model.config.OneMenu

/** The backend's configuration calls. */
interface ConfigService {
    @GET("config")
    suspend fun fetchConfig(@Query("appVersion") appVersion: String): OneConfig

    /** variation: the path of the variation's bootstrap, see ServiceVariationFactory. */
    @GET("bootstrap/{variation}")
    suspend fun fetchBootstrap(@Path("variation", encoded = true) variation: String): Bootstrap

    @GET("menu")
    suspend fun fetchMenu(@Query("appVersion") appVersion: String): OneMenu

    @GET("locales")
    suspend fun fetchLocales(): OneLocales

    /**
     * Unlike the bootstrap's variation, Retrofit URL-encodes this path value, so a slash in the
     * locale can't add a path level.
     */
    @GET("translations/{locale}")
    suspend fun fetchTranslations(@Path("locale") locale: String): OneDictionary
}
