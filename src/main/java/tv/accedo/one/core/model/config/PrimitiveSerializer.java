/*
 * Turns a single JSON primitive into a plain Java value and back. Decoding reads a JsonPrimitive
 * and returns its text if it was quoted, otherwise the first of Boolean, Long or Double that the
 * content parses as. Encoding wraps a Boolean or Number as that primitive, and anything else as
 * its string form.
 */
package tv.accedo.one.core.model.config;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Serializer for primitive JSON values of any type.
 */
public final class PrimitiveSerializer
  implements KSerializer<Object> {

    public static final PrimitiveSerializer INSTANCE = new PrimitiveSerializer();

    /**
     * The descriptor has no elements and carries only the serial name.
     */
    public static final SerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("kotlin.Any", null, 0);

    private PrimitiveSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public Object deserialize(Decoder decoder) {
        JsonPrimitive primitive = decoder.decodeSerializableValue(JsonPrimitive.Companion.serializer());
        Object result;
        // Quoted values stay strings, so "true" or "5" written in quotes are returned as text and
        // not converted.
        if (primitive.isString()) {
            result = primitive.getContent();
        } else {
            // The order matters: booleans are tried first, then long, so 5 becomes a Long while
            // 5.5 falls through to Double. An unquoted value that matches none of these yields
            // null.
            result = JsonElementKt.getBooleanOrNull(primitive);
            if (result == null) {
                result = JsonElementKt.getLongOrNull(primitive);
                if (result == null) {
                    result = JsonElementKt.getDoubleOrNull(primitive);
                }
            }
        }
        return result;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Written back as the primitive it was read from, so a stored copy reads the same.
        JsonPrimitive primitive = value instanceof Boolean ? JsonElementKt.JsonPrimitive((Boolean) value)
            : value instanceof Number ? JsonElementKt.JsonPrimitive((Number) value)
            : JsonElementKt.JsonPrimitive(String.valueOf(value));
        encoder.encodeSerializableValue(JsonPrimitive.Companion.serializer(), primitive);
    }
}
