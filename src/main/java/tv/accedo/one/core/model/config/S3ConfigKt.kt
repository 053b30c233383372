/*
 * Extension that keeps only the integrations whose activeForFeatures contains "ANALYTICS".
 */
@file:JvmName("S3ConfigKt")

package tv.accedo.one.core.model.config

val Map<String, Integration>.analytics: Map<String, Integration>
    get() = this.filter { (_, integration) ->
        integration.activeForFeatures.contains("ANALYTICS")
    }
