/*
 * Serializable favorites settings with an enabled flag, a key, and nested page properties.
 */
package tv.accedo.one.core.model.config

import kotlinx.serialization.Serializable

@Serializable
data class Favorites(val enabled: Boolean, val key: String) {
    @Serializable
    data class Properties(val favoritesPageId: String = "")
}
