/*
 * Encodes Retrofit request bodies as JSON text with the serialization strategy chosen for the
 * call's type, and sends them as application/json.
 */
package components.json

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import retrofit2.Converter

internal class JsonRequestBodyConverter<T>(private val saver: SerializationStrategy<T>) : Converter<T, RequestBody> {

    private val mediaType = "application/json".toMediaType()
    private val json: Json = Json {
        ignoreUnknownKeys = true
    }

    override fun convert(value: T): RequestBody {
        val s = json.encodeToString(saver, value)
        // OkHttp encodes the string as UTF-8 because the media type names no charset.
        return RequestBody.create(mediaType, s)
    }
}
