/*
 * Defines a sealed, serializable advertisement model whose concrete subclass kotlinx.serialization
 * picks through the polymorphic module in the companion, alongside string constants naming the
 * advertisement types.
 */
package tv.accedo.one.core.model.content

import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

@Serializable
sealed class Advertisement {
    abstract val label: String

    companion object {
        @Suppress("unused")
        const val TYPE_VAST_1 = "VAST_1"

        @Suppress("unused")
        const val TYPE_VAST_2 = "VAST_2"

        @Suppress("unused")
        const val TYPE_VAST_3 = "VAST_3"

        @Suppress("unused")
        const val TYPE_VAST_4 = "VAST_4"

        @Suppress("unused")
        const val TYPE_VMAP = "VMAP"

        @Suppress("unused")
        const val TYPE_GOOGLE_IMA_DAI = "GOOGLE_IMA_DAI"

        @Suppress("unused")
        const val TYPE_GENERIC = "GENERIC"

        /**
         * Holds only the four VAST versions, so VMAP, GENERIC and GOOGLE_IMA_DAI are not members
         * of this list.
         */
        val VAST_TYPES = listOf<String>(TYPE_VAST_1, TYPE_VAST_2, TYPE_VAST_3, TYPE_VAST_4)

        // Unknown advertisement types fall back to the VAST/VMAP serializer
        val serializersModule = SerializersModule {
            // Only the two subclasses registered here are matched by discriminator, and this
            // module must be passed to the serialization format for polymorphic decoding of
            // Advertisement to work.
            polymorphic(Advertisement::class) {
                subclass(AdvertisementGeneric::class)
                subclass(AdvertisementGoogleImaDai::class)
                defaultDeserializer { AdvertisementVastVmap.serializer() }
            }
        }
    }
}
