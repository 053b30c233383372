/*
 * Runtime mParticle settings; eventTypeMap maps event names to EventType constant names, and every
 * field may be absent.
 */
package tv.accedo.one.analytics.mparticle

import kotlinx.serialization.Serializable

@Serializable
data class MParticleRuntimeProperties(
    val dataPlanId: String? = null,
    val dataPlanVersion: Int? = null,
    val eventTypeMap: Map<String, String> = emptyMap()
)
