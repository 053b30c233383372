package tv.accedo.one.analytics.nielsen

import kotlinx.serialization.Serializable

/** The Nielsen plugin's properties in the config: the app id that Nielsen gave and the collection area (sfcode). */
@Serializable
data class NielsenProperties(val appId: String? = null, val sfCode: String? = null)
