/*
 * Keeps one configured Json instance and converts between JsonElement trees and plain Kotlin
 * values in both directions. PlainMapSerializer plugs that conversion into kotlinx serialization,
 * so that a free-form object field decodes straight into a Map.
 */
package components.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import tv.accedo.one.core.model.OneAction
import tv.accedo.one.core.model.SafeOneActionSerializer
import tv.accedo.one.core.model.config.PrimitiveSerializer
import tv.accedo.one.core.model.content.Advertisement

/**
 * The app's JSON settings, and the conversion of free-form JSON objects to plain maps.
 */
object JsonSupport {
    /**
     * Unknown keys are skipped, invalid values fall back to the property's default where it has
     * one, and nulls are left out when writing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
        // An action of an unknown kind reads as OneActionUnknown instead of failing the whole read.
        serializersModule = SerializersModule {
            contextual(OneAction::class, SafeOneActionSerializer.INSTANCE)
            contextual(Any::class, PrimitiveSerializer.INSTANCE)
            include(Advertisement.serializersModule)
        }
    }

    /**
     * Callers share this one instance, so a change to its settings reaches every read and write
     * that goes through it.
     */
    fun json(): Json = json

    /** Objects become maps, arrays lists, numbers Int, Long or Double; null stays null. */
    fun toPlain(element: JsonElement): Any? = when (element) {
        is JsonNull -> null
        is JsonObject -> element.mapValues { toPlain(it.value) }
        is JsonArray -> element.map { toPlain(it) }
        is JsonPrimitive -> when {
            // Checked first, so a quoted "true" or "42" stays a String.
            element.isString -> element.content
            element.booleanOrNull != null -> element.booleanOrNull
            // For example, 42 becomes Int 42, while 3000000000 lies outside Int's range and stays
            // a Long; 1.5 has no Long form and falls through to Double.
            element.longOrNull != null -> element.longOrNull!!.let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
            else -> element.doubleOrNull
        }
    }

    /**
     * Inverse of toPlain with looser input: map keys become strings through toString, enums become
     * their name, and any other value becomes its toString text.
     */
    fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Enum<*> -> JsonPrimitive(value.name)
        else -> JsonPrimitive(value.toString())
    }
}

/**
 * Free-form JSON object as a map of plain values (see JsonSupport.toPlain).
 */
object PlainMapSerializer : KSerializer<Map<String, Any>> {
    /**
     * Decoding goes through JsonObject's own serializer, which works only with a Json decoder.
     */
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

    override fun deserialize(decoder: Decoder): Map<String, Any> {
        // The cast holds because an object always converts to a map, though a JSON null value
        // stays as a null entry.
        @Suppress("UNCHECKED_CAST")
        return JsonSupport.toPlain(JsonObject.serializer().deserialize(decoder)) as Map<String, Any>
    }

    /**
     * A Map always converts to a JsonObject, so the cast of toJson's result holds.
     */
    override fun serialize(encoder: Encoder, value: Map<String, Any>) {
        JsonObject.serializer().serialize(encoder, JsonSupport.toJson(value) as JsonObject)
    }
}
