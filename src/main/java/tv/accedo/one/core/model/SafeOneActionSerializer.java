package tv.accedo.one.core.model;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import timber.log.Timber;

/**
 * Custom serializer for OneAction.
 * If deserialization fails, the action will be deserialized as `OneActionUnknown`.
 */
public final class SafeOneActionSerializer
  implements KSerializer<OneAction> {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final SafeOneActionSerializer INSTANCE = new SafeOneActionSerializer();

    public static final SerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("tv.accedo.one.core.model.OneAction", null, 0);

    private SafeOneActionSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public OneAction deserialize(Decoder decoder) {
        OneAction action;
        try {
            // Any exception from the generated OneAction serializer is caught here, so a bad
            // action decodes as OneActionUnknown instead of failing the enclosing decode.
            action = decoder.decodeSerializableValue(OneAction.Companion.serializer());
        } catch (Exception e10) {
            Timber.w(e10.getMessage() + ". Returning OneActionUnknown instead.");
            action = OneActionUnknown.INSTANCE;
        }
        return action;
    }

    @Override
    public void serialize(Encoder encoder, OneAction value) {
        // Written through the generated OneAction serializer, with its type, so that deserialize
        // reads it back.
        encoder.encodeSerializableValue(OneAction.Companion.serializer(), value);
    }
}
