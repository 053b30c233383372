package tv.accedo.one.core.model.content

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ads of a kind that the app leaves to a plugin of its own (type GENERIC). */
@Serializable
@SerialName(Advertisement.TYPE_GENERIC)
data class AdvertisementGeneric(override val label: String = "") : Advertisement()

/** Ads that Google's IMA inserts into the stream (type GOOGLE_IMA_DAI). */
@Serializable
@SerialName(Advertisement.TYPE_GOOGLE_IMA_DAI)
data class AdvertisementGoogleImaDai(override val label: String = "") : Advertisement()

/** Ads that a VAST or VMAP document at url describes (types VAST_1 to VAST_4, VMAP). */
@Serializable
@SerialName(Advertisement.TYPE_VMAP)
data class AdvertisementVastVmap(override val label: String = "", val url: String = "") : Advertisement()
