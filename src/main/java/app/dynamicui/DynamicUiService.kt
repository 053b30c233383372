/*
 * Retrofit interface that loads one server-built page by its id and locale, suspending until the
 * response is parsed.
 */
package app.dynamicui

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import tv.accedo.one.core.model.components.complex.PageResponse

/** The backend's server-built pages. */
interface DynamicUiService {
    @GET("pages/{id}")
    suspend fun fetchPage(@Path("id") id: String, @Query("locale") locale: String): PageResponse
}
