/*
 * The mParticle API key and secret decoded from the buildtime config; both fields are required.
 */
package tv.accedo.one.analytics.mparticle

import kotlinx.serialization.Serializable

@Serializable
data class MParticleBuildtimeProperties(
    val key: String,
    val secret: String
)
