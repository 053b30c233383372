package tv.accedo.one.core.model.tve

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import tv.accedo.one.core.model.components.AuthResponse

/** A pay-TV provider sign-in step: _meta tells what it asks for; auth is the sign-in once done. */
@Serializable
data class TveResponse(val _meta: TveMeta, val auth: AuthResponse? = null)

/** The step's kind by its "type": "secondScreen", "success", or another that means wait. */
@Serializable(with = TveMetaSerializer::class)
sealed class TveMeta

/** The user is to sign in on the provider's portal with the code. */
@Serializable
data class MetaSecondScreen(val secondScreen: SecondScreen) : TveMeta() {
    @Serializable
    data class SecondScreen(val portalUrl: String = "", val authorizationCode: String = "")
}

@Serializable
data class MetaSuccess(val type: String = "success") : TveMeta()

/** Not signed in yet. */
@Serializable
data class MetaPending(val type: String = "") : TveMeta()

object TveMetaSerializer : JsonContentPolymorphicSerializer<TveMeta>(TveMeta::class) {
    override fun selectDeserializer(element: JsonElement): KSerializer<out TveMeta> =
        when (element.jsonObject["type"]?.jsonPrimitive?.content) {
            "secondScreen" -> MetaSecondScreen.serializer()
            "success" -> MetaSuccess.serializer()
            else -> MetaPending.serializer()
        }
}
