package tv.accedo.one.core.model

import components.json.JsonSupport
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import tv.accedo.one.core.model.config.PrimitiveSerializer

/** What the user may watch: the granted entitlement tags and the subscriptions behind them. */
@Serializable
data class Entitlements(
    val grantedEntitlementTags: List<String> = emptyList(),
    val subscriptions: List<Subscription> = emptyList(),
)

/** A profile's attributes or preferences: JSON primitives, or lists of them such as the options chosen, by name. */
typealias Attribute = Map<String, @Serializable(with = AttributeValueSerializer::class) Any>

/** An attribute's value: a primitive as PrimitiveSerializer reads it, else a plain list or map (JsonSupport.toPlain). */
object AttributeValueSerializer : KSerializer<Any> {
    override val descriptor = JsonElement.serializer().descriptor

    override fun deserialize(decoder: Decoder): Any {
        val element = (decoder as JsonDecoder).decodeJsonElement()
        return if (element is JsonPrimitive) decoder.json.decodeFromJsonElement(PrimitiveSerializer.INSTANCE, element) else JsonSupport.toPlain(element)!!
    }

    override fun serialize(encoder: Encoder, value: Any) = when (value) {
        is Map<*, *>, is Iterable<*> -> encoder.encodeSerializableValue(JsonElement.serializer(), JsonSupport.toJson(value))
        else -> PrimitiveSerializer.INSTANCE.serialize(encoder, value)
    }
}
