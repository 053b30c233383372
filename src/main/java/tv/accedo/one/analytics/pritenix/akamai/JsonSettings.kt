/*
 * Lets config decoding accept JSON keys the properties class doesn't declare.
 */
package tv.accedo.one.analytics.pritenix.akamai

import kotlinx.serialization.json.JsonBuilder

object JsonSettings {
    fun configure(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
