/*
 * Retrofit converter factory built on kotlinx.serialization. Request bodies use
 * JsonRequestBodyConverter with a serializer looked up from the reflected Type. A response body is
 * read whole as a string. PageResponse goes through oneParser.parsePage, and every other type is
 * decoded with oneParser's Json.
 */
package components.json

import java.lang.reflect.Type
import kotlinx.serialization.serializer
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import tv.accedo.one.core.model.components.complex.PageResponse
import kotlin.reflect.KClass

internal class RetrofitConverterFactory(private val oneParser: OneParser) : Converter.Factory() {

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> {
        return JsonRequestBodyConverter(serializer(type))
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        return when {
            // Exact class equality, so a subclass of PageResponse is decoded by the generic
            // branch.
            type.isType(PageResponse::class) -> stringConverter { oneParser.parsePage(it) }
            else -> stringConverter { oneParser.json.decodeFromString(serializer(type), it) }
        }
    }

    private fun Type.isType(clazz: KClass<*>) = this == clazz.java

    /**
     * string() reads the entire response body into memory before action runs.
     */
    private fun <T> stringConverter(action: (String) -> T) =
        Converter<ResponseBody, T> { action(it.string()) }
}
